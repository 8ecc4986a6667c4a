package com.norteto.tlc3000.network.client;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * A sending address.
 */
public class SendingAddress {
    private static final Logger LOGGER = Logger.getLogger(SendingAddress.class.getName());

    private final InetAddress address;
    private final String name;

    /**
     * Built only by getSendingAddresses, so every instance has a broadcast address.
     */
    private SendingAddress(NetworkInterface networkInterface, InterfaceAddress interfaceAddress) {
        address = interfaceAddress.getAddress();
        name = String.format("%s (%s)", networkInterface.getDisplayName(), address.getHostAddress());
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Gets the address name.
     *
     * @return the address name
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Gets the sending addresses sorted by network interface id.
     * The address with the broadcast address is only returned.
     *
     * @return a list of sending addresses
     */
    public static List<SendingAddress> getSendingAddresses() {
        try {
            // get not loopback, up sending addresses ordered by interface id
            return Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                    .filter(i -> {
                        try {
                            // An interface whose state cannot be read is logged and skipped
                            // instead of failing the whole list.
                            return !i.isLoopback() && i.isUp();
                        } catch (SocketException ex) {
                            LOGGER.log(Level.SEVERE, "error dealing with " + i.getName(), ex);
                            return false;
                        }
                    })
                    .sorted(Comparator.comparing(NetworkInterface::getIndex))
                    .flatMap(i -> i.getInterfaceAddresses().stream()
                            .filter(a -> a.getBroadcast() != null)
                            .map(a -> new SendingAddress(i, a))
                    ).collect(Collectors.toList());
        } catch (SocketException ex) {
            // network interface not available
            LOGGER.log(Level.SEVERE, "error getting network interfaces", ex);
            // Callers get an empty list, never null, when enumeration fails.
            return Collections.emptyList();
        }
    }
}
