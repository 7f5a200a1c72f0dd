/*
 * Toggles a tag's selection on each tap: the toggle view and the tag text view flip their selected
 * flags together, and the tag's text is added to or removed from the tag view's selected tags.
 * When a listener is set, it then receives the cleaned-up selection.
 */
package app.jalvirex.ui

import android.view.View
import android.widget.TextView
import com.yahoo.canvass.stream.utils.StringUtils
import com.yahoo.canvass.widget.jalvirex.ui.view.views.TagView

class TagViewClickListener internal constructor(private val tagView: TagView, private val toggleView: View, private val tagTextView: TextView) : View.OnClickListener {
    override fun onClick(v: View) {
        toggleSelection()
    }

    private fun toggleSelection() {
        // Only the toggle view's current state picks the branch, and the text view is then set to
        // match it.
        if (toggleView.isSelected) {
            toggleView.isSelected = false
            tagTextView.isSelected = false
            tagView.removeTagFromSelectedTags(tagTextView.text.toString())
        } else {
            tagTextView.isSelected = true
            toggleView.isSelected = true
            tagView.addTagToSelectedTags(tagTextView.text.toString())
        }
        // The store is updated only when a listener is set.
        if (tagView.clickListener != null) {
            tagView.clickListener?.onTagClicked(StringUtils.cleanUpTags(tagView.selectedTags))
            tagView.jalviRexStore?.selectedTags = tagView.selectedTags
        }
    }
}
