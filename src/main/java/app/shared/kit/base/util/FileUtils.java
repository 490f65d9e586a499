package app.shared.kit.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    // Deletes a file, or a directory with everything under it.
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src)) {
            return copy(in, new File(dst));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAsset(Context context, String asset, File dst) {
        try (InputStream in = context.getAssets().open(asset)) {
            return copy(in, dst);
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeText(String path, String text, boolean append) throws IOException {
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(text);
        }
    }

    private static boolean copy(InputStream in, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
