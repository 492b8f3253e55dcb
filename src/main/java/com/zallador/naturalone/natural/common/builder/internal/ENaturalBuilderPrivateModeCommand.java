package com.zallador.naturalone.natural.common.builder.internal;

/**
 * The command which will be executed during private mode processing.
 */
public enum ENaturalBuilderPrivateModeCommand
{
    /** "Save" */
    SAVED {
    	// Each constant returns an English label from toString, so toString differs from name()
    	// and cannot be passed back to valueOf.
    	@Override
    	public String toString() {
    		return STRING_SAVED;
    	}
    }, 
    /** "Catalog" */
    CATALOGED {
    	@Override
    	public String toString() {
    		return STRING_CATALOGED;
    	}
    }, 
    /** "Stow" */
    STOWED {
    	@Override
    	public String toString() {
    		return STRING_STOWED;
    	}
    };

    /* these are the "ENGLISH" representations */
    private static final String STRING_SAVED = "Saved";
    private static final String STRING_CATALOGED = "Cataloged";
    private static final String STRING_STOWED = "Stowed";
}
