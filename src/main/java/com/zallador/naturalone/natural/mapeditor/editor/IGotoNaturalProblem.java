/*
 * Implemented by targets that can navigate to a given Natural problem.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

/**
 * Interface for natural problem go-to-target.
 */
public interface IGotoNaturalProblem {
	public void gotoNaturalProblem(INaturalProblem problem);
}
