/*
 * Mutable holder for trace settings: file name, folder path, Natural version and charset, each
 * exposed through a plain getter and setter. The name, path and charset start null and the version
 * starts at 0.
 */
package com.zallador.natural.filetransfer.misc.internal;

public class FileTransferTraceConfiguration {
	private String traceFileName = null;
	private String traceFolderPath = null;
	private int naturalVersion = 0;
	private String charSet;

	public int getNaturalVersion() {
		return naturalVersion;
	}

	public void setNaturalVersion(int naturalVersion) {
		this.naturalVersion = naturalVersion;
	}

	public String getTraceFileName() {
		return traceFileName;
	}

	public void setTraceFileName(String traceFileName) {
		this.traceFileName = traceFileName;
	}

	public String getTraceFolderPath() {
		return traceFolderPath;
	}

	public void setTraceFolderPath(String traceFolderPath) {
		this.traceFolderPath = traceFolderPath;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}
}
