/*
 * Base for bottom sheets that list choices and write the tapped one into the activity-scoped
 * UserFeedbackViewModel. Subclasses supply each choice's title and icon and the model setter to
 * call, and the base builds one row per choice.
 */
package com.yahoo.mobile.client.android.libs.feedback

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet listing choices, each with its icon; a tap selects it in the activity's
 * [UserFeedbackViewModel] and closes the sheet, which tells the dismissed listener.
 */
abstract class ChoiceBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var dismissedListener: OnBottomSheetDismissedListener? = null

    /**
     * Looked up on every read from the activity's ViewModelProvider, so every sheet and screen of
     * one activity shares one model. Reading it before the fragment is attached throws.
     */
    protected val model: UserFeedbackViewModel
        get() = ViewModelProvider(requireActivity()).get(UserFeedbackViewModel::class.java)

    fun setOnBottomSheetDismissedListener(listener: OnBottomSheetDismissedListener) {
        dismissedListener = listener
    }

    protected abstract fun choices(): List<Pair<String, Int>>

    protected abstract fun select(index: Int)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        // A choice's position in this list is the index handed to select, so it must match the
        // order of the model's list.
        choices().forEachIndexed { index, (title, icon) ->
            list.addView(TextView(inflater.context).apply {
                text = title
                gravity = Gravity.CENTER_VERTICAL
                setPadding(48, 32, 48, 32)
                compoundDrawablePadding = 32
                setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
                // select runs before dismiss, so the model already holds the choice when onDismiss
                // tells the listener.
                setOnClickListener {
                    select(index)
                    dismiss()
                }
            })
        }
        return list
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissedListener?.onBottomSheetDismissed()
    }
}

class ToolsBottomSheetDialogFragment : ChoiceBottomSheetDialogFragment() {
    /**
     * A null tool list gives an empty sheet rather than a crash.
     */
    override fun choices() = model.toolList.orEmpty().map { it.title to it.icon }

    override fun select(index: Int) = model.setSelectedTool(index)
}

class ColorsBottomSheetDialogFragment : ChoiceBottomSheetDialogFragment() {
    override fun choices() = model.colorList.orEmpty().map { it.title to it.icon }

    override fun select(index: Int) = model.setSelectedColorIndex(index)
}
