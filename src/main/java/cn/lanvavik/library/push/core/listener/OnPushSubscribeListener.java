/*
 * Per-topic callback for the subscription result, its failure cause, and messages, where returning
 * true marks a message handled.
 */
package cn.lanvavik.library.push.core.listener;

import org.fusesource.hawtbuf.Buffer;

public interface OnPushSubscribeListener {

  void onSuccess(byte[] topics);

  void onFailure(Throwable throwable);

  boolean onMessage(Buffer body);
}
