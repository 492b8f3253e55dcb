package com.zallador.naturalone.natural.ide.editors.compare;

/**
 * Enumeration for representing Natural compare contents origin
 */
public enum ENaturalCompareContentsOrigin
{
	/**
     * Use contents from Eclipse workspace
     */
    WORKSPACE,
    
    /**
     * Use contents from Eclipse workspace and save modifications in resource
     */
    EDITABLEWORKSPACE,
    
    /**
     * Use contents from server
     */
    SERVER,
    
    /**
     * Use contents from private mode library
     */
    PRIVATEMODE;    
}
