/*
 * Contract for wiring a transfer to its mainframe session interface and its IO endpoint, plus
 * co_comm, which returns a short.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.mainframe.PccSessionInterface;

public interface IFileTrasferBase {
	void         setSessionInterface(PccSessionInterface sessionInterface);
	void         setFileTransferIO(INaturalFileTransferIO fileTransferIO);
	short	     co_comm();
}
