/*
 * Immutable outcome of a named task. The two factories set success, data and errorMessage
 * consistently.
 */
package com.yahoo.mobile.common.callbacktask;

/**
 * Outcome of a named task: its data on success, an error message on failure.
 */
public class Result<T> {
    public final String name;
    public final boolean success;
    public final T data;
    public final String errorMessage;

    public Result(String name, boolean success, T data, String errorMessage) {
        this.name = name;
        this.success = success;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static <T> Result<T> createSuccessResult(String name, T data) {
        // A success carries its data and a null error message.
        return new Result<>(name, true, data, null);
    }

    public static <T> Result<T> createFailureResult(String name, String errorMessage) {
        // A failure carries null data. Its message may itself be null, since CallbackTask passes
        // the throwable's getMessage.
        return new Result<>(name, false, null, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

}
