package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.pal.external.PalDate;

/**
 * Content of object header.
 */
public class ObjectHeader implements IObjectHeader {

    /**
     * Read-only header data. Every field is set once in the constructor and there are no setters.
     */
    private PalDate sourceDate = null;

    private int sourceSize = 0;

    /**
     * The "" defaults are always overwritten by the constructor, so a null argument leaves the
     * field null.
     */
    private String sourceUser = ""; //$NON-NLS-1$

    private PalDate gpDate = null;

    private int gpSize = 0;

    private String gpUser = ""; //$NON-NLS-1$

    private boolean isStructured = false;

    /**
     * Instantiates a new object header.
     *
     * @param sourceDate the source date
     * @param sourceSize the source size
     * @param sourceUser the source user
     * @param gpDate the gp date
     * @param gpSize the gp size
     * @param gpUser the gp user
     * @param isStructured the is structured
     */
    public ObjectHeader(PalDate sourceDate, int sourceSize, String sourceUser, PalDate gpDate, int gpSize, String gpUser, boolean isStructured) {
        // Values are stored exactly as passed, with no null checks or range checks.
        this.sourceDate = sourceDate;
        this.sourceSize = sourceSize;
        this.sourceUser = sourceUser;
        this.gpDate = gpDate;
        this.gpSize = gpSize;
        this.gpUser = gpUser;
        this.isStructured = isStructured;
    }

    public PalDate getSourceDate() {
        return sourceDate;
    }

    public int getSourceSize() {
        return sourceSize;
    }

    public String getSourceUser() {
        return sourceUser;
    }

    public PalDate getGpDate() {
        return gpDate;
    }

    public int getGpSize() {
        return gpSize;
    }

    public String getGpUser() {
        return gpUser;
    }

    public boolean isStructured() {
        return isStructured;
    }
}
