package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.api.ARSDKException

/**
 * Exception thrown when network request fails.
 */
internal sealed class NetworkException(
  message: String
) : ARSDKException(message) {

  /**
   * Exception thrown when request fails with error HTTP status.
   */
  class HttpError : NetworkException {

    /**
     * The message has the status, reason and url on one line, then the raw response text on the
     * next line.
     */
    constructor(
      url: String,
      httpStatusCode: Int,
      responseText: String
    ) : super(
      message = "HTTP Error $httpStatusCode ${httpReport(httpStatusCode)} at $url\n" +
        "$responseText"
    )

    /**
     * Used when there is no body. The message also puts a colon after the status code, unlike the
     * other constructor.
     */
    constructor(
      url: String,
      httpStatusCode: Int
    ) : super(
      message = "HTTP Error $httpStatusCode: ${httpReport(httpStatusCode)} at $url"
    )
  }

  /**
   * Exception thrown when response from server is empty.
   */
  class EmptyResponseException(
    path: String,
    httpCode: Int
  ) : NetworkException(
    "The server returned an empty response " +
      "for path: $path, httpCode: $httpCode"
  )
}
