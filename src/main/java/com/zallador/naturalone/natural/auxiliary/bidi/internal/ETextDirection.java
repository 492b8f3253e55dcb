/*
 * Selects the storage order that BidiSegmentParser.reorderText converts to or from, and the order
 * given to BidiArabicUnshaping.
 */
package com.zallador.naturalone.natural.auxiliary.bidi.internal;

/**
 * Order in which right-to-left text is stored: logical (reading) order, or visual order for a
 * left-to-right or a right-to-left display.
 */
public enum ETextDirection {
    LOGICAL, VISUAL_LTR, VISUAL_RTL
}
