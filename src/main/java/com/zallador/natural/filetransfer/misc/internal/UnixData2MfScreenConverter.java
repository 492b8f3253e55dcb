/*
 * Turns one Unix transfer buffer into a mainframe screen buffer. convert validates the data first.
 * A protocol header then goes to UnixFileTransferProtocolHeader; any other buffer is built here
 * from a converted header, the payload after the first 23 bytes, optional space padding and a
 * fixed ending. isHeader and isDownloadCmd are recomputed on each call.
 */
package com.zallador.natural.filetransfer.misc.internal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class UnixData2MfScreenConverter {
	
	private byte[] unixData = null;
	private boolean isHeader = false;
	private boolean isDownloadCmd = false;
	
	public UnixData2MfScreenConverter(byte[] unixData){
		this.unixData = unixData;
	}
	
	public byte[] convert(int counter){
		byte[] mfScreen = null;
		
		// Invalid input yields null, not an empty screen.
		if (UnixFileTransferHeader.isValid(unixData) == false)
			return mfScreen;
		
		isHeader = UnixFileTransferHeader.isHeader(unixData);
		isDownloadCmd = UnixFileTransferHeader.isDownloadCmd(unixData);
		
		if(isHeader && !isDownloadCmd){
			UnixFileTransferProtocolHeader protocolHeader = new UnixFileTransferProtocolHeader(unixData);
			mfScreen =  protocolHeader.convert2MfScreen(counter);
		} else {
			// Reached for data buffers and for download commands, including download commands that
			// are also headers.
			ByteArrayOutputStream mfScreenStream = new ByteArrayOutputStream();
			
			UnixFileTransferHeader headerUnix = UnixFileTransferHeader.create(unixData);
			byte[] headerMf = headerUnix.convert2MfHeader(counter);
			mfScreenStream.writeBytes(headerMf);
			
			boolean hasPayload = FileTransferHeader.UNIXFT_ENHANCEDHEADERLENGTH < unixData.length;
			if (hasPayload){
				byte[] payload = Arrays.copyOfRange(unixData, FileTransferHeader.UNIXFT_ENHANCEDHEADERLENGTH, unixData.length);
				mfScreenStream.writeBytes(payload);
			}
			
			//fill with space
			//false if it is a dataheader (has its correct length already)
			if (isHeader || isDownloadCmd) {
				// Pads so that the screen plus the ending reaches UNIXFT_2MF_SCREENSIZE. For
				// example, 100 bytes of header and payload need 4110 - 100 - 6 = 4004 spaces. If
				// the stream already exceeds 4104 bytes, the size is negative and the array
				// creation throws NegativeArraySizeException.
				int fillerLenth = FileTransferHeader.UNIXFT_2MF_SCREENSIZE - mfScreenStream.size() - FileTransferHeader.MFFT_ENDING_LENGTH;
				byte[] byteFiller = new byte[fillerLenth];
				Arrays.fill(byteFiller, FileTransferHeader.ASCII_SPACE);
				mfScreenStream.writeBytes(byteFiller);
			}
			mfScreenStream.writeBytes(FileTransferHeader.MFFT_TAIL_BYTE);
			mfScreenStream.writeBytes(FileTransferHeader.MFFT_IAC_BYTE);
			
			mfScreen = mfScreenStream.toByteArray();
		}
		return mfScreen;
	}
}
