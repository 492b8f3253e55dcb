package com.zallador.naturalone.natural.common.builder.external;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.parser.internal.ISourceOptions;

/**
 * Provides options for parsing.
 */
public interface INaturalBuilderSourceOptions 
        extends ISourceOptions
{
    /**
     * Returns the associated {@link INaturalSource}.
     *
     * @return the associated NaturalSource
     */
    INaturalSource getNaturalSource();
}
