package com.zallador.natural.filetransfer.external;

/**
 * This is the entry point of the file transfer API.
 * <p>
 * The method {@code perform()} will perform the FileTransfer action.
 * 
 *
 */
public interface INaturalFileTransfer
{
    /**
     * This return code indicates that the FileTransfer processing worked fine
     */
    public static final int FILETRANSFER_OK          = 0;

    /**
     * This indicates that the FileTransfer processing worked fine, BUT now the latter screen was 
     * come to and you have to finish all work
     */
    public static final int FILETRANSFER_LASTSCREEN  = -1;

    /**
     * This indicates that the FileTransfer processing failed and you must stop all work and report
     * any useful error message
     */
    public static final int FILETRANSFER_ERROR       = -2;
    
    /**
     * Perform the file transfer.
     * <p>
     * 
     * @return an int representing the processing status:
     *  <ul>
     *  <li>FILETRANSFER_OK
     *  <li>FILETRANSFER_LASTSCREEN
     *  <li>FILETRANSFER_ERROR
     *  </ul>
     */
    public int perform();
}
