/*
 * Lazily created singleton that keeps one PCCLIB per id in a static Hashtable, creating and
 * storing one the first time an id is requested.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.mainframe.PCCLIB;

import java.util.Hashtable;

public class FileAccess {
	
	private static FileAccess INSTANCE = null;	
	private static Hashtable<Long, PCCLIB> pccLibs = new Hashtable<>();
	

	
	
	private FileAccess() {
	}
	
	public static FileAccess getInstance() {
		if(INSTANCE == null)
			INSTANCE = new FileAccess();
		
		return INSTANCE;
	}

	
	/**
	 * Entries are never removed, so each id keeps its PCCLIB for the life of the class.
	 */
	public PCCLIB get(long id) {
		PCCLIB currPccLib = pccLibs.get(id);
		if(currPccLib == null) {
			currPccLib = new PCCLIB();
			pccLibs.put(id, currPccLib);
		}
		
		return currPccLib;
	}
	
	

}
