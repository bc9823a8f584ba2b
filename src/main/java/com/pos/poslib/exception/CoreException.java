/*
 * Checked exception carrying a CoreExceptionType whose current message becomes the exception
 * message; each construction is logged at SEVERE and its stack trace printed straight away.
 */
package com.pos.poslib.exception;

import java.util.logging.Logger;

public class CoreException extends Exception{
    public static final Logger LOGGER = Logger.getLogger(CoreException.class.getName());

    public final CoreExceptionType exceptionType;

    public CoreException(CoreExceptionType exceptionType) {
        super(exceptionType.getErrorMsg());
        this.exceptionType = exceptionType;
        LOGGER.severe("CoreException"+exceptionType.getErrorMsg());
        printStackTrace();
    }

    public CoreExceptionType getExceptionType() {
        return exceptionType;
    }
}
