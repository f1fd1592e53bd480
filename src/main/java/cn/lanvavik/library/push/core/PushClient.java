/*
 * Keeps at most one MQTT callback connection per user key in a static cache, and create() both
 * finds or builds the client and asks it to connect. Incoming messages go from the connection's
 * Listener into PushMessageDispatcher, which picks a listener and decides whether the message is
 * acknowledged. subscribe, unsubscribe and publish run their calls on the connection's dispatch
 * queue, and the dispatcher's topic map changes only after the broker confirms. status moves from
 * Disconnect to Connecting to Connected. Any failure or disconnect() goes through dropped(), which
 * resets status and evicts the client, so the next create() starts fresh.
 */
package cn.lanvavik.library.push.core;

import cn.lanvavik.library.push.core.listener.OnPushGlobalListener;
import cn.lanvavik.library.push.core.listener.OnPushPublishListener;
import cn.lanvavik.library.push.core.listener.OnPushSubscribeListener;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;
import org.fusesource.hawtbuf.UTF8Buffer;
import org.fusesource.mqtt.client.Callback;
import org.fusesource.mqtt.client.CallbackConnection;
import org.fusesource.mqtt.client.Listener;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.Topic;

/**
 * @description: LiveNeQ PushClient流程图
 * <pre>
 *     create()         // 创建一个PushClient
 *      → connect()      // 连接服务器
 *      → subscribe()    // 订阅一个主题，订阅之后后续服务器发布的消息将会收到
 *      → publish()      // 发布消息
 *      → ...
 *      → disconnect()   // 断开连接
 * </pre>
 **/
public class PushClient {

    /**
     * 缓存
     */
    private static Map<String, PushClient> clientCache = new HashMap<>();

    /**
     * 推送服务状态
     */
    private PushStatus status = PushStatus.Disconnect;

    /**
     * 默认字符集
     */
    private Charset defaultCharset = Charset.defaultCharset();

    /**
     * 消息分发
     */
    private PushMessageDispatcher messageDispatcher;

    /**
     * MQTT连接
     */
    private CallbackConnection connection;

    /**
     * 创建PushClient，如果多次创建，会返回上一次缓存的PushClient实例。
     *
     * 注意：如果同一个user每次都传入不同的config，每次得到的PushClient将是上一次的实例，新传入的config不会生效！如有特殊需求，请自行封装。
     *
     * @param user 用户
     * @param config 设置
     * @return push client
     */
    public static synchronized PushClient create(PushUser user, PushConfig config) {
        // The lookup and insert run under the class lock that this method is synchronized on,
        // which connect and dropped also use. connect() runs on every create but only starts an
        // attempt while status is Disconnect, so a cached client that is already connecting or
        // connected comes back unchanged.
        PushClient client = clientCache.get(key(user));
        if (client == null) {
            client = new PushClient(user, config);
            clientCache.put(key(user), client);
        }
        //用户在创建之后默认就是连接的
        client.connect();
        return client;
    }

    /**
     * 创建PushClient，如果多次创建，会返回上一次缓存的PushClient实例。
     * @param user 用户
     * @return push client
     */
    public static PushClient create(PushUser user) {
        // Passes a fresh default PushConfig, which is ignored when a client for this user is
        // already cached.
        return create(user, new PushConfig());
    }

    /**
     * 使用用户的username、password、uniqueID、host.toString的哈希值作为缓存的PushClient的缓存key。
     * @param user 用户
     * @return 缓存key
     */
    private static String key(PushUser user){
        // Joins the hash codes of the four user fields with '#', as in "h1#h2#h3#h4". Every field
        // must be non-null because each one is dereferenced. Two distinct PushUser objects with
        // equal fields map to the same client.
        return user.getUsername().hashCode() + "#" + user.getPassword().hashCode() + "#" + user.getUniqueId().hashCode() + "#" + user.getHost().toString().hashCode();
    }

    /**
     * The config is read only here, so later edits to a PushConfig never reach this client. The
     * dispatcher is created before the Listener is registered because every listener callback
     * forwards to it.
     */
    private PushClient(PushUser user, PushConfig config) {
        defaultCharset = config.getDefaultCharset();
        messageDispatcher = new PushMessageDispatcher();
        connection = createMqtt(user, config).callbackConnection();
        connection.listener(new Listener() {
            @Override
            public void onConnected() {
                messageDispatcher.onConnected();
            }

            @Override
            public void onDisconnected() {
                messageDispatcher.onDisconnected();
            }

            @Override
            public void onPublish(UTF8Buffer topic, Buffer body, Runnable ack) {
                try {
                    // A message is acknowledged only when a global or topic listener reports it
                    // handled. If no listener handles it, or a listener throws, it stays
                    // unacknowledged and any exception goes to onFailure.
                    boolean handled = messageDispatcher.dispatchMessage(topic.toString(), body);
                    if (handled) {
                        ack.run();
                    }
                } catch (Exception e) {
                    messageDispatcher.onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable value) {
                // Any connection failure tears the connection down for good.
                dropped();
                // The client is evicted before the dispatcher hears of the failure, so a global
                // listener that reacts by calling create() gets a new client.
                messageDispatcher.onFailure(value);
                //关闭连接
                connection.disconnect(null);
            }

        });
    }

    /**
     * 创建MQTT实例
     * @param user 用户
     * @param config 配置
     * @return MQTT实例
     */
    private static MQTT createMqtt(PushUser user, PushConfig config) {
        MQTT mqtt = new MQTT();
        //user 实体配置
        mqtt.setUserName(user.getUsername());
        mqtt.setPassword(user.getPassword());
        mqtt.setClientId(user.getUniqueId());
        mqtt.setHost(user.getHost());
        //config 配置
        mqtt.setCleanSession(config.isCleanSession());
        mqtt.setKeepAlive(config.getKeepAlive());
        mqtt.setConnectAttemptsMax(config.getMaxConnectAttempt());
        mqtt.setReconnectAttemptsMax(config.getMaxReconnectAttempt());
        mqtt.setReconnectDelay(config.getReconnectDelay());
        mqtt.setReconnectDelayMax(config.getReconnectDelayMax());
        mqtt.setReconnectBackOffMultiplier(config.getReconnectBackoffMultiplier());
        mqtt.setSendBufferSize(config.getSendBufferSize());
        mqtt.setReceiveBufferSize(config.getReceiveBufferSize());
        // Passes the enum's bit value; the default THROUGHPUT gives 0x08.
        mqtt.setTrafficClass(config.getTrafficClass().getValue());
        mqtt.setWillQos(config.getWillQos());
        mqtt.setWillMessage(config.getWillMessage());
        mqtt.setWillRetain(config.isWillRetain());
        mqtt.setWillTopic(config.getWillTopic());
        mqtt.setMaxReadRate(config.getMaxReadRate());
        mqtt.setMaxWriteRate(config.getMaxWriteRate());

        // The tracer, dispatch queue and blocking executor are applied only when the config
        // supplies one, so null keeps the library's own default.
        if (config.getDispatchQueue() != null){
            mqtt.setDispatchQueue(config.getDispatchQueue());
        }
        if (config.getBlockingExecutor() != null){
            mqtt.setBlockingExecutor(config.getBlockingExecutor());
        }
        if (config.getTracer() != null){
            mqtt.setTracer(config.getTracer());
        }
        // Passes the version string, which is "3.1.1" for the default V3_1_1.
        mqtt.setVersion(config.getVersion().getValue());

        return mqtt;
    }

    /**
     * status is checked once without the lock and again inside the class-wide lock, so concurrent
     * callers start at most one attempt. While status is Connecting or Connected, further calls do
     * nothing until dropped() resets it to Disconnect.
     */
    public void connect() {
        if (status == PushStatus.Disconnect) {
            synchronized (PushClient.class) {
                if (status == PushStatus.Disconnect) {
                    status = PushStatus.Connecting;
                    connection.connect(new Callback<Void>() {
                        @Override
                        public void onSuccess(Void value) {
                            // Only status changes here; the dispatcher's onConnected is driven by
                            // the Listener registered in the constructor.
                            status = PushStatus.Connected;
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            // Dropped before disconnecting so a later create() builds a new client.
                            dropped();
                            messageDispatcher.onFailure(value);
                            //关闭连接
                            connection.disconnect(null);
                        }
                    });
                }
            }
        }
    }

    public PushStatus getStatus() {
        return status;
    }

    public boolean isConnected() {
        return getStatus() == PushStatus.Connected;
    }

    public boolean isDisconnect() {
        return getStatus() == PushStatus.Disconnect;
    }

    /**
     * A null or empty topic is skipped silently, and the listener is never called.
     */
    public void subscribe(String topic, PushQos qos, OnPushSubscribeListener listener) {
        if (topic != null && !topic.isEmpty()) {
            subscribe(new PushTopic(topic, qos), listener);
        }
    }

    public void subscribe(PushTopic topic, OnPushSubscribeListener listener) {
        if (topic != null) {
            subscribe(Arrays.asList(topic), listener);
        }
    }

    public void subscribe(Collection<PushTopic> topics, OnPushSubscribeListener listener) {
        if (topics != null && !topics.isEmpty()) {
            // Builds the library Topic array and the name list in the same iteration order. Each
            // topic's qos must be non-null because getQoS() is called on it.
            final Topic[] topicArray = new Topic[topics.size()];
            final List<String> topicNames = new ArrayList<>();
            int i = 0;
            for (PushTopic t : topics) {
                topicArray[i] = new Topic(t.getName(), t.getQos().getQoS());
                topicNames.add(t.getName());
                i++;
            }
            // CallbackConnection may only be used on its own dispatch queue.
            connection.getDispatchQueue().execute(() -> connection.subscribe(topicArray, new Callback<byte[]>() {
                @Override
                public void onSuccess(byte[] value) {
                    // The caller's listener hears the result before the topics are registered for
                    // routing. On failure nothing is registered, so messages on those topics reach
                    // only the global listener.
                    listener.onSuccess(value);
                    // The same listener is stored under every name in the batch, and it replaces
                    // any listener an earlier subscribe stored under that name.
                    messageDispatcher.subscribe(topicNames, listener);
                }

                @Override
                public void onFailure(Throwable value) {
                    listener.onFailure(value);
                }
            }));
        }
    }

    public void unsubscribe(String... topics) {
        if (topics != null && topics.length != 0) {
            unsubscribe(Arrays.asList(topics));
        }
    }

    /**
     * Each name is encoded as a UTF-8 buffer, and the routing entries are removed only in the
     * success callback.
     */
    public void unsubscribe(final Collection<String> topicNames) {
        if (topicNames != null && !topicNames.isEmpty()) {
            List<UTF8Buffer> list = new ArrayList<>();
            for (String topic : topicNames) {
                list.add(UTF8Buffer.utf8(topic));
            }
            final UTF8Buffer[] topics = new UTF8Buffer[list.size()];
            list.toArray(topics);
            // CallbackConnection may only be used on its own dispatch queue.
            connection.getDispatchQueue().execute(() -> connection.unsubscribe(topics, new Callback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    messageDispatcher.unsubscribe(topicNames);
                }

                @Override
                public void onFailure(Throwable value) {

                }
            }));
        }
    }

    /**
     * Encodes the text with the charset taken from the config at construction, so "hi" under UTF-8
     * gives two bytes. body must be non-null.
     */
    public void publish(String topic, PushQos qos, String body, boolean retain, OnPushPublishListener listener) {
        publish(topic, qos, body.getBytes(defaultCharset), retain, listener);
    }

    /**
     * Both callbacks call the listener directly, so it must be non-null.
     */
    private void publish(String topic, PushQos qos, byte[] body, boolean retain, final OnPushPublishListener listener) {
        // CallbackConnection may only be used on its own dispatch queue.
        connection.getDispatchQueue().execute(() -> connection.publish(UTF8Buffer.utf8(topic), new Buffer(body), qos.getQoS(), retain, new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable value) {
                listener.onFailure(value);
            }
        }));
    }

    /**
     * dropped() runs before the close request, so status is Disconnect and the client is out of
     * the cache at once. onClosed reaches the dispatcher only if the close succeeds.
     */
    public void disconnect() {
        dropped();
        connection.disconnect(new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                messageDispatcher.onClosed();
            }

            @Override
            public void onFailure(Throwable value) {
                messageDispatcher.onFailure(value);
            }
        });
    }

    /**
     * A disconnected MQTT connection cannot be used again, so the client leaves the cache and the
     * next create() builds a new one.
     */
    private void dropped() {
        status = PushStatus.Disconnect;
        synchronized (PushClient.class) {
            // Removes the client by value because the instance does not keep its own key. This
            // runs under the same class lock as create, so eviction cannot interleave with a
            // lookup.
            clientCache.values().remove(this);
        }
    }

    /**
     * Replaces any earlier global listener. Before one is set, lifecycle events are only logged
     * and messages go only to topic listeners.
     */
    public void setGlobalListener(OnPushGlobalListener global) {
        messageDispatcher.setGlobalListener(global);
    }

}
