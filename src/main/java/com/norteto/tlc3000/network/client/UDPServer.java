package com.norteto.tlc3000.network.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norteto.tlc3000.network.client.entities.Camera;
import com.norteto.tlc3000.network.client.entities.Response;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An udp server used to receive identified camera informations and responses.
 * Must be run in a thread.
 */
public class UDPServer implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(UDPServer.class.getName());

    private final CamTableModel camTableModel;
    private final UDPClient udpClient;

    private final DatagramSocket socket;
    /**
     * One buffer is reused for every packet. Datagrams over 1024 bytes are truncated and then
     * usually fail JSON parsing.
     */
    private final byte[] data = new byte[1024];
    private final JsonParser parser = new JsonParser();
    private final Gson gson = new Gson();

    private final Set<String> versionWarnings = new HashSet<>();
    private final Set<String> responseIds = new HashSet<>();

    /**
     * Constructs and bind the udp server to get camera informations and responses.
     *
     * @param camTableModel the table model to update
     * @param udpClient the udp client used to ping after a response
     * @throws SocketException if the udp port cannot be used
     * @throws SocketException if a socket error occurs
     * @throws SecurityException if there is a security manager that prevents the binding
     */
    public UDPServer(CamTableModel camTableModel, UDPClient udpClient) throws SocketException {
        this.camTableModel = Objects.requireNonNull(camTableModel);
        this.udpClient = Objects.requireNonNull(udpClient);
        try {
            // Bound to port 7078 on all local addresses; a second instance fails here and shows
            // error.bind.
            socket = new DatagramSocket(Consts.RECEIVE_PORT);
            socket.setBroadcast(true);
            LOGGER.log(Level.INFO, "listening on udp port {0}", Consts.RECEIVE_PORT);
        } catch (SocketException ex) {
            LOGGER.log(Level.SEVERE, "error creating udp server", ex);
            Dialogs.showMessage("error.bind", Dialogs.MessageType.ERROR, Consts.RECEIVE_PORT);
            throw ex;
        }
    }

    @Override
    public void run() {
        // starting server loop
        while (true) {
            try {
                // receiving and log error when occurs
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                // Offset and length are needed because the reused buffer still holds bytes from
                // longer earlier packets.
                String message = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                LOGGER.log(Level.FINE, "received: {0}", message);
                // The prefixes differ and end in a space, so at most one of camera and response is
                // non-null.
                Camera camera = parse(message, Camera.PREFIX, Camera.class);
                Response response = parse(message, Response.PREFIX, Response.class);
                // managing responses only if not null
                if (camera != null) {
                    // This loop runs on its own thread, so table model changes are posted to the
                    // event dispatch thread.
                    EventQueue.invokeLater(() -> camTableModel.addCamera(camera));
                }
                // Responses addressed to other clients are ignored.
                if (response != null && Consts.CLIENT_ID.equals(response.getClient())) {
                    manageResponse(response);
                }
            } catch (IOException | RuntimeException ex) {
                // Catching runtime errors, such as malformed JSON, keeps the loop alive. The loop
                // never ends and the socket is never closed.
                LOGGER.log(Level.WARNING, "error receiving a packet", ex);
            }
        }
    }

    /**
     * Manages the given response.
     *
     * @param response the response to manage, not null
     */
    private void manageResponse(Response response) {
        // Each response id is handled once, and the set only grows. A null id is recorded too, so
        // only the first response with a null id is handled.
        if (responseIds.contains(response.getId())) {
            // the response has already been processed
            LOGGER.finest("response discarded");
        } else {
            responseIds.add(response.getId());
            // ping to get fresh data
            udpClient.sendPing();
            if (response.isError()) {
                // an error occurred
                String key;
                // A null result throws NullPointerException here. By then the id is recorded and
                // the ping sent, and run() logs the error.
                switch (response.getResult()) {
                    case "invalid_password":
                        key = "message.invalid_password";
                        break;
                    case "invalid_configuration":
                        key = "message.invalid_configuration";
                        break;
                    // An expired key uses the same message as an invalid one.
                    case "expired_key":
                        key = "message.invalid_key";
                        break;
                    default:
                        key = "message.unexpected_error";
                        break;
                }
                // showing the message
                Dialogs.showMessage(key, Dialogs.MessageType.ERROR, response.getSerial());
            } else {
                // showing the response
                switch (response.getResult()) {
                    // Results other than these two show nothing.
                    case "done":
                        Dialogs.showMessage("message.done", Dialogs.MessageType.INFO, response.getSerial());
                        break;
                    case "done_env_trouble":
                        Dialogs.showMessage("message.done_env_trouble", Dialogs.MessageType.WARNING, response.getSerial());
                        break;
                }
            }
        }
    }

    /**
     * Parses a received message.
     * If a version error occurs, a warning is shown (with given messageKey).
     * If a message is not to the expected format, the error is logged.
     *
     * @param <T> the expected message type
     * @param message the raw message
     * @param prefix the expected message prefix
     * @param contentClass the class of the content
     * @return the content associated to the expected prefix
     */
    private <T> T parse(String message, String prefix, Class<T> contentClass) {
        // checking the prefix
        if (message.startsWith(prefix)) {
            // Messages without the prefix return null silently. Malformed JSON after the prefix
            // throws from the parser and is logged by run().
            String jsonStr = message.substring(prefix.length());
            // getting now as json to get the version number or an error
            JsonElement json = parser.parse(jsonStr);
            Integer version = getProtocolVersion(json);
            // Only protocol version 2 is accepted. An older or newer version shows a one-time
            // warning and returns null.
            if (version == null) {
                LOGGER.log(Level.WARNING, "invalid or error message: {0}", message);
            } else if (version < Consts.PROTOCOL_MIN_VERSION) {
                unsupportedVersion("error.too_old_version");
            } else if (version > Consts.PROTOCOL_MAX_VERSION) {
                unsupportedVersion("error.too_new_version");
            } else {
                return gson.fromJson(json, contentClass);
            }
        }
        return null;
    }

    /**
     * Gets the protocol version integer or null.
     *
     * @param json json tree
     * @return the protocol version integer or null a problem occurs
     */
    private static Integer getProtocolVersion(JsonElement json) {
        try {
            // A non-object root, a missing "v" or a non-numeric value all end up as null.
            return json.getAsJsonObject().get("v").getAsInt();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Shows the given message once.
     *
     * @param messageKey the message resource key to show
     */
    private void unsupportedVersion(String messageKey) {
        // Each warning key is shown once per server lifetime, so the set holds at most two
        // entries.
        if (!versionWarnings.contains(messageKey)) {
            // showing the message if the error is not duplicated
            versionWarnings.add(messageKey);
            Dialogs.showMessage(messageKey, Dialogs.MessageType.WARNING);
        }
    }
}
