/*
 * Holds one camera record as read-only values, exposed through getters and a toString. No setter
 * or constructor assigns the fields here, so a new instance keeps the defaults: v is 0 and every
 * string is null.
 */
package com.norteto.tlc3000.network.client.entities;

public class Camera {

    // Message prefix
    public static final String PREFIX = "TLC_3000_PONG ";

    private int v;
    private String serial;
    private String key;
    private String ip;
    private String env_ip;
    private String netmask;
    private String gateway;
    private String dns;

    public int getV() {
        return v;
    }

    public String getSerial() {
        return serial;
    }

    public String getKey() {
        return key;
    }

    public String getIp() {
        return ip;
    }

    public String getEnv_ip() {
        return env_ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns() {
        return dns;
    }

    @Override
    public String toString() {
        // Values are joined without quotes, so a null field prints as the word null, and a value
        // containing ", " cannot be told apart from the separators.
        return "Camera{" +
                "v=" + v +
                ", serial=" + serial +
                ", key=" + key +
                ", ip=" + ip +
                ", env_ip=" + env_ip +
                ", netmask=" + netmask +
                ", gateway=" + gateway +
                ", dns=" + dns +
                '}';
    }
}
