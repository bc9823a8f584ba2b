/*
 * Error types holding a message and code; NONE, the only constant, starts with an empty message
 * and code 0.
 */
package com.pos.poslib.exception;

public enum CoreExceptionType {
    NONE("");

    public int errorCode;
    public String errorMsg;

    CoreExceptionType(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The setters change the single shared enum constant and return it for chaining, so later
     * CoreExceptions report the new values.
     */
    public CoreExceptionType setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public CoreExceptionType setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }
}
