package com.zallador.naturalone.natural.ide.attach.internal;

import org.eclipse.core.resources.IFile;

/**
 * Interface of LocationFromDasRecord
 * 
 */
public interface ILocationFromDasRecord {
	/**
	 * Gets the source file
	 * 
	 * @return the source file
	 */
	public IFile getFilePath();
	
	/**
	 * Gets the private library
	 * 
	 * @return the path of private library
	 */
	public String getPrivateLibrary();
	
	/**
	 * Sets the source file
	 * 
	 * @param filePath the source file
	 */
	public void setFilePath(IFile filePath);
	
	/**
	 * Sets the private library
	 * 
	 * @param partitionPath the private library
	 */
	public void setPrivateLibrary(String partitionPath);
}
