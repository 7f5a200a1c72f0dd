package com.yahoo.mobile.common.util

/**
 * null-safe [Enum] getter.
 * @see java.lang.Enum.valueOf
 */
inline fun <reified T : Enum<T>> enumValueOf(name: String): T? = T::class.java.enumConstants?.find {
  // Unlike valueOf, an unknown name yields null instead of throwing. Matching is case-sensitive.
  it.name == name
}
