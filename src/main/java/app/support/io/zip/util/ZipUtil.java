package app.support.io.zip.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    private ZipUtil() {
    }

    /**
     * Zips the files of paths and extraPaths that exist into zipPath. A file under baseDir keeps its path relative to
     * it, any other file goes in by its name. Fails (false, and no zip is left) when no file is there, when the files
     * together are larger than maxSize, or on an I/O error.
     */
    public static boolean zip(String baseDir, Set<String> paths, String zipPath, Long maxSize, Set<String> extraPaths) {
        Set<String> all = new LinkedHashSet<>(paths);
        if (extraPaths != null) {
            all.addAll(extraPaths);
        }
        String base = new File(baseDir).getAbsolutePath() + File.separator;
        Map<String, File> entries = new LinkedHashMap<>();
        long total = 0;
        for (String path : all) {
            File file = new File(path);
            if (!file.isFile()) {
                continue;
            }
            String absolute = file.getAbsolutePath();
            String name = absolute.startsWith(base) ? absolute.substring(base.length()) : file.getName();
            if (entries.putIfAbsent(name, file) == null) {
                total += file.length();
            }
        }
        if (entries.isEmpty() || (maxSize != null && total > maxSize)) {
            return false;
        }
        File zipFile = new File(zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, File> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                try (InputStream in = new FileInputStream(entry.getValue())) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            zipFile.delete();
            return false;
        }
        return true;
    }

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
