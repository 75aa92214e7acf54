/*
 * Full-screen callback that ignores its ad holder and does nothing on completion.
 */
package de.zallarex.roku.tv.remote.control;

public class EmptyAppOpenCallback implements AppOpenManager.FullScreenCallback {

  public EmptyAppOpenCallback(AppOpenManager.AdHolder adHolder) {
  }

  @Override
  public void onComplete() {
  }
}
