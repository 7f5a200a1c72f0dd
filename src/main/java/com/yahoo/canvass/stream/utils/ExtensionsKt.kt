/*
 * Small extensions that compare message identity and convert a Boolean to an Int.
 */
@file:JvmName("ExtensionsKt")

package com.yahoo.canvass.stream.utils

import com.yahoo.canvass.stream.data.entity.message.Message

/**
 * A null replyId counts as equal to an empty one.
 */
infix fun Message.shallowEquals(other: Message?) = this.messageId == other?.messageId && (this.replyId ?: "") == (other?.replyId ?: "")

fun Boolean.toInt() = if (this) 1 else 0
