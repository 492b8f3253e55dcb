/*
 * Holds int constants: path and file-name limits of 260 and 256, and status codes 0 and -1.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IWIN {
//file parameters
        public static final int _MAX_PATH =260;
        public static final int _MAX_FNAME = 256;
//Macros

        public static final int S_OK = 0 ;
        public static final	int EOF = -1 ; 
        
}
