/*
 * Stores a Windows and a host code page name through the callback interface and returns them
 * unchanged; each getter returns null until its setter has been called.
 */
package com.zallador.natural.filetransfer.mainframe;

public class ICUGetCodePageNames implements IICUGetCodePageNamesCallback {
	private String winCodePage;
	private String hostCodePage;
	@Override
	public void setWindowsCodepage(String winCodePage) {
		this.winCodePage = winCodePage;
	}
	@Override
	public String getWindowsCodepage() {
		return winCodePage; 
	}
	@Override
	public void setHostCodepage(String hostCodePage) {
		this.hostCodePage = hostCodePage;
	}
	@Override
	public String getHostCodepage() {
		return hostCodePage; 
	}
	
}
