package de.belvevel.lib.api.model;

/**
 * Answer of the backend's login and logout calls.
 */
public class Response {

    /**
     * Checked in logout's success callback, where true is reported as a server error.
     */
    private boolean error;
    private Status status;
    private Result result;

    public boolean isError() {
        return error;
    }

    public Status getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }
}
