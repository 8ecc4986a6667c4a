/*
 * Starts the client: applies the Nimbus look and feel when installed, picks a sending address,
 * opens the UDP client and server, then builds the main window on the event thread and runs the
 * first scan. No chosen address or a socket failure ends main without a window.
 */
package com.norteto.tlc3000.network.client;

import java.awt.EventQueue;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Main {

    private static final Logger LOGGER = Logger.getLogger(Main.class.getName());

    public static void main(String[] args) throws InterruptedException, ExecutionException {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // Failure is only logged; startup goes on with the default look and feel.
            LOGGER.log(Level.SEVERE, null, ex);
        }

        LOGGER.log(Level.INFO, "client id: {0}", Consts.CLIENT_ID);

        List<SendingAddress> sendingAddresses = SendingAddress.getSendingAddresses();

        SendingAddress sendingAddress;
        // Exactly one address is used directly; zero or several go to the chooser dialog.
        if (sendingAddresses.size() == 1) {
            sendingAddress = sendingAddresses.get(0);
        } else {
            FutureTask<SendingAddress> interfaceTask = new FutureTask<>(() -> {
                InterfaceDialog dialog = new InterfaceDialog(sendingAddresses);
                dialog.setVisible(true);
                return dialog.getSelectedAddress();
            });
            EventQueue.invokeLater(interfaceTask);
            // Blocks the main thread until the modal dialog closes on the event thread, then
            // yields its choice or null.
            sendingAddress = interfaceTask.get();
        }

        if (sendingAddress == null) {
            return;
        }

        CamTableModel camTableModel = new CamTableModel();

        UDPClient udpClient;
        UDPServer udpServer;
        try {
            udpClient = new UDPClient(sendingAddress);
            udpServer = new UDPServer(camTableModel, udpClient);
        } catch (SocketException | UnknownHostException ex) {
            return;
        }
        Thread serverThread = new Thread(udpServer, "udpServer");
        // Daemon, so it does not keep the JVM running on its own.
        serverThread.setDaemon(true);
        serverThread.start();

        // The server thread is already running when scan sends the first ping.
        EventQueue.invokeLater(() -> {
            MainFrame mainFrame = new MainFrame(camTableModel, udpClient);
            Dialogs.setParent(mainFrame);
            mainFrame.scan();
            mainFrame.setVisible(true);
        });
    }

}
