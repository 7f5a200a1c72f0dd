/*
 * Draws the scan animation as a tilted grid revealed by a sliding mask, with a handheld-device
 * image that shifts and turns about the vertical axis, and a vertical gradient behind everything.
 * All motion comes from progress, which the owner sets between 0 and 1 and follows with
 * invalidate. Bitmaps, paints and rectangles are created once and reused on every draw. The tilt
 * matrix and the gradient paint are built lazily, on the first draw that has what each one needs.
 */
package com.mellabex.arsdk.ui.views.scanning

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.mellabex.arsdk.R

class MaskedGridView : View {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Expected in 0..1: at 0 the mask sits right of centre, at 1 left of it.
     */
    var progress = 0f
    /**
     * Colour at the bottom of the gradient; while it stays 0, no gradient is built.
     */
    var startColor = 0

    /**
     * Dip sizes are converted to pixels once; the mask travels gridOffset to either side of the
     * centre.
     */
    private val gridOffset =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, this.resources?.displayMetrics)
    private val gridSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230f, this.resources?.displayMetrics)

    private val deviceSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 172f, this.resources?.displayMetrics)

    private val bottomAreaHeight =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 390f, this.resources?.displayMetrics)
    /**
     * Their full bounds serve as the source rects, so drawBitmap scales them into the destination
     * rects.
     */
    private val gridBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.grid)
    private val gridMaskBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.gridmask)
    private val gridBounds = Rect(0, 0, gridBitmap.width, gridBitmap.height)
    private val gridMaskBounds = Rect(0, 0, gridMaskBitmap.width, gridMaskBitmap.height)
    /**
     * Scratch rectangles: bottomRect is reused for the device square, and maskRect for the
     * gradient fill.
     */
    private val maskRect = Rect()
    private val bottomRect = Rect()

    /**
     * SRC writes the mask into the clip, replacing what was there; DST_IN then keeps those pixels
     * only where the grid is opaque.
     */
    private val gridPaint = Paint().apply {
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }

    private val gridMaskPaint = Paint().apply {
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    private var gradientPaint: Paint? = null

    private val deviceMatrix = Matrix()
    private val deviceCamera = Camera()
    private val deviceBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.handheld_device)
    private val deviceMaskBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.handheld_device_mask)
    private val deviceBounds = Rect(0, 0, deviceBitmap.width, deviceBitmap.height)
    private val deviceMaskBounds = Rect(0, 0, deviceBitmap.width, deviceBitmap.height)

    private val devicePaint = Paint().apply {
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
    }

    /**
     * DST_OUT erases device pixels wherever the mask bitmap is opaque.
     */
    private val deviceMaskPaint = Paint().apply {
        this.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    @SuppressLint("CanvasSize")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.save()

        // Built on the first draw only, from that draw's canvas size: a 50 degree tilt about X,
        // pivoted on the canvas centre by moving the centre to the origin and back.
        if (this.tiltMatrix == null) {
            this.tiltMatrix = Matrix()
            val camera = Camera()
            camera.rotateX(50f)
            camera.getMatrix(this.tiltMatrix!!)

            val centerX = canvas.width / 2f
            val centerY = canvas.height / 2f
            this.tiltMatrix!!.preTranslate(-centerX, -centerY)
            this.tiltMatrix!!.postTranslate(centerX, centerY)
        }

        // setMatrix replaces the canvas matrix rather than concatenating with it.
        canvas.setMatrix(tiltMatrix!!)

        // Equals centre + gridOffset * (1 - 2 * progress): that is +150 dp at 0, the centre at 0.5
        // and -150 dp at 1.
        val gridX = canvas.width / 2f +
                progress * -gridOffset +
                (1 - progress) * gridOffset
        val gridY = canvas.height / 2f

        maskRect.set(
            (gridX - gridSize / 2).toInt(),
            (gridY - gridSize / 2).toInt(),
            (gridX + gridSize / 2).toInt(),
            (gridY + gridSize / 2).toInt()
        )

        // A square with sides of bottomAreaHeight, along the bottom edge and centred horizontally;
        // clipping to it bounds both grid draws.
        bottomRect.set(
            (canvas.width / 2 - bottomAreaHeight / 2).toInt(),
            (canvas.height - bottomAreaHeight).toInt(),
            (canvas.width / 2 + bottomAreaHeight / 2).toInt(),
            canvas.height
        )
        canvas.clipRect(bottomRect)
        canvas.drawBitmap(gridMaskBitmap, gridMaskBounds, maskRect, gridPaint)

        canvas.drawBitmap(gridBitmap, gridBounds, bottomRect, gridMaskPaint)

        val deviceX = canvas.width / 2f
        val deviceY = canvas.height / 2f
        deviceCamera.save()
        // As progress goes from 0 to 1, the device shifts from +50 to -50 and turns from -22.5 to
        // +22.5 degrees. save and restore return deviceCamera to identity between frames.
        deviceCamera.translate(100f * (1 - progress) - 50f, 0f, 0f)
        deviceCamera.rotateY(-22.5f * (1 - progress) + 22.5f * progress)
        deviceCamera.getMatrix(deviceMatrix)
        deviceCamera.restore()

        deviceMatrix.preTranslate(-deviceX, -deviceY)
        deviceMatrix.postTranslate(deviceX, deviceY)

        // Replacing the tilt matrix leaves the device untilted.
        canvas.setMatrix(deviceMatrix)

        // bottomRect now holds the device's square at the canvas centre.
        bottomRect.set(
            (deviceX - deviceSize / 2).toInt(),
            (deviceY - deviceSize / 2).toInt(),
            (deviceX + deviceSize / 2).toInt(),
            (deviceY + deviceSize / 2).toInt()
        )

        canvas.drawBitmap(deviceBitmap, deviceBounds, bottomRect, devicePaint)

        canvas.drawBitmap(deviceMaskBitmap, deviceMaskBounds, bottomRect, deviceMaskPaint)

        // Restores the clip and matrix saved above, so the gradient is drawn untransformed over
        // the whole view.
        canvas.restore()

        // Waits for a non-zero height and startColor, then builds the paint once; later changes to
        // startColor are not picked up.
        if (gradientPaint == null) {
            if (canvas.height != 0 && startColor != 0) {
                gradientPaint = Paint().apply {
                    // Runs from transparent at the top to startColor at the bottom; DST_OVER
                    // places it behind what was already drawn.
                    this.shader = LinearGradient(0f, 0f, 0f, canvas.height.toFloat(),
                            0, startColor,
                            Shader.TileMode.CLAMP)
                    this.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
                }
            }
        }
        gradientPaint?.let {
            maskRect.set(0, 0, canvas.width, canvas.height)
            canvas.drawRect(maskRect, it)
        }
    }

    /**
     * Cached after the first draw and never rebuilt, so it keeps the first canvas centre.
     */
    private var tiltMatrix: Matrix? = null
}
