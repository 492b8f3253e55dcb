/*
 * The read-only scope that is passed as the objects argument of IPalTransactions.search.
 */
package com.zallador.naturalone.natural.pal.external;

/**
 * The objects a search covers: a name filter with the object types and kinds.
 */
public interface IPalTypeObjDesc2 {

	String getKind();

	String getNameFilter();

	String getTypes();
}
