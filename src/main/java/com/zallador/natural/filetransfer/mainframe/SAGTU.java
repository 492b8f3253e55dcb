/*
 * Holds a user type that defaults to 'A', a user id and 32 group ids.
 */
package com.zallador.natural.filetransfer.mainframe;

public class SAGTU {
	char usertype = 'A';
	short uid;
	short[] groups = new short[32];

}
