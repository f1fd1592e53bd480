/*
 * Maps each supported MQTT protocol version to the string that createMqtt passes to
 * MQTT.setVersion.
 */
package cn.lanvavik.library.push.core;

public enum PushVersion {

    V3_1("3.1"),

    V3_1_1("3.1.1")
    ;

    private final String value;

    PushVersion(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
