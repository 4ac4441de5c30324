/*
 * Static helpers for reading and writing a whole text file and for turning a hex string into
 * decrypted UTF-8 text. decrypt builds an EncryptAES with a fixed key and IV and runs one
 * decryption. readFromFile and saveToFile work on paths independently and report failures only
 * through logs and stack traces, never by throwing.
 */
package com.ju.lib.datacommunication.network.http.address;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DynamicAddressTools {
    public DynamicAddressTools() {
    }

    /**
     * Decrypts a hex encoded AES/CBC string; returns null on any failure.
     */
    public static String decrypt(String data) {
        // Any failure, such as input that ByteUtils cannot read as hex, a wrong key or IV length,
        // or bad padding from a wrong key, lands in the catch and yields null, so callers must
        // check for null.
        String result;
        try {
            EncryptAES aes = new EncryptAES();
            byte[] key = "YOUR_AES_KEY_16B".getBytes("UTF-8");
            byte[] iv = "YOUR_AES_IV_16BY".getBytes("UTF-8");
            byte[] input = ByteUtils.hexToBytes(data);
            // init has to run before process because the cipher is created from the stored key and
            // IV on the first process call.
            aes.init(key, iv);
            byte[] decrypted = aes.process(input);
            result = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    public static boolean fileExists(String myfilePath) {
        return (new File(myfilePath)).exists();
    }

    public static String readFromFile(String filePath) {
        HttpLog.debug("DynamicAddressTools", "readFromFile()  enter");
        long startTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        FileInputStream fileInputStream = null;
        BufferedReader reader = null;
        // Stays null unless the whole file is read, so a missing or unreadable file returns null
        // rather than an empty string.
        String content = null;

        try {
            fileInputStream = new FileInputStream(filePath);
            reader = new BufferedReader(new InputStreamReader(fileInputStream));

            String line;
            while((line = reader.readLine()) != null) {
                // readLine strips line endings and nothing is added back, so a file holding "a\nb"
                // comes back as "ab".
                sb.append(line);
            }

            content = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        HttpLog.debug("DynamicAddressTools", "readFromFile()  duration : ", System.currentTimeMillis() - startTime);
        return content;
    }

    public static void saveToFile(String content, String filePath) {
        long startTime = System.currentTimeMillis();
        FileOutputStream fileOutputStream = null;

        try {
            File file = new File(filePath);
            // Parent directories are created only for a new file; an existing file is overwritten
            // from the start by FileOutputStream.
            if (!file.exists()) {
                File parentDir = new File(file.getParent());
                parentDir.mkdirs();
                file.createNewFile();
            }

            fileOutputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, and readFromFile decodes with that same
            // default.
            fileOutputStream.write(content.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            HttpLog.error("DynamicAddressTools", "saveObjectToFile()  exception : ", e.toString());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        HttpLog.debug("DynamicAddressTools", "saveObjectToFile()  duration : ", System.currentTimeMillis() - startTime);
    }
}
