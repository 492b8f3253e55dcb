package com.zallador.naturalone.natural.sourceeditor.annotation.internal;

/**
 * <p>
 * Interface para anotações somente leitura
 * </p>	
 * 
 * 
 */
public interface INaturalReadOnlyAnnotation {
}
