/*
 * Shows compose-screen user labels as selectable chips and records which ones the user picked.
 * Each view holder flips its own selected state on click and reports it through the listener
 * interface this adapter implements. The adapter keeps, per label name, the set of chosen uuids
 * and passes that set to the holder on every bind, so recycled rows show the right state. In
 * single-select mode a new pick clears every other set and rebinds all rows.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.data.entity.label.ComposeUserLabel
import com.yahoo.canvass.stream.ui.view.listener.OnUserLabelSelectedListener
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.canvass_compose_user_label_layout.*

class ComposeUserLabelsAdapter(val userLabels: List<ComposeUserLabel>,
                               private val multiSelect: Boolean)
    : RecyclerView.Adapter<ComposeUserLabelsAdapter.UserLabelViewHolder>(), OnUserLabelSelectedListener {

    // Keyed by label name in the order names first appear in userLabels; that insertion order is
    // the order getSelectedUserLabels returns.
    private val selectedUserLabels = LinkedHashMap<String, MutableSet<String>>()
    init {
        // Every name gets an empty set up front, so the listener lookups and the non-null
        // assertion in onBindViewHolder always find an entry. Labels with the same name share one
        // set.
        userLabels.map { it.name }.toSet().forEach {
            selectedUserLabels[it] = mutableSetOf()
        }
    }

    override fun getItemCount(): Int {
        return userLabels.size
    }

    // A name counts as selected when any of its uuids is chosen; for example {a:[u1], b:[]} yields
    // [a].
    fun getSelectedUserLabels(): List<String> {
        return selectedUserLabels.filterValues { it.isNotEmpty() }.keys.toList()
    }

    override fun onUserLabelAdded(userLabel: ComposeUserLabel) {
        selectedUserLabels[userLabel.name]?.add(userLabel.uuid)

        if (!multiSelect) {
            // Single selection: drop every other choice and keep only this label
            selectedUserLabels
                    .forEach { (_, uuidSet) ->
                        uuidSet.clear()
                    }

            // Re-adds the uuid because the loop above cleared this set too. notifyDataSetChanged
            // then rebinds every row so chips picked earlier show as unselected.
            selectedUserLabels[userLabel.name]?.add(userLabel.uuid)
            notifyDataSetChanged()
        }
    }

    // Removing a uuid that was never added, or that a single-select pick already cleared, leaves
    // the map unchanged.
    override fun onUserLabelRemoved(userLabel: ComposeUserLabel) {
        selectedUserLabels[userLabel.name]?.remove(userLabel.uuid)
    }

    override fun onBindViewHolder(holder: UserLabelViewHolder, position: Int) {
        // Passes the map's own set rather than a snapshot, so the next bind of this row sees later
        // changes.
        holder.bindUserLabel(userLabels[position], this, selectedUserLabels[userLabels[position].name]!!)
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserLabelViewHolder {
        // Inflated with a null parent, so layout params from the root of the layout are not taken
        // from the RecyclerView.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.canvass_compose_user_label_layout, null, false)
        return UserLabelViewHolder(view)
    }

    // The synthetic view properties are looked up under containerView through LayoutContainer.
    class UserLabelViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindUserLabel(userLabel: ComposeUserLabel, onUserLabelSelectedListener: OnUserLabelSelectedListener, selectedUUIDs: Set<String>) {
            // Both views are made visible first because a recycled row may have hidden one of them
            // for an earlier label.
            compose_user_label_text_view.visibility = View.VISIBLE
            compose_user_label_image_view.visibility = View.VISIBLE


            if (userLabel.displayText.isNotBlank()) {
                compose_user_label_text_view.text = userLabel.displayText
            } else {
                compose_user_label_text_view.visibility = View.GONE
            }
            if (userLabel.displayImageId != 0) {
                compose_user_label_image_view.setImageResource(userLabel.displayImageId)
            } else {
                compose_user_label_image_view.visibility = View.GONE
            }

            // A var because the click listener below captures it and flips it; its starting value
            // comes from the adapter's set at bind time.
            var selected = selectedUUIDs.contains(userLabel.uuid)
            containerView.isSelected = selected
            compose_user_label_text_view.isSelected = selected
            compose_user_label_image_view.isSelected = selected

            // Zero means no color resource. One color state list tints both text and icon, and
            // both also get the selected state.
            if (userLabel.textColor != 0) {
                val colorStateList = ContextCompat.getColorStateList(containerView.context, userLabel.textColor)
                compose_user_label_text_view.setTextColor(colorStateList)
                ImageViewCompat.setImageTintList(compose_user_label_image_view, colorStateList)
            }
            if (userLabel.backgroundColor != 0) {
                val colorStateList = ContextCompat.getColorStateList(containerView.context, userLabel.backgroundColor)
                // The layout's background must be a GradientDrawable for this cast and the stroke
                // call below to work.
                val drawable = containerView.background as GradientDrawable
                drawable.setColor(colorStateList)
            }
            if (userLabel.outlineColor != 0) {
                val colorStateList = ContextCompat.getColorStateList(containerView.context, userLabel.outlineColor)
                (containerView.background as GradientDrawable).setStroke(containerView.context.resources.getDimensionPixelSize(R.dimen.canvass_user_label_outline_width), colorStateList)
            }

            containerView.setOnClickListener {
                selected = !selected
                containerView.isSelected = selected
                compose_user_label_text_view.isSelected = selected
                compose_user_label_image_view.isSelected = selected

                // Selecting calls onUserLabelAdded, which in single-select mode clears the other
                // rows and refreshes the list.
                if (selected) {
                    onUserLabelSelectedListener.onUserLabelAdded(userLabel)
                } else {
                    onUserLabelSelectedListener.onUserLabelRemoved(userLabel)
                }
            }
        }
    }
}
