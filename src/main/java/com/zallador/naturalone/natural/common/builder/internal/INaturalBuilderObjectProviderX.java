package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilderObjectProvider;

/**
 * This class is used only internal.
 * The object provider described by this interface could be used for
 * accessing only Natural objects of one library.
 *
 */
public interface INaturalBuilderObjectProviderX extends INaturalBuilderObjectProvider
{
    void reset();

    void clear();

    /**
     * Sets a preferences provider.
     * 
     * @param preferenceProvider the preferences provider
     */
    void setPreferenceProvider(INaturalBuilderPreferenceProvider preferenceProvider);
}
