/*
 * Forwards lifecycle events to an AppOpenManager. ON_START calls onMoveToForeground and ON_STOP
 * calls onMoveToBackground; the onAny pass and every other event do nothing. When a
 * MethodCallsLogger is passed, its approveCall must allow the call first, so the same method is
 * not run twice for one event.
 */
package de.zallarex.roku.tv.remote.control;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/** LifecycleAdapter for AppOpenManager. */
public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {

  public final AppOpenManager mReceiver;

  public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(
      final LifecycleOwner owner,
      final Lifecycle.Event event,
      final boolean onAny,
      final MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
        mReceiver.onMoveToForeground();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
        mReceiver.onMoveToBackground();
      }
      return;
    }
  }
}
