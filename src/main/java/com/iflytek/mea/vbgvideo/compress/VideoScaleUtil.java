/*
 * Runs one ffmpeg command and blocks until it ends. videoScale unpacks the bundled program, starts
 * it with the caller's arguments, drains its combined output and returns the exit code. cleanUp
 * kills the process still held in the shared field.
 */
package com.iflytek.mea.vbgvideo.compress;

import org.bytedeco.javacpp.Loader;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Runs an ffmpeg command line with the ffmpeg program of the org.bytedeco:ffmpeg package, which
 * ships it for this machine's platform (x86-64 or Arm).
 */
public class VideoScaleUtil {
    /**
     * Set by videoScale and kept after it returns, so cleanUp has a process to stop.
     */
    private Process process;

    /** argv is an ffmpeg command line, argv[0] the program name; returns ffmpeg's exit code. */
    public int videoScale(int argc, String[] argv) throws Exception {
        // The program and the libraries beside it are copied out of the package once.
        File dir = Loader.cacheResources("/org/bytedeco/ffmpeg/" + Loader.getPlatform() + "/")[0];
        File ffmpeg = new File(dir, "ffmpeg");
        ffmpeg.setExecutable(true);
        // Only the first argc entries are used. Arrays.asList gives a fixed-size list, so set
        // works here but add would throw.
        List<String> command = Arrays.asList(Arrays.copyOf(argv, argc));
        command.set(0, ffmpeg.getPath());
        // Merging stderr into stdout leaves a single stream to drain.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream output = process.getInputStream();
        byte[] buffer = new byte[4096];
        while (output.read(buffer) != -1) {
            // ffmpeg's report is read so that it never blocks on a full pipe.
        }
        // 0 means ffmpeg succeeded, and VideoCompressDialog treats any other value as failure.
        return process.waitFor();
    }

    /** Ends a command still running and lets its process go. */
    public void cleanUp() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}
