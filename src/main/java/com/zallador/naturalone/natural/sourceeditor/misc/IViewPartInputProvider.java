package com.zallador.naturalone.natural.sourceeditor.misc;

/**
 * Marker interface for providers of view part input.
 * 
 */
public interface IViewPartInputProvider 
	{
	}
