/*
 * Mutable file location made of a title, a path and a download flag. Title and path start as empty
 * strings, not null, and the flag starts false. The getGuiTile and setGuiTile pair reads and
 * writes the title field.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransferFileLocation;

public class FileTransferFileLocation implements INaturalFileTransferFileLocation{
	
	private String title;
	private String filePath;
	private boolean isDownload;
	
	public FileTransferFileLocation() {
		title = "";
		filePath = ""; 
		
	}

	@Override
	public String getGuiTile() {
		return title;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		
	}
	
	@Override
	public void setDownload(boolean download) {
		this.isDownload = download;
		
	}

	@Override
	public boolean isDownload() {
		return isDownload;
	}

	@Override
	public void setGuiTile(String title) {
		this.title = title;	
	}
	

}
