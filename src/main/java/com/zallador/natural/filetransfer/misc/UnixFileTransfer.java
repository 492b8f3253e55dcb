/*
 * Builds a file transfer over a CPccCoVT session object. The superclass constructor runs first,
 * then the session object is wrapped in a PccSessionInterface and passed with the bridge and the
 * IO endpoint to init.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransfer;
import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.mainframe.CPccCoVT;
import com.zallador.natural.filetransfer.mainframe.PccSessionInterface;

public class UnixFileTransfer extends AbstractFileTransfer implements INaturalFileTransfer   {
	
	public UnixFileTransfer(INaturalFileTransferBridge fileTransferBridge,INaturalFileTransferIO fileTransferIO, String sessionName, boolean fromExternal) {
	    super(sessionName, fromExternal);
		
		// sagsess is inherited, and Java runs super(...) before this line, so any value the
		// superclass constructor assigns to it is already in place here.
		fileTransfer =  new CPccCoVT(sagsess);
		PccSessionInterface pccSessionInterface = new PccSessionInterface(1, (CPccCoVT) fileTransfer, sessionName);
		init(fileTransferBridge, pccSessionInterface, fileTransferIO); 
	  }	
}
