package com.zallador.natural.filetransfer.external;

/**
 *  This interface allows to retrieve the location of the file to transfer.
 *
 */
public interface INaturalFileTransferIO 
{

    /**
     * Retrieves a file location.
     * <p> 
     * Invoked by the FileTransfer module to retrieve the location of the file to upload
     * (e.g.: by showing a file selection windows)
     * @param fileLocation the file location to fill in
     * @return an int code with the operation result:
     *  <ul>
     *  <li>0: OK.
     *  <li>1: CANCEL.
     *  <li>2: ERROR. e.g.: the file is not accessible)
     *  <li>other Special > 0 codes to manage specific use cases (Not implemented, please ignore)
     *  </ul>
     *  <br>
     *  <br><b>NOTES:</b><br> 
     *  It is expected:
     *  <ul>
     *  <li>when is a 'downLoad' send the content of 'guiTitle' to the user. e.g: use it as dialog box title
     *  <li>when is a 'upLoad' send the content of 'guiTitle' to the user. e.g: use it as Open File dialog box title
     *  <li>'filePath' : with the file path to save if download or with the file path to send if upload
     *  </ul>
     */
    public int obtaintFileLocation(INaturalFileTransferFileLocation fileLocation);
}
