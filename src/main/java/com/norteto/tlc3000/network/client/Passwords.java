package com.norteto.tlc3000.network.client;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.bind.DatatypeConverter;

/**
 * Password helper methods.
 */
public final class Passwords {
    /**
     * Encrypts a password with a key.
     * The password is encoded in UTF-8 and the key is base64 encoded.
     * The password is filled with zeros before being returned.
     *
     * @param password the password to encrypt
     * @param key the base64 encoded key
     * @return a base64 encoded string
     * @throws InvalidKeySpecException if the X509 key format is not used
     * @throws InvalidKeyException if {@code key} is not valid
     * @throws IllegalBlockSizeException if the password is too long
     */
    public static String encryptPassword(char[] password, String key) throws InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException {
        // Encoded before the try so the finally block can wipe these bytes as well as the caller's
        // chars, which hold only '\0' after return.
        ByteBuffer utf8Password = StandardCharsets.UTF_8.encode(CharBuffer.wrap(password));
        try {
            PublicKey publicKey;
            try {
                byte[] keyBin = DatatypeConverter.parseBase64Binary(key);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBin);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (RuntimeException ex) {
                // invalid key
                throw new InvalidKeyException("invalid encoded key", ex);
            }
            // OAEP with SHA-1 caps the plaintext at key size minus 42 bytes. For a 2048-bit key
            // that is 256 - 42 = 214 UTF-8 bytes; longer input makes doFinal throw
            // IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // only the filled part of the byte buffer is encrypted
            byte[] encPassword = cipher.doFinal(utf8Password.array(), utf8Password.position(), utf8Password.limit());
            return DatatypeConverter.printBase64Binary(encPassword);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException ex) {
            // The algorithm names are fixed, and BadPaddingException is not raised when
            // encrypting, so these are treated as impossible.
            throw new AssertionError("unexpected error", ex);
        } finally {
            // removing password data
            Arrays.fill(password, '\0');
            // The whole backing array is cleared, including any capacity beyond the limit.
            Arrays.fill(utf8Password.array(), (byte) '\0');
        }
    }

    /**
     * Static helpers only; not instantiable.
     */
    private Passwords() {
    }
}
