package com.zallador.naturalone.natural.common.builder.external;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObjectProvider;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * This class provides access to functions of the {@link INaturalBuilder}
 * which are used / needed elsewhere.
 */
public class NaturalBuilderStatics
{
    /**
     * Instantiates and returns a {@link INaturalBuilderObjectProvider}.
     * Returns null if given Natural library is null
     *
     * @param naturalLibrary the library you wish to access (null if none)
     */
    public static INaturalBuilderObjectProvider createObjectProvider(
        INaturalLibrary naturalLibrary)
    {
        // A null library yields null rather than an exception, so callers must check the result
        // before use.
        if (naturalLibrary == null)
        {
            return null;
        }

        // Each call returns a new provider instance.
        return new NaturalBuilderObjectProvider(naturalLibrary);
    }
    
    /**
     * Returns the Eclipse "Build Automatically" setting.
     *
     * @return the Eclipse "Build Automatically" setting
     */
    public static boolean isAutoBuilding()
    {
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription desc = ws.getDescription();
        return desc.isAutoBuilding();
    }
    
    /**
     * Sets the Eclipse "Build Automatically" setting.
     *
     * @param state the "Build Automatically" setting
     */
    public static void setAutoBuilding(boolean state)
    {
        // getDescription returns a copy, so the change only takes effect once it is written back
        // with setDescription.
        IWorkspace ws = ResourcesPlugin.getWorkspace();
        IWorkspaceDescription desc = ws.getDescription();
        desc.setAutoBuilding(state);
        try
        {
            // A CoreException is swallowed, so the setting may stay unchanged and the caller gets
            // no indication.
            ws.setDescription(desc);
        }
        catch (CoreException ce)
        {
            // ignore
        }
    }
}
