package app.shared.kit.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lowercase hex.
 */
public final class Md5Utils {

    public static String md5(String text) {
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean checkFile(String md5, String path) {
        return checkFile(md5, new File(path));
    }

    // False when the file is absent or unreadable.
    public static boolean checkFile(String md5, File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            return checkStream(md5, new FileInputStream(file));
        } catch (IOException e) {
            return false;
        }
    }

    // Reads the stream to its end and closes it. False when it cannot be read.
    public static boolean checkStream(String md5, InputStream in) {
        MessageDigest digest = digest();
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return hex(digest.digest()).equalsIgnoreCase(md5);
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
