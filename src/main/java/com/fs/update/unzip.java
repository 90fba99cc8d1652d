/*
 * Extracts every entry of a zip archive under a target folder, recreating the archive's directory
 * layout there.
 */
package com.fs.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压更新包
 */
public class unzip {

    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names resolve relative to folderPath, so an entry js/app.js lands at
                // folderPath/js/app.js.
                File dest = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    dest.mkdirs();
                    continue;
                }
                // Parent folders are created first because a file entry can appear without a
                // directory entry before it.
                dest.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                int c;
                // Copies in 1 KB chunks until read returns -1 at end of stream; a zero-length
                // entry still leaves an empty file, since the output stream was already opened.
                while ((c = in.read(buf)) > 0) {
                    out.write(buf, 0, c);
                }
                in.close();
                out.close();
            }
        } finally {
            // The archive is closed even when an entry fails, and the IOException then reaches the
            // caller.
            zf.close();
        }
    }
}
