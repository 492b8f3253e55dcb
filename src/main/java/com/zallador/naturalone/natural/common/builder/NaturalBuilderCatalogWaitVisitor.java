/*
 * Writes one console line per visited object, saying whether the object waits for stow or for
 * catalog, based on its builder data. Failures are logged instead of thrown.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Visitor class that formats and outputs progress message to builder console.
 */
public class NaturalBuilderCatalogWaitVisitor implements INaturalBuilderVisitor {
	private INaturalBuilder naturalBuilder = null;

	/**
	 * Constructor for the {@link NaturalBuilderCatalogWaitVisitor} class.
	 * 
	 * @param naturalBuilder
	 *            Reference to the Natural Builder to which this visitor is
	 *            passed.
	 */
	public NaturalBuilderCatalogWaitVisitor(INaturalBuilder naturalBuilder) {
		this.naturalBuilder = naturalBuilder;
	}

	@Override
	public boolean visit(INaturalObject naturalObject) {
		try {
			try {
				NaturalBuilderObject builderObject = NaturalBuilderObject
						.getBuilderObject(naturalObject);
				// Without a builder object, the catalog message is used.
				String format = builderObject != null
						&& builderObject.isStowRequired() ? NaturalBuilderMessages.NaturalBuilderCatalogWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForStow
						: NaturalBuilderMessages.NaturalBuilderCatalogWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForCatalog;
				// The format gets four arguments in this order: the type description, the library
				// name, a "/" separator and the object name.
				naturalBuilder
						.getConsole()
						.messageOutLn(
								String.format(
										format,
										naturalObject.getType().getDesc(),
										naturalObject.getNaturalLibrary()
												.getName(), "/",
										naturalObject.getName()));
			}

			catch (Exception e) {
				NaturalLog.logError(e);
			}
		} finally {
		}
		// Returns true even when formatting or output failed and was only logged, so a failed
		// message is never reported to the caller.
		return true;
	}
}
