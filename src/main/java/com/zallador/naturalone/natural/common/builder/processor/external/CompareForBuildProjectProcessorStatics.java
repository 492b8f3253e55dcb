/*
 * Static entry point that starts a CompareForBuildProjectProcessor for the given projects; null or
 * empty input returns at once, and the processor instance is discarded after construction.
 */
package com.zallador.naturalone.natural.common.builder.processor.external;

import com.zallador.naturalone.natural.common.builder.processor.internal.CompareForBuildProjectProcessor;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

public class CompareForBuildProjectProcessorStatics {

    private CompareForBuildProjectProcessorStatics() {
    }

    public static void process(INaturalProject[] naturalProjects) {
        if (naturalProjects == null || naturalProjects.length == 0) {
            return;
        }
        new CompareForBuildProjectProcessor(naturalProjects);
    }
}
