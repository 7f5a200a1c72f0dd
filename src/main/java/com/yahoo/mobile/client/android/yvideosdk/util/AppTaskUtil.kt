/*
 * Finds this app's tasks through ActivityManager.appTasks and brings one of them forward. Both
 * public getAppTask overloads hand off to one private scan, which matches on either the task id or
 * the persistent id. navigateToLauncher scans the same list for a task whose base intent has the
 * launcher category and moves that task to the front.
 */
package com.yahoo.mobile.client.android.yvideosdk.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

object AppTaskUtil {
    @JvmStatic
    fun getAppTask(activity: Activity): ActivityManager.AppTask? {
        // This overload matches the activity's current taskId, not its persistent id.
        return getAppTask(
            activity,
            activity.taskId,
            false
        )
    }

    @JvmStatic
    fun navigateToLauncher(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.appTasks?.let { tasks ->
            var launcherTask: ActivityManager.AppTask? = null
            for (task in tasks) {
                task.taskInfo?.let { taskInfo ->
                    taskInfo.baseIntent?.let { baseIntent ->
                        baseIntent.categories?.let { categories ->
                            for (category in categories) {
                                // When several tasks match, the last one in the list wins, because
                                // launcherTask is overwritten on each match.
                                if (category.contains(Intent.CATEGORY_LAUNCHER)) {
                                    launcherTask = task
                                }
                            }
                        }
                    }
                }
            }

            // If no task matched, this does nothing.
            launcherTask?.moveToFront()
        }
    }

    @JvmStatic
    fun getAppTask(context: Context, persistentId: Int): ActivityManager.AppTask? {
        return getAppTask(context, persistentId, true)
    }

    @JvmStatic
    private fun getAppTask(context: Context, id: Int, isPersistentId: Boolean): ActivityManager.AppTask? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (task in activityManager.appTasks) {
            val taskInfo = task.taskInfo

            val matchId = if (isPersistentId) taskInfo.persistentId else taskInfo.id
            // A task with id -1 is skipped even when its persistent id matches. For example,
            // persistentId 7 with id -1 returns null.
            val isValid = taskInfo.id != -1
            if (matchId == id && isValid) {
                return task
            }
        }

        return null
    }
}
