package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;

/**
 * Implementation for a function key
 * 
 */
public class FunctionKey extends PropertyAwareObject implements IFunctionKey {

    private static final long serialVersionUID = 1L;
    /**
     * Constant for 'SET KEY'-string
     */
    public static final String SET_KEY = "SET KEY"; //$NON-NLS-1$

    /**
     * Constant for 'DISABLED'-String
     */
    public static final String DISABLED = "DISABLED"; //$NON-NLS-1$

    /**
     * Constant for 'NAMED'-String
     */
    public static final String NAMED = "NAMED"; //$NON-NLS-1$

    /**
     * Constant containing the number of key strokes to be supported
     */
    public static final int NUMBER_OF_KEYS = 104;

    /**
     * The key property
     */
    private ENaturalKey key = ENaturalKey._NONE;

    /**
     * The enabled function key property
     */
    private boolean enabled = false;

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey#getKey()
     */
    public ENaturalKey getKey() {
        return key;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey#setKey(com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey) @param
     *      key the key to set
     */
    public void setKey(ENaturalKey key) {
        // A null key throws NullPointerException. Setting the current key again fires no events.
        ENaturalKey oldKey = this.key;
        if (!key.equals(oldKey)) {
            this.firePrePropertyChange("FUNCTIONKEY", oldKey, key);
            this.key = key;
            this.firePropertyChange("FUNCTIONKEY", oldKey, key);
            this.firePostPropertyChange("FUNCTIONKEY", oldKey, key);
        }
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey#isEnabled()
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey#setEnabled(boolean) @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        // Events fire only on an actual change.
        boolean oldEnabled = this.enabled;
        if (enabled != oldEnabled) {
            this.firePrePropertyChange("KEY_ENABLED", oldEnabled, enabled);
            this.enabled = enabled;
            this.firePropertyChange("KEY_ENABLED", oldEnabled, enabled);
            this.firePostPropertyChange("KEY_ENABLED", oldEnabled, enabled);
        }
    }

    /**
     * @return the name of the key
     */
    @Override
    public String toString() {
        // The same text supplies the key name in toSource.
        return getKey().toString();
    }

    /**
     * @see com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey#toSource()
     */
    public String toSource() {
        StringBuffer functionKey = new StringBuffer();
        // An enabled key is written as "SET KEY <key>" and a disabled one as "SET KEY <key> =
        // DISABLED". A new key is disabled and starts as _NONE.
        if (isEnabled()) {
            functionKey.append(String.format("%s %s", SET_KEY, toString())); //$NON-NLS-1$
        } else {
            functionKey.append(String.format("%s %s = %s", SET_KEY, toString(), DISABLED)); //$NON-NLS-1$
        }
        return functionKey.toString();
    }


}
