/*
 * Prints a waiting-for-upload console line for each visited Natural object whose builder object
 * does not require a stow, using the console of the builder given to the constructor. The message
 * holds the type description, the library name, a slash separator, and the object name, or the
 * file name for RESOURCE objects. Errors are logged.
 */
package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

public class NaturalBuilderUploadWaitVisitor implements INaturalBuilderVisitor
{
	private INaturalBuilder	naturalBuilder;

	public NaturalBuilderUploadWaitVisitor(INaturalBuilder naturalBuilder)
	{
		this.naturalBuilder = naturalBuilder;
	}

	public boolean visit(INaturalObject naturalObject)
	{
		try
		{
			/*
			 * Only objects that do not require a stow are reported as waiting
			 * for upload.
			 */
			NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject.getBuilderObject(naturalObject);

			// Objects that need a stow produce no output, yet visit still returns true for them,
			// exactly as it does for reported objects and after a logged exception.
			if (!naturalBuilderObject.isStowRequired())
			{
				this.naturalBuilder
					.getConsole().messageOutLn(
						String
							.format(
								NaturalBuilderMessages
									.NaturalBuilderUploadWaitVisitor_Formatter_typ_lib_sep_obj_WaitingForUpload,
								naturalObject.getType().getDesc(),
								naturalObject.getNaturalLibrary()
									.getName(),
								"/", //$NON-NLS-1$
								naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject
									.getFileName()
									: naturalObject.getName()));
			}
		}
		catch (Exception e)
		{
			NaturalLog.logError(e);
		}

		return true;
	}
}
