/*
 * Reuses BuildProjectHandler's enablement checks and collected project list, but passes the
 * projects to the compare-for-build processor instead of the build processor.
 */
package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.processor.external.CompareForBuildProjectProcessorStatics;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Compare for build of the selected projects.
 * 
 */
public class CompareForBuildProjectHandler extends BuildProjectHandler {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Same list as the parent's execute, filled during the last enablement check.
        CompareForBuildProjectProcessorStatics.process(naturalProjectsToUpdate
                .toArray(new INaturalProject[0]));

        return null;
    }
}
