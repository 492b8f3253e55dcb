/*
 * Adds to the base transfer setup contract an init step that receives the bridge to the external
 * side.
 */
package com.zallador.natural.filetransfer.misc;

import com.zallador.natural.filetransfer.external.INaturalFileTransferBridge;

public interface IFileTransferEx extends IFileTrasferBase {

	void init(INaturalFileTransferBridge fileTransferBridge);

}
