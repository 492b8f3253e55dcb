/*
 * An ICU BidiClassifier that reports every character matched by BidiBase.isNeutral as strong
 * left-to-right and leaves all other characters to the base classify. It is meant to be installed
 * on a BidiBase through setClassifier.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

import com.ibm.icu.lang.UCharacterDirection;
import com.ibm.icu.text.BidiClassifier;

/**
 * Classifier for left-to-right text: neutral characters (blanks, punctuation, separators) take
 * the left-to-right direction, so only right-to-left letters form reversed runs.
 */
public class BidiClassifierLTR extends BidiClassifier {

    public BidiClassifierLTR(Object context) {
        super(context);
    }

    @Override
    public int classify(int c) {
        // A blank between two Hebrew words becomes strong LTR, so each word is reversed on its own
        // and the words keep their order.
        return BidiBase.isNeutral(c) ? UCharacterDirection.LEFT_TO_RIGHT : super.classify(c);
    }
}
