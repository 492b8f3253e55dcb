/*
 * Declares an empty public class with no fields or methods.
 */
package com.zallador.natural.filetransfer.mainframe;

public class LPINTERFACECALLBACK {

}
