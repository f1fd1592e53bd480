/*
 * Fixed connection identity made of credentials, a client id and a broker URI. PushClient copies
 * all four onto MQTT and hashes them into its cache key, so none may be null.
 */
package cn.lanvavik.library.push.core;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * @description: 推送用户
 **/
public class PushUser {

    private final String username;

    private final String password;

    private final String uniqueId;

    /**
     * 服务器host
     * host 可以采用域名+端口或者公网IP+端口的方式设置
     */
    private final URI host;

    public PushUser(String username, String password, String uniqueId, URI host) {
        this.username = username;
        this.password = password;
        this.uniqueId = uniqueId;
        this.host = host;
    }

    public PushUser(String username, String password, String uniqueId, String host, int port) throws URISyntaxException {
        this(username, password, uniqueId, parseURI(host,port));
    }

    @Override
    public String toString() {
        return "{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", host=" + host +
                '}';
    }

    private static URI parseURI(String host, int port) throws URISyntaxException {
        //例如 tcp://203.0.113.10:1883
        return new URI("tcp://" + host + ":" + port);
    }

    public URI getHost(){
        return host;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUniqueId() {
        return uniqueId;
    }

}
