/*
 * Checks two refusals of NaturalExternalizeTextEditorSelectionRefactoring: checkInitialConditions
 * with a two-character selection and nothing else set, and setNewNaturalObjectName with no name.
 */
package com.zallador.naturalone.natural.refactor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.junit.jupiter.api.Test;

/**
 * The conditions under which text of a Natural editor can be externalized into a new object.
 */
class NaturalExternalizeRefactoringTest {

	@Test
	void aSelectionOfTwoCharactersOrAnEditorWithoutNaturalObjectIsRefused() {
		NaturalExternalizeTextEditorSelectionRefactoring refactoring = new NaturalExternalizeTextEditorSelectionRefactoring();
		// Nothing besides the selection is set, so two fatal entries are reported together instead
		// of the check stopping at the first one.
		refactoring.setSelectedText("AB", 0);

		RefactoringStatus status = refactoring.checkInitialConditions(new NullProgressMonitor());

		assertTrue(status.hasFatalError());
		assertEquals(2, status.getEntries().length);
		assertEquals(Messages.NaturalExternalizeTextEditorSelectionRefactoring_0, status.getEntries()[0].getMessage());
	}

	@Test
	void theNewObjectNeedsANameAndAType() {
		NaturalExternalizeTextEditorSelectionRefactoring refactoring = new NaturalExternalizeTextEditorSelectionRefactoring();

		// A null name is refused even with a valid object type, and its message is the one
		// reported at FATAL severity.
		RefactoringStatus status = refactoring.setNewNaturalObjectName(null, ENaturalObjectType.COPYCODE);

		assertEquals(Messages.NaturalExternalizeTextEditorSelectionRefactoring_70, status.getMessageMatchingSeverity(RefactoringStatus.FATAL));
	}
}
