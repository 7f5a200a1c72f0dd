/*
 * An image view that keeps drawn marks over its picture as a list and replays them in onDraw.
 * Touches build the mark in progress, and lifting the finger commits it. Undo and redo move marks
 * between two stacks, and saving renders the whole view into a bitmap.
 */
package com.yahoo.mobile.client.android.libs.feedback.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView

interface OnSaveBitmapListener {
    fun onSuccess(saveBitmap: Bitmap)

    fun onError(errorCode: Int, errorMsg: String)
}

/**
 * Shows a screenshot and lets the user draw on it: free pen lines, straight lines, rectangles and
 * ovals in the brush colour, solid blocks that hide what is under them, and an eraser that removes
 * the marks it touches. Marks can be undone and redone, and saved into a new bitmap.
 */
class ScreenshotEditorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    enum class DrawingMode { DISABLE, PEN, LINE, RECTANGLE, OVAL, HIDE, ERASER }

    /**
     * One mark, holding its own paint so that later brush changes leave it as drawn. The path
     * records every point, but only PEN draws it; the other shapes use the start and end points.
     */
    private class Mark(val mode: DrawingMode, val paint: Paint, val startX: Float, val startY: Float) {
        val path = Path().apply { moveTo(startX, startY) }
        var endX = startX
        var endY = startY

        /**
         * For PEN, the box around the recorded path; for the other modes, the box between the
         * start and end points, whichever way the finger moved.
         */
        fun bounds() = if (mode == DrawingMode.PEN) RectF().also { path.computeBounds(it, true) }
            else RectF(minOf(startX, endX), minOf(startY, endY), maxOf(startX, endX), maxOf(startY, endY))

        fun draw(canvas: Canvas) {
            when (mode) {
                DrawingMode.PEN -> canvas.drawPath(path, paint)
                DrawingMode.LINE -> canvas.drawLine(startX, startY, endX, endY, paint)
                DrawingMode.RECTANGLE, DrawingMode.HIDE -> canvas.drawRect(bounds(), paint)
                DrawingMode.OVAL -> canvas.drawOval(bounds(), paint)
                else -> Unit
            }
        }
    }

    var drawingMode = DrawingMode.DISABLE

    @ColorInt
    private var brushColor = Color.BLACK
    /**
     * Committed marks in drawing order; undone holds the marks taken off by undo, latest last.
     */
    private val marks = mutableListOf<Mark>()
    private val undone = mutableListOf<Mark>()
    private var current: Mark? = null

    fun setBrushColor(@ColorInt color: Int) {
        brushColor = color
    }

    fun clearDrawings() {
        marks.clear()
        undone.clear()
        invalidate()
    }

    /** Starts a new editing session on the picture shown now. */
    fun initDrawingCache() {
        current = null
        undone.clear()
    }

    fun undo() {
        if (marks.isNotEmpty()) {
            undone.add(marks.removeAt(marks.size - 1))
            invalidate()
        }
    }

    fun redo() {
        if (undone.isNotEmpty()) {
            marks.add(undone.removeAt(undone.size - 1))
            invalidate()
        }
    }

    /** The picture with its marks, at the view's size. */
    fun saveAsBitmap(listener: OnSaveBitmapListener) {
        if (width == 0 || height == 0) {
            listener.onError(1, "The view has no size")
            return
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Drawing through the view's own draw paints the picture and, through onDraw, the
        // committed marks and any mark still in progress.
        draw(Canvas(bitmap))
        listener.onSuccess(bitmap)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        marks.forEach { it.draw(canvas) }
        current?.draw(canvas)
    }

    private fun newPaint() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // HIDE marks are always filled black, whatever the brush colour, so they cover what lies
        // beneath.
        color = if (drawingMode == DrawingMode.HIDE) Color.BLACK else brushColor
        style = if (drawingMode == DrawingMode.HIDE) Paint.Style.FILL else Paint.Style.STROKE
        // 6 dp, e.g. 18 px at density 3.
        strokeWidth = 6 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawingMode == DrawingMode.DISABLE) return super.onTouchEvent(event)
        val x = event.x
        val y = event.y
        if (drawingMode == DrawingMode.ERASER) {
            // Every touch event removes each mark whose box, widened by 12 px on each side, holds
            // the point. The widening also gives a flat horizontal or vertical line, whose box has
            // no area, something to hit. Erased marks do not go onto the undone stack, so redo
            // cannot bring them back.
            if (marks.removeAll { it.bounds().apply { inset(-12f, -12f) }.contains(x, y) }) invalidate()
            return true
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> current = Mark(drawingMode, newPaint(), x, y)
            // A move with no preceding down leaves nothing to update.
            MotionEvent.ACTION_MOVE -> current?.apply {
                path.lineTo(x, y)
                endX = x
                endY = y
            }
            MotionEvent.ACTION_UP -> current?.let {
                it.path.lineTo(x, y)
                it.endX = x
                it.endY = y
                marks.add(it)
                // A new mark ends the redo history.
                undone.clear()
                current = null
            }
        }
        invalidate()
        return true
    }
}
