/*
 * Static entry point that starts a CompareForUploadProcessor for the given objects; a null or
 * empty array does nothing, and the created processor is not kept.
 */
package com.zallador.naturalone.natural.common.builder.processor.external;

import com.zallador.naturalone.natural.common.builder.processor.internal.CompareForUploadProcessor;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class CompareForUploadProcessorStatics {

    private CompareForUploadProcessorStatics() {
    }

    public static void process(INaturalObject[] naturalObjects) {
        if (naturalObjects == null || naturalObjects.length == 0) {
            return;
        }
        new CompareForUploadProcessor(naturalObjects);
    }
}
