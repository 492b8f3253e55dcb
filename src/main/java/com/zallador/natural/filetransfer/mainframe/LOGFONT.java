/*
 * Mutable record with package-private fields and no accessors, so code in the same package reads
 * and fills each field directly without validation.
 */
package com.zallador.natural.filetransfer.mainframe;

/**
 * Plain holder of the session's font settings, read by SAGSESS from the 60-byte font section of
 * the session record. Every field starts at zero, the face name as 32 zero bytes.
 */
public class LOGFONT
  {
    int lfHeight;
    short lfWidth;
    short lfEscapement;
    short lfOrientation;
    short lfWeight;
    byte lfItalic;
    byte lfUnderline;
    byte lfStrikeOut;
    byte lfCharSet;
    byte lfOutPrecision;
    byte lfClipPrecision;
    byte lfQuality;
    byte lfPitchAndFamily;
    byte[] lfFaceName = new byte[32];
  }
