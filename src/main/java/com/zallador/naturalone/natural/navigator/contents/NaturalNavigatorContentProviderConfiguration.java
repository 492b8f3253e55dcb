/*
 * Wraps one configuration element contributed to the navigator contents extension point.
 * getConfigurations lists every such contribution from the extension registry. The accessors read
 * the element's attributes on each call, and getContentProviderClass creates a new provider
 * instance every time.
 */
package com.zallador.naturalone.natural.navigator.contents;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigator;
import com.zallador.naturalone.natural.navigator.contents.external.INaturalNavigatorContentProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * A content provider contributed to the extension point
 * <code>com.zallador.naturalone.natural.navigator.contents</code>: its class, the name of its root
 * folder and where it goes among the other providers ("TOP" or none).
 */
public class NaturalNavigatorContentProviderConfiguration {

    /**
     * These attribute names must match those used in the contributions' extension declarations.
     */
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTRIBUTE_ROOT_FOLDER_NAME = "rootFolderName"; //$NON-NLS-1$
    private static final String ATTRIBUTE_INSERTION_ORDER = "insertionOrder"; //$NON-NLS-1$

    private final IConfigurationElement configurationElement;

    /**
     * Private, so instances come only from getConfigurations.
     */
    private NaturalNavigatorContentProviderConfiguration(IConfigurationElement configurationElement) {
        this.configurationElement = configurationElement;
    }

    /**
     * @return the contributed content providers, none outside a running platform
     */
    public static NaturalNavigatorContentProviderConfiguration[] getConfigurations() {
        List<NaturalNavigatorContentProviderConfiguration> configurations = new ArrayList<NaturalNavigatorContentProviderConfiguration>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Without a running platform the registry is null, and the result is an empty array.
        if (registry != null) {
            for (IConfigurationElement element : registry
                    .getConfigurationElementsFor(INaturalNavigator.NATURAL_NAVIGATOR_CONTENT_PROVIDER_ID)) {
                configurations.add(new NaturalNavigatorContentProviderConfiguration(element));
            }
        }
        return configurations.toArray(new NaturalNavigatorContentProviderConfiguration[0]);
    }

    /**
     * @return a new instance of the contributed class, null if it cannot be created (logged)
     */
    public INaturalNavigatorContentProvider getContentProviderClass() {
        try {
            // createExecutableExtension loads the named class from the contributing bundle and
            // creates a new instance on each call.
            return (INaturalNavigatorContentProvider) configurationElement.createExecutableExtension(ATTRIBUTE_CLASS);
        } catch (CoreException | ClassCastException e) {
            NaturalLog.logError(e);
            return null;
        }
    }

    public String getRootFolderName() {
        // Returns null when the contribution has no rootFolderName attribute.
        return configurationElement.getAttribute(ATTRIBUTE_ROOT_FOLDER_NAME);
    }

    public String getInsertionOrder() {
        // Returned as written in the contribution, or null when the attribute is absent.
        return configurationElement.getAttribute(ATTRIBUTE_INSERTION_ORDER);
    }
}
