/*
 * Answers the isPluginAvailable expression property by asking NaturalCommonPlugin about the plugin
 * id given as the first argument; with no arguments it answers true, and any other property name
 * yields false.
 */
package com.zallador.naturalone.natural.common.propertytester;

import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;

import org.eclipse.core.expressions.PropertyTester;

public class NaturalCommonSystemPropertyTester extends PropertyTester
{

    private static final String IS_PLUGIN_AVAILABLE_PROPERTY = "isPluginAvailable";


    private boolean isPluginAvailable(Object receiver, Object[] args, Object expectedValue)
    {
        if (args.length > 0)
        {
            String pluginId = args[0].toString();
            return NaturalCommonPlugin.isPluginAvailable(pluginId);
        }
        return true;
    }

   
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) 
    {

        if (property.equals(IS_PLUGIN_AVAILABLE_PROPERTY))
            return isPluginAvailable(receiver, args, expectedValue);

        return false;
    }

}
