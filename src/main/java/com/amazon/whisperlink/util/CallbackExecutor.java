/*
 * Runs every registered DeviceCallback on a small thread pool. executeCallbacks submits one task
 * per callback, and each task looks up a transport for that callback, builds a client from the
 * given factory, opens the transport and passes the client to the handler. Add, remove and
 * iteration all lock the callbacks list, while the tasks run on pool threads and may outlast that
 * lock.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.TTransportManager;

import f.a.a.k;
import f.a.a.l;
import f.a.a.o.e_2;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Deprecated
public class CallbackExecutor
{
  public static final int MAX_WORKING_THREADS = 3;
  public static final int MIN_WORKING_THREADS = 1;
  public static final String TAG = "CallbackExecutor";
  public final ArrayList<DeviceCallback> callbacks;
  public final ThreadPoolExecutor executor;
  
  public CallbackExecutor()
  {
    this(1, 3);
  }
  
  public CallbackExecutor(int minThreads, int maxThreads)
  {
    // A SynchronousQueue holds no tasks, so a new one needs an idle thread or a new thread up to
    // maxThreads. Past that, the default policy throws RejectedExecutionException; with the
    // defaults 1 and 3, a fourth concurrent callback is rejected, and the exception stops the
    // submit loop.
    executor = new ThreadPoolExecutor(minThreads, maxThreads, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    callbacks = new ArrayList<>();
  }
  
  public void addCallback(DeviceCallback callback)
  {
    synchronized (callbacks)
    {
      callbacks.add(callback);
      return;
    }
  }
  
  public void executeCallbacks(final CallbackExecutorHandler handler, final l<?> clientFactory, final String protocol)
  {
    synchronized (callbacks)
    {
      // Holding the lock while submitting keeps add or remove from changing the list
      // mid-iteration.
      for (final DeviceCallback callback : callbacks) {
        executor.execute(new Runnable()
        {
          @Override
          public void run()
          {
            e_2 transport = null;
            try
            {
              // The transport passes through wrapTransport, which returns its argument unchanged,
              // before any use.
              transport = wrapTransport(TTransportManager.getTransportManager().getTransport(callback, -1, protocol));
              if (transport == null)
              {
                Log.error(TAG, "DeviceCallback transport not found: " + WhisperLinkUtil.printDeviceCallback(callback));
              }
              else
              {
                // The client is built before the transport opens; any exception is logged, and
                // finally closes whatever transport was obtained.
                k client = clientFactory.getClient(WhisperLinkUtil.convertStringToProtocol(protocol, transport));
                transport.open();
                handler.executeConnection(client);
              }
            }
            catch (Exception e)
            {
              Log.error(TAG, "Fail to execute callback", e);
            }
            finally
            {
              if (transport != null) {
                transport.close();
              }
            }
          }
        });
      }
      return;
    }
  }
  
  public void removeCallback(DeviceCallback callback)
  {
    synchronized (callbacks)
    {
      callbacks.remove(callback);
      return;
    }
  }
  
  public e_2 wrapTransport(e_2 transport)
  {
    return transport;
  }
}
