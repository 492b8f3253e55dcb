/*
 * Plain record of package-private fields with no methods, so only classes in this package can read
 * or set them. Each array field is allocated at a fixed size when the object is built, and no code
 * here writes into those arrays.
 */
package com.zallador.natural.filetransfer.mainframe;

public class TERMPARM
  {
    byte[] szEncoding = new byte[24];
    byte[] modedll = new byte[6];
    byte cotype;
    int bNumlock;
    int bInstoggle;
    byte focus;
    short keyswin;

    int bLogonProc;
    int bLogoffProc;
    /**
     * Both proc buffers take their size from INC1W.PROCONOFFSIZE, so that one constant sets the
     * length of szOnProc and szOffProc.
     */
    byte[] szOnProc = new byte[INC1W.PROCONOFFSIZE];
    byte[] szOffProc = new byte[INC1W.PROCONOFFSIZE];

    int bAccept_te_drag;
    byte[] szDropinXX = new byte[260];
    byte r_ctrl;
    byte use_numkey;
    byte national;
    byte type_ahead;

    byte autoskip;
    byte recall;
    short korean;
    byte keyb_test;
    byte keepinsmode;
    byte trace;
    int traceData;
    int traceDataLevel;
    byte nonconvers;
    short wResponse;

    int bDispScreen;
    int bDispStatusline;
    short sync_time;
    short wait4xclock;
    short autosize;
    /**
     * transend and tranrecv are both 33 bytes long.
     */
    byte[] transend = new byte[33];
    byte dbgtrace;
    short TraceLevel;
    byte[] tranrecv = new byte[33]; 

    byte fieldmode;  
    short BlinkRate;
    short BlinkText;
    int bIgnoreEABs;
    int bUseOldTransTab;
    byte cInsertFiller;
    byte ucLine132;
    byte NoAutoskipWrap;
    byte bAccentAigu;   
    byte bAcceptEmptyScreen;
    byte bUseICU_Translation;   
    short siCodepageBase;
    short siCodepageNumber;   
    short vtColumns;
    byte vtRows;
    byte blockmodepaste;  
    byte crosshairattr;  
    byte enablepfkeymouse;
    byte NonBlinkingCursor;
    byte future61;  
    short keypads;
    long future7;
}
