/*
 * Enables a send button only while every watched field is non-empty, and colours each IP field red
 * while it equals the other IP field's starting text. The constructor records both starting texts;
 * addFields builds one Listener, attaches it to each field's document and runs both checks once,
 * so later edits re-run them. addFields must come before enableIfValidFields or
 * markFieldsAsInvalid, because only it creates the listener.
 */
package com.norteto.tlc3000.network.client;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DialogListeners {

    private Listener listener;
    private final JButton sendButton;
    private JTextField fieldIp;
    private JTextField fieldIpEnv;
    private final String fieldInitialIp;
    private final String fieldInitialIpEnv;

    public void addFields(JTextField... fields) {
        // Each call replaces the stored listener with one checking only the fields passed now;
        // listeners from earlier calls stay attached to their documents.
        listener = new Listener(sendButton, fieldIp, fieldIpEnv, fieldInitialIp, fieldInitialIpEnv, fields);
        Arrays.asList(fields).forEach((JTextField field) -> {
            field.getDocument().addDocumentListener(listener);
        });
        // Runs both checks at once so the button and colours are right before the first edit, e.g.
        // Send starts disabled when a password field is empty.
        enableIfValidFields();
        markFieldsAsInvalid();
    }

    public DialogListeners(JButton button, JTextField fieldIp, JTextField fieldIpEnv) {
        this.sendButton = button;
        this.fieldIp = fieldIp;
        this.fieldIpEnv = fieldIpEnv;
        this.fieldInitialIp = fieldIp.getText();
        this.fieldInitialIpEnv = fieldIpEnv.getText();
    }

    /**
     * Here the IP fields stay null, so only the non-empty checks apply.
     */
    public DialogListeners(JButton button) {
        this.sendButton = button;
        this.fieldInitialIp = null;
        this.fieldInitialIpEnv = null;
    }

    public void enableIfValidFields() {
        listener.enableButton();
    }

    public void markFieldsAsInvalid() {
        // Each IP field is paired with the other field's starting text: typing the original
        // environment IP into the IP field turns it red.
        listener.markFieldsAsInvalid(fieldIp, fieldInitialIpEnv);
        listener.markFieldsAsInvalid(fieldIpEnv, fieldInitialIp);
    }

    private static class Listener implements DocumentListener {

        private final JButton button;
        private final JTextField[] fields;
        private final JTextField fieldIp;
        private final JTextField fieldIpEnv;
        private final String fieldInitialIp;
        private final String fieldInitialIpEnv;

        Listener(JButton button, JTextField fieldIp, JTextField fieldIpEnv, String fieldInitialIp, String fieldInitialIpEnv, JTextField[] fields) {
            this.button = button;
            this.fields = fields;
            this.fieldIp = fieldIp;
            this.fieldIpEnv = fieldIpEnv;
            this.fieldInitialIp = fieldInitialIp;
            this.fieldInitialIpEnv = fieldInitialIpEnv;
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            enableButton();
            markFieldsAsInvalid(fieldIp, fieldInitialIpEnv);
            markFieldsAsInvalid(fieldIpEnv, fieldInitialIp);
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            enableButton();
            markFieldsAsInvalid(fieldIp, fieldInitialIpEnv);
            markFieldsAsInvalid(fieldIpEnv, fieldInitialIp);
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            enableButton();
            markFieldsAsInvalid(fieldIp, fieldInitialIpEnv);
            markFieldsAsInvalid(fieldIpEnv, fieldInitialIp);
        }

        private void enableButton() {
            boolean enable = true;
            for (JTextField field : fields) {
                if (field instanceof JPasswordField) {
                    JPasswordField passwordField = (JPasswordField) field;
                    // A password field is checked by its char array length rather than getText.
                    enable &= (passwordField.getPassword().length > 0);
                } else {
                    enable &= !field.getText().isEmpty();
                }
            }
            enable &= (!compareFieldWithInitialValue(fieldIp, fieldInitialIpEnv) && !compareFieldWithInitialValue(fieldIpEnv, fieldInitialIp));
            button.setEnabled(enable);
        }

        private boolean compareFieldWithInitialValue(JTextField field, String initialVal) {
            // A null field counts as not matching; a null initial value never matches either,
            // since equals returns false.
            if (field == null) {
                return false;
            }
            return field.getText().equals(initialVal);
        }

        private void markFieldsAsInvalid(JTextField field, String initialValue) {
            if (field == null) {
                return;
            }
            if (compareFieldWithInitialValue(field, initialValue)) {
                field.setForeground(Color.RED);
            } else {
                field.setForeground(Color.BLACK);
            }
        }

    }

}
