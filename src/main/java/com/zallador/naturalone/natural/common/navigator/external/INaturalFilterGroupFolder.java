package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural group folder represented in filters used for Natural Navigator.
 */
public interface INaturalFilterGroupFolder extends INaturalFilterLibraryFolder
{

}
