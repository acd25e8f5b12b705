/*
 * File helpers: copyStream moves bytes between two open file streams through their channels,
 * copyFile opens streams for two paths and delegates to copyStream, and writeTempFile writes text
 * to a new file in the external cache directory inside an Rx Single. The copy helpers print I/O
 * errors instead of throwing them.
 */
package com.syvania.core.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils {

    public static void copyStream(FileInputStream fromFileStream, FileOutputStream toFileStream) {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = fromFileStream.getChannel();
            toChannel = toFileStream.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (toChannel != null) {
                    try {
                        toChannel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copy file source path to destination path
     *
     * @param sourcePath      String representing the absolute path of the source file
     * @param destinationPath String representing the absolute path of the destination file
     * @return false if either path is null or empty, true otherwise
     */
    @NonNull
    public static boolean copyFile(@NonNull String sourcePath, @NonNull String destinationPath) {
        if (StringUtils.isNullOrEmpty(sourcePath) || StringUtils.isNullOrEmpty(destinationPath)) {
            return false;
        }
        // FileOutputStream fails when parent directories are missing, so they are created first.
        if (!new File(destinationPath).getParentFile().exists()) {
            new File(destinationPath).getParentFile().mkdirs();
        }

        // Try-with-resources closes both streams after the copy, and also closes the input when
        // opening the output throws.
        try (FileInputStream fromFileStream = new FileInputStream(sourcePath);
             FileOutputStream toFileStream = new FileOutputStream(destinationPath)) {
            copyStream(fromFileStream, toFileStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @NonNull
    public static Single<String> writeTempFile(Context context, @NonNull String text) {
        // Nothing runs until subscription; each subscription writes a new file named by the
        // current time in milliseconds and emits its full path.
        return Single.create(emitter -> {
            try {
                String filePath = context.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis();
                File file = new File(filePath);
                file.createNewFile();
                // OutputStreamWriter encodes with the platform default charset; closing the writer
                // also closes the file stream.
                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file))) {
                    outputStreamWriter.write(text);
                    outputStreamWriter.flush();
                }
                emitter.onSuccess(filePath);
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
