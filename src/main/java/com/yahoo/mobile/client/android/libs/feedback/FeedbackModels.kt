package com.yahoo.mobile.client.android.libs.feedback

import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModel
import com.yahoo.mobile.client.android.libs.feedback.utils.ScreenshotEditorView

/** One screenshot attached to the feedback. */
class ScreenshotImage(val screenshot: Bitmap)

/** A drawing tool offered in the tools sheet. */
class BottomSheetToolItem(val title: String, val drawingMode: ScreenshotEditorView.DrawingMode, @DrawableRes val icon: Int)

/** A brush colour offered in the colours sheet. */
class BottomSheetColorItem(val title: String, @ColorInt val color: Int, @DrawableRes val icon: Int)

interface OnBottomSheetDismissedListener {
    fun onBottomSheetDismissed()
}

interface OnScreenshotBlurredListener {
    fun onScreenshotBlurred(bitmap: Bitmap)
}

/** The feedback screens' shared state: the screenshots and the chosen tool and colour. */
class UserFeedbackViewModel : ViewModel() {
    val screenshots: MutableList<ScreenshotImage> = mutableListOf()
    var selectedScreenshotIndex = 0
    var toolList: List<BottomSheetToolItem>? = null
    var colorList: List<BottomSheetColorItem>? = null
    var selectedToolIndex = 0
        private set
    var selectedColorIndex = 0
        private set

    @get:ColorInt
    val selectedColorValue: Int
        get() = colorList?.getOrNull(selectedColorIndex)?.color ?: Color.BLACK

    val selectedToolValue: ScreenshotEditorView.DrawingMode
        get() = toolList?.getOrNull(selectedToolIndex)?.drawingMode ?: ScreenshotEditorView.DrawingMode.PEN

    fun setSelectedTool(index: Int) {
        selectedToolIndex = index
    }

    fun setSelectedColorIndex(index: Int) {
        selectedColorIndex = index
    }
}
