package com.zallador.naturalone.natural.common.preferences.external;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * This class provides a service level API to access and modify persistent
 * preferences of this plug-in.
 */
public class NaturalPreferenceContext
{

    /**
     * @return the preference store of the Natural common plug-in, or null if the
     *         plug-in is not available.
     */
    public static IPreferenceStore getPreferenceStore()
    {
        // When the plug-in instance is not available, null is returned instead of failing, so
        // callers of this method must handle null.
        if (NaturalCommonPlugin.getDefault() == null)
        {
            return null;
        }
        return NaturalCommonPlugin.getDefault().getPreferenceStore();
    }

    // forces to save the values of the variables in the preferences
    public static void savePluginPreferences()
    {
        // This uses getDefault() without a null check, so the plug-in must be available when it is
        // called.
        NaturalCommonPlugin.getDefault().savePluginPreferences();
    }

    public static void addPropertyChangeListener(final IPropertyChangeListener listener)
    {
        // The listener is added to the plug-in store itself. To remove it, pass the same instance
        // to removePropertyChangeListener.
        NaturalCommonPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(listener);
    }

    public static void removePropertyChangeListener(final IPropertyChangeListener listener)
    {
        NaturalCommonPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(listener);
    }

    /**
     * @return true if the order is set to Visual, false if the order is set to logical.
     */
    public static boolean isVisualOrder()
    {
        // The preference keys used in this class must match the keys the preference store writes.
        return getPreferenceStore().getBoolean("rtl.visual.mode");
    }

    public static boolean isVisualLTROrder()
    {
        return getPreferenceStore().getBoolean("rtl.arabic.visual.ltr");
    }

    /**
     * @return true if auto shaping is set.
     */
    public static boolean isAutoShaping()
    {
        return getPreferenceStore().getBoolean("rtl.convert.arabic.shapes");
    }

    /**
     * 
     * @return the direction based on the defined preference.
     */
    public static ETextDirection getTextDirection()
    {
        // The LTR flag only matters in visual mode. For example, visual=true and ltr=false gives
        // VISUAL_RTL, while visual=false gives LOGICAL whatever ltr is.
        if (isVisualOrder())
        {
            // isVisualLTROrder()== false --> RTL
            // isVisualLTROrder()== true --> LTR
            return isVisualLTROrder() ? ETextDirection.VISUAL_LTR : ETextDirection.VISUAL_RTL;
        }

        return ETextDirection.LOGICAL;
    }
}
