/*
 * Groups filter resources under one type and adds no methods of its own.
 */
package com.zallador.naturalone.natural.common.navigator.external;

public interface INaturalFilterContainer extends INaturalFilterResource {}
