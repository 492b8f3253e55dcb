package com.zallador.natural.filetransfer.mainframe;

/**
 * Static helpers only; the class holds no state of its own.
 */
public class GeneralHelpers {

	static boolean IsTerminalModeNAT_OCX()
	{
		// always reports NAT/OCX terminal mode
		return true;
	}
}
