package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IServerViewChildrenFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Configuration that describes the children of a Natural server view.
 */
public final class NaturalServerViewChildrenConfiguration {

  /** The children factory instance for this children configuration. */
  private IServerViewChildrenFactory childrenFactory;

  /** The underlying configuration element. */
  private final IConfigurationElement configurationElement;

  /**
   * Forbidden constructor.
   */
  private NaturalServerViewChildrenConfiguration(
      IConfigurationElement configurationElement) {
    this.configurationElement = configurationElement;
  }

  /** Attribute order xml-attribute name. */
  private static final String ATT_ORDER = "order"; //$NON-NLS-1$

  /** Extension ID of the children extension point. */
  private static final String EXT_POINT = "serverviewChildren"; //$NON-NLS-1$

  /** Element name of the server view children factory. */
  private static final String ELEM_FACTORY = "serverviewchildrenfactory"; //$NON-NLS-1$

  /** Cached children configurations. */
  private static NaturalServerViewChildrenConfiguration[] cachedChildren;

  /**
   * @param configurationElement configuration of the children extension.
   * @return a NaturalServerViewChildrenConfiguration instance, for the given
   *         configuration element or <code>null</code> if this is no
   *         children configuration element.
   */
  private static NaturalServerViewChildrenConfiguration getConfiguration(
      IConfigurationElement configurationElement) {
    // Elements with any other name yield null and are skipped by the loader.
    if (!configurationElement.getName().equals(ELEM_FACTORY)) {
      return null;
    }

    try {
      return new NaturalServerViewChildrenConfiguration(configurationElement);
    } catch (Exception e) {
      NaturalLog.logError(e);
    }
    return null;
  }

  /**
   * @return list of registered children extensions.
   */
  public static NaturalServerViewChildrenConfiguration[] getChildrenConfigurations() {
    // The first call reads the extension registry and fills the cache; later calls return a copy,
    // so changes to the returned array do not reach the cache.
    if (cachedChildren != null) {
      return cachedChildren.clone();
    }

    IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
    IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint(
        "com.zallador.naturalone.natural.ide", EXT_POINT);
    IExtension[] extensions = extensionPoint.getExtensions();

    List<NaturalServerViewChildrenConfiguration> allChildren = new ArrayList<NaturalServerViewChildrenConfiguration>();
    for (IExtension current : extensions) {
      IConfigurationElement[] configurationElement = current
          .getConfigurationElements();
      for (IConfigurationElement element : configurationElement) {
        NaturalServerViewChildrenConfiguration proxy = getConfiguration(element);
        if (proxy != null) {
          allChildren.add(proxy);
        }
      }
    }

    // The result keeps registry order and is not sorted by the order attribute here. It is filled
    // once, so later extensions are not seen.
    cachedChildren = allChildren
        .toArray(new NaturalServerViewChildrenConfiguration[allChildren.size()]);
    return cachedChildren;
  }

  /**
   * @return the children factory instance that could be added to Natural
   *         server view.
   */
  public IServerViewChildrenFactory getChildrenFactory() {
    // The factory is created at most once. On failure the error is logged, null is returned, and
    // the next call retries.
    if (childrenFactory != null) {
      return childrenFactory;
    }

    try {
      childrenFactory = (IServerViewChildrenFactory) configurationElement
          .createExecutableExtension("class"); //$NON-NLS-1$
    } catch (Exception e) {
      NaturalLog.logError(e);
    }

    return childrenFactory;
  }

  /**
   * @return the contributor name.
   */
  public String getContributorName() {
    return configurationElement.getContributor().getName();
  }

  /**
   * @return Order info.
   */
  public String getInsertionOrder() {
    // Returns the raw "order" attribute string, or null if it is absent; how it is interpreted is
    // up to the caller.
    return configurationElement.getAttribute(ATT_ORDER);
  }
}
