package com.norteto.tlc3000.network.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PasswordsTest {

    private static KeyPair keys;
    private static String publicKey;

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Test
    void encryptsForThePrivateKeyAndWipesThePassword() throws Exception {
        char[] password = "sécret".toCharArray();
        String encrypted = Passwords.encryptPassword(password, publicKey);

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("sécret", new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8));
        assertArrayEquals(new char[6], password);
    }

    @Test
    void refusesAMissingOrMalformedKey() {
        assertThrows(InvalidKeyException.class, () -> Passwords.encryptPassword("secret".toCharArray(), null));
        assertThrows(InvalidKeySpecException.class, () -> Passwords.encryptPassword("secret".toCharArray(), "bm90IGEga2V5"));
    }

    @Test
    void refusesAPasswordLongerThanTheKeyAllows() {
        // OAEP with SHA-1 leaves 128 - 42 = 86 bytes for a 1024-bit key.
        char[] password = "p".repeat(87).toCharArray();
        assertThrows(IllegalBlockSizeException.class, () -> Passwords.encryptPassword(password, publicKey));
        assertArrayEquals(new char[87], password);
    }
}
