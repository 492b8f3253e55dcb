package com.zallador.natural.filetransfer.mainframe;

/*
* COMMATTR structure is the fields attributes
* typedef struct tagFIELDS
* when converting from ANSI to Unicode the structure will need to be revisit
* this is a common structure for one record which could be a field
* or a character
*/
public class COMMATTR
{
   /**
    * Each field holds one attribute byte, and all start at 0.
    */
   public byte attr;            /* Attribute value                     */
   public byte prot;            /* protected                           */
   public byte num;             /* numeric                             */
   public byte nodisp;          /* non display                         */
   public byte high;            /* high intensities                    */
   public byte mdton;           /* all clear except MDT for ID = 1     */
   public byte skip;            /* auto skip                           */
   public byte norm;            /* normal intensities                  */
   public byte none;            /* ID byte none of the above           */
   /**
    * mdtoff, prot2 and markable have no stated meaning. Check callers before giving them one.
    */
   public byte mdtoff;
   public byte prot2;
   public byte markable;
 
}
