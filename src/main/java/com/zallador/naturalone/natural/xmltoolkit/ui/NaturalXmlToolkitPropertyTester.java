/*
 * Decides, for Eclipse expressions, whether a file counts as a toolkit input. "isResource" matches
 * resource objects with an xsd or dtd extension, and "isSource" matches GDA, PDA and LDA objects.
 * Non-files, files in temporary projects, other property names and files that cannot be wrapped as
 * Natural objects all yield false.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;

public class NaturalXmlToolkitPropertyTester extends PropertyTester {

	/**
	 * Extensions are compared case-insensitively, so "XSD" or "Dtd" also match.
	 */
	public static final String XMLSCHEMAFILEEXTENSION = "xsd"; //$NON-NLS-1$
	public static final String DOCUMENTTYPEDEFINITIONEXTENSION = "dtd"; //$NON-NLS-1$
	public static final String TEST_SOURCE = "isSource"; //$NON-NLS-1$
	public static final String TEST_RESOURCE = "isResource"; //$NON-NLS-1$

	/**
	 * Only the property name is used; args and expectedValue are ignored, and the property is
	 * matched case-insensitively against TEST_RESOURCE and TEST_SOURCE.
	 */
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {

		if (receiver instanceof IFile) {

			IFile naturalFile = (IFile) receiver;
			try {

				INaturalObject naturalSource = NaturalObject
						.create(naturalFile);
				
				// Checked before any property test, so files in temporary projects never match
				// either property.
				if (naturalSource.getNaturalProject().isTemporary()) {
					return false;
				}
				
				if (property.equalsIgnoreCase(TEST_RESOURCE)) {				
					if (naturalSource.getType() == ENaturalObjectType.RESOURCE)
						if (naturalSource
								.getFileExtension()
								.equalsIgnoreCase(DOCUMENTTYPEDEFINITIONEXTENSION)
								|| naturalSource.getFileExtension()
										.equalsIgnoreCase(
												XMLSCHEMAFILEEXTENSION))
							return true;
				} else if (property.equalsIgnoreCase(TEST_SOURCE)) {
					// The nested ifs have no else. A non-matching type or extension falls through
					// to the final return false.
					if (naturalSource.getType() == ENaturalObjectType.GDA
							|| naturalSource.getType() == ENaturalObjectType.PDA
							|| naturalSource.getType() == ENaturalObjectType.LDA)
						return true;
				}
			} catch (NaturalObjectException e) {
				// A file that cannot become a Natural object, or whose library lookup fails, is
				// treated as not matching instead of letting the exception escape the expression
				// evaluation.
				return false;
			} catch (NaturalLibraryException e) {
				return false;
			}
		}
		return false;
	}

}
