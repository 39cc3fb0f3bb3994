/*
 * Small file helpers. read() loads the whole file into memory in 8 KB chunks and decodes it as
 * UTF-8, and delete() reports whether File.delete succeeded.
 */
package com.app.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String read(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 only at end of file; count may be smaller than the buffer, so only
            // that many bytes are written.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file, a directory or a read error all give null instead of throwing.
            return null;
        }
    }

    public static boolean delete(String path) {
        // False when the file does not exist or cannot be removed.
        return new File(path).delete();
    }
}
