/*
 * Holds one response record as read-only values with getters and a toString. Nothing here assigns
 * the fields, so a new instance has v 0, error false and the strings null.
 */
package com.norteto.tlc3000.network.client.entities;

public class Response {

    // Message prefix
    public static final String PREFIX = "TLC_3000_RESP ";

    private int v;
    private String id;
    private String serial;
    private String client;
    private boolean error;
    private String result;

    public int getV() {
        return v;
    }

    public String getId() {
        return id;
    }

    public String getSerial() {
        return serial;
    }

    public String getClient() {
        return client;
    }

    /**
     * Returns the stored flag as is; nothing here links it to result, which getResult returns
     * either way.
     */
    public boolean isError() {
        return error;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Strings are unquoted, so null shows as null.
        return "Response{" +
                "v=" + v +
                ", id=" + id +
                ", serial=" + serial +
                ", client=" + client +
                ", error=" + error +
                ", result=" + result +
                '}';
    }
}
