package com.yahoo.mobile.client.android.libs.feedback

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.yahoo.mobile.client.android.libs.feedback.utils.OnSaveBitmapListener
import com.yahoo.mobile.client.android.libs.feedback.utils.ScreenshotEditorView

/**
 * Responsible for showing the current screenshot and editing it.
 */
class ScreenshotFragment : Fragment() {

    private val LOG_TAG = "ScreenshotFragment"

    private var TEXT_SCREENSHOT = "Screenshot"

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarPreviewLayout: LinearLayout
    private lateinit var toolbarEditLayout: ConstraintLayout
    private lateinit var previewLayout: LinearLayout
    private lateinit var editLayout: LinearLayout
    private lateinit var screenshotEditorView: ScreenshotEditorView
    private lateinit var userFeedbackModel: UserFeedbackViewModel

    /**
     * This method is used to add the data to the tools and colors lists declared in the
     * view model class.
     */
    private fun initBottomSheetItems() {
        // With no context the lists stay null.
        context?.let {
            // The view model is scoped to the activity, so the lists are built once and reused
            // when this fragment is created again.
            if (userFeedbackModel.toolList == null) {
                userFeedbackModel.toolList = listOf(
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_pen),
                        ScreenshotEditorView.DrawingMode.PEN,
                        R.drawable.feedback_tool_pen
                    ),
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_line),
                        ScreenshotEditorView.DrawingMode.LINE,
                        R.drawable.feedback_tool_line
                    ),
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_rectangle),
                        ScreenshotEditorView.DrawingMode.RECTANGLE,
                        R.drawable.feedback_tool_rectangle
                    ),
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_ellipse),
                        ScreenshotEditorView.DrawingMode.OVAL,
                        R.drawable.feedback_tool_ellipse
                    ),
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_hide),
                        ScreenshotEditorView.DrawingMode.HIDE,
                        R.drawable.feedback_tool_hide
                    ),
                    BottomSheetToolItem(
                        it.getString(R.string.feedback_spinner_tool_erase),
                        ScreenshotEditorView.DrawingMode.ERASER,
                        R.drawable.feedback_tool_eraser
                    )
                )
            }

            if (userFeedbackModel.colorList == null) {
                userFeedbackModel.colorList = listOf(
                    BottomSheetColorItem(
                        it.getString(R.string.feedback_spinner_color_black),
                        Color.BLACK,
                        R.drawable.feedback_drop_black
                    ),
                    BottomSheetColorItem(
                        it.getString(R.string.feedback_spinner_color_red),
                        Color.RED,
                        R.drawable.feedback_drop_red
                    ),
                    BottomSheetColorItem(
                        it.getString(R.string.feedback_spinner_color_green),
                        Color.GREEN,
                        R.drawable.feedback_drop_green
                    )
                )
            }
        }
    }

    /**
     * Edit button click and toolbar Edit button click are handled here: the preview layouts are
     * hidden, the edit layouts are shown and the editor is set up for drawing.
     */
    private fun onEditButtonClicked() {
        previewLayout.visibility = View.GONE
        editLayout.visibility = View.VISIBLE
        toolbarPreviewLayout.visibility = View.GONE
        toolbarEditLayout.visibility = View.VISIBLE
        // An empty title with the arrow hidden leaves room for the cancel and done controls in
        // edit mode.
        setupToolbar("", false)
        screenshotEditorView.setBrushColor(Color.BLACK)
        screenshotEditorView.drawingMode = ScreenshotEditorView.DrawingMode.PEN
    }

    /**
     * Toolbar Trash button is handled where the selected photo is removed from the screenshots
     * list inside model and activity's onBackPressed() is invoked to show the previous screen.
     */
    private fun onTrashButtonClicked() {
        activity?.let {
            // Throws IndexOutOfBoundsException if the selected index is outside the list. The
            // entry is removed before navigating back.
            userFeedbackModel.screenshots.removeAt(userFeedbackModel.selectedScreenshotIndex)
            it.onBackPressed()
        }
    }

    /**
     * The toolbar title and back navigation options are handled in this method, back navigation
     * options are enabled or not will be decided by passing argument of showBackArrow boolean
     * variable.
     */
    private fun setupToolbar(title: String, showBackArrow: Boolean) {
        toolbar.title = title
        (activity as AppCompatActivity?)?.let {
            it.setSupportActionBar(toolbar)
            val supportActionBar = it.supportActionBar
            if (supportActionBar != null) {
                if (showBackArrow) {
                    supportActionBar.setDisplayShowTitleEnabled(true)
                    supportActionBar.setDisplayHomeAsUpEnabled(true)
                    supportActionBar.setHomeButtonEnabled(true)
                    // Set only when the arrow is shown; the other branch hides the up button
                    // rather than removing this listener.
                    toolbar.setNavigationOnClickListener { view: View? -> it.onBackPressed() }
                } else {
                    supportActionBar.setDisplayShowTitleEnabled(false)
                    supportActionBar.setDisplayHomeAsUpEnabled(false)
                    supportActionBar.setHomeButtonEnabled(false)
                }
            }
        }
    }

    /**
     * This factory creation of colorBS object was created to get the object in unit tests.
     */
    @VisibleForTesting
    internal fun createColorsBottomSheetDialogFragment(): ColorsBottomSheetDialogFragment {
        return ColorsBottomSheetDialogFragment()
    }

    /**
     * This factory creation of tools object was created to get the object in unit tests.
     */
    @VisibleForTesting
    internal fun createToolsBottomSheetDialogFragment(): ToolsBottomSheetDialogFragment {
        return ToolsBottomSheetDialogFragment()
    }

    /**
     * It provides the activity scoped UserFeedbackViewModel object to share the data between
     * fragments.
     */
    @VisibleForTesting
    internal val userFeedbackViewModel: UserFeedbackViewModel
        get() = ViewModelProvider(requireActivity()).get(UserFeedbackViewModel::class.java)

    /**
     * This method is used to set the current image original bitmap to the image on which users can
     * draw colors.
     */
    @VisibleForTesting
    internal fun initPhotoEditorView(view: View) {
        screenshotEditorView = view.findViewById(R.id.feedback_screenshot_iv_screenshot)!!
        // The selected index must be valid here; an empty list or an out-of-range index throws.
        val screenshot = userFeedbackModel.screenshots[userFeedbackModel.selectedScreenshotIndex].screenshot
        screenshotEditorView.setImageBitmap(screenshot)
    }

    /**
     * This method is used to launch color bottom sheet selector.
     */
    @VisibleForTesting
    internal fun launchColorSelector() {
        // parentFragmentManager throws IllegalStateException once the fragment is detached, so a
        // late click does nothing.
        if (isAdded) {
            // Need to pass object to show method instead of class. Inorder to get this object in test case it is created using the below method.
            createColorsBottomSheetDialogFragment().apply {
                setOnBottomSheetDismissedListener(object : OnBottomSheetDismissedListener {
                    override fun onBottomSheetDismissed() {
                        // The color is read from the shared model when the sheet closes, not
                        // passed back by the sheet.
                        screenshotEditorView.setBrushColor(userFeedbackModel.selectedColorValue)
                    }
                })
            }.show(parentFragmentManager, "color")
        }
    }

    /**
     * This method is used to launch tool bottom sheet selector.
     */
    @VisibleForTesting
    internal fun launchToolSelector() {
        if (isAdded) {
            // Need to pass object to show method instead of class. Inorder to get this object in test case it is created using the below method.
            createToolsBottomSheetDialogFragment().apply {
                setOnBottomSheetDismissedListener(object : OnBottomSheetDismissedListener {
                    override fun onBottomSheetDismissed() {
                        // The tool is read from the shared model when the sheet closes, not passed
                        // back by the sheet.
                        screenshotEditorView.drawingMode = userFeedbackModel.selectedToolValue
                    }
                })
            }.show(parentFragmentManager, "tools")
        }
    }

    /**
     * This method is handled when the cancel button is clicked in the screen.
     */
    @VisibleForTesting
    internal fun onCancelClicked() {
        previewLayout.visibility = View.VISIBLE
        editLayout.visibility = View.GONE
        toolbarPreviewLayout.visibility = View.VISIBLE
        toolbarEditLayout.visibility = View.GONE
        setupToolbar(TEXT_SCREENSHOT, true)
        screenshotEditorView.clearDrawings()
        // DISABLE keeps touches in preview mode from drawing on the screenshot.
        screenshotEditorView.drawingMode = ScreenshotEditorView.DrawingMode.DISABLE
        // Index 0 is the first entry of each list built in initBottomSheetItems (pen, black),
        // which matches the brush and mode set in onEditButtonClicked.
        userFeedbackModel.setSelectedTool(0)
        userFeedbackModel.setSelectedColorIndex(0)
        screenshotEditorView.initDrawingCache()
    }

    // LifeCycle method is used to inflate the layout.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feedback_screenshot_layout, container, false)
    }

    /**
     * This method is handled when the done button is clicked in the screen. It creates a new
     * screenshot object from the saveBitmap and replaces the one in the model's screenshots list
     * at the selected screen index.
     */
    @VisibleForTesting
    internal fun onDoneClicked() {
        screenshotEditorView.saveAsBitmap(object : OnSaveBitmapListener {
            override fun onSuccess(saveBitmap: Bitmap) {
                // Overwrites the entry at the selected index instead of adding one, so the list
                // size stays the same.
                userFeedbackModel.screenshots[userFeedbackModel.selectedScreenshotIndex] = ScreenshotImage(saveBitmap)
                // Shown before onCancelClicked clears the drawings; the saved bitmap already holds
                // them, so the edits stay visible.
                screenshotEditorView.setImageBitmap(saveBitmap)
                // Returns to preview only on success; on error the screen stays in edit mode and
                // the model keeps the old screenshot.
                onCancelClicked()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                // Only the message is logged; errorCode is not used.
                Log.e(LOG_TAG, "Exception while saving bitmap. Message - $errorMsg")
            }
        })
    }

    // LifeCycle method is used to set the views and their click handlers.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        context?.let {
            // Without a context the title keeps its default value.
            TEXT_SCREENSHOT = it.getString(R.string.feedback_screenshot)
        }
        // Must come first: initBottomSheetItems and initPhotoEditorView both read this lateinit
        // model, and reading it unset would throw UninitializedPropertyAccessException.
        userFeedbackModel = userFeedbackViewModel
        initBottomSheetItems()
        initPhotoEditorView(view)
        toolbar = view.findViewById(R.id.feedback_screenshot_toolbar)!!
        toolbarEditLayout = view.findViewById(R.id.feedback_screenshot_cl_edit_toolbar)!!
        toolbarPreviewLayout = view.findViewById(R.id.feedback_screenshot_ll_preview_toolbar)!!
        // Needs toolbar, which is assigned just above; calling it before that line would throw on
        // the lateinit access.
        setupToolbar(TEXT_SCREENSHOT, true)

        // The onclick handler for the edit button in toolbar.
        view.findViewById<ImageButton>(R.id.feedback_screenshot_toolbar_ib_edit)!!
            .setOnClickListener { onEditButtonClicked() }

        // The onclick handler for the trash button in toolbar.
        view.findViewById<ImageButton>(R.id.feedback_screenshot_toolbar_ib_trash)!!
            .setOnClickListener { onTrashButtonClicked() }

        // The onclick handler for the cancel button in toolbar.
        view.findViewById<TextView>(R.id.feedback_screenshot_toolbar_tv_cancel)!!.setOnClickListener { onCancelClicked() }

        // The onclick handler for the done button in toolbar.
        view.findViewById<TextView>(R.id.feedback_screenshot_toolbar_tv_done)!!.setOnClickListener { onDoneClicked() }
        // Assigned after the listeners are registered, but before any click can reach the handlers
        // that use these layouts.
        previewLayout = view.findViewById(R.id.feedback_screenshot_ll_preview)!!
        editLayout = view.findViewById(R.id.feedback_screenshot_ll_edit)!!

        // The onclick handler for the button which enables the edit layout in view.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_ll_edit_btn)!!
            .setOnClickListener { onEditButtonClicked() }

        // The onclick handler for the trash button in preview section.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_ll_trash)!!.setOnClickListener { onTrashButtonClicked() }

        // The onclick handler for the undo option in edit section.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_cl_undo)!!
            .setOnClickListener { screenshotEditorView.undo() }

        // The onclick handler for the redo option in edit section.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_cl_redo)!!
            .setOnClickListener { screenshotEditorView.redo() }

        // The onclick handler for the tools option in edit bottom section.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_cl_tools)!!
            .setOnClickListener { launchToolSelector() }

        // The onclick handler for the colors option in edit bottom section.
        view.findViewById<ViewGroup>(R.id.feedback_screenshot_cl_colors)!!
            .setOnClickListener { launchColorSelector() }
    }
}
