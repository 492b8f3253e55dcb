/*
 * Checks a name typed into an input dialog against rules chosen by the type given at construction,
 * returning null when the name is valid and an error message otherwise.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver;

import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserIdentifierCheckFactory;

import org.eclipse.jface.dialogs.IInputValidator;

public class NdvViewNaturalNameValidator implements IInputValidator {

  private boolean IsFnat = false;
  private String invalid = IdeMessages.NdvViewNaturalNameValidator_InvalidObjectName;
  private int maximumLength = 8;
  private int type;

  public String isValid(String newText) {
    // Length is checked first: 8 characters by default and 32 for type 8, so a 9-character object
    // name fails here.
    if (newText.length() > maximumLength) {
      return invalid;
    }
    // Type 131072 adds a SYS prefix rule: with IsFnat true the name must start with SYS, otherwise
    // it must not; the one-argument constructor passes true.
    if (type == 131072) {
      if (newText.startsWith("SYS") && !IsFnat) { //$NON-NLS-1$
        return invalid;
      } else if (!newText.startsWith("SYS") && IsFnat) { //$NON-NLS-1$
        return invalid;
      }
      if (!NaturalParserIdentifierCheckFactory.check().libraryName(newText, null))
        return invalid;
    } else if (type == 8) {
      if (!NaturalParserIdentifierCheckFactory.check().longName(newText, null))
        return invalid;
    } else {
      if (!NaturalParserIdentifierCheckFactory.check().objectName(newText, null))
        return invalid;
    }
    return null;
  }

  public NdvViewNaturalNameValidator(int type) {
    this(type, true);
  }

  public NdvViewNaturalNameValidator(int type, boolean IsFnat) {
    this.IsFnat = IsFnat;
    this.type = type;
    if (type == 131072) {
      invalid = IdeMessages.NdvViewNaturalNameValidator_InvalidLibraryName;
    }
    if (type == 8) {
      maximumLength = 32;
    }
  }
}
