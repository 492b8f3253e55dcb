/*
 * Wizard input page for the externalize refactoring. It lays out a two-column grid with a text
 * field for the new object's name and a combo offering four object types. Every edit in either
 * control calls handleInputChanged. That method passes the cleaned name and the chosen type to the
 * refactoring, then sets page completion and the page message from the returned status.
 * createControl also calls it once at the end, so the page starts out in a validated state.
 */
package com.zallador.naturalone.natural.refactor;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.tools.CxValidations;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NaturalExternalizeTextEditorSelectionInputPage extends UserInputWizardPage
{
	private Text naturalObjectName;
	private Combo naturalObjectType;

	public NaturalExternalizeTextEditorSelectionInputPage(String name) 
	{
		super(name);
	}
	
	public void createControl(Composite parent) 
	{
		Composite result= new Composite(parent, SWT.NONE);
		setControl(result);
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		result.setLayout(layout);
		
		Label label= new Label(result, SWT.NONE);
		label.setText(Messages.NaturalExternalizeTextEditorSelectionInputPage_0);

		naturalObjectName= new Text(result, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
		naturalObjectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Names are capped at INaturalObject.MAX_NAME_LENGTH characters, and the verify listener
		// below forces them to upper case.
		naturalObjectName.setTextLimit(INaturalObject.MAX_NAME_LENGTH);
		
		label= new Label(result, SWT.NONE);
		label.setText(Messages.NaturalExternalizeTextEditorSelectionInputPage_1);
		
		// The combo is not read-only, so the user can type any text. That text goes unchanged to
		// getTypeByTypeName.
		naturalObjectType = new Combo(result, SWT.SINGLE | SWT.BORDER );
		naturalObjectType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Four visible items match the four offered types, so the list shows every type without
		// scrolling.
		naturalObjectType.setVisibleItemCount(4);
		naturalObjectType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Only these four types are offered, in this order. The combo holds their getDesc
		// descriptions, which getTypeByTypeName turns back into types in handleInputChanged.
		ENaturalObjectType[] selectionRestriction = new ENaturalObjectType[] {ENaturalObjectType.SUBPROGRAM, 
                                                                             ENaturalObjectType.SUBROUTINE, 
                                                                             ENaturalObjectType.COPYCODE,
                                                                             ENaturalObjectType.PROGRAM};
        String [] objectTypesForSelection = new String [selectionRestriction.length];
        for (int ii = 0; ii < selectionRestriction.length; ii++)
        {
            objectTypesForSelection[ii] = selectionRestriction[ii].getDesc();
        }
        
        naturalObjectType.setItems(objectTypesForSelection);
        // The default, SUBPROGRAM's description, is set before any listener is attached, so it
        // triggers no validation. The explicit call at the end covers it.
        naturalObjectType.setText(objectTypesForSelection[0]);
				
		naturalObjectName.addModifyListener(new ModifyListener(){
		        public void modifyText(ModifyEvent event)
		        {
		            handleInputChanged();
		        }});
        
        naturalObjectName.addVerifyListener(new VerifyListener(){
            public void verifyText(VerifyEvent e){
                // Inserted text is upper-cased before it enters the field. For example, typing or
                // pasting "abc" stores "ABC", and the modify listener then sees the upper-case
                // name.
                e.text = e.text.toUpperCase();
            }
        });

        naturalObjectType.addModifyListener(new ModifyListener(){
                public void modifyText(ModifyEvent event)
                {
                    handleInputChanged();
                }});
		
        naturalObjectName.setFocus();
        naturalObjectName.selectAll();
		
		// Validates the initial empty name and the default type, so the completion state and
		// message are correct before the user types anything.
		handleInputChanged();
	}
	
	private NaturalExternalizeTextEditorSelectionRefactoring getNaturalExternalizeTextEditorSelectionRefactoring() 
    {
        // The cast requires the wizard to be built with a
        // NaturalExternalizeTextEditorSelectionRefactoring, as the action's run method does.
        return (NaturalExternalizeTextEditorSelectionRefactoring) getRefactoring();
    }
	
	void handleInputChanged()
	{
	    RefactoringStatus status= new RefactoringStatus();
	    NaturalExternalizeTextEditorSelectionRefactoring refactoring= getNaturalExternalizeTextEditorSelectionRefactoring();
	    // The raw text is first cleaned by CxValidations.getValidatedObjectName. Both values are
	    // then stored in the refactoring, which reports any problem in the returned status.
	    status.merge(refactoring.setNewNaturalObjectName(CxValidations.getValidatedObjectName(naturalObjectName.getText()), ENaturalObjectType.getTypeByTypeName(naturalObjectType.getText())));
	    // Warnings and infos still let the user go on; only a status with an error blocks the
	    // page.
	    setPageComplete(!status.hasError());
	    // The INFO starting value is replaced at once by the status's real severity.
	    int severity= RefactoringStatus.INFO;
	    severity= status.getSeverity();
	    String message= status.getMessageMatchingSeverity(severity);
	    // RefactoringStatus INFO, WARNING and ERROR are passed straight to setMessage as message
	    // types, which share the values 1, 2 and 3. An OK status clears the message instead.
	    if (severity >= RefactoringStatus.INFO)
	        setMessage(message, severity);
	    else
	        setMessage("", RefactoringStatus.OK); //$NON-NLS-1$
	}
}
