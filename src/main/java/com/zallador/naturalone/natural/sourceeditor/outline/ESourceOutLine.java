package com.zallador.naturalone.natural.sourceeditor.outline;

/**
 *
 * Enum for {@link NaturalSourceEditorOutlinePage}
 *
 */
public enum ESourceOutLine {
    /**
     * DEFAULT is the normal outline; USEREXITS is selected while the construct user-exit toolbar
     * toggle is checked.
     */
    DEFAULT, USEREXITS;
}
