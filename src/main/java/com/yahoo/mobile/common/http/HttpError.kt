/*
 * Exception carrying the HTTP status code of a failed response.
 */
package com.yahoo.mobile.common.http

class HttpError(val statusCode: Int) : Exception("HTTP $statusCode")
