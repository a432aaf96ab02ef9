/*
 * Encrypts and decrypts strings with one AES key that key() caches in a static field. On its first
 * call key() reads the key file or, when there is none, generates a 256-bit key and writes it, so
 * the first call of a() or b() pays the file I/O. Each a() call uses a fresh random IV, so the
 * same input gives different text each time, and b() takes the IV back from the first 12 bytes.
 */
package com.huawei.android.pushagent.security;

import android.text.TextUtils;
import android.util.Base64;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values kept in local storage (the device id) with AES-GCM. The key is made on first use
 * and kept in the app's private files; the text form is Base64 of the 12-byte IV followed by the
 * cipher text. Null and empty values pass through unchanged; a failure gives null.
 */
public class Crypto {
    static {
        CLoaderbase.load();
    }

    /**
     * Loaded once per process; key() is synchronized, so only one thread reads or writes it at a
     * time.
     */
    private static SecretKey key;

    /**
     * synchronized so that two first calls cannot both generate and write different keys.
     */
    private static synchronized SecretKey key() throws Exception {
        if (key == null) {
            File file = new File(PushApplication.getContext().getFilesDir(), "local_crypto.key");
            if (file.isFile()) {
                // The file's bytes are the raw key; a length other than 16, 24 or 32 makes cipher
                // init throw, which the callers turn into null.
                key = new SecretKeySpec(Files.readAllBytes(file.toPath()), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                Files.write(file.toPath(), key.getEncoded());
            }
        }
        return key;
    }

    /**
     * Encrypt.
     */
    public static String a(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits; doFinal appends the 16-byte tag to the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // Example: a 5-byte UTF-8 input gives 12 + 5 + 16 = 33 bytes, which is 44 Base64
            // characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            PushLog.logErrorWithCause("encrypt failed", e);
            return null;
        }
    }

    /**
     * Decrypt.
     */
    public static String b(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            byte[] in = Base64.decode(str, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from bytes 0 to 11 and the cipher text and tag from byte 12 on.
            // Input under 12 bytes, bad Base64, a different key or altered text all throw and give
            // null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PushLog.logErrorWithCause("decrypt failed", e);
            return null;
        }
    }

    public static String encrypt(String str) { return a(str); }

    public static String decrypt(String str) { return b(str); }
}
