/*
 * Builds sharing-related exceptions through named factory methods that write the file path or
 * error codes into the message.
 */
package com.mellabex.arsdk.exceptions

import com.mellabex.arsdk.api.ARSDKException

/**
 * An exception that occurs when we can't manage with social share files/app.
 */
 class SocialSharingException(
  message: String
) : ARSDKException(message) {

  companion object {

    fun deleteFileError(filePath: String, error: String?): SocialSharingException {
      return SocialSharingException(
        message = "Error delete file $filePath \nError $error"
      )
    }

    fun noSuchFile(filePath: String): SocialSharingException {
      return SocialSharingException(
        message = "NoSuchFile for file $filePath"
      )
    }

    /**
     * Writes both integer codes of a failed video playback into the message unchanged, labelled as
     * what and extra.
     */
    fun failedToPlayVideoError(what: Int, extra: Int): SocialSharingException {
      return SocialSharingException(
        message = "Failed to play video " +
          "type of error (what): $what" +
          " specific (extra): $extra"
      )
    }
  }
}
