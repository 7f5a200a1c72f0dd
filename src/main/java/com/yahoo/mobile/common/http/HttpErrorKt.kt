/*
 * Named status codes for comparing against HttpError.statusCode values.
 */
@file:JvmName("HttpErrorKt")

package com.yahoo.mobile.common.http

const val ERROR_UNAUTH = 401

const val ERROR_FORBIDDEN = 403

const val ERROR_NOT_FOUND = 404

const val ERROR_GATEWAY_TIMEOUT = 504
