package app.util.lib.base.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtil {

    // Unpacks every entry of the zip under destDir. False when the zip cannot be read or an entry
    // would land outside destDir.
    public static boolean unzip(String destDir, String zipPath) {
        File dest = new File(destDir);
        try (InputStream in = new FileInputStream(zipPath); ZipInputStream zip = new ZipInputStream(in)) {
            String base = dest.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
