/*
 * A RecyclerView holder whose whole item is one plain TextView.
 */
package com.yahoo.canvass.userprofile.ui.viewholder

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class SimpleTextViewHolder(textView: TextView) : RecyclerView.ViewHolder(textView)
