/*
 * Reads a whole file into a String, copying it through an 8 KB buffer; try-with-resources closes
 * the stream even when a read throws, and the IOException reaches the caller.
 */
package com.ralbelia.commons;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static String getStringFromFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once all bytes are gathered, so a UTF-8 character split across two
            // reads stays whole.
            return out.toString("UTF-8");
        }
    }
}
