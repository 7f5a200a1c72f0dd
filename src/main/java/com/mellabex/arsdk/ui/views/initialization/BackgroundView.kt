/*
 * Hosts a BackgroundRenderer in an OpenGL ES 2 surface that redraws continuously, and lets callers
 * recolor it and hide it. Both public methods change renderer state only while holding the
 * renderer's lock. Hiding is queued on the current background scene as a task, and the view
 * becomes GONE only when that task invokes the callback, or at once if no scene exists yet.
 */
package com.mellabex.arsdk.ui.views.initialization

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.annotation.RequiresApi

import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.BackgroundRenderer
import com.mellabex.arsdk.core.HideBackgroundTask
import com.mellabex.arsdk.core.SceneTask

@RequiresApi(Build.VERSION_CODES.N)
class BackgroundView(context: Context, attributeSet: AttributeSet?) :
    GLSurfaceView(context, attributeSet) {

    internal val renderer: BackgroundRenderer

    init {
        val version = 2
        setEGLContextClientVersion(version)
        // Asks GLSurfaceView to keep the EGL context across pause, where the device allows it, so
        // the renderer's GL resources can survive pause and resume.
        setPreserveEGLContextOnPause(true)

        val redSize = 8
        val greenSize = 8
        val blueSize = 8
        val alphaSize = 8
        val depthSize = 16
        val stencilSize = 0
        // 8-bit RGBA with a 16-bit depth buffer and no stencil; the holder format on the next line
        // matches this config so the alpha channel is kept.
        setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize)
        holder.setFormat(PixelFormat.RGBA_8888)

        renderer = BackgroundRenderer(context)
        setRenderer(renderer)
        // The renderer is asked to draw every frame, not only after requestRender.
        renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
    }

    fun setColors(accentColor: Int?, startColor: Int?, endColor: Int?, scenesNumber: Int?) {
        with(renderer) {
            synchronized(lock) {
                // A null accent falls back to the default resource color, whereas the other null
                // arguments keep the renderer's previous value.
                bg.accentColor =
                    accentColor ?: this@BackgroundView.context.getColor(R.color.default_accent_color)
                startColor?.let { startBgColor = it }
                endColor?.let { endBgColor = it }
                scenesNumber?.let { scenes = it }
                // Runs even when scenesNumber is null, so the stored count is re-applied; a null
                // scene or viewport skips these writes.
                backgroundScene?.scenesNumber = scenes
                viewport?.w = startBgColor
                viewport?.h = endBgColor
            }
        }
    }

    fun hideWithCallback(callback: (Boolean) -> Unit) {
        // Wraps the caller's callback so the view is set to GONE before the caller runs.
        val hideCallback: (Boolean) -> Unit = {
            visibility = View.GONE
            callback(it)
        }
        with(renderer) {
            synchronized(lock) {
                val scene = backgroundScene
                if (scene == null) {
                    // Nothing is rendered yet, so report that no hide animation ran.
                    hideCallback(false)
                } else {
                    // When the task runs and what Boolean it passes are decided by
                    // HideBackgroundTask, which receives the renderer and the wrapped callback.
                    scene.taskQueue.enqueue(SceneTask(scene, HideBackgroundTask(this, hideCallback)))
                }
            }
        }
    }
}
