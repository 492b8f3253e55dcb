/*
 * Gives access to one SAGCDH object and to SAGCDI objects selected by integer index.
 */
package com.zallador.natural.filetransfer.mainframe;

public interface IShareFileIndexBuffer {
    SAGCDH getSAGCDH();
	SAGCDI getSAGCDI( int iIndex );
}
