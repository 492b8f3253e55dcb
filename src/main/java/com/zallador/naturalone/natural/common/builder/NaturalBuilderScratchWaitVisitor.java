/*
 * Prints one console line per visited Natural object saying it is waiting for scratch, through the
 * console of the builder given to the constructor. The line is built from the object type's
 * description, its library name, a slash separator, and the object name, or the file name for
 * RESOURCE objects. Any exception while formatting or printing is logged, and visit always returns
 * true.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class NaturalBuilderScratchWaitVisitor implements INaturalBuilderVisitor
{
	private INaturalBuilder	naturalBuilder;

	public NaturalBuilderScratchWaitVisitor(INaturalBuilder naturalBuilder)
	{
		this.naturalBuilder = naturalBuilder;
	}

	public boolean visit(INaturalObject naturalObject)
	{
		try
		{
			this.naturalBuilder
				.getConsole().messageOutLn(
					String
						.format(
							NaturalBuilderMessages
								.NaturalBuilderScratchWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForScratch,
							naturalObject.getType().getDesc(),
							naturalObject.getNaturalLibrary()
								.getName(),
							"/", //$NON-NLS-1$
							naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
								.getFileName()
								: naturalObject.getName()));
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return true;
	}
}
