/*
 * Provides a cache file variant whose load and save do no file work and always return true, so the
 * builder manager reads and writes no cache data through it. The constructor only hands the
 * manager to the base class and writes a trace line when cache tracing is enabled.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.main.NaturalCommonPluginImpl;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class NaturalBuilderManagerCacheFile03 extends NaturalBuilderManagerCacheFile
{
    boolean load(IProgressMonitor monitor, File cacheFile)
    {
        return true;

    }
    boolean save(File cacheFile)
    {
        return true;
    }
    
    public NaturalBuilderManagerCacheFile03(NaturalBuilderManager naturalBuilderManager)
    {
        super(naturalBuilderManager);
        if (NaturalCommonPluginImpl.DEBUG_BUILDER_TRACECACHE)
        {
            NaturalPluginTrace.write("com.zallador.naturalone.natural.common", String.format("NaturalBuilderManagerCacheFile03"));
        }
    }
}
