/*
 * Concrete transfer that plugs a CPccCoTN3270 into AbstractFileTransfer. The super constructor
 * fills sagsess first, which the CPccCoTN3270 is built from, and then a PccSessionInterface wraps
 * that same object under sessionName before init wires the bridge, session interface and IO into
 * it.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransfer;
import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.mainframe.CPccCoTN3270;
import com.zallador.natural.filetransfer.mainframe.PccSessionInterface;

public class FileTransfer extends AbstractFileTransfer implements INaturalFileTransfer {

	public FileTransfer(INaturalFileTransferBridge fileTransferBridge, INaturalFileTransferIO fileTransferIO,
			String sessionName, boolean fromExternal) {
		super(sessionName, fromExternal);
		fileTransfer = new CPccCoTN3270(sagsess);
		// The cast is needed because fileTransfer is declared as IFileTransferEx; it holds the
		// CPccCoTN3270 built just above.
		PccSessionInterface pccSessionInterface = new PccSessionInterface(1, (CPccCoTN3270) fileTransfer, sessionName);

		init(fileTransferBridge, pccSessionInterface, fileTransferIO);
	}
}
