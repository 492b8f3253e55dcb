/*
 * Turns a direct edit of a text constant into a model change: the cell editor's string becomes a
 * RelabelCommand on the host's ITextConstant, while live values only relabel the host figure.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.commands.RelabelCommand;
import com.zallador.naturalone.natural.mapeditor.gef.figures.TextConstantFigure;
import com.zallador.naturalone.natural.mapeditor.gef.part.TextConstantPart;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * Processes values from the cell editor and
 * updates the model accordingly. Affects all
 * {@link ITextConstant}s.
 * 
 */
public class TextConstantDirectEditPolicy extends DirectEditPolicy {

	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {	
		String val = (String) request.getCellEditor().getValue();
		// getHost throws if the host is not a TextConstantPart.
		final TextConstantPart part = MapEditPolicyUtils.getHost(this, TextConstantPart.class);
		final ITextConstant constant = (ITextConstant) part.getModel();		
		return new RelabelCommand(constant, val);
	}
	
	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
		String val = (String) request.getCellEditor().getValue();		
		// Preview only: the cast fails unless the host figure is a TextConstantFigure, and the
		// model is untouched.
		final TextConstantFigure epFigure = (TextConstantFigure) getHostFigure();
		epFigure.setLabel(val);
	}

}
