/*
 * readSYSPROFData takes a transaction channel and returns an int. getSYSPROFDesc returns a String
 * array for a system file number, and getNumberSystemFiles gives the count as an int.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

public interface ISysProf
{

    public int readSYSPROFData(IPalTransactions ndvCom);

    public int getNumberSystemFiles();

    public String[] getSYSPROFDesc(int systemFileNumber);

    public String getMachineClass();

    public int getDebugLevel();

    public int getNatError();

    public String getNatShortErrorText();

}
