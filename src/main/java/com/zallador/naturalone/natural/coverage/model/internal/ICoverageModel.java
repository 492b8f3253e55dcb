package com.zallador.naturalone.natural.coverage.model.internal;

import com.zallador.naturalone.natural.profiler.model.IEventModel;

/**
 * The coverage event model interface. 
 */
public interface ICoverageModel extends IEventModel {

}
