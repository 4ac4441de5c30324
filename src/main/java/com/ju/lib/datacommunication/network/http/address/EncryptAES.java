/*
 * Holds an AES key and IV and decrypts byte arrays with AES/CBC/PKCS5Padding, creating the Cipher
 * once and reusing it. Callers must call init before the first process, because initCipher reads
 * keySpec and ivSpec only while the cipher is still null.
 */
package com.ju.lib.datacommunication.network.http.address;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptAES {
    public Cipher cipher;
    public SecretKeySpec keySpec;
    public IvParameterSpec ivSpec;

    public EncryptAES() {
    }

    public void init(byte[] key, byte[] iv) {
        keySpec = new SecretKeySpec(key, "AES");
        ivSpec = new IvParameterSpec(iv);
    }

    /**
     * doFinal resets the cipher afterwards, so the same instance can decrypt further inputs with
     * the same key and IV.
     */
    public byte[] process(byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        initCipher();
        return cipher.doFinal(data);
    }

    // Lazily creates the cipher in decrypt mode
    public final void initCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        }
    }
}
