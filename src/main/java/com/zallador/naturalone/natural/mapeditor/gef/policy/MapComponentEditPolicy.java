/*
 * Supplies the delete command for map parts: deleting a field or any of its elements removes the
 * whole field through a FieldDeleteCommand. Hosts of any other kind get null, so they have no
 * delete command.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.commands.FieldDeleteCommand;
import com.zallador.naturalone.natural.mapeditor.gef.part.FieldElementPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.FieldPart;
import com.zallador.naturalone.natural.mapeditor.model.Field;
import com.zallador.naturalone.natural.mapeditor.model.FieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * @see com.zallador.naturalone.natural.mapeditor.gef.commands.FieldDeleteCommand
 * @see ComponentEditPolicy
 */
public class MapComponentEditPolicy extends ComponentEditPolicy {

	/**
	 * Deletes the whole field of the host, also when the host is an element
	 * of the field.
	 * 
	 * @see ComponentEditPolicy
	 */
	protected Command createDeleteCommand(GroupRequest deleteRequest) {

		final EditPart editPart = MapEditPolicyUtils.getHost(this, EditPart.class);
		FieldDeleteCommand deleteCmd = null;
		
		if (editPart instanceof FieldElementPart) { 
			// An element's model leads back to its owning field, which is cast to the concrete
			// Field that the command takes.
			IField field = ((FieldElement) editPart.getModel()).getField();
		    deleteCmd = new FieldDeleteCommand((Field) field);
		}
		else if (editPart instanceof FieldPart) {
			deleteCmd = new FieldDeleteCommand((Field) editPart.getModel());
		}
		// Still null when the host is neither a field element part nor a field part.
		return deleteCmd;
	}
}
