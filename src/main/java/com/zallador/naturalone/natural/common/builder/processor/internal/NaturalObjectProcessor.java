/*
 * A concrete processor that adds only constructors to its abstract base, one of which names the
 * given job with getJobName().
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import org.eclipse.core.runtime.jobs.Job;

public class NaturalObjectProcessor extends AbstractNaturalObjectProcessor {

    public NaturalObjectProcessor() {
        super();
    }
    
    public NaturalObjectProcessor(Job job) {
        this();
        job.setName(getJobName());
    }

}
