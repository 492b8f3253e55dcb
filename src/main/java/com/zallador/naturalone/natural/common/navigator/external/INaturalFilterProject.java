package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural {@link IProject} represented in filters used for Natural Navigator.
 */
public interface INaturalFilterProject extends INaturalFilterContainer
{

}
