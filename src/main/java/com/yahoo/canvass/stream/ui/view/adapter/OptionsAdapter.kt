/*
 * Feeds the options dialog's options into a plain list view. Each option becomes one built-in
 * simple_list_item_1 row that shows its text, with its icon at the right end.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.yahoo.canvass.stream.ui.view.fragment.OptionsDialogFragment

class OptionsAdapter(val context: Context, var options: List<OptionsDialogFragment.Option>) : BaseAdapter() {
    private val layoutInflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return options.size
    }

    override fun getItem(position: Int): OptionsDialogFragment.Option {
        return options[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids come from each option's hashCode, so options with equal hashes share an id.
        return options[position].hashCode().toLong()
    }

    @SuppressLint("InflateParams")

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when the list passes one in; otherwise inflates a new row.
        var result = convertView
        if (result == null) {
            result = layoutInflater.inflate(android.R.layout.simple_list_item_1, null)
        }

        // The cast holds because the root of simple_list_item_1 is a TextView.
        val textView = result as TextView
        val item = getItem(position)

        textView.text = item.text
        // A null icon also clears any drawable left over on a reused row.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, item.icon, null)

        return result
    }
}
