/*
 * readSYSFILEData takes a transaction channel and returns an int. Four count getters cover work
 * files, print files, devices and reports, and each matching get...Data method takes a number and
 * returns a String array. The error and machine-class getters mirror those of ISysProd and
 * ISysProf.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

public interface ISysFile
{

    public int readSYSFILEData(IPalTransactions palTransactions);

    public int getNumberWorkFiles();

    public int getNumberPrintFiles();

    public int getNumberDevices();

    public int getNumberReports();

    public String[] getWorkFileData(int workFileNumber);

    public String[] getPrintFileData(int printFileNumber);

    public String[] getDeviceData(int deviceNumber);

    public String[] getReportData(int reportNumber);

    public String getReportParameter();

    public String getMachineClass();

    public int getDebugLevel();

    public int getNatError();

    public String getNatShortErrorText();

}
