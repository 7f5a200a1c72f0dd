/*
 * Keeps a list of tag strings for a RecyclerView, seeded on construction with the localized
 * add-new-tag label so that it sits at position 0. getItemViewType picks the layout by position:
 * position 0 gets the add-new layout and every other row gets the tag button layout. Every holder
 * shares the same click listener. setTags appends without notifying, while removeTagFromAdapter
 * removes one match and notifies.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.R
import com.yahoo.canvass.stream.ui.view.listener.TagClickListener
import com.yahoo.canvass.stream.ui.view.viewholder.TagViewHolder

/*
 * Adapter for the tags in the canvass UI
 */
class TrendingTagStreamAdapter(
    private val context: Context,
    private val listener: TagClickListener) : RecyclerView.Adapter<TagViewHolder>() {

    companion object {
        private const val ADD_NEW_TAG_VIEW_TYPE = 8001
        private const val ADD_EXISTING_TAG_VIEW_TYPE = 8002
    }

    /**
     * Index 0 holds the label added in init, and trending tags follow it.
     */
    private val tags: MutableList<String> = ArrayList()

    override fun getItemCount(): Int {
        return tags.size
    }

    init {
        tags.add(context.resources.getString(R.string.canvass_add_new_tag))
    }

    /*
     * removes and refreshes the tag from the trending chips
     */
    fun removeTagFromAdapter(tag: String) {
        // indexOf finds only the first equal string, and -1 means absent, so nothing changes.
        val tagIndex =  tags.indexOf(tag)

        if (tagIndex != -1) {
            tags.removeAt(tagIndex)
            // Uses the same index so RecyclerView animates just that row.
            notifyItemRemoved(tagIndex)
        }
    }

    fun setTags(tags: List<String>) {
        // Appends after existing entries, so the label stays first; for example,
        // setTags(["a","b"]) gives [label, a, b].
        this.tags.addAll(tags)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.bind(tags[position])
    }

    /*
     * Creates the view in the tag adapter
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {

        val tagTextView: View

        if (viewType == ADD_NEW_TAG_VIEW_TYPE) {
            tagTextView = LayoutInflater.from(context).inflate(R.layout.canvass_tag_add_new, parent, false)

        } else {
            tagTextView = LayoutInflater.from(context).inflate(R
                .layout.canvass_tag_button, parent, false)
        }

        return TagViewHolder(tagTextView, listener)
    }

    override fun getItemViewType(position: Int): Int {
        // Chosen by position, not content, so only the first row uses the add-new layout.
        return if(position == 0) {
            ADD_NEW_TAG_VIEW_TYPE
        } else {
            ADD_EXISTING_TAG_VIEW_TYPE
        }
    }
}
