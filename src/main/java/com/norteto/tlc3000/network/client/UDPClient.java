package com.norteto.tlc3000.network.client;

import com.google.gson.Gson;
import com.norteto.tlc3000.network.client.entities.Request;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.IllegalBlockSizeException;

/**
 * A udp client used to send given request messages.
 */
public class UDPClient {
    private static final Logger LOGGER = Logger.getLogger(UDPClient.class.getName());

    /**
     * Sent as-is with no JSON body. It is the only message passed to send with a null serial.
     */
    private static final String PING = "TLC_3000_PING";

    private final DatagramSocket socket;
    private final Gson gson = new Gson();

    /**
     * Constructs and bind the udp client to an address.
     *
     * @param sendingAddress the address to bind and associate to
     * @throws SocketException if the address cannot be used
     * @throws SocketException if a socket error occurs
     * @throws UnknownHostException if the broadcast address is not found
     * @throws SecurityException if there is a security manager that prevents the binding
     */
    public UDPClient(SendingAddress sendingAddress) throws SocketException, UnknownHostException {
        // Port 0 lets the system pick a free local port, and the chosen address becomes the source
        // of every packet. Connecting to the broadcast address (the broadcast.address property, by
        // default the limited broadcast address) lets send() use packets with no destination.
        // Replies are not read from this socket; UDPServer receives on 7078.
        try {
            // binding the client to a local address
            socket = new DatagramSocket(new InetSocketAddress(sendingAddress.getAddress(), 0));
            // enabling broadcast
            socket.setBroadcast(true);
            // connecting to broadcast
            socket.connect(InetAddress.getByName(System.getProperty("broadcast.address", "255.255.255.255")), Consts.SEND_PORT);
            LOGGER.log(Level.INFO, "sending on udp port {0}", Consts.SEND_PORT);
        } catch (SocketException | UnknownHostException ex) {
            LOGGER.log(Level.SEVERE, "error creating udp client", ex);
            // The user is told before the exception is rethrown to the caller.
            Dialogs.showMessage("error.unexpected", Dialogs.MessageType.ERROR);
            throw ex;
        }
    }

    /**
     * Sends the ping message.
     */
    public void sendPing() {
        send(PING, null);
    }

    /**
     * Sends a set message.
     *
     * @param version the protocol version
     * @param serial the camera serial id
     * @param ip the new camera ip
     * @param env_ip the new camera env ip, optional
     * @param netmask the new camera netmask
     * @param gateway the new camera gateway
     * @param dns the new camera dns
     * @param password the camera password, not null
     * @param key the public key
     */
    public void sendRequest(int version, String serial, String ip, String env_ip, String netmask, String gateway, String dns, char[] password, String key) {
        try {
            // Encryption runs first, so the password is wiped even when a null field below throws
            // NullPointerException out of this method. Key and length errors are shown for the
            // serial, and nothing is sent.
            String encPassword = Passwords.encryptPassword(password, key);

            Request request = new Request();
            request.setV(version);
            request.setClient(Consts.CLIENT_ID);
            request.setSerial(Objects.requireNonNull(serial));
            request.setIp(Objects.requireNonNull(ip));
            // Optional. Gson omits null fields by default, so the JSON has no env_ip member when
            // it is absent.
            request.setEnv_ip(env_ip);
            request.setNetmask(Objects.requireNonNull(netmask));
            request.setGateway(Objects.requireNonNull(gateway));
            request.setDns(Objects.requireNonNull(dns));
            request.setPassword(encPassword);
            // Format: "TLC_3000_SET " followed by the request JSON.
            String message = "TLC_3000_SET " + gson.toJson(request);

            // sending
            send(message, serial);
        } catch (InvalidKeySpecException | InvalidKeyException ex) {
            LOGGER.log(Level.WARNING, "invalid key", ex);
            Dialogs.showMessage("message.invalid_key", Dialogs.MessageType.ERROR, serial);
        } catch (IllegalBlockSizeException ex) {
            LOGGER.log(Level.INFO, "too long password", ex);
            Dialogs.showMessage("message.invalid_password", Dialogs.MessageType.ERROR, serial);
        }
    }

    /**
     * Sends the given message and notifies if an error occurs.
     *
     * @param message the message to send, not null
     * @param serial the camera serial id, optional
     */
    private void send(String message, String serial) {
        LOGGER.log(Level.FINE, "sending: {0}", message);
        try {
            // The limit counts UTF-8 bytes, not chars. A 2048-bit key gives a 256-byte ciphertext,
            // or 344 base64 characters, leaving 500 - 344 = 156 bytes for the prefix and the other
            // fields.
            byte[] buf = message.getBytes(StandardCharsets.UTF_8);
            // sending if the packet is little enough
            if (buf.length <= Consts.UDP_PACKET_LIMIT) {
                socket.send(new DatagramPacket(buf, buf.length));
            } else if (serial != null) {
                LOGGER.log(Level.INFO, "too long packet: {0}", buf.length);
                Dialogs.showMessage("message.invalid_configuration", Dialogs.MessageType.ERROR, serial);
            } else {
                LOGGER.log(Level.WARNING, "too long packet: {0}", buf.length);
            }
        } catch (IOException | RuntimeException ex) {
            // Runtime errors are caught too, so send never throws to the caller.
            LOGGER.log(Level.WARNING, "error sending a packet", ex);
            Dialogs.showMessage("error.send", Dialogs.MessageType.ERROR);
        }
    }
}
