package com.zallador.natural.filetransfer.mainframe;

/**
 * Response time monitor data, held in SAGCO.rsp. rsp_brsp and rsp_ersp always have 8 entries each.
 */
public class RSPMON 
{
	public short rspmonitor;   // User Switch for Response Time Monitoring
	public short[] rsp_brsp = new short[8];
	public short[] rsp_ersp = new short[8];
	short rspcnt;
	short rsptotal;
	short rspavg;
	short rspmin;
	short rspmax;
	short rsptime;
}
