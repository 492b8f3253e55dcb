/*
 * Describes one product entry almost entirely in strings, from code and name through the version
 * parts and the Inpl and nucleus dates and times to user, remark and option code.
 * getUtilityProtocolIndex is the only int, the two list getters return String lists, and toString
 * is redeclared in the interface.
 */
package com.zallador.naturalone.natural.common.server.external;

import java.util.List;

public interface ISysProdProduct
{
    public String getCode();

    public String getName();

    public String getExtent();

    public String getMajorVersion();

    public String getReleaseNumber();

    public String getVersion();

    public String getSmLevel();

    public String getUpdateLevel();

    public String getInplDate();

    public String getInplTime();

    public String getUser();

    public String getRemark();

    public String getLongName();

    public String getInplCreationDate();

    public String getNucleusDate();

    public String getNucleusTime();

    public String getNucleusVersion();

    public String getOptionCode();

    public int getUtilityProtocolIndex();

    public List<String> getSubComponentList();

    public List<String> getHistoryRecordsList();

    @Override
    public String toString();

}
