package com.zallador.naturalone.natural.ide.views.dependencies;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesView;
import com.zallador.naturalone.natural.ide.views.dependencies.external.IDependenciesViewContents;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The DependenciesViewContentsConfiguration class is responsible for retrieving
 * the contributed configuration data.
 */
 public final class DependenciesViewContentsConfiguration
{

	/**
	 * Wraps one contributed element. Instances are created only through getConfigurations.
	 */
	private final IConfigurationElement configurationElement;

	private static final String ATT_ORDER = "order"; //$NON-NLS-1$
	private static final String EXT_POINT = "dependenciesViewContents"; //$NON-NLS-1$
	private static final String ELEM_FACTORY = "dependenciesViewContents"; //$NON-NLS-1$

	private DependenciesViewContentsConfiguration(IConfigurationElement configurationElement)
	{
		this.configurationElement = configurationElement;
	}

	/**
	 * checks if the configuration element is a contributed Dependencies View
	 * Contents extension and if so return the configuration object.
	 * 
	 * @param configurationElement the element to be tested
	 */
	private static DependenciesViewContentsConfiguration getConfiguration(IConfigurationElement configurationElement)
	{
		// Elements with another name in the same extension are skipped by returning null.
		if (!configurationElement.getName().equals(ELEM_FACTORY))
			return null;
		try
		{
			return new DependenciesViewContentsConfiguration(configurationElement);
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
			return null;
		}
	}

	/**
	 * @return an array of contained configuration objects.
	 */
	public static DependenciesViewContentsConfiguration[] getConfigurations()
	{
		List<DependenciesViewContentsConfiguration> allChildren = new ArrayList<DependenciesViewContentsConfiguration>();
		IExtensionRegistry er = Platform.getExtensionRegistry();
		// The extension point is looked up under the Natural IDE plug-in id and must be declared
		// there before getExtensions is called.
		IExtensionPoint point = er.getExtensionPoint("com.zallador.naturalone.natural.ide", EXT_POINT); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		for (IExtension current : extensions)
		{
			IConfigurationElement[] configurationElement = current.getConfigurationElements();
			for (IConfigurationElement element : configurationElement)
			{
				DependenciesViewContentsConfiguration proxy = getConfiguration(element);
				if (proxy != null)
					allChildren.add(proxy);
			}
		}
		// Order follows the registry's extension order. The array is empty when nothing is
		// contributed.
		return allChildren.toArray(new DependenciesViewContentsConfiguration[allChildren.size()]);
	}

	/**
	 * @return an instance of the dependencies view contents class.
	 */
	public IDependenciesViewContents getContentsClass()
	{
		try
		{
			// Every call creates a new instance of the contributed class. On failure the error is
			// logged and null is returned, and callers skip that entry.
			return (IDependenciesViewContents) configurationElement.createExecutableExtension("class"); // $NON-NLS-1$
		}
		catch (CoreException e)
		{
			NaturalLog.logError(e);
			return null;
		}
	}

	/**
	 * @return an instance of the dependencies view contents class.
	 */
	public IDependenciesViewContents getContentsClasses(IDependenciesView dependenciesView)
	{
		// The view argument is ignored, so this is the same as getContentsClass.
		return getContentsClass();
	}

	public String getContributorName()
	{
		return configurationElement.getContributor().getName();
	}

	public String getInsertionOrder()
	{
		// The raw attribute is null when it is absent. The factory interprets only "TOP", in any
		// case.
		return configurationElement.getAttribute(ATT_ORDER);
	}
}
