// Stand-in for the FFmpeg wrapper library over Debian's ffmpeg (see the class comment).
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the FFmpeg wrapper library (the app's FFmpeg / New_Gallery's video processor): it
 * hands each command to Debian's ffmpeg, /usr/bin/ffmpeg, with stdin closed. {@link #execute} runs
 * the command to its end before it returns, reporting to its handler on the calling thread; only
 * one command runs at a time, and a command counts as running only while its process runs.
 */
public class FFmpeg {

    static final String BINARY = "/usr/bin/ffmpeg";

    private static FFmpeg instance;

    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Checks that ffmpeg runs here (ffmpeg -version exits with 0) and tells the handler on the main
     * thread, since both callers answer a failure with a dialog.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean runs = run(new String[]{"-version"}, null) == 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (runs) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    /**
     * Runs ffmpeg with the given arguments and waits for it to exit: onStart, onProgress for each
     * output line, then onSuccess (exit status 0) or onFailure with the whole output, then
     * onFinish.
     */
    public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("an ffmpeg command is still running");
            }
            running = true;
        }
        int status;
        StringBuilder output = new StringBuilder();
        try {
            handler.onStart();
            status = run(cmd, new LineSink(handler, output));
        } finally {
            synchronized (this) {
                running = false;
            }
        }
        if (status == 0) {
            handler.onSuccess(output.toString());
        } else {
            handler.onFailure(output.toString());
        }
        handler.onFinish();
    }

    /** Passes each line ffmpeg prints to onProgress and keeps it for the final report. */
    private static class LineSink {
        final ExecuteBinaryResponseHandler handler;
        final StringBuilder output;

        LineSink(ExecuteBinaryResponseHandler handler, StringBuilder output) {
            this.handler = handler;
            this.output = output;
        }

        void line(String line) {
            output.append(line).append('\n');
            handler.onProgress(line);
        }
    }

    /**
     * Runs ffmpeg with args, stdin closed and stderr merged into stdout, and returns its exit
     * status; -1 when it cannot be started or the wait is interrupted.
     */
    private static int run(String[] args, LineSink sink) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        command.addAll(Arrays.asList(args));
        Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            if (sink != null) {
                sink.line(e.toString());
            }
            return -1;
        }
        try {
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (sink != null) {
                    sink.line(line);
                }
            }
            reader.close();
            return process.waitFor();
        } catch (IOException e) {
            if (sink != null) {
                sink.line(e.toString());
            }
            process.destroy();
            return -1;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
