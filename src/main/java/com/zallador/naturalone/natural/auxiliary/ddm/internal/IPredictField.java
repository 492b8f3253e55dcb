/*
 * Adds an occurrence count, which can be read and set, to the field interface for field
 * definitions taken from Predict.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;

/**
 * A field as Predict defines it, with its occurrence count.
 */
public interface IPredictField extends IField {

    int getOccurrences();

    void setOccurrences(int occurrences);
}
