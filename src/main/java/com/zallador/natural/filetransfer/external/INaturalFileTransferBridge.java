package com.zallador.natural.filetransfer.external;

/**
 * This interface allows to setup a bridge between the distributor (the FileTransfer module) and the outer world ( .e.g. a PC File system)
 * 
 */
public interface INaturalFileTransferBridge
{

    /**
     * Get the file data to transfer.
     * <p>Invoked by the FileTransfer Module when it is necessary to retrieve the file data to transfer.
     * @return a byte array with the file bytes
     */
    public byte[] get();
    
    /**
     * Set the file data to transfer (.e.g. writes it to a file).
     * <p> Invoked by the FileTransfer Module when it is necessary to transfer the file bytes
     * @param bytes a byte array with the file bytes to send.
     */
    public void set(byte[] bytes);
}
