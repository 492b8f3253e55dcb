/*
 * Holds one parameter holder per group and returns each one by its concrete type. get returns, as
 * an array of the common interface, the subset that a server type takes. Like the holders, it is
 * Serializable. setNaturalParameters and getNaturalParameters exchange it with IPalTransactions.
 */
package com.zallador.naturalone.natural.paltransactions.external;

import com.zallador.naturalone.natural.pal.external.IPalTypeNatParm;

import java.io.Serializable;

/**
 * The Natural parameters of a server session, by group.
 */
public interface INatParm extends Serializable {

	IPalTypeNatParm.CharAssign getCharAssign();

	IPalTypeNatParm.CompOpt getCompOpt();

	IPalTypeNatParm.FldApp getFldApp();

	IPalTypeNatParm.Limit getLimit();

	IPalTypeNatParm.Regional getRegional();

	IPalTypeNatParm.Report getReport();

	/**
	 * @param ndvType
	 *            the type of the server (see IPalProperties.getNdvType)
	 * @return the groups that a server of this type takes
	 */
	IPalTypeNatParm[] get(int ndvType);
}
