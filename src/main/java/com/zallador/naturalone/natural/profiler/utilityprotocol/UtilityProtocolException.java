package com.zallador.naturalone.natural.profiler.utilityprotocol;

/**
 * Exception thrown when an error occurs in the utility protocol
 * 
 */
public class UtilityProtocolException extends Exception {

    /**
     * SVUID
     */
    private static final long serialVersionUID = -5177266257106300705L;

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int responseCode;
    /**
     * Kept so that callers can read fields such as the server version from the response. It is
     * null when created through createNaturalRuntimeException.
     */
    private byte[] buffer;

    /**
     * Creates an exception without buffer and response code; the supplied buffer is not used
     * 
     */

    public static UtilityProtocolException createNaturalRuntimeException(String buffer) {
        // The returned exception has a null buffer, response code 0 and no message.
        UtilityProtocolException exception = new UtilityProtocolException();

        return exception;
    }

    private UtilityProtocolException() {
    };

    /**
     * Creates a UtilityProtocolException with the buffer and response code
     * 
     * @param buffer
     *            utility protocol buffer
     * @param responseCode
     *            response code <code>int</code>
     */
    public UtilityProtocolException(byte[] buffer, int responseCode) {
        super("Response Code: " + responseCode);
        this.buffer = buffer;
        this.responseCode = responseCode;
    }

    /**
     * Creates a UtilityProtocolException with the buffer, response code and reason
     * 
     * @param buffer
     *            utility protocol buffer
     * @param responseCode
     *            response code <code>int</code>
     * @param reason
     *            reason text
     */
    public UtilityProtocolException(byte[] buffer, int responseCode, String reason) {
        super(String.format("Response Code: %d (%s)", responseCode, reason));
        this.buffer = buffer;
        this.responseCode = responseCode;
    }

    /**
     * returns the utility protocol responseCode
     * 
     * @return responseCode
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    /**
     * returns the utility protocol buffer
     * 
     * @return utility protocol buffer
     */
    public byte[] getBuffer() {
        return this.buffer;
    }
}
