/*
 * Holds the connection settings that PushClient copies onto the MQTT library when it builds a
 * client. Each field starts at a default and can be changed through its setter. The values are
 * read once, in PushClient's constructor, so edits made afterwards never reach an existing client.
 * A config passed for a user whose client is already cached is ignored.
 */
package cn.lanvavik.library.push.core;

import java.nio.charset.Charset;
import java.util.concurrent.Executor;

import org.fusesource.hawtdispatch.DispatchQueue;
import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.Tracer;

/**
 * @description: 推送服务配置
 **/
public class PushConfig {

    /**
     * Keep-alive interval in seconds, kept as a short because that is the type MQTT.setKeepAlive
     * takes; the largest value it can express is 32767.
     */
    private short keepAlive = 30;

    /**
     * Attempt limit for the first connection, before any connect has succeeded.
     */
    private long maxConnectAttempt = 60;

    /**
     * Attempt limit for reconnecting after an established connection is lost.
     */
    private long maxReconnectAttempt = 30;

    /**
     * Milliseconds before the first reconnect. Each later wait is multiplied by
     * reconnectBackoffMultiplier and capped at reconnectDelayMax, so the defaults give 5000,
     * 10000, 20000, 40000, 80000 and 160000 ms, then 180000 ms for every further try.
     */
    private long reconnectDelay = 5000;

    private long reconnectDelayMax = 180000;

    private double reconnectBackoffMultiplier = 2;

    /**
     * false asks the broker to keep subscriptions and queued messages across reconnects for the
     * same client id, which is the user's uniqueId.
     */
    private boolean cleanSession = false;

    /**
     * Socket buffer sizes in bytes; 64 * 1024 is 65536.
     */
    private int sendBufferSize = 64 * 1024;

    private int receiveBufferSize = 64 * 1024;

    /**
     * Type-of-service bits for the socket, taken from TrafficClass.
     */
    private TrafficClass trafficClass = TrafficClass.THROUGHPUT;

    /**
     * Transfer rate caps in bytes per second, 65536 each by default.
     */
    private int maxReadRate = 64 * 1024;

    private int maxWriteRate = 64 * 1024;

    /**
     * Last-will settings. The broker publishes willMessage on willTopic if the connection ends
     * without a clean disconnect. With willRetain true, the message stays on the topic for later
     * subscribers.
     */
    private String willTopic = "will_topic";

    /**
     * Uses the library's QoS type directly rather than PushQos.
     */
    private QoS willQos = QoS.EXACTLY_ONCE;

    private String willMessage = "will_message";

    private boolean willRetain = true;

    /**
     * null keeps the library default, because createMqtt applies the tracer, dispatch queue and
     * blocking executor only when they are non-null.
     */
    private Tracer tracer = null;

    private DispatchQueue dispatchQueue = null;

    private Executor blockingExecutor = null;

    /**
     * Protocol version; its string value goes to MQTT.setVersion.
     */
    private PushVersion version = PushVersion.V3_1_1;

    /**
     * Charset that PushClient uses to turn publish text into bytes. It must be non-null because
     * String.getBytes(Charset) is called with it.
     */
    private Charset defaultCharset = Charset.defaultCharset();

    public PushConfig(){}

    /**
     * Private, so only PushConfig itself can call it; it assigns every setting in the order the
     * fields are declared.
     */
    private PushConfig(short keepAlive, long maxConnectAttempt, long maxReconnectAttempt, long reconnectDelay, long reconnectDelayMax, double reconnectBackoffMultiplier, boolean cleanSession, int sendBufferSize, int receiveBufferSize, TrafficClass trafficClass, int maxReadRate, int maxWriteRate, String willTopic, QoS willQos, String willMessage, boolean willRetain, Tracer tracer, DispatchQueue dispatchQueue, Executor blockingExecutor, PushVersion version, Charset defaultCharset) {
        this.keepAlive = keepAlive;
        this.maxConnectAttempt = maxConnectAttempt;
        this.maxReconnectAttempt = maxReconnectAttempt;
        this.reconnectDelay = reconnectDelay;
        this.reconnectDelayMax = reconnectDelayMax;
        this.reconnectBackoffMultiplier = reconnectBackoffMultiplier;
        this.cleanSession = cleanSession;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
        this.trafficClass = trafficClass;
        this.maxReadRate = maxReadRate;
        this.maxWriteRate = maxWriteRate;
        this.willTopic = willTopic;
        this.willQos = willQos;
        this.willMessage = willMessage;
        this.willRetain = willRetain;
        this.tracer = tracer;
        this.dispatchQueue = dispatchQueue;
        this.blockingExecutor = blockingExecutor;
        this.version = version;
        this.defaultCharset = defaultCharset;
    }

    @Override
    public String toString() {
        return "{" +
                "keepAlive=" + keepAlive +
                ", maxConnectAttempt=" + maxConnectAttempt +
                ", maxReconnectAttempt=" + maxReconnectAttempt +
                ", reconnectDelay=" + reconnectDelay +
                ", reconnectDelayMax=" + reconnectDelayMax +
                ", reconnectBackoffMultiplier=" + reconnectBackoffMultiplier +
                ", cleanSession=" + cleanSession +
                ", sendBufferSize=" + sendBufferSize +
                ", receiveBufferSize=" + receiveBufferSize +
                ", trafficClass=" + trafficClass +
                ", maxReadRate=" + maxReadRate +
                ", maxWriteRate=" + maxWriteRate +
                ", willTopic='" + willTopic + '\'' +
                ", willQos=" + willQos +
                ", willMessage='" + willMessage + '\'' +
                ", willRetain=" + willRetain +
                ", tracer=" + tracer +
                ", dispatchQueue=" + dispatchQueue +
                ", blockingExecutor=" + blockingExecutor +
                ", version=" + version +
                ", defaultCharset=" + defaultCharset +
                '}';
    }

    public Charset getDefaultCharset() {
        return defaultCharset;
    }

    /**
     * Takes effect only for clients built from this config after the call.
     */
    public void setDefaultCharset(Charset defaultCharset) {
        this.defaultCharset = defaultCharset;
    }

    public short getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(short keepAlive) {
        this.keepAlive = keepAlive;
    }

    public long getMaxConnectAttempt() {
        return maxConnectAttempt;
    }

    public void setMaxConnectAttempt(long maxConnectAttempt) {
        this.maxConnectAttempt = maxConnectAttempt;
    }

    public long getMaxReconnectAttempt() {
        return maxReconnectAttempt;
    }

    public void setMaxReconnectAttempt(long maxReconnectAttempt) {
        this.maxReconnectAttempt = maxReconnectAttempt;
    }

    public long getReconnectDelay() {
        return reconnectDelay;
    }

    public void setReconnectDelay(long reconnectDelay) {
        this.reconnectDelay = reconnectDelay;
    }

    public long getReconnectDelayMax() {
        return reconnectDelayMax;
    }

    public void setReconnectDelayMax(long reconnectDelayMax) {
        this.reconnectDelayMax = reconnectDelayMax;
    }

    public double getReconnectBackoffMultiplier() {
        return reconnectBackoffMultiplier;
    }

    public void setReconnectBackoffMultiplier(double reconnectBackoffMultiplier) {
        this.reconnectBackoffMultiplier = reconnectBackoffMultiplier;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public TrafficClass getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(TrafficClass trafficClass) {
        this.trafficClass = trafficClass;
    }

    public int getMaxReadRate() {
        return maxReadRate;
    }

    public void setMaxReadRate(int maxReadRate) {
        this.maxReadRate = maxReadRate;
    }

    public int getMaxWriteRate() {
        return maxWriteRate;
    }

    public void setMaxWriteRate(int maxWriteRate) {
        this.maxWriteRate = maxWriteRate;
    }

    public String getWillTopic() {
        return willTopic;
    }

    public void setWillTopic(String willTopic) {
        this.willTopic = willTopic;
    }

    public QoS getWillQos() {
        return willQos;
    }

    public void setWillQos(QoS willQos) {
        this.willQos = willQos;
    }

    public String getWillMessage() {
        return willMessage;
    }

    public void setWillMessage(String willMessage) {
        this.willMessage = willMessage;
    }

    public boolean isWillRetain() {
        return willRetain;
    }

    public void setWillRetain(boolean willRetain) {
        this.willRetain = willRetain;
    }

    public Tracer getTracer() {
        return tracer;
    }

    public void setTracer(Tracer tracer) {
        this.tracer = tracer;
    }

    public DispatchQueue getDispatchQueue() {
        return dispatchQueue;
    }

    public void setDispatchQueue(DispatchQueue dispatchQueue) {
        this.dispatchQueue = dispatchQueue;
    }

    public Executor getBlockingExecutor() {
        return blockingExecutor;
    }

    public void setBlockingExecutor(Executor blockingExecutor) {
        this.blockingExecutor = blockingExecutor;
    }

    public PushVersion getVersion() {
        return version;
    }

    public void setVersion(PushVersion version) {
        this.version = version;
    }

}
