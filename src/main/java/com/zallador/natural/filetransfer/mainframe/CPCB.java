package com.zallador.natural.filetransfer.mainframe;

/*
* From locdcb.h
*/
public class CPCB
{
   short     size;           /* size of the CP buffer               */
   /**
    * pinput and pcode start null and are not linked to input and code, which are separate arrays.
    */
   byte[]    pinput;         /* pointer to input buffer             */
   byte[]    pcode;          /* pointer to output buffer            */
   short     offset;         /* inbound offset from output          */
   byte[]    input = new byte[192];          /* input buffer allocated in NCPICP    */
   byte[]    code = new byte[272];           /* output buffer allocated in NCPOCP   */
   /**
    * Same length as code: 272 bytes.
    */
   byte[]    varbuf = new byte[272];         /* This length has to correspond with
                                       * CP_VAR_BEGIN/MAXVARIABLE
                                       */
   CPVAR     var = new CPVAR();              /* current variable                    */
   /**
    * 544 bytes, twice the 272-byte code buffer.
    */
   byte[]    codbuf = new byte[544];         /* not from pct                        */
   byte[]    xpcodbuf = new byte[544];
   /**
    * The codptr fields start null.
    */
   byte[]      codptr0;       /* storage for static variables of   */
   byte[]      codptr1;       /* CPCP, CPWR, CPPCB routine */
   byte[]      codptr2;
   short     command;
   String    procname;      /* PROCESS name for UUREPS */
   short     i4;
   byte      b1;            /* reserved for ONLY future use    */
   byte      b2;            /* reserved for ONLY future use    */
   byte      b3;            /* reserved for ONLY future use    */
   byte      b4;            /* reserved for ONLY future use    */
   /**
    * Both flags default to false.
    */
   boolean     fromCP;        /* TRUE if command from CP         */
   boolean     fromAPI;       /* TRUE if command from API        */
}
