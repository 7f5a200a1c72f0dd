/*
 * Pairs an error category, whose negative numeric code is fixed per constant, with a free-text
 * message, and renders both as one bracketed line for logging.
 */
package com.yahoo.android.yconfig;

public class ConfigManagerError {

    public enum Category {
        IO(-1), //IO Errors
        NOT_VALID_JSON(-2), //Downloaded json is not valid
        OTHER(-3); // Unknown Error

        public int mCode;

        Category(int code) {
            mCode = code;
        }
    }

    public Category category;
    public String message;

    public ConfigManagerError(Category category, String message) {
        this.category = category;
        this.message = message;
    }

    public Category getCategory() {
        return category;
    }

    public int getCode() {
        return category.mCode;
    }

    @Override
    public String toString() {
        // For example, category IO with message "timeout" prints as [Error:IO] timeout.
        return "[Error:" + category.name() + "] " + message;
    }
}
