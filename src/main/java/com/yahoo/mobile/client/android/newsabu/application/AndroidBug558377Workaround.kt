/*
 * On Android P and later, gives a non-main process its own WebView data directory suffix. It then
 * deletes and recreates an existing WebView lock file that cannot be locked. All of it runs in the
 * constructor, and every exception is caught and printed.
 */
package com.yahoo.mobile.client.android.newsabu.application

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import java.io.File
import java.io.RandomAccessFile

/**
 * Works around WebView data directory lock conflicts on Android P+ by giving non-main processes
 * their own data directory suffix and recreating a lock file that cannot be locked.
 */
class AndroidBug558377Workaround(context: Context) {

    companion object {
        private const val PRIVATE_DATA_DIRECTORY_SUFFIX = "webview"
        private const val EXCLUSIVE_LOCK_FILE = "/webview_data.lock"
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val dataDir =
                    context.applicationContext.getDir(PRIVATE_DATA_DIRECTORY_SUFFIX, Context.MODE_PRIVATE)
                val prefix = dataDir.path
                val suffixes = HashSet<String>()
                val appProcessName = Application.getProcessName()
                if (!TextUtils.equals(context.packageName, appProcessName)) {
                    // An empty process name also lands in this branch, since it differs from the
                    // package name, and the package name is then used as the suffix.
                    val realAppProcessName = if (TextUtils.isEmpty(appProcessName))
                        context.packageName else appProcessName
                    // Not the main process: give this process its own WebView data directory
                    WebView.setDataDirectorySuffix(realAppProcessName)
                    suffixes.add("_$realAppProcessName$EXCLUSIVE_LOCK_FILE")
                } else {
                    suffixes.add("_$appProcessName$EXCLUSIVE_LOCK_FILE")
                    suffixes.add(EXCLUSIVE_LOCK_FILE)
                }
                val lockFiles = suffixes.map { File("$prefix$it") }
                // Only the first existing file is handled, and when both main-process paths exist,
                // HashSet iteration order decides which one that is.
                lockFiles.firstOrNull { it.exists() }
                    ?.let { tryLockOrRecreateFile(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createFile(lockFile: File, isDeleted: Boolean) {
        try {
            // The file is recreated only when the delete succeeded and the file is gone, so a
            // failed delete leaves it as it was.
            if (isDeleted && !lockFile.exists()) {
                lockFile.createNewFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun tryLockOrRecreateFile(lockFile: File) {
        try {
            RandomAccessFile(lockFile, "rw").channel.use { channel ->
                val lock = channel.tryLock()
                // A lock obtained here is released at once. A null result means another holder
                // keeps the file locked, so it is deleted and recreated empty.
                lock?.close() ?: createFile(lockFile, lockFile.delete())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Opening or locking failed, for example with an OverlappingFileLockException when
            // this JVM already holds the lock, so an existing file is deleted and recreated.
            createFile(lockFile, if (lockFile.exists()) lockFile.delete() else false)
        }
    }
}
