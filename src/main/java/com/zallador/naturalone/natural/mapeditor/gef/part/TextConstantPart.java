package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.editor.LabelDirectEditManager;
import com.zallador.naturalone.natural.mapeditor.gef.figures.TextConstantFigure;
import com.zallador.naturalone.natural.mapeditor.gef.policy.TextConstantDirectEditPolicy;
import com.zallador.naturalone.natural.mapeditor.model.ColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.TextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The part for a text constant.
 * 
 */
public class TextConstantPart extends FieldPart implements CellEditorLocator
{
	/**
	 * Creates a new TextConstantPart.
	 */
	public TextConstantPart()
	{
		// Text constants can be resized only horizontally.
		setResizeDirections(PositionConstants.WEST | PositionConstants.EAST);
	}

	/**
	 * Activates the part.
	 * The part registers itself as a property change listener with the model
	 * and the D attribute of the text constant.
	 * 
	 * @see PropertyAwarePart#activate()
	 */
	public void activate()
	{
		// The color definition and the attribute are separate objects, so the part listens to them
		// directly to learn about their changes.
		super.activate();
		((ITextConstant)getModel()).getCd().addPropertyChangeListener(this);
		((ITextConstant)getModel()).getAtt().addPropertyChangeListener(this);
	}

	/**
	 * Deactivates the part.
	 * The part deregisters itself as a property change listener from the model.
	 * 
	 * @see PropertyAwarePart#deactivate()
	 */
	public void deactivate()
	{
		super.deactivate();
		((ITextConstant)getModel()).getCd().removePropertyChangeListener(this);
		((ITextConstant)getModel()).getAtt().removePropertyChangeListener(this);
	}

	/**
	 * Creates the figure for this part.
	 * 
	 * @return figure
	 */
	protected IFigure createFigure()
	{
		return new TextConstantFigure();
	}

	/**
	 * Refreshes the visual aspects of this, based upon the model (field).
	 * The text constant color is refreshed.
	 */
	protected void refreshVisuals()
	{
		TextConstant textConstant = (TextConstant)getModel();
		TextConstantFigure figure = (TextConstantFigure)getFigure();
		String label = textConstant.getLabel(false);
		figure.setLabel(label);
		IPreferenceStore store =
			NaturalPreferenceContext.getPreferenceStore();
		//Set Background color
		RGB rgb = PreferenceConverter.getColor(store,
			"map.editor.coloring.textconstant.bg");
		// translateColor lets the map part fade constants that come from the layout map.
		Color colorBG = translateColor(new Color(Display.getCurrent(), rgb));
		ColorDefinition.Color cd = textConstant.getCd().getCd();
		char representation = getRepresentation();
		// 'V' is reverse video: the text takes the background color and the background takes the
		// color definition.
		if (representation == 'V')
		{
			figure.setTextColor(colorBG);
		    figure.setBackgroundColor(translateColor(
			    mapColorDefinition(cd, false)));
		}
		else
		{
			figure.setBackgroundColor(colorBG);
			figure.setTextColor(translateColor(
				mapColorDefinition(cd, representation == 'I')));	
		}
		// 'U' underlines the text in addition to the color handling above.
		figure.setUnderlined(representation == 'U');
		super.refreshVisuals();
	}

	/**
	 * Handles property change events of the model.
	 * Reacts on changes of the label.
	 * 
	 * @param evt property change event
	 */
	protected void handlePropertyChange(final PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		if ("LABEL".equals(property))
		{
			handleLabelChange(evt);
		}
		super.handlePropertyChange(evt);
	}

	/**
	 * @param evt Property change event.
	 */
	protected void handleLabelChange(PropertyChangeEvent evt)
	{
		refreshVisuals();
	}

	/**
	 * Handles a change of the width.
	 * Updates the visual representation.
	 * 
	 * @param evt property change event
	 */
	protected void handleWidthChange(final PropertyChangeEvent evt)
	{
		super.handleWidthChange(evt);
	}

	/**
	 * @return Attribute representation.
	 */
	protected char getRepresentation()
	{
		return ((ITextConstant)getModel()).getAtt().getRepresentation();
	}
	
	/**
	 * Creates EditPolicies.
	 * 
	 * @see GraphicalEditPart#createEditPolicies()
	 */
	protected void createEditPolicies()
	{
		super.createEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, 
			new TextConstantDirectEditPolicy());
	}

	/**
	 * Performs a direct edit operation on the model element.
	 */
	private void performDirectEdit()
	{
		new LabelDirectEditManager(this, this).show();
	}

	/**
	 * Performs the a request.
	 * 
	 * @see EditPart#performRequest(Request)
	 */
	public void performRequest(Request request)
	{
		// Request types other than direct edit are ignored.
		if (request.getType() == RequestConstants.REQ_DIRECT_EDIT)
		{
			performDirectEdit();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.tools.CellEditorLocator#relocate(org.eclipse.jface.viewers.CellEditor)
	 */
	public void relocate(CellEditor cellEditor)
	{
		Text text = (Text)cellEditor.getControl();
		Rectangle rect = new Rectangle(figure.getBounds());
		MapPart parent = getMapPart();
		if (parent != null && parent.showAttributePlaceHolder())
		{
			// The cell editor is narrowed by one grid column on the left so that it leaves the
			// attribute placeholder column uncovered.
			rect.crop(
				new Insets(0, parent.getGridSpacing().width, 0, 0));
		}
		figure.translateToAbsolute(rect);
		text.setBounds(rect.x, rect.y, rect.width, rect.height);
	}
}
