/*
 * Static entry points for UpdateProcessor: the array form starts a processor for all objects,
 * ignoring null or empty input, while the single-object form runs one object and reports its
 * result.
 */
package com.zallador.naturalone.natural.common.builder.processor.external;

import com.zallador.naturalone.natural.common.builder.processor.internal.UpdateProcessor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class UpdateProcessorStatics {

    private UpdateProcessorStatics() {
    }

    public static void process(INaturalObject[] naturalObjects) {
        if (naturalObjects == null || naturalObjects.length == 0) {
            return;
        }
        new UpdateProcessor(naturalObjects);
    }

    /**
     * Returns false for null; otherwise a fresh processor handles the object and its
     * processNaturalObject result is returned.
     */
    public static boolean process(INaturalObject naturalObject) {
        if (naturalObject == null) {
            return false;
        }
        UpdateProcessor updateProcessor = new UpdateProcessor();
        return updateProcessor.processNaturalObject(naturalObject);
    }
}
