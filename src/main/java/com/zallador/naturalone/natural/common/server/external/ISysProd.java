/*
 * readSYSPRODData takes a transaction channel and returns an int. Products come as ISysProdProduct
 * lists, and an int product index selects their sub-components and history records. Hotfix names
 * are looked up by index, and getProductVersion by product id with its own IPalTransactions.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.paltransactions.external.IPalTransactions;

import java.util.List;

public interface ISysProd
{

    public int readSYSPRODData(IPalTransactions ndvCom);

    public List<ISysProdProduct> getAllSubComponents(int indexProduct);

    public List<ISysProdProduct> getAllHistoryRecords(int indexProduct);

    public List<ISysProdProduct> getSYSPRODProducts();

    public int getNumberHotfixes();

    public String getHotfixName(int index);

    public String getProductVersion(String productId,
                                    IPalTransactions palTransactions);

    public String getMachineClass();

    public int getDebugLevel();

    public int getNatError();

    public String getNatShortErrorText();

}
