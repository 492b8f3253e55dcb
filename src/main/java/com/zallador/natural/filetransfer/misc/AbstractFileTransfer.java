/*
 * Sets up per-thread PCCLIB state, loads one session record, and then drives an IFileTransferEx
 * that a subclass supplies. The constructor fetches the calling thread's PCCLIB from FileAccess,
 * attaches a new SAGTM and a CShareFile, runs ld_tm and ld_3278, and reads the record for
 * sessionName into a SAGSESS.SIZE buffer that becomes sagsess. A subclass must assign fileTransfer
 * before it calls init, as FileTransfer does, because init and perform both dereference it.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransfer;
import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;
import com.zallador.natural.filetransfer.external.INaturalFileTransferIO;
import com.zallador.natural.filetransfer.mainframe.CShareFile;
import com.zallador.natural.filetransfer.mainframe.IPCCLIB;
import com.zallador.natural.filetransfer.mainframe.ITmReadCallback;
import com.zallador.natural.filetransfer.mainframe.PccSessionInterface;
import com.zallador.natural.filetransfer.mainframe.SAGSESS;
import com.zallador.natural.filetransfer.mainframe.SAGTM;
import com.zallador.natural.filetransfer.mainframe.SAGTU;
import com.zallador.natural.filetransfer.mainframe.TMReadCallback;

public abstract class AbstractFileTransfer implements INaturalFileTransfer {
	protected IFileTransferEx fileTransfer;
	protected SAGSESS sagsess;

	public AbstractFileTransfer(String sessionName, boolean fromExternal) {
		// get pclib object
		IPCCLIB pcclib = FileAccess.getInstance().get(Thread.currentThread().getId());
		// FileAccess keys PCCLIB objects by thread id, so this configures the same instance that
		// other code running on this thread gets back.
		pcclib.setFromExternal(fromExternal);
		// init sagtm

		SAGTM sagtm = new SAGTM();
		pcclib.setSAGTM(sagtm);
		CShareFile shareFile = new CShareFile(pcclib);
		SAGTU sagtu = new SAGTU();
		shareFile.CDinit("/NATSHARE.SAG", sagtu);
		pcclib.setShareFile(shareFile);
		pcclib.ld_tm();

		pcclib.ld_3278("");

		// read NATSHARE.SAG/<SESSIONNAME>
		ITmReadCallback iTmReadCallback = new TMReadCallback();
		// Length and buffer both use SAGSESS.SIZE, so the record read fits exactly into buff.
		iTmReadCallback.setLen(SAGSESS.SIZE);
		byte[] buff = new byte[SAGSESS.SIZE];
		iTmReadCallback.setBuffer(buff);
		CShareFile sf = pcclib.getShareFile();

		// buff is read after this call, so the record has to arrive in this same array through the
		// callback's stored reference.
		sf.ReadRecord(sessionName, iTmReadCallback, (short) 0);

		// convert short sessioninfo to SAGSESS
		sagsess = new SAGSESS(buff);
	}

	/**
	 * Hands the bridge, session interface and IO object to fileTransfer in that order;
	 * fileTransfer must already be set.
	 */
	protected void init(INaturalFileTransferBridge fileTransferBridge, PccSessionInterface pccSessionInterface,
			INaturalFileTransferIO fileTransferIO) {

		fileTransfer.init(fileTransferBridge);
		fileTransfer.setSessionInterface(pccSessionInterface);
		fileTransfer.setFileTransferIO(fileTransferIO);

	}

	@Override
	public int perform() {
		int rc = FILETRANSFER_OK;
		while (rc == FILETRANSFER_OK) {
			rc = fileTransfer.co_comm();
		}
		return rc;
	}

}
