/*
 * Routes RecyclerView change notifications through one guard: each notify*Safely call goes to
 * notifySafely, which runs it at once or, while the held RecyclerView is computing layout, posts
 * it 50 ms later on a main-thread handler. A notification that throws is logged and replaced by
 * one delayed notifyDataSetChanged. The shared isPendingFallback flag drops all notifications
 * until that full refresh has run.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.yahoo.canvass.stream.utils.LoggingUtilsImpl
import java.lang.ref.WeakReference

abstract class SafeCanvassAdapter<T, VH : RecyclerView.ViewHolder> (recyclerView: RecyclerView) : CanvassAdapter<T, VH>() {

    companion object {
        const val DELAY_IN_MS = 50L
    }

    /**
     * Weak, so this adapter does not keep the RecyclerView reachable.
     */
    private var recyclerViewWeakReference: WeakReference<RecyclerView>

    private var handler: Handler

    private var isPendingFallback = false

    init {
        recyclerViewWeakReference = WeakReference(recyclerView)
        // Bound to the main looper, so deferred notifications run on the main thread.
        handler = Handler(Looper.getMainLooper())
    }

    fun notifyItemChangedSafely(position: Int, payload: Any? = null) {
        notifySafely {
            notifyItemChanged(position, payload)
        }
    }

    fun notifyItemInsertedSafely(position: Int) {
        notifySafely {
            notifyItemInserted(position)
        }
    }

    fun notifyItemMovedSafely(fromPosition: Int, toPosition: Int) {
        notifySafely {
            notifyItemMoved(fromPosition, toPosition)
        }
    }
    
    fun notifyItemRangeInsertedSafely(positionStart: Int, itemCount: Int) {
        notifySafely {
            notifyItemRangeInserted(positionStart, itemCount)
        }
    }
    
    fun notifyItemRangeRemovedSafely(positionStart: Int, itemCount: Int) {
        notifySafely {
            notifyItemRangeRemoved(positionStart, itemCount)
        }
    }
    
    fun notifyItemRemovedSafely(position: Int) {
        notifySafely {
            notifyItemRemoved(position)
        }
    }

    /**
     * Removes every deferred notification and fallback still queued on this handler.
     */
    fun dispose() {
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * If the RecyclerView has been collected, get() yields null, the check is false, and the
     * action runs immediately.
     */
    private fun notifySafely(action: () -> Unit) {
        // Defer the change while the RecyclerView is computing layout
        if (recyclerViewWeakReference.get()?.isComputingLayout == true) {
            handler.postDelayed({
                invokeActionSafely(action)
            }, DELAY_IN_MS)
        } else {
            invokeActionSafely(action)
        }
    }

    private fun invokeActionSafely(action: () -> Unit) {
        // A full refresh is already queued, so single-item notifications are dropped.
        if (isPendingFallback)
            return

        try {
            action()
        } catch (e: Exception) {
            LoggingUtilsImpl.logHandledException(e)
            notifyDataSetChangedSafely()
        }
    }

    private fun notifyDataSetChangedSafely() {
        // Uses the adapter currently attached to the RecyclerView; if the view or adapter is gone,
        // no fallback is scheduled.
        val adapter = recyclerViewWeakReference.get()?.adapter

        if (adapter != null && !isPendingFallback) {
            isPendingFallback = true
            handler.postDelayed({
                try {
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    LoggingUtilsImpl.logHandledException(e)
                } finally {
                    // Cleared even when the refresh throws, so later notifications are not
                    // blocked.
                    isPendingFallback = false
                }
            }, DELAY_IN_MS)
        }
    }
}
