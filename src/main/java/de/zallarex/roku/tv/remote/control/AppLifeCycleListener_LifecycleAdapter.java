/*
 * Passes lifecycle events to an AppLifeCycleListener: ON_START calls onMoveToForeground and
 * ON_STOP calls onMoveToBackground. Other events, and any dispatch with onAny set, do nothing.
 */
package de.zallarex.roku.tv.remote.control;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifeCycleListener_LifecycleAdapter implements GeneratedAdapter
{

	public final AppLifeCycleListener listener;

	public AppLifeCycleListener_LifecycleAdapter(AppLifeCycleListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
	                      boolean onAny, MethodCallsLogger myLogger)
	{
		boolean hasLogger = myLogger != null;
		if (onAny)
		{
			return;
		}

		if (event == Lifecycle.Event.ON_START)
		{
			// With a logger present, the method runs only if approveCall allows it. Without a
			// logger it always runs.
			if (!hasLogger || myLogger.approveCall("onMoveToForeground", 1))
			{
				listener.onMoveToForeground();
			}
			return;
		}

		if (event == Lifecycle.Event.ON_STOP)
		{
			if (!hasLogger || myLogger.approveCall("onMoveToBackground", 1))
			{
				listener.onMoveToBackground();
			}
			return;
		}
	}
}
