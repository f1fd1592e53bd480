package cn.lanvavik.library.push.core;

import org.fusesource.mqtt.client.QoS;

/**
 * @description: PushQos
 * 0（At most once）至多一次，消息发布完全依赖底层 TCP/IP 网络，至多一次是指：消息发布只会尝试一次，不会发生重试。
 * 1（At least once）至少一次，确保消息能到达，在发布消息时，MQTT 消息必须包含消息的唯一标识符- 报文标识符，因此至少一次是指：当消息接收者收到重复消息时，不做处理或能够安全地做去重处理。
 * 2（Exactly once）恰好一次，每条消息都会被送达一次；
 **/
public enum PushQos {

    //At most once
    //0最多发送一次
    Qos0(QoS.AT_MOST_ONCE),
    //At least once
    //1至少发送一次
    Qos1(QoS.AT_LEAST_ONCE),
    //Exactly once
    //2刚好发送一次
    Qos2(QoS.EXACTLY_ONCE)
    ;

    /**
     * Each constant wraps the matching fusesource QoS so callers need not import the library type.
     */
    PushQos(QoS qos){
        this.qos=qos;
    }

    private QoS qos;

    QoS getQoS(){
        return qos;
    }

}
