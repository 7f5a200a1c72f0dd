package com.yahoo.onepush.notification;

/**
 * Result codes handed to operation listeners through their {@link OperationContext}.
 */
public enum OperationError {
    ERR_OK,
    ERR_NOT_IMPLEMENTED,
    /** The comet server refused or could not be reached for the operation. */
    ERR_COMET_FAILURE
}
