/*
 * Callback that reports whether one publish succeeded or failed, and with what cause.
 */
package cn.lanvavik.library.push.core.listener;

public interface OnPushPublishListener {

  void onSuccess();

  void onFailure(Throwable throwable);
}
