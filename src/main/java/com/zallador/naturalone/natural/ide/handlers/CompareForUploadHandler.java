package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.processor.internal.CompareForUploadProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Compare for upload.
 * 
 */
public class CompareForUploadHandler extends UploadHandler {
    /**
     * Keeps the upload handler's selection handling but hands the job a compare processor.
     */
    @Override
    protected NaturalObjectProcessor getNaturalObjectProcessor(Job job) {
        return new CompareForUploadProcessor(job);
    }

    /**
     * Returns true if server access requires a confirmation.
     * 
     * @return true, if is confirmation required
     */
    @Override
    protected boolean getConfirmation() {
        return true;
    }
}
