/*
 * Shared settings: a client id of 8 random alphanumeric characters drawn once per run, a protocol
 * version range of only 2, and UDP ports.
 */
package com.norteto.tlc3000.network.client;

import org.apache.commons.lang3.RandomStringUtils;

public final class Consts {

    public static final String CLIENT_ID = RandomStringUtils.randomAlphanumeric(8);

    public static final int PROTOCOL_MIN_VERSION = 2;

    public static final int PROTOCOL_MAX_VERSION = 2;

    public static final int SEND_PORT = 7079;

    public static final int RECEIVE_PORT = 7078;

    public static final int UDP_PACKET_LIMIT = 500;

    private Consts() {
    }
}
