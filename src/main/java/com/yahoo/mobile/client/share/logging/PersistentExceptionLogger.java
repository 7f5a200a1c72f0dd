/*
 * Saves an exception's stack trace to a named file in the app's private files directory and later
 * reads it back once, deleting the file after reading. Both operations run as tasks on one
 * single-thread executor, so a write submitted before a read of the same name finishes before that
 * read starts. Callers get no result from the submitting methods; reads report through a listener
 * called on the executor thread.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yahoo.mobile.client.share.util.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PersistentExceptionLogger {

    public Context context;
    /**
     * One worker thread runs tasks in the order they were submitted, so writes and reads of the
     * same file never overlap.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("PersistentExceptionLogger_serial_threadpool"));
    /**
     * The volatile field lets the double-checked locking in getInstance publish a fully built
     * instance to other threads.
     */
    public volatile static PersistentExceptionLogger instance;


    public PersistentExceptionLogger(Context context) {
        // Keeps only the application context, which outlives any single caller that passes its own
        // context.
        this.context = context.getApplicationContext();
    }

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two threads from each creating one. A context passed after creation is ignored.
     */
    public static PersistentExceptionLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentExceptionLogger.class) {
                if (instance == null) {
                    instance = new PersistentExceptionLogger(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the file is written later on the executor thread.
     */
    public void writeExceptionToFile(@NonNull final String fileName,
                                     @NonNull final Exception exception) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                File errorFile = new File(context.getFilesDir(), fileName);
                FileWriter fileWriter = null;
                try {
                    // Passing false truncates the file, so each write replaces any earlier trace
                    // under this name.
                    fileWriter = new FileWriter(errorFile, false);
                    PrintWriter printWriter = new PrintWriter(fileWriter);
                    // The PrintWriter is not closed itself; the finally block flushes and closes
                    // the FileWriter underneath it.
                    exception.printStackTrace(printWriter);
                } catch (IOException e) {
                    Log.e("PersistentExceptionLogger", "writeExceptionToFile : error writing stack trace to file", e);
                } finally {
                    // A null writer here means opening the file failed, so there is nothing to
                    // release.
                    if (fileWriter != null) {
                        try {
                            fileWriter.flush();
                            fileWriter.close();
                        } catch (IOException e) {
                            Log.e("PersistentExceptionLogger", "writeExceptionToFile : error closing the writer", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns at once; the listener runs on the executor thread, not the caller's.
     */
    public void readExceptionFromFile(@NonNull final String fileName, @NonNull final IReadFileListener listener) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                File errorFile = new File(context.getFilesDir(), fileName);
                // A missing file covers both a name never written and one already read, since each
                // read deletes the file.
                if (!errorFile.exists()) {
                    Log.e("PersistentExceptionLogger", "readExceptionFromFile : no file to report or already reported");
                    listener.onContentRead(null);
                    return;
                }

                BufferedReader bufferedReader = null;
                try {
                    FileReader fileReader = new FileReader(errorFile);
                    bufferedReader = new BufferedReader(fileReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine drops line endings, so each line gets "\n" back and non-empty
                        // content always ends with a newline.
                        stringBuilder.append(line).append("\n");
                    }
                } catch (IOException e) {
                    Log.e("PersistentExceptionLogger", "readExceptionFromFile : error reading the reader", e);
                } finally {
                    try {
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        // The file is deleted even after a read error, so a trace is handed out at
                        // most once and is lost if reading failed.
                        if (errorFile.exists()) {
                            errorFile.delete();
                        }
                    } catch (IOException e) {
                        Log.e("PersistentExceptionLogger", "readExceptionFromFile : error closing the reader", e);
                    }
                }
                // Here content is never null but may be empty or only partly read if an error
                // occurred.
                listener.onContentRead(stringBuilder.toString());
            }
        });
    }


    /**
     * Receives null only when no file existed for the requested name.
     */
    public interface IReadFileListener {
        void onContentRead(@Nullable String content);
    }
}
