package com.zallador.naturalone.natural.profiler.preferences;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utility class which provides usefull methods for natural profiler preferences.
 */
public class ProfilerPreferenceContext {

    /**
     * Retrieve the preference store for the natural profiler.
     * 
     * @return the natural profiler preference store
     */
    public static IPreferenceStore getPreferenceStore() {
        // Returns the store from the ide NaturalPreferenceContext, not the common one that
        // PreferenceAccess uses.
        return NaturalPreferenceContext.getPreferenceStore();
    }

}
