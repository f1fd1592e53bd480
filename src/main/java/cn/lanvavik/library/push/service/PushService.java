/*
 * Android service that keeps one push client per process in static fields. Each start creates and
 * connects a client when none exists or the current one is disconnected, then registers the
 * service as its global listener. Lifecycle and message callbacks go to abstract methods, which
 * receive the current client. Messages the subclass does not handle fall through to per-topic
 * listeners registered by the static bind methods. The static subscribe and unsubscribe methods
 * reach the shared client, and destroying the service disconnects and drops it.
 */
package cn.lanvavik.library.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.lanvavik.library.push.core.PushClient;
import cn.lanvavik.library.push.core.PushConfig;
import cn.lanvavik.library.push.core.PushTopic;
import cn.lanvavik.library.push.core.PushUser;
import cn.lanvavik.library.push.core.listener.OnPushGlobalListener;
import cn.lanvavik.library.push.core.listener.OnPushSubscribeListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;

/**
 * <em>This is {@linkplain Service} for Java.</em>
 */
public abstract class PushService extends Service implements OnPushGlobalListener {

  /**
   * Shared by every instance and every static caller; it is null until the first start and again
   * after destroy.
   */
  private static PushClient sPushClient;

  /**
   * Consulted only after the subclass declines a message; a topic mapped to null leaves the
   * message unhandled.
   */
  private static Map<String, OnPushSubscribeListener> sSubscribeListeners = new HashMap<String, OnPushSubscribeListener>();

  @Override
  public final IBinder onBind(Intent intent) {
    // Returning null means no component can bind to this service.
    return null;
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    if (sPushClient == null || sPushClient.isDisconnect()) {
      sPushClient = PushClient.create(getPushUser(), getPushConfig());
      sPushClient.connect();
      sPushClient.setGlobalListener(this);
    }
    // If the process is killed, the system restarts the service and redelivers the last intent,
    // and because the static client is then null a new one is created.
    return START_REDELIVER_INTENT;
  }

  @Override
  public final void onConnected() {
    onConnected(sPushClient);
  }

  @Override
  public final void onDisconnected() {
    onDisconnected(sPushClient);
  }

  @Override
  public final void onClosed() {
    onClosed(sPushClient);
  }

  @Override
  public final boolean onMessage(String topic, Buffer body) {
    // The subclass gets the first chance; only a false result lets the topic's bound listener try,
    // and that listener's answer becomes the return value.
    boolean hasDeal = onMessage(sPushClient, topic, body);
    if (!hasDeal) {
      if (sSubscribeListeners.containsKey(topic)) {
        OnPushSubscribeListener listener = sSubscribeListeners.get(topic);
        if (listener != null) {
          hasDeal = listener.onMessage(body);
        }
      }
    }
    return hasDeal;
  }

  @Override
  public final void onSubscribe(Collection<String> topics,
                                OnPushSubscribeListener onSubscribeListener) {

  }

  @Override
  public final void onUnsubscribe(Collection<String> topics) {

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (sPushClient != null) {
      sPushClient.disconnect();
      // Cleared so that the next start builds a new client rather than checking a disconnected
      // one.
      sPushClient = null;
    }
  }

  public abstract PushConfig getPushConfig();

  public abstract PushUser getPushUser();

  public abstract long getAlarmInterval(Intent intent);

  public abstract void onConnected(PushClient pushClient);

  public abstract void onDisconnected(PushClient pushClient);

  public abstract void onClosed(PushClient pushClient);

  public abstract boolean onMessage(PushClient pushClient, String topic, Buffer body);

  public static void bindSubscribe(String topic, OnPushSubscribeListener listener) {
    sSubscribeListeners.put(topic, listener);
  }

  public static void unbindSubscribe(String topic) {
    sSubscribeListeners.remove(topic);
  }

  public static void subscribe(PushTopic topic, OnPushSubscribeListener listener)
      throws IllegalStateException {
    if (sPushClient != null && !sPushClient.isDisconnect()) {
      sPushClient.subscribe(topic, listener);
    }
  }

  public static void unsubscribe(String topic) throws IllegalStateException {
    // Unlike subscribe, this throws when there is no connected client.
    if (sPushClient == null || sPushClient.isDisconnect()) {
      throw new IllegalStateException("PushClient is Disconnect.");
    }
    sPushClient.unsubscribe(topic);
  }
}
