/*
 * Carries a status code and message for a plugin outcome. The code is stored as the enum ordinal,
 * and the one-argument constructor uses the default message at the same index in StatusMessages.
 */
package com.norrerix.etublecore.framework;

import org.json.JSONObject;

public class PluginResult {
    /**
     * Index i is the default text for the Status whose ordinal is i; both hold nine items, so
     * adding a status needs a matching message here.
     */
    public static String[] StatusMessages = new String[]{"No result", "OK", "Class not found", "Illegal access", "Instantiation error", "Malformed url", "IO error", "Invalid action", "Error"};
    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        ERROR
    }

    private boolean keepCallback;
    private String message;
    private int status;

    public PluginResult(Status status) {
        this(status, StatusMessages[status.ordinal()]);
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.message = message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    /**
     * Returns the message as a quoted, escaped JSON string, e.g. OK becomes "OK" with its
     * surrounding quotes.
     */
    public String getMessage() {
        return JSONObject.quote(message);
    }

    public int getStatus() {
        return status;
    }
}
