/*
 * Draws a circular capture control and turns touches into photo or recording callbacks. A short
 * tap moves the state from PRESSED back to DEFAULT, which fires onTakePhoto. Holding past the
 * delay runs a LongPressRunnable posted from the touch handler. The move into EXPANDED fires
 * onRecordStart, and the move from EXPANDED to START_COLLAPSING fires onRecordStop. All callbacks
 * come from setState, so state changes should go through it. The expansion and progress fields are
 * shared between the animators, the touch handler and onDraw, which reads them on each frame to
 * size the background, arc and inner square.
 */
package com.mellabex.arsdk.ui.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.mellabex.arsdk.R
import com.mellabex.arsdk.core.CaptureButtonAnimatorListener
import com.mellabex.arsdk.core.CaptureButtonUpdateListener
import com.mellabex.arsdk.core.DensityConverter
import com.mellabex.arsdk.core.LongPressRunnable
import com.mellabex.arsdk.ui.views.CaptureButton.CaptureState.DEFAULT
import com.mellabex.arsdk.ui.views.CaptureButton.CaptureState.EXPANDED
import com.mellabex.arsdk.ui.views.CaptureButton.CaptureState.PRESSED
import com.mellabex.arsdk.ui.views.CaptureButton.CaptureState.START_COLLAPSING
import com.mellabex.arsdk.ui.views.CaptureButton.CaptureState.START_EXPANDING
import kotlin.math.abs

class CaptureButton : View {
interface CaptureListener {
  fun onTakePhoto()
  fun onRecordStart()
  fun onRecordStop()
}

/**
 * setState fires listener callbacks only on moves into EXPANDED, from EXPANDED to
 * START_COLLAPSING, from PRESSED to DEFAULT and from START_EXPANDING to START_COLLAPSING; the
 * touch handler uses the rest to decide what a gesture means.
 */
enum class CaptureState {
  DEFAULT,
  PRESSED,
  START_EXPANDING,
  EXPANDED,
  START_COLLAPSING
}

private val mainPaint = Paint(Paint.ANTI_ALIAS_FLAG)
private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
private val pulsePaint = Paint(Paint.ANTI_ALIAS_FLAG)
/**
 * Bounds for the progress arc; they are built on the first draw from the canvas size and reused
 * afterwards.
 */
private var arcRect: RectF? = null

private val buttonSize = DensityConverter.dpToPx(64f)
private val buttonRadius = buttonSize / 2
private val pulseCornerRadius = DensityConverter.dpToPx(2.5f)
/**
 * collapsedSize and expandedSize are diameters of the background circle at expansion 0 and 1;
 * onDraw halves them into radii.
 */
private val collapsedSize = DensityConverter.dpToPx(70f)
private val expandedSize = resources.getDimensionPixelOffset(R.dimen.capture_button_expanded_size)
private val strokeWidth = DensityConverter.dpToPx(3.5f)
private val innerSquareSize = DensityConverter.dpToPx(23.33f)

// Drawing colors
@ColorInt
private val mainColor = ContextCompat.getColor(context, R.color.recording_button_maincircle_color)
@ColorInt
private val ringColor = ContextCompat.getColor(context, R.color.recording_button_ring_color)
@ColorInt
private val ringColorPressed = ContextCompat.getColor(context, R.color.recording_button_ring_color)
@ColorInt
private val mainColorPressed =
  ContextCompat.getColor(context, R.color.recording_button_maincircle_color_pressed)
@ColorInt
private val backgroundColor =
  ContextCompat.getColor(context, R.color.recording_button_background_color)
@ColorInt
private val backgroundColorPressed =
  ContextCompat.getColor(context, R.color.recording_button_background_color_pressed)
@ColorInt
private val progressArcColor =
  ContextCompat.getColor(context, R.color.recording_button_progress_arc_color)
@ColorInt
private val progressColor = progressArcColor

// Animation values
internal var expansion = 0f

/**
 * The expansion field runs from 0 (idle) to 1 (fully expanded); release cancels and clears
 * expandAnimator, and startCollapse rebuilds collapseAnimator on every call.
 */
internal var expandAnimator: ValueAnimator? = null
private var collapseAnimator: ValueAnimator? = null

internal val expandDuration = 200L
private val collapseDuration = 200L

private val longPressDelay = 400L
/**
 * Pending long-press task: touch-down posts it after longPressDelay, and up, cancel and release
 * remove it, so a tap shorter than 400 ms never reaches it.
 */
private var longPressRunnable: Runnable? = null

val currentState get() = state
private var state = CaptureState.DEFAULT
private var progress = 0.0f
private var captureListener: CaptureListener? = null

// Flag to skip next listener callback if release method was called
private var skipCallback = false

constructor(context: Context) : this(context, null)

constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

/**
 * The ring is a 1 dp outline, and the progress arc has flat ends so it starts exactly at the top;
 * being clickable and long-clickable gates the photo and recording callbacks in setState.
 */
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
  super(context, attrs, defStyleAttr) {
  mainPaint.color = mainColor
  backgroundPaint.color = backgroundColor
  ringPaint.color = ringColor
  ringPaint.style = Paint.Style.STROKE
  ringPaint.strokeWidth = DensityConverter.dpToPx(1f)
  progressPaint.style = Paint.Style.STROKE
  progressPaint.strokeWidth = strokeWidth
  progressPaint.color = progressColor
  progressPaint.strokeCap = Paint.Cap.BUTT
  pulsePaint.style = Paint.Style.FILL
  pulsePaint.color = progressColor
  isClickable = true
  isLongClickable = true
}

/**
 * Layers are painted back to front: background, progress arc, main circle, its outline, then the
 * inner square. The background radius blends linearly, so at expansion 0.5 it is half of
 * collapsedSize/2 plus half of expandedSize/2.
 */
@SuppressLint("CanvasSize")
@TargetApi(21)
override fun onDraw(canvas: Canvas) {
  base@ do {
    val centerW = canvas.width / 2f
    val centerH = canvas.height / 2f
    if (arcRect == null) {
      arcRect = RectF().apply {
        // Insetting by half the stroke width keeps the whole arc stroke inside the canvas.
        val progressOffset = strokeWidth / 2f
        top = progressOffset
        left = progressOffset
        bottom = canvas.height - progressOffset
        right = canvas.width - progressOffset
      }
    }
    canvas.drawCircle(centerW, centerH,
      collapsedSize / 2 * (1 - expansion) + expandedSize / 2f * expansion, backgroundPaint)
    if (expansion > 0f) {
      // Starts at -90 degrees, the top, and sweeps clockwise; a progress of 0.25 gives a quarter
      // circle and 1 a full ring.
      canvas.drawArc(arcRect!!, -90f, 360f * progress, false, progressPaint)
    }
    canvas.drawCircle(centerW, centerH, buttonRadius, mainPaint)
    canvas.drawCircle(centerW, centerH, buttonRadius, ringPaint)
    if (expansion > 0) {
      // The square grows from a point to innerSquareSize wide as expansion goes from 0 to 1; at
      // 0.5 each side is about 11.7 dp.
      canvas.drawRoundRect(centerW - innerSquareSize / 2 * expansion,
        centerH - innerSquareSize / 2 * expansion, centerW + innerSquareSize / 2 * expansion,
        centerH + innerSquareSize / 2 * expansion, pulseCornerRadius, pulseCornerRadius, pulsePaint)
    }
  } while (false)
}

/**
 * An exact size from the parent is used as given; AT_MOST and UNSPECIFIED both fall back to the 64
 * dp button size.
 */
override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
  base@ do {
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)
    setMeasuredDimension(
      if (widthMode != MeasureSpec.AT_MOST && widthMode != MeasureSpec.UNSPECIFIED) View.getDefaultSize(
        suggestedMinimumWidth, widthMeasureSpec) else buttonSize.toInt(),
      if (heightMode != MeasureSpec.AT_MOST && heightMode != MeasureSpec.UNSPECIFIED) View.getDefaultSize(
        suggestedMinimumHeight, heightMeasureSpec) else buttonSize.toInt())
  } while (false)
}

override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
  base@ do {
    if (motionEvent == null) return false
    when (motionEvent.actionMasked) {
      ACTION_DOWN -> {
        // Touches outside the button, or while it is disabled, return false so the gesture is not
        // consumed.
        if (isEnabled && isTouchInside(motionEvent)) {
          setPressedColors(true)
          // A new press while expanding or expanded only recolours the button; no second
          // long-press task is scheduled.
          if (state != START_EXPANDING && state != EXPANDED) {
            longPressRunnable = LongPressRunnable(this)
            postDelayed(longPressRunnable, longPressDelay)
            postInvalidate()
            setState(PRESSED)
          }
          return true
        }
        return false
      }
      ACTION_UP -> {
        // Lifting outside before recording starts cancels through release(false), whose
        // skipCallback flag suppresses the photo callback on the PRESSED to DEFAULT move.
        if (!isTouchInside(motionEvent)) {
          if (state == START_EXPANDING || state == PRESSED) {
            removeCallbacks(longPressRunnable)
            setPressedColors(false)
            release(false)
            return false
          }
        }
        // Once expanding or recording, lifting anywhere starts the collapse animation.
        if (state == START_EXPANDING || state == EXPANDED) {
          setPressedColors(false)
          postInvalidate()
          startCollapse()
          return true
        }
        if (state == PRESSED) {
          removeCallbacks(longPressRunnable)
          // The PRESSED to DEFAULT move is what fires onTakePhoto; performClick runs afterwards
          // with the state already DEFAULT, so it starts no collapse.
          setState(DEFAULT)
          performClick()
          setPressedColors(false)
          postInvalidate()
          return true
        }
      }
      ACTION_CANCEL -> {
        // A cancelled gesture ends a press or expansion without taking a photo.
        if (state == START_EXPANDING || state == PRESSED) {
          removeCallbacks(longPressRunnable)
          setPressedColors(false)
          release(false)
        }
        return false
      }
      ACTION_MOVE -> {
        // Dragging off the button cancels only while START_EXPANDING; in EXPANDED, recording
        // continues until the finger lifts.
        if (!isTouchInside(motionEvent)) {
          if (state == START_EXPANDING) {
            setPressedColors(false)
            release(false)
          }
        }
        return true
      }
    }
    // ACTION_UP in any other state, and any unhandled action, ends here unconsumed.
    return false
  } while (false)
}

/**
 * Also collapses the button when a click arrives through accessibility or code while it is
 * expanding or recording.
 */
override fun performClick(): Boolean {
  val b = super.performClick()
  if (state == START_EXPANDING || state == EXPANDED) {
    startCollapse()
  }
  return b
}

/**
 * onDraw multiplies the value by 360 degrees, so 1 draws a full ring.
 */
fun setProgress(value: Float) {
  this.progress = value
  postInvalidate()
}

fun setCaptureListener(listener: CaptureListener) {
  this.captureListener = listener
}

/**
 * Changes only the paint colours; callers invalidate separately to show them.
 */
fun setPressedColors(isPressed: Boolean) {
  if (isPressed) {
    mainPaint.color = mainColorPressed
    backgroundPaint.color = backgroundColorPressed
    ringPaint.color = ringColorPressed
  } else {
    mainPaint.color = mainColor
    backgroundPaint.color = backgroundColor
    ringPaint.color = ringColor
  }
}

/**
 * Both branches set the skipCallback field, so the next callback-producing move is swallowed and
 * the flag is reset. With true, a collapse is animated from the current state; with false, the
 * button snaps straight to DEFAULT with expansion and progress zeroed.
 */
fun release(skipCallback: Boolean) {
  removeCallbacks(longPressRunnable)
  longPressRunnable = null
  expandAnimator?.cancel()
  expandAnimator = null
  this.skipCallback = true
  if (skipCallback) {
    startCollapse()
  } else {
    setState(DEFAULT)
    expansion = 0f
    progress = 0f
    postInvalidate()
  }
}

companion object {
  /**
   * Lets code outside the instance change state through setState, keeping its callbacks.
   */
  fun setStateOf(captureButton: CaptureButton, newState: CaptureState) {
    captureButton.setState(newState)
  }
}

/**
 * The first matching rule fires its callback and jumps to the assignment, so later rules,
 * including the DEFAULT reset of skipCallback and progress, run only when no earlier rule matched.
 * For example, PRESSED to DEFAULT with skipCallback true clears the flag and fires nothing.
 */
fun setState(newState: CaptureState) {
  base@ do {
    if (newState == EXPANDED) {
      if (isLongClickable) {
        captureListener?.onRecordStart()
      }
      break@base
    }
    if (state == EXPANDED && newState == START_COLLAPSING) {
      if (!skipCallback) {
        captureListener?.onRecordStop()
      } else {
        skipCallback = false
      }
      break@base
    }
    if (state == PRESSED && newState == DEFAULT || state == START_EXPANDING
      && newState == START_COLLAPSING) {
      if (isClickable) {
        if (!skipCallback) {
          captureListener?.onTakePhoto()
        } else {
          skipCallback = false
        }
      }
      break@base
    }
    if (newState == DEFAULT) {
      skipCallback = false
      progress = 0f
    }
  } while (false)
  state = newState
}

fun isTouchInside(event: MotionEvent): Boolean {
  // This is a square test, not a circle: a touch 30 dp right and 30 dp down from the centre is
  // about 42 dp away, yet it still counts as inside a 32 dp radius.
  return abs(event.x - width / 2f) <= buttonRadius
    && abs(event.y - height / 2f) <= buttonRadius
}

/**
 * Animates from 1 to 0 over collapseDuration, with both listeners given this view; the start is
 * posted, so it begins from the view's message queue.
 */
fun startCollapse() {
  collapseAnimator = ValueAnimator.ofFloat(1f, 0f)
  collapseAnimator?.addUpdateListener(CaptureButtonUpdateListener(this))
  collapseAnimator?.addListener(CaptureButtonAnimatorListener(this))
  collapseAnimator?.duration = collapseDuration
  post { collapseAnimator?.start() }
}
}
