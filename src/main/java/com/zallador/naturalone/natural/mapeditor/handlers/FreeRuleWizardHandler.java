/*
 * Opens the FreeRuleWizard for the selected map element. It then adds a separate clone of the
 * wizard's resulting rule to each selected map or data field and selects the last rule added. The
 * first selected element drives the setup: a DataField found from it supplies the format, and its
 * "NATURAL_OBJECT" tag supplies the file used to initialise the wizard. Every unmet precondition
 * ends the command by returning null, with no message.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.wizards.FreeRuleWizard;
import com.zallador.naturalone.natural.parser.external.EFormat;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler launching the free rule definition wizard.
 */
public class FreeRuleWizardHandler extends AbstractHandler {

	/** {@inheritDoc} */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		final ISelection selection = HandlerUtil.getCurrentSelection(event);
		// An empty or non-structured selection ends the command before any dialog is opened.
		if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
			return null;
		}

		final IWorkbench workbench = PlatformUI.getWorkbench();
		final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		final IStructuredSelection sel = (IStructuredSelection) selection;

		final Object element = sel.getFirstElement();
		// Only the first element is type-checked here; the other selected elements are checked in
		// the loop after the wizard closes.
		if (!(element instanceof IHierarchyObject)) {
			return null;
		}

		final IHierarchyObject obj = (IHierarchyObject) element; 
		final DataField dataField = obj.find(DataField.class);
		// If no DataField is found, EFormat._NONE is passed to the wizard as the format.
		EFormat fieldFormat = EFormat._NONE;
		if (dataField != null) {
			fieldFormat = dataField.getFormat();
		}

		// Without this tag there is no file to pass to init, so the wizard is never opened.
		NaturalObject naturalObject = (NaturalObject) obj.findTag("NATURAL_OBJECT");
		if (naturalObject == null) {
			return null;
		}

		final FreeRuleWizard wizard = new FreeRuleWizard(obj.getModel(), fieldFormat);
		// init receives the tagged object's file as a one-element selection, not the user's
		// selection of map elements.
		wizard.init(workbench, new StructuredSelection(naturalObject.getFile()));

		WizardDialog dlg = new WizardDialog(activeWindow.getShell(), wizard);
		// Cancelling the wizard leaves the model unchanged.
		if (dlg.open() == Window.OK) {
			// A MapModelInvalidInputException raised while adding rules is ignored; clones added
			// before it stay in the model and the selection is not changed.
			try {
				final Rule result = wizard.getResult();
				if (result != null) {
					IRule rule = null;
					// Each host receives its own clone, so no rule instance is shared. For
					// example, selecting one map and one data field adds two clones, and elements
					// of any other type are skipped.
					for (Iterator iter = ((IStructuredSelection) selection).iterator(); iter.hasNext();) {
						Object host = iter.next();
						if (host instanceof IRuleList) {
							// A selected rule list is replaced by its parent, so the rule goes to
							// the list's owner when that owner is a map or a data field.
							host = ((IRuleList) host).getParent();
						}

						if (host instanceof IMap) {
							rule = (IRule) result.clone();
							((IMap) host).add(rule);
						} else if (host instanceof IDataField) {
							rule = (IRule) result.clone();
							((IDataField) host).add(rule);
						}
					}

					// rule holds the last clone added; it stays null when no selected element was
					// a map, a data field, or a rule list owned by one.
					if (rule != null) {
						activeWindow.getPartService().getActivePart().getSite().getSelectionProvider().setSelection(
								new StructuredSelection(rule));
					}
				}
			} catch (MapModelInvalidInputException e) {
				// ignored
			}
		}
		return null;
	}
}
