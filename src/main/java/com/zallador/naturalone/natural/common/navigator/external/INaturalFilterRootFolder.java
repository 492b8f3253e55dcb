package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural root folder represented in filters used for Natural Navigator.
 */
public interface INaturalFilterRootFolder extends INaturalFilterFolder
{

}
