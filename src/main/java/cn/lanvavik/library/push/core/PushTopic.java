/*
 * Pairs a topic name with a PushQos. PushClient.subscribe turns each one into a library Topic and
 * records the name for routing, so qos must be non-null there.
 */
package cn.lanvavik.library.push.core;

/**
 * @description: 推送主题
 **/
public class PushTopic {

    private String name;

    private PushQos qos;

    public PushTopic(String name, PushQos qos) {
        this.name = name;
        this.qos = qos;
    }

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", qos=" + qos +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PushQos getQos() {
        return qos;
    }

    public void setQos(PushQos qos) {
        this.qos = qos;
    }

}
