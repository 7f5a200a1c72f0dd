/*
 * Holds a mutable list of nullable items behind a RecyclerView adapter, so subclasses only create
 * and bind view holders while count and lookup come from that list. Methods that change the list
 * run in a block synchronized on a private lock object. None of them calls a notify method, so
 * whoever changes the list also tells the RecyclerView.
 */
package com.yahoo.canvass.stream.ui.view.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class CanvassAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val lock = Any()

    /**
     * Public and reassignable, and entries may be null; getItemCount reports its size.
     */
    var objects: MutableList<T?> = mutableListOf()


    fun add(item: T?) {
        synchronized(lock) {
            objects.add(item)
        }
    }
    fun addAll(items: Collection<T>) {
        synchronized(lock) {
            objects.addAll(items)
        }
    }

    fun clear() {
        synchronized(lock) {
            objects.clear()
        }
    }

    /**
     * A null item always gives -1, even if the list holds a null entry; otherwise the result is
     * the first index found by equals, or -1 if the item is absent.
     */
    fun getIndexOfItem(item: T?): Int {
        return if (item == null) {
            -1
        } else {
            objects.indexOf(item)
        }
    }

    fun getItem(position: Int): T? {
        return objects[position]
    }

    override fun getItemCount(): Int {
        return objects.size
    }

    /**
     * An index past the end is ignored silently, and an index equal to size appends. Callers must
     * pass a non-negative index.
     */
    fun insert(item: T?, index: Int) {
        if (index > objects.size) {
            return
        }

        synchronized(lock) {
            objects.add(index, item)
        }
    }
    fun isItemInTheList(item: T?): Boolean {
        return objects.contains(item)
    }

    fun remove(item: T?): Boolean {
        synchronized(lock) {
            return objects.remove(item)
        }
    }

    fun removeAt(index: Int) {
        synchronized(lock) {
            objects.removeAt(index)
        }
    }

    /**
     * Clamps the index instead of ignoring it: with three items, -2 inserts at the front and 9
     * appends at index 3.
     */
    fun add(index: Int, item: T?) {
        synchronized(lock) {
            if (index < 0) {
                objects.add(0, item)
            } else if (index > objects.size) {
                objects.add(objects.size, item)
            } else {
                objects.add(index, item)
            }
        }
    }

    fun addAll(vararg items: T) {
        synchronized(lock) {
            objects.addAll(items.asList())
        }
    }

}
