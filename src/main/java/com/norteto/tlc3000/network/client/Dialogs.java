/*
 * Shows localized message boxes and a timed waiting dialog on the event dispatch thread, parented
 * to one frame set by setParent. At most one waiting dialog is tracked in a static field, and each
 * new message or waiting dialog disposes the current one first. A single-thread scheduler runs
 * each countdown and hands the timeout work back to the event thread.
 */
package com.norteto.tlc3000.network.client;

import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class Dialogs {

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle");

    /**
     * Read inside event-thread tasks; while still null, dialogs have no parent frame.
     */
    private static JFrame parentFrame = null;

    private static JDialog waitingDialog = null;

    public static void setParent(JFrame frame) {
        assert EventQueue.isDispatchThread();
        parentFrame = frame;
    }

    public static String getTitleText(String text) {
        return text + " - " + BUNDLE.getString("title");
    }

    public static void showMessage(String messageKey, MessageType type, Object... arguments) {
        String title = getTitleText(type.subtitle);
        // Formatted on the caller's thread by MessageFormat rules, so "{0}" in the bundle text
        // becomes the first argument.
        String message = MessageFormat.format(BUNDLE.getString(messageKey), arguments);
        EventQueue.invokeLater(() -> {
            disposeWaitingDialog();
            JOptionPane.showMessageDialog(parentFrame, message, title, type.messageType);
        });
    }

    public static void showWaitingMessage(String messageKey, int timeout, Runnable onTimeout) {
        EventQueue.invokeLater(() -> {

            disposeWaitingDialog();

            // An empty options array gives the pane no buttons at all.
            Object[] options = new Object[0];

            JOptionPane pane = new JOptionPane(BUNDLE.getString(messageKey), JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options);
            waitingDialog = new JDialog(parentFrame, null, true);
            waitingDialog.add(pane);
            waitingDialog.pack();
            waitingDialog.setLocationRelativeTo(parentFrame);

            // Scheduled before setVisible because a modal setVisible(true) does not return until
            // the dialog is disposed.
            startCountdown(waitingDialog, timeout, onTimeout);

            waitingDialog.setVisible(true);
        });
    }

    private static void startCountdown(JDialog dialog, int timeout, Runnable onTimeout) {
        SCHEDULER.schedule(() -> {
            EventQueue.invokeLater(() -> {
                dialog.dispose();
                // A dialog already replaced by another message or waiting dialog is only disposed;
                // onTimeout runs only for the dialog still current.
                if (waitingDialog == dialog) {
                    if (onTimeout != null) {
                        onTimeout.run();
                        waitingDialog = null;
                    }
                }
            });
        }, timeout, TimeUnit.MILLISECONDS);
    }

    private static void disposeWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dispose();
            waitingDialog = null;
        }
    }

    private Dialogs() {
    }

    public static enum MessageType {

        INFO(BUNDLE.getString("title.info"), JOptionPane.INFORMATION_MESSAGE),
        WARNING(BUNDLE.getString("title.warning"), JOptionPane.WARNING_MESSAGE),
        ERROR(BUNDLE.getString("title.error"), JOptionPane.ERROR_MESSAGE);
        private final String subtitle;
        private final int messageType;

        private MessageType(String subtitle, int messageType) {
            this.subtitle = subtitle;
            this.messageType = messageType;
        }
    }
}
