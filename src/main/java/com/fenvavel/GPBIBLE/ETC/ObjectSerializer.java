package com.fenvavel.GPBIBLE.ETC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps lists and maps in prefs and extras as text: Java serialization, each byte written as two
 * letters 'a'..'p' (high half, then low half).
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) {
        if (obj == null) return "";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes.toByteArray()) {
                sb.append((char) ('a' + ((b >> 4) & 0xF))).append((char) ('a' + (b & 0xF)));
            }
            return sb.toString();
        } catch (IOException e) {
            throw new IllegalArgumentException("Serialization error: " + e.getMessage(), e);
        }
    }

    /** The object that serialize wrote, or null for null or "". */
    public static Object deserialize(String str) {
        if (str == null || str.length() == 0) return null;
        try {
            byte[] bytes = new byte[str.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (((str.charAt(i * 2) - 'a') << 4) + (str.charAt(i * 2 + 1) - 'a'));
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Deserialization error: " + e.getMessage(), e);
        }
    }
}
