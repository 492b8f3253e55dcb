/*
 * Holds a telnetcmd code and a datalength, both set by the constructor.
 */
package com.zallador.natural.filetransfer.mainframe;

public class TN_AUTOMAT {
	
	//Konstruktor
	public TN_AUTOMAT(int telnetcmd, int datalength) {
		this.telnetcmd = telnetcmd;
		this.datalength = datalength;
	}
	int telnetcmd;
	int datalength;

}
