package de.belvevel.lib.api.model;

/**
 * Status of a backend answer; error code 0 is fine, 1 and -1 are credential or session errors.
 */
public class Status {

    private int errorCode;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // For logging. A null message prints as "null".
        return "Status " + errorCode + ": " + message;
    }
}
