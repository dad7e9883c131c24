/*
 * Keeps one open writer and the date it belongs to. publish() compares today's date with it and
 * closes and reopens the writer when they differ. close() clears both, so the next publish opens
 * the file again.
 */
package com.quametix.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends log text to a file in dir named prefix + date + suffix, e.g. "access.2024-01-31.txt"; a new
 * file is started when the date changes.
 */
public class FileHandler {

    private final File dir;
    private final String prefix;
    private final String suffix;
    private String date;
    private Writer writer;

    public FileHandler(String dir, String prefix, String suffix) {
        this.dir = new File(dir);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public synchronized void publish(String text) {
        try {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!today.equals(date)) {
                close();
                dir.mkdirs();
                // Opened in append mode, so a restart on the same day adds to that day's file
                // rather than replacing it.
                writer = new OutputStreamWriter(new FileOutputStream(new File(dir, prefix + today + suffix), true),
                        StandardCharsets.UTF_8);
                date = today;
            }
            writer.write(text);
            writer.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            writer = null;
            date = null;
        }
    }
}
