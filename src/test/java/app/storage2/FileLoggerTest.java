/*
 * Checks that lines logged through Logger2 reach a FileLogger sink, and that the sink keeps the
 * log directory at maxFileCount files when it rotates. Each test registers its own sink, and the
 * @After method removes it so later tests do not write to it.
 */
package app.storage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logging.Logger2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared logger hands each line to its file sink, which rotates its files by size. */
@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Logger2's sinks are shared between tests, so the sink is kept here for removal after each
     * test.
     */
    private FileLogger sink;

    @After
    public void removeSink() {
        Logger2.removeSink(sink);
    }

    @Test
    public void loggedLinesReachTheFileSink() throws Exception {
        sink = new FileLogger(context, false);
        Logger2.addSink(sink);

        Logger2.INSTANCE.info("capture %d started", 7);

        // The file is read right after info with no wait, so the test depends on the sink writing
        // the line before info returns.
        String text = new String(Files.readAllBytes(sink.currentFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("capture 7 started"));
    }

    @Test
    public void rotationKeepsAtMostMaxFileCountFiles() throws Exception {
        File dir = ProjectFiles.getLogDir(context);
        // Six files already in the log directory give rotation something to prune.
        for (int i = 0; i < 6; i++) {
            assertTrue(new File(dir, "old-" + i + ".log").createNewFile());
        }
        sink = new FileLogger(context, false);
        Logger2.addSink(sink);
        // 2097153 is one byte past 2 MiB (2 × 1048576 = 2097152), so the next logged line comes
        // after the size limit.
        sink.bytesWritten = 2097153L;

        Logger2.INSTANCE.info("after the limit");

        // After the rotation the directory holds exactly maxFileCount files, and one of them is
        // the new current file.
        assertEquals(sink.maxFileCount, dir.listFiles().length);
        assertTrue(sink.currentFile.exists());
    }
}
