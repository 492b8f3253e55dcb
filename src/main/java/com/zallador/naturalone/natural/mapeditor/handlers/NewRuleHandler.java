/*
 * Adds a new inline rule to the selected map or data field and then selects it. The command is
 * enabled only when every selected element accepts a probe rule built the same way, and execute
 * builds a fresh rule for the first selected element.
 */
package com.zallador.naturalone.natural.mapeditor.handlers;

import com.zallador.naturalone.natural.ide.handlers.external.SelectionSensitiveHandler;
import com.zallador.naturalone.natural.mapeditor.model.IMapModelElementFactory;
import com.zallador.naturalone.natural.mapeditor.model.InlineRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewRuleHandler extends SelectionSensitiveHandler {

	/**
	 * Creates the rule through the model's element factory and marks it as an inline rule. A
	 * rejected type is ignored and the rule is still returned, while a missing factory or a failed
	 * creation yields null.
	 */
	private static IRule createRule(IMapModel mapModel) {
		IRule newRule = null;
		IMapModelElementFactory factory = mapModel.getElementFactory();
		if (factory != null) {
			newRule = factory.createElement(InlineRule.class);
			if (newRule != null) {
				try {
					newRule.setType(EMapRuleType.INLINE_RULE);
				} catch (MapModelInvalidInputException e) {
				}
			}
		}
		return newRule;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IRule rule = null;
			IStructuredSelection sel = (IStructuredSelection) selection;
			Object obj = sel.getFirstElement();
			if (obj instanceof IHierarchyObject) {
				IHierarchyObject parent = (IHierarchyObject) obj;
				// Selecting a rule list adds the rule to the list's owner, because only a map or a
				// data field is tried as the container below.
				if (parent instanceof IRuleList) {
					parent = parent.getParent();
				}
				rule = createRule(parent.getModel());
				if (rule != null) {
					boolean added = false;
					try {
						// Any other container leaves added false, so nothing is selected. A model
						// input error is rethrown as ExecutionException with the same message.
						if (parent instanceof IMap) {
							added = ((IMap) parent).add(rule);
						} else if (parent instanceof IDataField) {
							added = ((IDataField) parent).add(rule);
						}
					} catch (MapModelInvalidInputException e) {
						throw new ExecutionException(e.getMessage());
					}
					if (added) {
						ISelectionProvider selectionProvider = HandlerUtil
								.getActiveSite(event).getSelectionProvider();
						if (selectionProvider != null) {
							selectionProvider.setSelection(new StructuredSelection(
									rule));
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected boolean isEnabled(ISelection selection) {
		// An empty selection disables the command. The single probe rule is created from the first
		// element's model and reused to ask canAdd of every element, so one refusing element
		// disables it for all.
		if(!selection.isEmpty()) {
			IRule rule = null;
			Iterator<?> iter = ((IStructuredSelection)selection).iterator();
			while(iter.hasNext()) {
				Object obj = iter.next();
				if(!(obj instanceof IHierarchyObject)) {
					return false;
				}
				IHierarchyObject parent = (IHierarchyObject) obj;
				if(rule == null) {
					rule = createRule(parent.getModel());
					if(rule == null) {
						return false;
					}
				}
				if(!parent.canAdd(rule)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
