/*
 * Adds iteration and mapping helpers to org.json arrays and objects. Most of them walk indices 0
 * until length() and wrap each element's work in a try/catch. An element of the wrong type, or one
 * whose callback throws, is printed and skipped rather than ending the pass.
 */
package com.yahoo.mobile.common.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stops at the first true. A predicate that throws counts as false for that element.
 */
fun JSONArray.anyMatch(predicate: (Any) -> Boolean) = (0 until length()).any {
  try {
    predicate(get(it))
  } catch (e: Exception) {
    e.printStackTrace()
    false
  }
}

fun JSONArray.forEach(action: (JSONObject) -> Unit) = (0 until length()).forEach {
  try {
    action(getJSONObject(it))
  } catch (e: Exception) {
    e.printStackTrace()
  }
}

fun <R> JSONArray.map(transform: (JSONObject) -> R): List<R> = mutableListOf<R>().also {
  (0 until length()).forEach { i ->
    try {
      if (null != get(i)) it.add(transform(getJSONObject(i)))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}

/**
 * A missing key or JSON null gives null, a string is returned as is, and any other value uses
 * toString, so 42 becomes "42".
 */
fun JSONObject.optStringNullable(key: String): String? = if (has(key)) opt(key).let {
  if (JSONObject.NULL == it) null
  else if (it is String) it
  else it.toString()
} else null

fun <R> JSONArray.mapItem(transform: (JSONArray, Int) -> R): List<R> = mutableListOf<R>().also { list ->
  (0 until length()).forEach { i ->
    try {
      if (null != get(i)) list.add(transform(this, i))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}

inline fun <reified T: Any> JSONArray.mapNonNull(transform: (JSONObject) -> T?): List<T> = mutableListOf<T>().apply {
    (0 until length()).forEach {
      try {
        // Drops elements whose transform returns null, as well as those that fail.
        if (null != this@mapNonNull.get(it)) transform(getJSONObject(it))?.let { add(it) }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

/**
 * There is no try/catch here; every index yields an entry, so the result size always equals
 * length().
 */
fun JSONArray.toStringArray() = (0 until length()).map(::optString).toTypedArray()

fun JSONArray.toStringList() = (0 until length()).map(::optString)

fun <R> JSONArray.mapStringItem(transform: (String) -> R): List<R> = mutableListOf<R>().also { list ->
  (0 until length()).forEach { i ->
    try {
      if (null != get(i)) list.add(transform(getString(i)))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}

fun <R> JSONArray.mapIndexStringItem(transform: (Int, String) -> R): List<R> = mutableListOf<R>().also { list ->
  (0 until length()).forEach { i ->
    try {
      // Unlike mapStringItem, there is no null check. The index passed is the array position, so
      // if element 1 fails, the list holds results for positions 0 and 2.
      list.add(transform(i, getString(i)))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}

fun <R> JSONArray.mapIndex(transform: (Int, JSONObject) -> R): List<R> = mutableListOf<R>().also {
  (0 until length()).forEach { i ->
    try {
      // i is the source position, not the position in the result list.
      if (null != get(i)) it.add(transform(i, getJSONObject(i)))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
