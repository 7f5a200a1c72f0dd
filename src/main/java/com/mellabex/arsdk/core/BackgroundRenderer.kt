package com.mellabex.arsdk.core

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import java.util.ArrayDeque
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * The loading screen's background: a plain stand-in for the SDK's animated GL background. It
 * clears each frame with the accent colour and runs the scene's queued tasks on the GL thread.
 */
class BackgroundRenderer(context: Context) : GLSurfaceView.Renderer {

    /** Guards the fields below between the UI and the GL thread. */
    val lock = Any()

    class Background(var accentColor: Int)

    class Viewport(var w: Int, var h: Int)

    /** Work to run on the GL thread, in order. */
    class TaskQueue {
        private val tasks = ArrayDeque<Runnable>()

        fun enqueue(task: Runnable) = synchronized(tasks) { tasks.add(task) }

        fun runAll() {
            while (true) {
                val task = synchronized(tasks) { tasks.pollFirst() } ?: return
                task.run()
            }
        }
    }

    /** What the background shows: a number of scenes and the tasks queued for them. */
    class BackgroundScene(var scenesNumber: Int) {
        val taskQueue = TaskQueue()
        var hidden = false
    }

    val bg = Background(context.getColor(com.mellabex.arsdk.R.color.default_accent_color))
    var startBgColor = Color.BLACK
    var endBgColor = Color.BLACK
    var scenes = 1
    var backgroundScene: BackgroundScene? = null
    var viewport: Viewport? = null

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        synchronized(lock) { backgroundScene = BackgroundScene(scenes) }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        synchronized(lock) { viewport = Viewport(width, height) }
    }

    override fun onDrawFrame(gl: GL10?) {
        val color = synchronized(lock) { bg.accentColor }
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        backgroundScene?.taskQueue?.runAll()
    }
}

/** A task for one background scene. */
class SceneTask(private val scene: BackgroundRenderer.BackgroundScene, private val task: Runnable) : Runnable {
    override fun run() = task.run()
}

/** Hides the background and reports that the hide ran. */
class HideBackgroundTask(private val renderer: BackgroundRenderer, private val callback: (Boolean) -> Unit) : Runnable {
    override fun run() {
        synchronized(renderer.lock) { renderer.backgroundScene?.hidden = true }
        callback(true)
    }
}
