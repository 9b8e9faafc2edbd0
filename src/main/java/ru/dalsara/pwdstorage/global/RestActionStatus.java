/*
 * Immutable result of a REST action: whether it succeeded, plus a message. A successful deletion
 * replies with success true.
 */
package ru.dalsara.pwdstorage.global;

public class RestActionStatus {
    private final boolean success;
    private final String message;

    public RestActionStatus(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
