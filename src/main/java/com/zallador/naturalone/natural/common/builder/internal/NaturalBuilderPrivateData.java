/*
 * A string-keyed bag of arbitrary objects whose map is created on first use. getInstance returns a
 * new, separate instance on every call, so nothing is shared between callers unless they pass the
 * instance around. Missing keys read as null, and add replaces any earlier value under the same
 * key.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import java.util.HashMap;

public class NaturalBuilderPrivateData
{
    private HashMap<String, Object> privateData = null;

    // ******************* private methods ****************************************
    private NaturalBuilderPrivateData()
    {

    }

    private HashMap<String, Object> getPrivateData()
    {
        if (privateData == null)
            privateData = new HashMap<String, Object>();
        return privateData;
    }

    // ******************* public methods ****************************************
    public static NaturalBuilderPrivateData getInstance()
    {
        return new NaturalBuilderPrivateData();
    }

    public void add(String key, Object object)
    {
        getPrivateData().put(key, object);
    }

    public Object get(String key)
    {
        return getPrivateData().get(key);
    }

    public void remove(String key)
    {
        getPrivateData().remove(key);
    }

    public void removeAll()
    {
        getPrivateData().clear();
    }

}
