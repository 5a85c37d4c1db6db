/*
 * Immutable result of one request: the tag matches the reply to its request, and the other fields
 * carry the outcome.
 */
package com.s.video.library.entity;

/**
 * Envelope of one backend reply as RequestManager builds it: the request's tag, the success flag,
 * the code, the message and the data text (decrypted when encryption is on).
 */
public class Result {

    private String tag;
    private boolean success;
    private int code;
    private String message;
    private String data;

    /**
     * A failed request: code 0, no message and no data.
     */
    public Result(String tag, boolean success) {
        this.tag = tag;
        this.success = success;
    }

    /**
     * For replies without a message; message is null.
     */
    public Result(String tag, boolean success, int code, String data) {
        this(tag, success, code, null, data);
    }

    /**
     * All five values are stored as given, including nulls.
     */
    public Result(String tag, boolean success, int code, String message, String data) {
        this.tag = tag;
        this.success = success;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
