package cn.lanvavik.library.push.core;

/**
 * @description: 推送状态
 **/
public enum PushStatus {
    /**
     * 未连接
     */
    Disconnect,
    /**
     * 已连接
     */
    Connected,
    /**
     * 连接中
     */
    Connecting
    ;
}
