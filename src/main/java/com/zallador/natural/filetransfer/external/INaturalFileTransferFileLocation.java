package com.zallador.natural.filetransfer.external;

/**
 * This interface allows to specify the FileTransfer module of the following:
 * <ul>
 * <li> 'download' : If the transfer type is 'download' or 'upload'
 * <li> 'guiTitle' : The file selection window title
 * <li> 'filePath' : The file path to save if download or to send if upload
 * </ul>
 */
public interface INaturalFileTransferFileLocation {
    /**
     * Specify the transfer type
     * @param download a boolean with true for download and false for upload
     */
    public void setDownload(boolean download);
    
    /**
     * Returns the transfer type
     * @return a boolean indicating the transfer type: true for download and false for upload
     */
    public boolean isDownload();
    
    /**
     * Returns the file selection window title
     * @return a String representing the file selection window title
     */
    public String getGuiTile();

    /**
     * Specifies the file selection window title
     * @param guiTitle the file selection window title
     */
    public void setGuiTile(String guiTitle);
    
    /**
     * Returns the file path
     * @return a String representing the path of the file
     */
    public String getFilePath();
    
    /**
     * Specifies the file path of the file to save for download or to send for upload
     * @param filePath a String with the file path
     */
    public void setFilePath(String filePath);
}
