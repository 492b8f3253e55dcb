package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

/**
 * A listener used for callbacks from the Builder
 * if a conflict was detected.
 */
public interface INaturalBuilderConflictListener
{
    /**
     * Process conflict.
     * 
     * @param naturalObject {@link INaturalObject}
     * @param serverTimeStamp Server {@link PalTimeStamp}
     * @param details details
     */
    void processConflict(INaturalObject naturalObject, PalTimeStamp serverTimeStamp, Object details);
}
