/*
 * Maps HTTP error status codes to short reason phrases that network exception messages embed.
 */
package com.mellabex.arsdk.exceptions

/**
 * Only 400 to 415 and 500 to 505 have phrases; any other code, such as 200 or 418, gives the else
 * text.
 */
fun httpReport(status: Int) = when (status) {
  400 -> "Bad Request."
  401 -> "Unauthorized."
  402 -> "Payment Required."
  403 -> "Forbidden."
  404 -> "Not Found."
  405 -> "Method Not Allowed."
  406 -> "Not Acceptable."
  407 -> "Proxy Authentication Required."
  408 -> "Request Time-Out."
  409 -> "Conflict."
  410 -> "Gone."
  411 -> "Length Required."
  412 -> "Precondition Failed."
  413 -> "Request Entity Too Large."
  414 -> "Request-URI Too Large."
  415 -> "Unsupported Media Type."

  500 -> "Internal Server Error."
  501 -> "Not Implemented."
  502 -> "Bad Gateway."
  503 -> "Service Unavailable."
  504 -> "Gateway Timeout."
  505 -> "HTTP Version Not Supported."

  else -> " Unknown."
}
