package com.zallador.naturalone.natural.ide.main;

/**
 * Common interface to specify a Natural editor.
 * 
 */

public interface INaturalTextEditor {}
