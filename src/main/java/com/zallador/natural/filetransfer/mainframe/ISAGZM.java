package com.zallador.natural.filetransfer.mainframe;

public interface ISAGZM
{

	 // COMM_io return codes
	 int FT_START	=	   2;		   // Request from js - start a fuse fct.
	 int FT_STOP		=    3;		   // Request from js - stop a fuse fct.

	 /**
	  * From FT_ZMGETHEAD on, every state is a single bit (4 to 16384) and can be combined with |.
	  * FT_START and FT_STOP are plain codes, and 8 is unused.
	  */
	 int FT_ZMIDLE   = 0;            // nothing to do

	 int FT_ZMGETHEAD =   4;		         /* we have to read a buffer on host           */
                                          /* activated by CONDWAIT-JS                             */

	 int   FT_ZMUD		=	  16;	             /* ready for get information from host          */
                                      /* activated by CONDWAIT-JS                             */

	 int  FT_ZMDD		      = 32;	/* ready for get screendata from host          */
                                /* activated by CONDWAIT-JS                            */

	 int  FT_ZMDR			= 64;    /* ready for get radibutton info from host     */
											/* activated by CONDWAIT-JS                            */

	 int  FT_ZMDC			= 128;		 /* ready for get checkbox info from host       */
											/* activated by CONDWAIT-JS                            */
	 int FT_ZMSTOP		  = 256;            /* flag for stop file transfer                 */
	 int FT_ZMSTART		  = 512;            /* flag for start file transfer                */

	 int  FT_ZMFTBLD			 = 1024;	/* file tranfer is in build mode            */
	 int  FT_ZMFTEND			 = 2048;	/* file tranfer is at end of build mode     */
	 int   FT_ZMFTABORT		 = 4096;	/* file tranfer is an abort mode            */

	 int   FT_ZMWAKEUP		=	  8192;	/* flag for next down                     */

	 int  FT_UNIXFT  = 16384;// unix file trnsfer


	 /**
	  * These source codes are plain values 1 to 3, not bits.
	  */
	 int	ZMFROMSOCK_1 = 1;
	 int	ZMFROMFTRSP_2= 2;
	 int	ZMFROMFTUP_3 = 3;

}
