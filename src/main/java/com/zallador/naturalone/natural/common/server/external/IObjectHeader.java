/*
 * Two triples of date, size and user, one for the source and one with the Gp prefix, plus a
 * structured flag; downloadObjectServerHeader returns it.
 */
package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.pal.external.PalDate;

public interface IObjectHeader
{
    public PalDate getSourceDate();

    public int getSourceSize();

    public String getSourceUser();

    public PalDate getGpDate();

    public int getGpSize();

    public String getGpUser();

    public boolean isStructured();

}
