package com.norteto.tlc3000.network.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's jobs, started through Main as a user starts it. The test plays the cameras on
 * loopback: it listens on 127.0.0.1:7079 and answers to 127.0.0.1:7078.
 */
class JobsTest {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com/imavis/tlc3000/network/client/Bundle");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private static DatagramSocket camera;
    private static KeyPair keys;
    private static MainFrame mainFrame;
    private static JTable camTable;
    private static CamTableModel table;

    @BeforeAll
    static void startProgram() throws Exception {
        System.setProperty("broadcast.address", "127.0.0.1");
        camera = new DatagramSocket(new InetSocketAddress(LOOPBACK, Consts.SEND_PORT));
        camera.setSoTimeout(5000);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();

        runMain();
        mainFrame = window(MainFrame.class);
        camTable = find(mainFrame, JTable.class, t -> true);
        table = (CamTableModel) camTable.getModel();
        assertEquals("TLC_3000_PING", receive());
    }

    @Test
    void startOpensTheMainWindowAndASecondInstanceCannotBind() throws Exception {
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < camTable.getColumnCount(); i++) {
            headers.add(camTable.getColumnName(i));
        }
        assertEquals(List.of(text("label.serial"), text("label.ip"), text("label.env_ip"), text("label.netmask"),
                text("label.gateway"), text("label.dns")), headers);
        button(mainFrame, "button.scan");
        button(mainFrame, "button.set");

        runMain();
        closeMessage(text("error.bind", 7078), 5);
    }

    @Test
    void scanListsEachAnsweringCameraAndScanAgainStartsOver() throws Exception {
        scan(2, pong(2, "CAM-B", "198.51.100.11", null), pong(2, "CAM-A", "198.51.100.10", "203.0.113.5"), pong(2, "CAM-B", "198.51.100.11", null));
        assertEquals("CAM-A", table.getValueAt(0, 0));
        assertEquals("CAM-B", table.getValueAt(1, 0));
        assertEquals(text("not_available"), table.getValueAt(1, 2));

        scan(1, pong(2, "CAM-C", "198.51.100.12", null));
        assertEquals("CAM-C", table.getValueAt(0, 0));
    }

    @Test
    void configureSendsTheEncryptedRequestAndShowsTheAnswerOnce() throws Exception {
        scan(1, pong(2, "CAM-A", "198.51.100.10", "203.0.113.5"));
        SetDialog dialog = openSetDialog();
        edit(dialog, "198.51.100.10", "198.51.100.20");

        // Cancel in the password prompt keeps the dialog open and sends nothing.
        click(button(dialog, "button.send"));
        click(button(window(PasswordDialog.class), "button.cancel"));
        assertNothingReceived();
        assertTrue(dialog.isVisible());

        send(dialog, "secret");
        Map<?, ?> request = new Gson().fromJson(receive().substring("TLC_3000_SET ".length()), Map.class);
        assertEquals("CAM-A", request.get("serial"));
        assertEquals(Consts.CLIENT_ID, request.get("client"));
        assertEquals("198.51.100.20", request.get("ip"));
        assertEquals("203.0.113.5", request.get("env_ip"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] password = cipher.doFinal(Base64.getDecoder().decode((String) request.get("password")));
        assertEquals("secret", new String(password, StandardCharsets.UTF_8));
        awaitMessage(text("message.waiting"), 5);

        // A camera repeats its answer; the program handles the id once.
        for (int i = 0; i < 3; i++) {
            answer(response("answer-1", Consts.CLIENT_ID, "CAM-A", false, "done"));
        }
        closeMessage(text("message.done", "CAM-A"), 5);
        assertEquals("TLC_3000_PING", receive());
        answer(pong(2, "CAM-A", "198.51.100.20", "203.0.113.5"));
        assertNoMessage();
        waitFor(() -> "198.51.100.20".equals(table.getValueAt(0, 1)));
    }

    @Test
    void configureWithValuesTooLongForOnePacketSendsNothing() throws Exception {
        scan(1, pong(2, "CAM-L", "198.51.100.40", null));
        SetDialog dialog = openSetDialog();
        edit(dialog, "198.51.100.2", "198.51.100.2".repeat(30));
        send(dialog, "secret");
        closeMessage(text("message.invalid_configuration", "CAM-L"), 5);
        assertNothingReceived();
    }

    @Test
    void noAnswerShowsTheTimeoutAfterFifteenSecondsAndScansAgain() throws Exception {
        scan(1, pong(2, "CAM-T", "198.51.100.30", null));
        SetDialog dialog = openSetDialog();
        edit(dialog, "198.51.100.30", "198.51.100.31");
        send(dialog, "secret");
        long sent = System.nanoTime();
        assertTrue(receive().startsWith("TLC_3000_SET "));

        closeMessage(text("message.timeout"), 20);
        assertTrue(System.nanoTime() - sent > 14_000_000_000L);
        assertEquals("TLC_3000_PING", receive());
        assertEquals(0, table.getRowCount());
    }

    @Test
    void camerasOfAnotherProtocolVersionAreNotListedAndWarnOnce() throws Exception {
        scan(0, pong(1, "CAM-OLD", "198.51.100.50", null), pong(3, "CAM-NEW", "198.51.100.51", null),
                pong(1, "CAM-OLD", "198.51.100.50", null), pong(3, "CAM-NEW", "198.51.100.51", null));
        closeMessage(text("error.too_old_version"), 5);
        closeMessage(text("error.too_new_version"), 5);
        assertNoMessage();
        assertEquals(0, table.getRowCount());
    }

    @Test
    void eachErrorResultShowsItsOwnMessageAndOtherClientsAnswersAreIgnored() throws Exception {
        answer(response("other-1", "someone", "CAM-E", true, "invalid_password"));
        assertNothingReceived();
        assertNoMessage();

        String[][] results = {
            {"invalid_password", "message.invalid_password"},
            {"invalid_configuration", "message.invalid_configuration"},
            {"expired_key", "message.invalid_key"},
            {"busy", "message.unexpected_error"},
        };
        for (String[] result : results) {
            answer(response("error-" + result[0], Consts.CLIENT_ID, "CAM-E", true, result[0]));
            closeMessage(text(result[1], "CAM-E"), 5);
            assertEquals("TLC_3000_PING", receive());
        }
        answer(response("warning-1", Consts.CLIENT_ID, "CAM-E", false, "done_env_trouble"));
        closeMessage(text("message.done_env_trouble", "CAM-E"), 5);
        assertEquals("TLC_3000_PING", receive());
    }

    // The program's side.

    /**
     * Runs Main; where the machine has several network addresses, the first one is picked.
     */
    private static void runMain() throws Exception {
        Thread main = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
        main.start();
        while (main.isAlive()) {
            for (Window window : Window.getWindows()) {
                if (window instanceof InterfaceDialog && window.isVisible()) {
                    click(button(window, "button.set"));
                }
            }
            main.join(100);
        }
    }

    private static void scan(int rows, String... pongs) throws Exception {
        click(button(mainFrame, "button.scan"));
        assertEquals("TLC_3000_PING", receive());
        waitFor(() -> table.getRowCount() == 0);
        for (String pong : pongs) {
            answer(pong);
        }
        waitFor(() -> table.getRowCount() == rows);
    }

    private static SetDialog openSetDialog() throws Exception {
        EventQueue.invokeAndWait(() -> camTable.setRowSelectionInterval(0, 0));
        click(button(mainFrame, "button.set"));
        return window(SetDialog.class);
    }

    private static void edit(SetDialog dialog, String oldText, String newText) throws Exception {
        JTextField field = find(dialog, JTextField.class, f -> oldText.equals(f.getText()));
        EventQueue.invokeAndWait(() -> field.setText(newText));
    }

    private static void send(SetDialog dialog, String password) throws Exception {
        click(button(dialog, "button.send"));
        PasswordDialog prompt = window(PasswordDialog.class);
        EventQueue.invokeAndWait(() -> find(prompt, JPasswordField.class, f -> true).setText(password));
        click(button(prompt, "button.send"));
    }

    private static String text(String key, Object... arguments) {
        return MessageFormat.format(BUNDLE.getString(key), arguments);
    }

    // The camera's side.

    private static String pong(int version, String serial, String ip, String envIp) {
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        return "TLC_3000_PONG {\"v\":" + version + ",\"serial\":\"" + serial + "\",\"key\":\"" + key + "\",\"ip\":\"" + ip + "\","
                + (envIp == null ? "" : "\"env_ip\":\"" + envIp + "\",")
                + "\"netmask\":\"255.255.255.0\",\"gateway\":\"198.51.100.1\",\"dns\":\"198.51.100.2\"}";
    }

    private static String response(String id, String client, String serial, boolean error, String result) {
        return "TLC_3000_RESP {\"v\":2,\"id\":\"" + id + "\",\"serial\":\"" + serial + "\",\"client\":\"" + client
                + "\",\"error\":" + error + ",\"result\":\"" + result + "\"}";
    }

    private static String receive() throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        camera.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    private static void answer(String message) throws Exception {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        camera.send(new DatagramPacket(data, data.length, LOOPBACK, Consts.RECEIVE_PORT));
    }

    private static void assertNothingReceived() throws Exception {
        camera.setSoTimeout(1000);
        try {
            assertThrows(SocketTimeoutException.class, JobsTest::receive);
        } finally {
            camera.setSoTimeout(5000);
        }
    }

    // Windows and components.

    private static <T extends Window> T window(Class<T> type) throws Exception {
        return poll(5, "no window " + type.getSimpleName(), () -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isVisible()) {
                    return type.cast(window);
                }
            }
            return null;
        });
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton button(Container root, String key) {
        JButton button = find(root, JButton.class, b -> BUNDLE.getString(key).equals(b.getText()));
        if (button == null) {
            fail("no button " + key);
        }
        return button;
    }

    private static void click(JButton button) {
        // Later, since a button that opens a modal dialog does not return until it closes.
        EventQueue.invokeLater(button::doClick);
    }

    private static Window awaitMessage(String message, int seconds) throws Exception {
        return poll(seconds, "no message: " + message, () -> {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = find(window, JOptionPane.class, p -> message.equals(p.getMessage()));
                if (window.isVisible() && pane != null) {
                    return window;
                }
            }
            return null;
        });
    }

    private static void closeMessage(String message, int seconds) throws Exception {
        Window window = awaitMessage(message, seconds);
        EventQueue.invokeAndWait(window::dispose);
    }

    private static void assertNoMessage() throws Exception {
        Thread.sleep(1000);
        for (Window window : Window.getWindows()) {
            JOptionPane pane = find(window, JOptionPane.class, p -> true);
            if (window.isVisible() && pane != null) {
                fail("unexpected message: " + pane.getMessage());
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        poll(5, "timed out", () -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /**
     * Asks until the answer is not null, and fails with the given text after the given seconds.
     */
    private static <T> T poll(int seconds, String failure, Supplier<T> answer) throws Exception {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (true) {
            T found = answer.get();
            if (found != null) {
                return found;
            }
            if (System.nanoTime() > end) {
                return fail(failure);
            }
            Thread.sleep(20);
        }
    }
}
