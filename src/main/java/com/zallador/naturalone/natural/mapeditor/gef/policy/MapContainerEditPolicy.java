package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.mapeditor.gef.part.PropertyAwarePart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * This editpolicy is used to block the insertion of child 
 * creation commands on the canvas level.
 */
public class MapContainerEditPolicy extends ContainerEditPolicy {

	/**
	 * For a create-child request whose location is inside the host 
	 * figure's area, the host is returned as target.
	 * <p>
	 * {@link org.eclipse.gef.editparts.AbstractEditPart#getTargetEditPart(Request)}
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Only create-child requests are redirected; all other requests, and create requests
		// outside the host figure, use the default lookup.
		if (REQ_CREATE.equals(request.getType()) && request instanceof CreateRequest) {
			CreateRequest req = (CreateRequest) request;
			Point loc = req.getLocation().getCopy();
			
			// getHost throws if the host is not a PropertyAwarePart, so this policy must only be
			// installed on such parts.
			PropertyAwarePart propPart= MapEditPolicyUtils.getHost(this, PropertyAwarePart.class);
			propPart.getFigure().translateToRelative(loc);
			if (propPart.getFigure().getBounds().contains(loc)) {
				return propPart;
			}
		}

		return super.getTargetEditPart(request);
	}

	/**
	 * Returns the Command to create the child.
	 * No child creation is performed here, so {@code null} is returned.
	 * <p>
	 * {@link org.eclipse.gef.editpolicies.ContainerEditPolicy#getCreateCommand(CreateRequest)}
	 */	
	protected Command getCreateCommand(CreateRequest request) {

		// A null command means this policy adds nothing to a create request.
		return null;
	}

}
