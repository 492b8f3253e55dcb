/*
 * Setter and getter pairs for a Windows and a host code page name.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IICUGetCodePageNamesCallback {
	void setWindowsCodepage(String winCodePage);
	String getWindowsCodepage();
	void setHostCodepage(String hostCodePage);
	String getHostCodepage();

}
