/*
 * Static entry point that starts a BuildProjectProcessor for the given projects; a null or empty
 * array does nothing, and the created processor is not kept.
 */
package com.zallador.naturalone.natural.common.builder.processor.external;

import com.zallador.naturalone.natural.common.builder.processor.internal.BuildProjectProcessor;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

public class BuildProjectProcessorStatics {

    private BuildProjectProcessorStatics() {
    }

    public static void process(INaturalProject[] naturalProjects) {
        if (naturalProjects == null || naturalProjects.length == 0) {
            return;
        }
        new BuildProjectProcessor(naturalProjects);
    }
}
