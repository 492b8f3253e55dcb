package com.zallador.natural.filetransfer.mainframe;

/********  EXTENDED ATTRIBUTE BUFFER ENTRY ********      
******************************************************   
* This structure is used if xtd buffering is enabled   
* on the window database.                              
******************************************************/ 
public class EAB_ATTR {
	/**
	 * Plain field holder with no methods; every field is zero until package code sets it.
	 */
	int type;
	int value;
	short cmd;
	short cur_pos;
	short next;

}
