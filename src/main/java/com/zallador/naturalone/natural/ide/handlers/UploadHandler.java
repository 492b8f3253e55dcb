package com.zallador.naturalone.natural.ide.handlers;

import com.zallador.naturalone.natural.common.builder.processor.internal.NaturalObjectProcessor;
import com.zallador.naturalone.natural.common.builder.processor.internal.UploadProcessor;

import org.eclipse.core.runtime.jobs.Job;

public class UploadHandler extends NaturalObjectServerHandler {

  /**
   * Get natural object processor.
   * 
   * @param job upload job
   * @return natural object processor
   */

  @Override
  protected NaturalObjectProcessor getNaturalObjectProcessor(final Job job) {
    // Each call creates a fresh processor tied to the given job, so no processor is shared between
    // upload runs.
    return new UploadProcessor(job);
  }

  /**
   * Returns name of job.
   * 
   * @return name of job
   */

  @Override
  protected String getJobName() {
    return "Upload";
  }

  @Override
  protected void jobTerminated() {
  }

}
