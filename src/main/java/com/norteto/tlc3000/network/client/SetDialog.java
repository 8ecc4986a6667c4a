/*
 * Shows a modal dialog filled in with a camera's current network settings and sends the edited
 * settings back to that camera. The constructor reads the camera once: whether it reported an env
 * ip decides which fields get listeners and whether the env ip field can be edited. Pressing send
 * opens a password dialog. If the user confirms, this dialog closes, a waiting message with a
 * timeout is started, and the field texts, the password and the camera's key go to
 * UDPClient.sendRequest, which encrypts the password and broadcasts the request.
 */
package com.norteto.tlc3000.network.client;

import com.norteto.tlc3000.network.client.entities.Camera;

import java.util.Objects;

import javax.swing.JDialog;

/**
 * A dialog used to get camera configuration parameters.
 */
public final class SetDialog extends JDialog {
    /**
     * Written as 1000 * 15, so 15000. It is passed to Dialogs.showWaitingMessage, and when it runs
     * out the callback reports an error and rescans.
     */
    private static final int WAITING_TIMEOUT = 1000 * 15;

    /**
     * Used only by the timeout callback, to rescan after no answer arrives.
     */
    private final MainFrame mainFrame;
    /**
     * Supplies the initial field values and the protocol version, serial and public key used when
     * sending.
     */
    private final Camera camera;
    private final UDPClient udpClient;
    /**
     * True when the camera reported an env ip. It is fixed at construction and drives the
     * listeners, the enabled state of the env ip field and whether an env ip is sent.
     */
    private final boolean env;

    /**
     * Creates the dialog.
     *
     * @param mainFrame the parent frame
     * @param camera the camera to configure, not null
     * @param udpClient the udp client to send configurations, not null
     */
    public SetDialog(MainFrame mainFrame, Camera camera, UDPClient udpClient) {
        // super() must come first, so camera.getSerial() runs before the null check below. A null
        // camera therefore fails here with a NullPointerException. The dialog is modal, so
        // setVisible(true) on it blocks until it is disposed.
        super(mainFrame, Dialogs.getTitleText(camera.getSerial()), true);
        this.mainFrame = Objects.requireNonNull(mainFrame);
        this.camera = Objects.requireNonNull(camera);
        this.udpClient = Objects.requireNonNull(udpClient);
        env = camera.getEnv_ip() != null;
        // The fields and buttons are null until this runs, so the default button and the listeners
        // can only be set up after it.
        initComponents();
        // Pressing Enter in any field triggers the send button, which starts disabled.
        getRootPane().setDefaultButton(sendButton);
        if (env) {
            // In env mode, netmask and gateway are not registered, while ip, env ip and dns are.
            // The send button, ip field and env ip field are also passed to the DialogListeners
            // constructor.
            new DialogListeners(sendButton, ipField, envIpField).addFields(ipField, envIpField, dnsField);
        } else {
            // Without an env ip, all four plain network fields are registered and only the send
            // button is passed to the constructor.
            new DialogListeners(sendButton).addFields(ipField, netmaskField, gatewayField, dnsField);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ipLabel = new javax.swing.JLabel();
        ipField = new javax.swing.JTextField();
        envIpLabel = new javax.swing.JLabel();
        envIpField = new javax.swing.JTextField();
        netmaskLabel = new javax.swing.JLabel();
        netmaskField = new javax.swing.JTextField();
        gatewayLabel = new javax.swing.JLabel();
        gatewayField = new javax.swing.JTextField();
        dnsLabel = new javax.swing.JLabel();
        dnsField = new javax.swing.JTextField();
        sendButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // getString throws MissingResourceException if any label key used below is absent from
        // this bundle.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle"); // NOI18N

        ipLabel.setText(bundle.getString("label.ip")); // NOI18N

        // JTextField treats a null text as empty, so a camera value that is missing leaves the
        // field blank.
        ipField.setText(camera.getIp());

        envIpLabel.setText(bundle.getString("label.env_ip")); // NOI18N

        envIpField.setText(camera.getEnv_ip());
        // Without an env ip the field stays empty and disabled, and its text is not sent.
        envIpField.setEnabled(env);

        netmaskLabel.setText(bundle.getString("label.netmask")); // NOI18N

        netmaskField.setText(camera.getNetmask());

        gatewayLabel.setText(bundle.getString("label.gateway")); // NOI18N

        gatewayField.setText(camera.getGateway());

        dnsLabel.setText(bundle.getString("label.dns")); // NOI18N

        dnsField.setText(camera.getDns());

        sendButton.setText(bundle.getString("button.send")); // NOI18N
        // The button starts disabled, so Enter and clicks do nothing until it is enabled.
        sendButton.setEnabled(false);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });

        cancelButton.setText(bundle.getString("button.cancel")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(ipLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(netmaskLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(gatewayLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                            .addComponent(dnsLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(envIpLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(ipField, javax.swing.GroupLayout.DEFAULT_SIZE, 323, Short.MAX_VALUE)
                            .addComponent(netmaskField)
                            .addComponent(gatewayField)
                            .addComponent(dnsField)
                            .addComponent(envIpField)))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(sendButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // Gives both buttons the same width, the larger of their preferred widths.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, sendButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ipLabel)
                    .addComponent(ipField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(envIpLabel)
                    .addComponent(envIpField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(netmaskLabel)
                    .addComponent(netmaskField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(gatewayLabel)
                    .addComponent(gatewayField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(dnsLabel)
                    .addComponent(dnsField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(sendButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives both buttons the same height as well.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, sendButton});

        // Sizes the window to the layout's preferred size. Because resizing is turned off, this
        // stays the final size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Closes without sending anything. This is the same as closing the window, because of
        // DISPOSE_ON_CLOSE.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_sendButtonActionPerformed
        // showing the password input dialog
        PasswordDialog dialog = new PasswordDialog(this);
        // The password dialog is given this dialog as its owner and centred on it.
        dialog.setLocationRelativeTo(this);
        // Blocks until the user closes the password dialog, so the result can be read on the next
        // line.
        dialog.setVisible(true);
        // A null password means the user did not confirm. This dialog then stays open with its
        // edits.
        char[] password = dialog.getPassword();
        if (password != null) {
            // the operation has been confirmed
            dispose();
            // The waiting message starts before the request is sent. If the timeout passes, the
            // callback shows a timeout error and rescans through the main frame. Right after this,
            // sendRequest sends the current field texts rather than the camera's original values,
            // and an env ip only in env mode. The password array is filled with zeros by
            // Passwords.encryptPassword during that call.
            Dialogs.showWaitingMessage("message.waiting", WAITING_TIMEOUT, () -> {
                Dialogs.showMessage("message.timeout", Dialogs.MessageType.ERROR);
                // rescanning
                mainFrame.scan();
            });
            // sending
            udpClient.sendRequest(camera.getV(), camera.getSerial(), ipField.getText(), env ? envIpField.getText() : null, netmaskField.getText(), gatewayField.getText(), dnsField.getText(), password, camera.getKey());
        }
    }//GEN-LAST:event_sendButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField dnsField;
    private javax.swing.JLabel dnsLabel;
    /**
     * Enabled only in env mode. Its text is read only when env is true.
     */
    private javax.swing.JTextField envIpField;
    private javax.swing.JLabel envIpLabel;
    private javax.swing.JTextField gatewayField;
    private javax.swing.JLabel gatewayLabel;
    private javax.swing.JTextField ipField;
    private javax.swing.JLabel ipLabel;
    private javax.swing.JTextField netmaskField;
    private javax.swing.JLabel netmaskLabel;
    private javax.swing.JButton sendButton;
    // End of variables declaration//GEN-END:variables
}
