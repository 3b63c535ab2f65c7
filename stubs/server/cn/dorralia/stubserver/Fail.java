/*
 * Part of the stub server (stubs/server), the stand-in for the app's backend, which can't be had.
 * Thrown by a handler to answer with the app's failure shape: {"resCode":code,"resMsg":message}, HTTP 200.
 */
package cn.dorralia.stubserver;

public class Fail extends RuntimeException {

    final int resCode;

    /** resCode 0: the app toasts the message. */
    public Fail(String message) {
        this(0, message);
    }

    /** resCode 2 makes the app add ":2" to the message, which some screens read as a signal. */
    public Fail(int resCode, String message) {
        super(message);
        this.resCode = resCode;
    }
}
