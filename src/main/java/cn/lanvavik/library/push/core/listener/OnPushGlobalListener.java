/*
 * Callback contract for a push connection: lifecycle events, failures, messages by topic that
 * return whether they were handled, and subscribe or unsubscribe requests.
 */
package cn.lanvavik.library.push.core.listener;

import java.util.Collection;

import org.fusesource.hawtbuf.Buffer;

public interface OnPushGlobalListener {

  void onConnected();

  void onDisconnected();

  void onClosed();

  void onFailure(Throwable throwable);

  boolean onMessage(String topic, Buffer body);

  void onSubscribe(Collection<String> topics, OnPushSubscribeListener onSubscribeListener);

  void onUnsubscribe(Collection<String> topics);
}
