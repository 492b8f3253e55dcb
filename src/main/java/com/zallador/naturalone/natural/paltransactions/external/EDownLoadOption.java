/*
 * Options passed as a Set to downloadSource, receiveFiles and abortFileOperation.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum EDownLoadOption {
	DELETE_ON_TARGET, KEEP_LINE_NUMBERS, NONE, SAME_PLATFORM;
}
