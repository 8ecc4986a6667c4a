package com.norteto.tlc3000.network.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DialogListenersTest {

    @Test
    void sendStaysDisabledWhileAWatchedFieldIsEmpty() {
        JButton send = new JButton();
        JTextField dns = new JTextField("198.51.100.2");
        JPasswordField password = new JPasswordField();
        new DialogListeners(send).addFields(dns, password);
        assertFalse(send.isEnabled());

        password.setText("secret");
        assertTrue(send.isEnabled());

        dns.setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    void anAddressEqualToTheOtherInitialAddressDisablesSendAndTurnsRed() {
        JButton send = new JButton();
        JTextField ip = new JTextField("198.51.100.10");
        JTextField envIp = new JTextField("203.0.113.5");
        new DialogListeners(send, ip, envIp).addFields(ip, envIp);
        assertTrue(send.isEnabled());

        ip.setText("203.0.113.5");
        assertFalse(send.isEnabled());
        assertEquals(Color.RED, ip.getForeground());

        ip.setText("198.51.100.11");
        assertTrue(send.isEnabled());
        assertEquals(Color.BLACK, ip.getForeground());

        envIp.setText("198.51.100.10");
        assertFalse(send.isEnabled());
        assertEquals(Color.RED, envIp.getForeground());
    }

    @Test
    void eachObjectKeepsActingOnItsOwnDialogWhileAnotherIsOpen() {
        JButton set = new JButton();
        DialogListeners setDialog = new DialogListeners(set);
        setDialog.addFields(new JTextField("198.51.100.2"));
        JButton password = new JButton();
        new DialogListeners(password).addFields(new JPasswordField());

        set.setEnabled(false);
        setDialog.enableIfValidFields();
        assertTrue(set.isEnabled());
        assertFalse(password.isEnabled());
    }
}
