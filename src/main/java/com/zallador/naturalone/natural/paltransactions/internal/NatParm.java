/*
 * Holds one instance of each Natural parameter group. Each is created with the record and never
 * replaced, so every getter always returns the same object, and changes made through it show up in
 * the arrays that get builds. get chooses which groups to send by server type.
 */
package com.zallador.naturalone.natural.paltransactions.internal;

import com.zallador.naturalone.natural.pal.external.IPalTypeNatParm;
import com.zallador.naturalone.natural.paltransactions.external.INatParm;

/**
 * The record behind {@link INatParm}. A mainframe server (type 1) has no regional group.
 */
public class NatParm implements INatParm {

	private static final long serialVersionUID = 1L;

	private IPalTypeNatParm.CharAssign charAssign = new IPalTypeNatParm.CharAssign();
	private IPalTypeNatParm.CompOpt compOpt = new IPalTypeNatParm.CompOpt();
	private IPalTypeNatParm.FldApp fldApp = new IPalTypeNatParm.FldApp();
	private IPalTypeNatParm.Limit limit = new IPalTypeNatParm.Limit();
	private IPalTypeNatParm.Regional regional = new IPalTypeNatParm.Regional();
	private IPalTypeNatParm.Report report = new IPalTypeNatParm.Report();

	@Override
	public IPalTypeNatParm.CharAssign getCharAssign() {
		return charAssign;
	}

	@Override
	public IPalTypeNatParm.CompOpt getCompOpt() {
		return compOpt;
	}

	@Override
	public IPalTypeNatParm.FldApp getFldApp() {
		return fldApp;
	}

	@Override
	public IPalTypeNatParm.Limit getLimit() {
		return limit;
	}

	@Override
	public IPalTypeNatParm.Regional getRegional() {
		return regional;
	}

	@Override
	public IPalTypeNatParm.Report getReport() {
		return report;
	}

	@Override
	public IPalTypeNatParm[] get(int ndvType) {
		// Builds a fresh array on each call, in a fixed order. Type 1 gets five groups:
		// charAssign, compOpt, fldApp, limit and report. Any other type, 0 included, gets six,
		// with regional fifth.
		return ndvType == 1 ? new IPalTypeNatParm[] { charAssign, compOpt, fldApp, limit, report }
				: new IPalTypeNatParm[] { charAssign, compOpt, fldApp, limit, regional, report };
	}
}
