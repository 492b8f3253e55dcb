package com.zallador.naturalone.natural.common.navigator.external;

/**
 * The interface of a Natural {@link IProject} in the hierarchy of the Natural Navigator.
 * 
 * 
 */
public interface INaturalNavigatorProject extends INaturalNavigatorContainer, INaturalFilterProject
{

}
