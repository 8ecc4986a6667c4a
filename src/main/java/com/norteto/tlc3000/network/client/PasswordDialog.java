/*
 * Modal password prompt owned by another dialog. Send copies the field's characters into password
 * and closes; Cancel or the window control closes without setting it, so getPassword then returns
 * null. A DialogListeners helper keeps Send disabled while the field is empty, and Enter presses
 * Send through the root pane's default button once it is enabled.
 */
package com.norteto.tlc3000.network.client;

import java.util.ResourceBundle;

public final class PasswordDialog extends javax.swing.JDialog {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle");

    /**
     * Null until Send is pressed; holds the char array read from the field, not a String.
     */
    private char[] password;

    /**
     * Creates new form PasswordDialog
     */
    public PasswordDialog(java.awt.Dialog owner) {
        // getTitleText builds the title as the password subtitle, a dash and the main title.
        super(owner, Dialogs.getTitleText(BUNDLE.getString("title.password")), true);
        initComponents();
        // Set after initComponents, which creates sendButton.
        getRootPane().setDefaultButton(sendButton);
        // Uses the button-only constructor, so no IP comparison applies; Send is disabled at once
        // because the new field is empty, and re-checked on each edit.
        new DialogListeners(sendButton).addFields(passwordField);
    }

    public char[] getPassword() {
        // Returns the stored array itself; callers read it after the modal setVisible returns.
        return password;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        sendButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The window control disposes without storing a password, the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle"); // NOI18N
        passwordLabel.setText(bundle.getString("label.password")); // NOI18N

        sendButton.setText(bundle.getString("button.send")); // NOI18N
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
        // Send and Cancel sit at the trailing edge under the label and the field, whose width is
        // fixed at 220.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(sendButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(passwordLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Send and Cancel get equal widths here and equal heights below.
        layout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {cancelButton, sendButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(passwordLabel)
                    .addComponent(passwordField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(sendButton)
                    .addComponent(cancelButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {cancelButton, sendButton});

        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Leaves password as it was, null for a fresh dialog.
        dispose();
    }

    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Read only here, so edits after Send are not captured; the dialog closes right after.
        password = passwordField.getPassword();
        dispose();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JButton sendButton;
}
