/*
 * Routes connection events and incoming messages from PushClient to user listeners. Lifecycle
 * events go to the optional global listener and are always logged. Each message goes to the global
 * listener first and, only if that declines it, to the listener subscribed under that exact topic
 * name.
 */
package cn.lanvavik.library.push.core;

import android.util.Log;

import cn.lanvavik.library.push.core.listener.OnPushGlobalListener;
import cn.lanvavik.library.push.core.listener.OnPushSubscribeListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.fusesource.hawtbuf.Buffer;

public class PushMessageDispatcher {

    private OnPushGlobalListener global;

    /**
     * Holds one listener per topic name; subscribing again under the same name replaces it.
     */
    private Map<String, OnPushSubscribeListener> subscribes = new HashMap<>();

    public void setGlobalListener(OnPushGlobalListener global) {
        this.global = global;
    }

    public void onConnected() {
        if (global != null) {
            global.onConnected();
        }
        log("onConnected()");
    }

    public void onDisconnected() {
        if (global != null) {
            global.onDisconnected();
        }
        log("onDisconnected()");
    }

    public void onClosed() {
        if (global != null) {
            global.onClosed();
        }
        log("onClosed()");
    }

    public void onFailure(Throwable throwable) {
        if (global != null) {
            global.onFailure(throwable);
        }
        log("onFailure(throwable)");
        log(throwable);
    }

    /**
     * Returns whether some listener handled the message, and PushClient uses the result to decide
     * whether to acknowledge it. The lookup is an exact string match, so a subscription to "a/#"
     * is not found for a message on "a/b".
     */
    boolean dispatchMessage(String topic, Buffer body) {
        boolean success = false;
        if (global != null && global.onMessage(topic, body)) {
            success = true;
        } else {
            // 全局监听未处理时交给对应主题的订阅监听
            OnPushSubscribeListener listener = subscribes.get(topic);
            if (listener != null) {
                success = listener.onMessage(body);
            }
        }
        return success;
    }

    public void subscribe(Collection<String> topics, OnPushSubscribeListener listener) {
        for (String topic : topics) {
            subscribes.put(topic, listener);
        }
        if (global != null) {
            global.onSubscribe(topics, listener);
        }
    }

    public void unsubscribe(Collection<String> topics) {
        for (String topic : topics) {
            subscribes.remove(topic);
        }
        if (global != null) {
            global.onUnsubscribe(topics);
        }
    }

    private static void log(Object obj) {
        // Frame 0 is log itself and frame 1 is the dispatcher method that called it, so frame 2 is
        // that method's caller, which becomes the location printed in the log line.
        StackTraceElement stackTraceElement = new Throwable().getStackTrace()[2];
        String className = stackTraceElement.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String clazz = className + "." + stackTraceElement.getMethodName() + "(" +
                stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + ")";
        if (obj instanceof Throwable) {
            Log.e("[liveneeq-push]", clazz + "\t" + ((Throwable) obj).getMessage(), (Throwable) obj);
        } else {
            Log.e("[liveneeq-push]", clazz + "\t" + obj);
        }
    }

}
