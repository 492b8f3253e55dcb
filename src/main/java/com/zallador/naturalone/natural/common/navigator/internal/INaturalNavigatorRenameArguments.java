/*
 * Declares what a rename hands over: the navigator resource after renaming and its new name.
 */
package com.zallador.naturalone.natural.common.navigator.internal;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;

public interface INaturalNavigatorRenameArguments
{

    INaturalNavigatorResource getNewNaturalNavigatorResource();

    String getNewNaturalResourceName();
}
