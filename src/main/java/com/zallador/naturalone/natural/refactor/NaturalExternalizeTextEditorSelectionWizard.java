/*
 * Dialog-based wizard for the externalize refactoring that expands the first preview node, applies
 * the given page title and adds one user input page.
 */
package com.zallador.naturalone.natural.refactor;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

public class NaturalExternalizeTextEditorSelectionWizard extends RefactoringWizard {

    public NaturalExternalizeTextEditorSelectionWizard(NaturalExternalizeTextEditorSelectionRefactoring refactoring,
            String pageTitle) {
        super(refactoring, DIALOG_BASED_USER_INTERFACE | PREVIEW_EXPAND_FIRST_NODE);
        setDefaultPageTitle(pageTitle);
    }

    @Override
    protected void addUserInputPages() {
        addPage(new NaturalExternalizeTextEditorSelectionInputPage("NaturalExternalizeTextEditorSelectionInputPage")); //$NON-NLS-1$
    }

}
