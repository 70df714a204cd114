package com.vallevel.standard.service.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes streams of the service out to local files.
 */
public class FileExporter {

    /**
     * Copies the stream into the file at path, making its folder first, and closes the stream.
     */
    public static void copyToFile(InputStream in, String path) throws IOException {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        }
        finally {
            in.close();
        }
    }
}
