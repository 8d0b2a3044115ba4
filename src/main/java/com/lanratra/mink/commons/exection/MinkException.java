/*
 * Checked exception that carries an integer error code and puts it in brackets before the message,
 * so code 12 with message "bad" gives "[12] bad". When a cause is given, its message is appended
 * as " [cause: ...]". Constructors without a code delegate with -999, and the no-argument
 * constructor leaves the code at 0.
 */
package com.lanratra.mink.commons.exection;

import com.lanratra.mink.commons.MinkTotalConstants;

public class MinkException extends Exception implements MinkTotalConstants {
    private static final long serialVersionUID = -5203649065615652803L;

    /**
     * Only the no-argument constructor leaves this at 0; every other constructor assigns it.
     */
    private int errorCode = 0;

    public MinkException() {
        super();
    }

    public MinkException(int errorCode, String message, Throwable cause) {
        super("[" + errorCode + "] " + message + " [cause: " + cause.getMessage() + "]", cause);
        this.errorCode = errorCode;
    }

    public MinkException(int errorCode, String message) {
        super("[" + errorCode + "] " + message);
        this.errorCode = errorCode;
    }

    public MinkException(int errorCode, Throwable cause) {
        super("[" + errorCode + "]" + " [cause: " + cause.getMessage() + "]", cause);
        this.errorCode = errorCode;
    }

    public MinkException(int errorCode) {
        super("[" + errorCode + "] ");
        this.errorCode = errorCode;
    }

    public MinkException(String message, Throwable cause) {
        this(-999, message, cause);
    }

    public MinkException(String message) {
        this(-999, message);
    }

    /**
     * @return Returns the errorCode.
     */
    public int getErrorCode() {
        return this.errorCode;
    }

}
