package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural library folder represented in filters used for Natural Navigator.
 */
public interface INaturalFilterLibraryFolder extends INaturalFilterLibrary
{

}
