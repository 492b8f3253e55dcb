package com.zallador.natural.filetransfer.mainframe;

/**
 * Printer parameters. SAGCO.plu is not constructed by SAGCO, so it stays null until assigned.
 */
public class PLUPARM 
{
	short size;
    short null2blanc;
    short PrntOptOEM;
    short ignoreFF;
    short forceFF;
	//The printer definitions
   	public static final int FILEOUTPUT = 0;    
	public static final int WINDOWSSPOOL = 1;
   	public static final int USEREXIT = 2;
   	public static final int PRINTSTATION = 3;
   	/**
   	 * Both lengths size the char arrays below; changing one resizes those arrays.
   	 */
   	public static final int PRNTSEQUENCLEN = 260;
	public static final int PRINTNAMELEN = 260;
   	short PrintDest;
   	char[] PrinterName = new char[PRINTNAMELEN];
   	char[] PrinterPreSequence = new char[PRNTSEQUENCLEN];
   	char[] PrinterPostSequence = new char[PRNTSEQUENCLEN];
   	//The transparent key definitions.
    public static final int MAXTRANSKEYSIZE = 48;
   	char[]  TransStart = new char[MAXTRANSKEYSIZE];
   	char[]  TransStop  = new char[MAXTRANSKEYSIZE];
   	char[]  PrinterESCchar = new char[1];
   	byte bAssocPrintSess;
   	//Startup parameter.
   	//Do start printing from PCC automatically or actively .
   	public static final boolean STARTMANUAL	= false;
	public static final boolean STARTAUTO = true;
   	boolean StartUp;

   	short     ConnectTrials;            /* local to plu section                   */


    /* Flags                                 */

    short	bEndJobonFF;			/* Insert new FF when this is set */
   	byte    bNoPrintRaw;
   	byte    future1;				/* Later use */
    long    future2;
    long    future3;
    long    future4;
    long    future5;
    long    future6;
}
