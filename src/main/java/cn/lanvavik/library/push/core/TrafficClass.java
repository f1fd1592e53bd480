/*
 * Socket type-of-service flags; createMqtt passes the chosen constant's bit value to
 * MQTT.setTrafficClass.
 */
package cn.lanvavik.library.push.core;

public enum TrafficClass {
    LOWCOST(0x02),
    RELIABILITY(0x04),
    THROUGHPUT(0x08),
    LOWDELAY(0x10);

    private final int value;

    TrafficClass(int value){
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
