package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;

/**
 * <code>IFunctionKey</code> is used to handle function keys assigned to field items.
 */
public interface IFunctionKey
{
    /** Get the assigned hotkey. */
    ENaturalKey getKey();

    /** Set the assigned hotkey. */
    void setKey(ENaturalKey key);

    /** Is fhe hotkey enabled? */
    boolean isEnabled();

    /** Set the enable status of the hotkey. */
    void setEnabled(boolean enabled);

    /**
     * Generate the Natural code to represent the hotkey.
     */
    String toSource();
}
