package com.zallador.natural.filetransfer.mainframe;

/*
 * Static from locdcb.h
 * 
 * The following is used for a variable as token.
 * A variable is an alphanumeric value which starts at
 * the CP-VAR flag in the codebuffer.
 */
public class CPVAR 
{
   byte[]    next;           /* pointer to next variable            */
   byte[]    tokbuf;         /* pointer to buffer of tokens         */
   /**
    * Start offset inside tokbuf, since a Java array cannot carry a pointer offset. It starts at 0.
    */
   int tokbufOff = 0 ;
   /**
    * toklen and toknum are feedback fields. Like the others they start at zero.
    */
   short     toklen;         /* FEEDBACK   * length of filled part of buffer        */
   short     toknum;         /* FEEDBACK   * no. of tokens in buffer                */
   short     toktyp;         /* type of tokens                      */
   byte[]    pcode;          /* pointer to current token            */
   short     pclen;          /* length of token                     */
   short     ent;
   short     att;
   
}
