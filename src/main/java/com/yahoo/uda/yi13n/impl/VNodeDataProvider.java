/*
 * Stores this SDK's files in one directory and watches that directory for written files. The
 * directory is repoPath, or the app's files dir when repoPath is null. forceRefresh runs once: it
 * may move repoPath to a per-process subfolder, creates the folder and starts a YI13NFileObserver.
 * Each file that observer reports written and closed reaches onChanged, which hands a VNodeData to
 * every registered data observer. JSON reads and writes go through runAsync and report a status
 * code (0 or -1) to their callbacks. removeFile, getSamplingValue and lsLoggingFiles go through
 * runSync and return a result that the runnable fills in.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;
import com.yahoo.uda.yi13n.internal.VNodeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class VNodeDataProvider extends ProviderBase implements Observer.onFileChanged {

    /**
     * Becomes true after the first FileObserverSetupRunnable creates the folder and starts
     * watching. Later forceRefresh calls skip that setup and only call the callback.
     */
    public boolean refreshed = false;
    /**
     * Null means the context's own files directory; JSON I/O, removeFile and lsLoggingFiles all
     * branch on this. forceRefresh may overwrite it with a per-process path before watching
     * starts.
     */
    public String repoPath;

    public static final String TAG = VNodeDataProvider.class.getSimpleName();

    public VNodeDataProvider(final String id, final QueueBase QueueBase, final Properties properties, final Context context, String repoPath) {
        super(id, QueueBase, properties, context);
        this.repoPath = repoPath;
    }

    /**
     * Matches only names ending in ".YI13N", so lsLoggingFiles lists just those files. For
     * example, "a.YI13N" is accepted while "a.yi13n" and "sampling" are not.
     */
    public static FilenameFilter sLoggingFileNameFilter = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
            if (name.endsWith(".YI13N")) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * One generator shared by all instances, used only to draw sampling values.
     */
    public static Random sRandom = new Random();

    // Picks a new sampling value in [0, 100) and persists it to the "sampling" file
    public static int pickSamplingValue(VNodeDataProvider provider) {
        int ran = sRandom.nextInt(100);
        // The write is queued through runAsync, so the value is returned before it reaches the
        // "sampling" file.
        provider.writeValueToFile("sampling", Integer.toString(ran));
        return ran;
    }

    @Override
    public void onChanged(final String path, int event) {
        Logger.d(TAG, "Notification from YI13NFileObserver got");
        // Captured because inside the anonymous Runnable, `this` would mean the Runnable, not the
        // provider passed to onReceived.
        final VNodeDataProvider self = this;

        runAsync(new Runnable() {
            @Override
            public void run() {
                // path is the bare file name as FileObserver reports it, not a full path.
                final VNodeData vNodeData = new VNodeData(path, event);
                for (Observer.OnDataChangeObserver observer : mObservers) {
                    observer.onReceived(self, vNodeData);
                }
            }
        });
    }

    @Override
    public void forceRefresh(Callback.ForceRefreshCallback callback) {
        runAsync(new FileObserverSetupRunnable(callback));
    }

    private class FileObserverSetupRunnable implements Runnable {
        private Callback.ForceRefreshCallback cb;

        FileObserverSetupRunnable(Callback.ForceRefreshCallback callback) {
            cb = callback;
        }
        @Override
        public void run() {
            // Setup happens only on the first run. The callback below still gets 0 on every call.
            if (!refreshed) {

                // Read the current process name from /proc/<pid>/cmdline
                String processName = "";
                StringBuilder processNameBuilder = null;
                BufferedReader cmdlineReader = null;
                try {
                    cmdlineReader = new BufferedReader(
                            new InputStreamReader(
                                    new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"),
                                    "iso-8859-1"
                            )
                    );
                    int c;
                    processNameBuilder = new StringBuilder();
                    // /proc/<pid>/cmdline is NUL-separated, so the loop stops at the first 0 byte
                    // or at end of stream (-1). This leaves only the process name. ISO-8859-1 maps
                    // each byte to exactly one char.
                    while ((c = cmdlineReader.read()) > 0) {
                        processNameBuilder.append((char) c);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
                } finally {
                    try {
                        if (cmdlineReader != null) {
                            cmdlineReader.close();
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "Error happened when we try to getProcessName : ", e);
                    }
                }
                if (processNameBuilder != null) {
                    processName = processNameBuilder.toString();
                }
                String packageName = "";
                try {
                    packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to get app name : ", e);
                }

                // The repo path changes only when both names were read and they differ. For
                // example, process "com.app:sync" with package "com.app" gives
                // <filesDir>/com.app:sync, so each process watches and writes its own folder.
                if (!Utils.isEmpty(processName) && !Utils.isEmpty(packageName) && !processName.equals(packageName)) {
                    Logger.d(TAG, "processName and packageName doesn't match. Must be a multi-process application");
                    repoPath = mContext.getFilesDir().getAbsolutePath() + File.separator + processName;
                }

                File repo = null;
                if (repoPath != null) {
                    repo = new File(repoPath);
                } else {
                    repo = mContext.getFilesDir();
                }
                if (!repo.exists()) {
                    repo.mkdirs();
                }
                Logger.d(TAG, new StringBuilder()
                        .append("File repo created")
                        .append(repo.getAbsolutePath())
                        .toString());
                // The observer reports back to this provider's onChanged. Only files that are
                // written and then closed are forwarded.
                YI13NFileObserver yi13NFileObserver = new YI13NFileObserver(repo.getAbsolutePath(), VNodeDataProvider.this);
                yi13NFileObserver.startWatching();
                refreshed = true;
            }

            if (cb != null) {
                // Always reports 0; setup failures above are only logged.
                cb.onCompleted(0);
            }
        }
    }

    public boolean removeFile(String fileName) {
        final String shadowFileName = fileName;
        final boolean[] result = new boolean[1];
        runSync(new Runnable() {
            @Override
            public void run() {
                // Returns false when the file does not exist or cannot be deleted. The result is
                // only meaningful once runSync has run the runnable.
                if (repoPath == null) {
                    result[0] = mContext.deleteFile(shadowFileName);
                } else {
                    result[0] = (new File(repoPath, shadowFileName)).delete();
                }
            }
        });
        return result[0];
    }


    public void writeJsonToFile(String fileName, JSONObject json, Callback.FileContentWriteCallback callback) {
        // A null or empty JSON object writes nothing. The callback gets 0 at once, on the caller's
        // thread.
        if (json == null || json.length() == 0) {
            if (callback != null) {
                callback.onCompleted(0);
            }
            return;
        }

        runAsync(new WriteJsonToFileRunnable(fileName, json, callback));
    }



    private class WriteJsonToFileRunnable implements Runnable {
        private Callback.FileContentWriteCallback cb;
        private JSONObject data;
        private String file;

        WriteJsonToFileRunnable(String fileName, JSONObject json, Callback.FileContentWriteCallback callback) {
            cb = callback;
            data = json;
            file = fileName;
        }
        @Override
        public void run() {
            FileOutputStream outputStream = null;
            boolean success;
            String exception = "";
            try {
                if (repoPath == null) {
                    outputStream = mContext.openFileOutput(file, Context.MODE_PRIVATE);
                } else {
                    // Both branches open the file without appending, so any existing content is
                    // replaced by the new JSON.
                    outputStream = new FileOutputStream(new File(repoPath,file));
                }
                outputStream.write(data.toString().getBytes("UTF-8"));
                success = true;
            } catch (FileNotFoundException e) {
                Logger.e(TAG, "FileNotFoundException happened when we write json onto disk", e);
                exception = "FileNotFoundException";
                success = false;
            } catch (IOException e) {
                Logger.e(TAG, "IOException happened when we write json onto disk", e);
                exception = "IOException";
                success = false;
            } catch (Exception e) {
                Logger.e(TAG, "Error happened when we write json onto disk", e);
                exception = "Exception";
                success = false;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    // A failed close marks the whole write as failed, even when the bytes were
                    // written.
                    exception = "Exception during final close";
                    // we failed to close the stream
                    success = false;
                }
            }
            Logger.d(TAG, new StringBuilder()
                    .append("JSON has been written into file system ")
                    .append(file)
                    .toString());
            if (cb != null) {
                if (success) {
                    cb.onCompleted(0);
                } else {
                    cb.onCompleted(-1);
                }
            }
            // Failures are also logged internally with the file name and a short exception label,
            // e.g. "IOException".
            if (!success) {
                PageParams pageParams = new PageParams();
                pageParams.addPair("fileName", Utils.isEmpty(file) ? "" : file);
                pageParams.addPair("Exception", exception);
                YI13NImpl.getInstance().logInternal("Write file failure", pageParams);
            }
        }
    }

    public void getJsonFromFile(String fileName, Callback.FileContentReadCallback callback) {
        runAsync(new GetJsonFromFileRunnable(fileName, callback));
    }

    private class GetJsonFromFileRunnable implements Runnable {
        private Callback.FileContentReadCallback cb;
        private String file;

        GetJsonFromFileRunnable(String fileName, Callback.FileContentReadCallback callback) {
            cb = callback;
            file = fileName;
        }
        @Override
        public void run() {
            boolean success = true;
            JSONObject data = null;
            FileInputStream inputStream = null;
            String exception = "";
            try {
                if (repoPath == null) {
                    inputStream = mContext.openFileInput(file);
                } else {
                    inputStream = new FileInputStream(new File(repoPath, file));
                }
                // The file is sized with available() and read in one call; the byte buffer is then
                // parsed as UTF-8 JSON. A missing file, bad JSON or an I/O error gives status -1.
                // In that case data stays null.
                byte[] buffer = new byte[inputStream.available()];  // Read the entire file into a local byte buffer.
                inputStream.read(buffer, 0, buffer.length);
                inputStream.close();
                data = new JSONObject( new String(buffer, "UTF-8") );
            } catch (JSONException e) {
                Logger.e(TAG, "JSONException happened when we read json out", e);
                exception = "JSONException"+ e.getMessage();
                success = false;
            } catch (FileNotFoundException e) {
                Logger.e(TAG, "FileNotFoundException happened when we read json out", e);
                exception = "FileNotFoundException"+ e.getMessage();
                success = false;
            } catch (IOException e) {
                Logger.e(TAG, "IOException happened when we read json out", e);
                exception = "IOException"+ e.getMessage();
                success = false;
            } catch (Exception e) {
                Logger.e(TAG, "Error happened when we read json out", e);
                exception = "Exception"+ e.getMessage();
                success = false;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    exception = "Exception during final close";
                    // we failed to close the stream
                    success = false;
                }
            }
            // The label plus message is cut to 40 chars before it is logged. For example,
            // "FileNotFoundException" (21 chars) leaves room for only 19 chars of the message.
            if (exception.length() > 40) {
                exception = exception.substring(0, 40);
            }
            if (cb != null) {
                if (success) {
                    cb.onCompleted(0, data);
                } else {
                    cb.onCompleted(-1, data);
                }
            }
            if (!success) {
                PageParams pageParams = new PageParams();
                pageParams.addPair("fileName", Utils.isEmpty(file) ? "" : file);
                pageParams.addPair("Exception", exception);
                YI13NImpl.getInstance().logInternal("Read file failure", pageParams);
            } else {
                Logger.d(TAG, new StringBuilder()
                        .append("JSON has been read out from file system ")
                        .append(file)
                        .toString());
            }
        }
    }

    public void writeValueToFile(final String fileName, final String value) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream = null;
                try {
                    // Always uses the context's private files dir, whatever repoPath holds. The
                    // file's content is replaced.
                    outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    outputStream.write(value.getBytes("UTF-8"));
                    outputStream.close();
                } catch (FileNotFoundException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. File not found : " , e);
                } catch (IOException e) {
                    Logger.e(TAG, "Error happened when we try to write value to file. IO Error : " , e);
                } catch (Exception e) {
                    Logger.e(TAG, "Error happened when we try to write value to file" , e);
                } finally {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, "Error happened when we try to write value to file. IO Error : " , e);
                    }
                }
            }
        });
    }

    /**
     * Returns the stored sampling value, or a new one that it also saves. The array lets the
     * runnable hand its result back through runSync.
     */
    public int getSamplingValue() {
        final int[] result = new int[1];
        runSync(new GetSamplingValueRunnable(result));
        return result[0];
    }

    private class GetSamplingValueRunnable implements Runnable {

        GetSamplingValueRunnable(int[] result) {
            this.result = result;
        }

        @Override
        public void run() {
            String value = "";
            FileInputStream inputStream = null;
            try {
                // Reads from the context's private files dir, the same place writeValueToFile
                // writes to.
                inputStream = mContext.openFileInput("sampling");
                byte[] buffer = new byte[inputStream.available()];  // Read the entire file into a local byte buffer.
                inputStream.read(buffer, 0, buffer.length);
                inputStream.close();
                value = new String(buffer, "UTF-8");
            } catch (FileNotFoundException e) {
                Logger.d(TAG, "Error happened when we try to get value from file. File not found : " , e);
            } catch (IOException e) {
                Logger.e(TAG, "Error happened when we try to get value from file. IO Error : " , e);
            } catch (Exception e) {
                Logger.e(TAG, "Error happened when we try to get value from file" , e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Logger.e(TAG, "Error happened when we try to get value from file. IO Error : " , e);
                }
            }
            // A missing or empty file falls through to here, so a new value is drawn and saved.
            if (Utils.isEmpty(value)) {
                result[0] = pickSamplingValue(VNodeDataProvider.this);
                return;
            }
            try {
                int valueInt = Integer.parseInt(value);
                // Stored values from 0 to 100 inclusive are returned as is. For example, "42"
                // gives 42, while "150", "-3" or "abc" each get a fresh random value in [0, 100)
                // that is also saved.
                if (valueInt  < 0 || valueInt  > 100) {
                    result[0] = pickSamplingValue(VNodeDataProvider.this);
                    return;
                } else {
                    result[0] = valueInt;
                    return;
                }
            } catch (Exception e) {
                result[0] = pickSamplingValue(VNodeDataProvider.this);
                return;
            }

        }

        private final int[] result;
    }

    public List<String> lsLoggingFiles() {
        final List<String> result = new ArrayList<String>();
        runSync(new Runnable() {
            @Override
            public void run() {
                File repo = null;
                if (repoPath != null) {
                    repo = new File(repoPath);
                } else {
                    repo = mContext.getFilesDir();
                }
                // list returns null when the folder is missing or cannot be read; in that case the
                // result stays an empty list.
                String[] yi13nFileList = repo.list(sLoggingFileNameFilter);
                if (yi13nFileList != null) {
                    for (String fileName : yi13nFileList) {
                        result.add(fileName);
                    }
                }
            }
        });
        return result;
    }
}
