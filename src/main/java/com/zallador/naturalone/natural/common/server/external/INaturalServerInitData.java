/*
 * Groups code pages, connection, system files, product data, properties and a String-to-String map
 * of add-on products; INaturalServer.getNaturalServerInitData returns it.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.util.Map;

public interface INaturalServerInitData
{
    public IPalTypeCP[] getCodePages();

    public INdvConnection getNdvConnection();

    public IPalTypeSystemFile[] getSystemFiles();

    public ISysProd getSysProd();

    public IPalProperties getPalProperties();

    public Map<String, String> getAddOnProducts();
}
