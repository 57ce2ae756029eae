// Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves:
// the error handed to a listener's onError.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(String errorDetail, int errorCode, String errorBody, Throwable cause) {
        super(errorDetail + (cause != null ? ": " + cause.getMessage() : errorCode != 0 ? ": " + errorCode : ""), cause);
        this.errorDetail = errorDetail;
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    /** The HTTP status, or 0 when no response came. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The body of an error response, or null. */
    public String getErrorBody() {
        return errorBody;
    }

    /** connectionError, responseFromServerError, parseError or requestCancelledError. */
    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        return "ANError{code=" + errorCode + ", detail=" + errorDetail + ", body=" + errorBody + "}";
    }
}
