package com.zallador.natural.filetransfer.mainframe;

/*
*      Contents:   CP subsystem header file
*              cprl.h
* This file contains all relevent information for the CP subsystem
*/
public class CDCB
{
   String    filename;       /* file name                           */
   String    key;            /* table key (key value or apllication)*/
   byte      m_private;      /* bind has been accessed              */
   short     id;             /* DCB id                              */
   short     reclen;         /* record length (if specified)        */
   /**
    * buffer starts null and is not sized from buflen. Keep buflen matching buffer whenever either
    * is changed.
    */
   byte[]    buffer;         /* buffer holding current record       */
   short     buflen;         /* length of this buffer               */
   short     uid;            /* user id / processid                 */
   /* max 31 groups for this application. If you change this value,
    * the DCB files must be recreated in order to be accessed.
    */
   short[]   groups = new short[32];   /* allocated groups             */
   /**
    * The three future fields carry no meaning in this class and start at 0.
    */
   short     future1;        /* available for future use            */
   short     future2;        /* available for future use            */
   short     future3;        /* available for future use            */
}
