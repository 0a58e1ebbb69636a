/*
 * Turns the built-in hex string into key bytes and decrypts a stream with them. getKey parses the
 * string two characters per byte. decrypt wraps the input in a CipherInputStream and copies the
 * plain text to the output in 8 KB chunks.
 */
package mobi.yellow.booster.util;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the bundled rule file: AES-128/ECB with PKCS#5 padding under the project's own
 * key (tools/make-rules.sh writes the file with the same key).
 */
public class FileAES {
    private static final String KEY_HEX = "b14ff3fff8af978c2d92f638e3c0eaae";

    public static byte[] getKey() {
        // Half the hex length, so 32 hex characters make a 16-byte key, the AES-128 size.
        byte[] key = new byte[KEY_HEX.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(KEY_HEX.substring(i * 2, i * 2 + 2), 16);
        }
        return key;
    }

    /**
     * Writes the whole plain text to out, then closes both streams.
     */
    public static void decrypt(byte[] key, InputStream in, OutputStream out) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Try-with-resources closes the cipher stream, which also closes in, and closes out, even
        // when a read or write throws.
        try (InputStream cin = new CipherInputStream(in, cipher); OutputStream o = out) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = cin.read(buf)) != -1) {
                o.write(buf, 0, n);
            }
        }
    }
}
