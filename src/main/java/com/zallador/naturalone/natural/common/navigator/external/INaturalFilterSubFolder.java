package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural sub folder represented in filters used for Natural Navigator.
 */
public interface INaturalFilterSubFolder extends INaturalFilterLibraryFolder
{

}
