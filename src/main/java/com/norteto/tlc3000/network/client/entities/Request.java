package com.norteto.tlc3000.network.client.entities;

public class Request {

    private int v;
    private String client;
    private String serial;
    private String ip;
    private String env_ip;
    private String netmask;
    private String gateway;
    private String dns;
    private String password;

    public void setV(int v) {
        this.v = v;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setEnv_ip(String env_ip) {
        this.env_ip = env_ip;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
