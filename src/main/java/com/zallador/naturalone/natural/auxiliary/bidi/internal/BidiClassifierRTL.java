/*
 * An ICU BidiClassifier that reports every neutral character as strong right-to-left and leaves
 * all other characters to the base classify.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.lang.UCharacterDirection;
import com.ibm.icu.text.BidiClassifier;

/**
 * Classifier for right-to-left text: neutral characters (blanks, punctuation, separators) take
 * the right-to-left direction of the text around them.
 */
public class BidiClassifierRTL extends BidiClassifier {

    public BidiClassifierRTL(Object context) {
        super(context);
    }

    @Override
    public int classify(int c) {
        // A blank between two Latin words becomes strong RTL, so each Latin word forms a run of
        // its own.
        return BidiBase.isNeutral(c) ? UCharacterDirection.RIGHT_TO_LEFT : super.classify(c);
    }
}
