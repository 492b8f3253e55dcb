/*
 * Opens the Eclipse change-value input dialog for a variable in a Natural debug session and writes
 * the accepted text back to it. The static triggerChangeValueDialog does all the work. It reads
 * the current value as the default text, builds the label from the VariableDescriptor and checks
 * input through the variable's verifyValue while the user types. setValue is called only after the
 * dialog closes with a value, and read or write failures are shown in the debug UI's error dialog.
 */
package com.zallador.naturalone.natural.execdebug.ui.launcher.internal;

import com.zallador.natural.devenv.services.debug.variables.VariableDescriptor;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugVariable;

import java.text.MessageFormat;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.actions.ActionMessages;
import org.eclipse.debug.internal.ui.actions.variables.ChangeVariableValueAction;
import org.eclipse.debug.internal.ui.actions.variables.ChangeVariableValueInputDialog;
import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.swt.widgets.Shell;

public class NaturalDebugChangeVariableValueActionEnabler extends ChangeVariableValueAction {

	public NaturalDebugChangeVariableValueActionEnabler(VariablesView variablesView) {
		super(variablesView);
	}

	public static void triggerChangeValueDialog(Shell shell, IVariable variable, VariableDescriptor variableDescriptor) {
		
		String name = "";
		String value = "";
		try {
			// A variable that is not a NatDebugVariable makes the cast throw, and the catch then
			// reads the same value through the plain IVariable interface; only a DebugException
			// there stops the method before any dialog opens.
			NatDebugVariable debugVariable = (NatDebugVariable) variable;
			value = debugVariable.getValue().getValueString();
		} catch (Exception e) {
			try {
				value = variable.getValue().getValueString();
			} catch (DebugException de) {
				DebugUIPlugin.errorDialog(shell, ActionMessages.ChangeVariableValue_errorDialogTitle,
						ActionMessages.ChangeVariableValue_errorDialogMessage, de);
				return;
			}
		}
		name = variableDescriptor.getFullName();
		// For example, variable "#ARR" with index list [2, 3] and full name "#ARR(#I,#J)" gives
		// the label #ARR(2,3) resolved from "#ARR(#I,#J)", with the group name and a dot in front
		// when the variable is in a group.
		if (variableDescriptor.isArray() && variableDescriptor.isSimpleConstantReference() &&
				variableDescriptor.isSimpleConstantReferenceResolvedFromExpression()) { // show the resolved array indices
			StringBuilder stringBuilder = new StringBuilder();
			if (variableDescriptor.isInGroup()) {
				stringBuilder.append(variableDescriptor.getGroupName() + ".");
			}
			stringBuilder.append(variableDescriptor.getVariableName());
			stringBuilder.append("(");
			String[] stringArray = variableDescriptor.getArrayIndexList().stream().map(Object::toString).toArray(String[]::new);
			String resolvedIntices = String.join(",", stringArray);
			stringBuilder.append(resolvedIntices);
			stringBuilder.append(")");
			stringBuilder.append(" resolved from \"");
			stringBuilder.append(variableDescriptor.getFullName());
			stringBuilder.append("\"");
			name = stringBuilder.toString();
		}
		ChangeVariableValueInputDialog inputDialog = new ChangeVariableValueInputDialog(shell,
				ActionMessages.ChangeVariableValue_1, MessageFormat.format(ActionMessages.ChangeVariableValue_2,
						new Object[] { name }),
				value, input -> {
					// A null result accepts the input, while a false from verifyValue or a thrown
					// DebugException returns one of two messages, and either message keeps OK
					// disabled.
					try {
						if (variable.verifyValue(input))
							return null;
					} catch (DebugException exception) {
						return ActionMessages.ChangeVariableValue_3;
					}
					return ActionMessages.ChangeVariableValue_4;
				});
		inputDialog.open();
		// open blocks until the dialog closes, and getValue is null after Cancel, so nothing is
		// written in that case.
		String newValue = inputDialog.getValue();
		if (newValue != null) {
			try {
				variable.setValue(newValue);
			} catch (DebugException de) {
				DebugUIPlugin.errorDialog(shell, ActionMessages.ChangeVariableValue_errorDialogTitle,
						ActionMessages.ChangeVariableValue_errorDialogMessage, de);
			}
		}
	}
}
