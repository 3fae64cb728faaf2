/*
 * Appends comma-joined rows to a CSV file, reopening it in append mode for each row so no writer
 * stays open between writes. One constructor writes a header only when it creates the file; the
 * other only makes sure the file and its folders exist. I/O errors are logged, not thrown.
 */
package app.crs;

import logging.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CsvLog {
    public PrintWriter writer;

    public File file;

    public CsvLog(File file, String[] headerArray) {
        try {
            this.file = file;
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                // Opening and closing an appending writer leaves the new file empty; writeRow then
                // adds the header, so a file that already exists never gets a second header.
                this.writer = new PrintWriter(new FileWriter(file, true));
                this.writer.close();
                writeRow(headerArray);
            }
        } catch (IOException e) {
            Logger2.instance.logException(e);
        }
    }

    public CsvLog(File file) {
        try {
            this.file = file;
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger2.instance.logException(e);
        }
    }

    public void writeRow(String[] rowArray) {
        try {
            this.writer = new PrintWriter(new FileWriter(this.file, true));
            StringBuffer buf = new StringBuffer();
            buf.append(String.join(",", rowArray) + "\n");
            this.writer.print(buf);
            this.writer.close();
        } catch (IOException e) {
            Logger2.instance.logException(e);
        }
    }
}
