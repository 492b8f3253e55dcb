/*
 * INaturalServer.getAivs returns arrays of these; each gives one IPalTypeDbgSyt and a String array
 * of values.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;

public interface IAiv
{
    public abstract IPalTypeDbgSyt getSyt();

    public abstract String[] getValues();

}
