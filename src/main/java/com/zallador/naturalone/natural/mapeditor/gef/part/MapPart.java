package com.zallador.naturalone.natural.mapeditor.gef.part;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.IBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.editor.MapPreferences;
import com.zallador.naturalone.natural.mapeditor.gef.figures.MapFigure;
import com.zallador.naturalone.natural.mapeditor.gef.policy.FieldDragSnapper;
import com.zallador.naturalone.natural.mapeditor.gef.policy.MapContainerEditPolicy;
import com.zallador.naturalone.natural.mapeditor.gef.policy.MapViewportAutoexposeHelper;
import com.zallador.naturalone.natural.mapeditor.gef.policy.MapXYLayoutEditPolicy;
import com.zallador.naturalone.natural.mapeditor.model.IArraySupport;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.AutoexposeHelper;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The part for a map figure.
 * 
 */
public class MapPart extends HierarchyPart
{
	/** The factor of the background color. */
	private static int BLEND_FACTOR = 50;
	
	/** The fonts used in the figure. */
	private List<Font> fonts = new ArrayList<Font>();
	
	/** The updater object for updating layout mode objects in background. */
	private IBackgroundHierarchyUpdater<HierarchyPart> backgroundUpdater =
		new MapPartUpdater();

	/**
	 * Activates the listeners.
	 */
	public void activate()
	{
		// The superclass registers the part with the map; the profile and the field list are added
		// here because their events (print mode, text filler and others) are also handled in
		// handlePropertyChange.
		super.activate();
		IMap map = (IMap)getModel();
		IMapProfile profile = map.getProfile();
		profile.addPropertyChangeListener(this);
		if (map.getFieldList() != null)
		{
			map.getFieldList().addPropertyChangeListener(this);
		}
		// The layout map is observed only for dynamic layouts, which matches getModelChildren
		// showing its fields only in that case.
		if (profile.isDynamicLayout())
		{
			IMap layoutMap = map.getLayoutMap();
			if (layoutMap != null)
			{
				layoutMap.addPropertyChangeListener(this);
			}
		}
	}

	/**
	 * Deactivates the listeners.
	 */
	public void deactivate()
	{
		super.deactivate();
		IMap map = (IMap)getModel();
		map.getProfile().removePropertyChangeListener(this);
		if (map.getFieldList() != null)
		{
			map.getFieldList().removePropertyChangeListener(this);
		}
		// Removed without checking isDynamicLayout, so the listener is dropped even if the profile
		// flag changed after activation.
		IMap layoutMap = map.getLayoutMap();
		if (layoutMap != null)
		{
			layoutMap.removePropertyChangeListener(this);
		}
		if (backgroundUpdater != null)
		{
			backgroundUpdater.dispose();
		}
		// Fonts created by getFont belong to this part and are released here.
		for (Font font : fonts)
		{
			font.dispose();
		}
	}

	/**
	 * Determines, if an additional place holder has to be drawn.
	 * This depends on the parser mode and the preference settings.
	 * 
	 * @return If an additional place holder has to be drawn.
	 */
	boolean showAttributePlaceHolder()
	{
		IMap map = (IMap) getModel();
		EParserMode parserMode = map.getModel().getParserMode();
		IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		// The placeholder applies only in mainframe or platform-compatible parser mode, and only
		// when the preference is also set.
		return ((parserMode == EParserMode.MAINFRAME_MODE ||
				parserMode == EParserMode.PLATFORM_COMPATIBLE_MODE) &&
				prefs.getBoolean("map.editor.mainframe.show.attribute.field.placeholder"));
	}

	/**
	 * Return whether the editing object supports the column shift feature.
	 * The map profiles support a column shift.
	 *
	 * @return Whether the editing object supports column shift.
	 */
	protected boolean isColumnShift()
	{
		IMap map = (IMap) getModel();
		IMapProfile mapProf = map.getProfile();
		return mapProf.isColumnShift();
	}
	
	/**
	 * Creates the figure for this part.
	 *
	 * @return figure
	 */
	protected IFigure createFigure()
	{
		EditPartViewer viewer = getViewer();
        Control control = viewer.getControl();
        Font font = getFont(SWT.NORMAL);
		IMap map = (IMap)getModel();
		int lineSize = map.getLineSize();
		int pageSize = map.getPageSize();
		// The attribute placeholder takes one extra column. handleLinesizeChange and
		// TextConstantPart.relocate must apply the same one-column offset.
		if (showAttributePlaceHolder())
		{
			lineSize++;
		}
		MapFigure mapFigure = new MapFigure(lineSize, pageSize, font,
			getGridSpacing());
		//Set Background color 
		IPreferenceStore store = NaturalPreferenceContext.getPreferenceStore();
		RGB rgb = PreferenceConverter.getColor
		(store,"map.editor.coloring.maplayout.bg");
		mapFigure.setBackgroundColor(new Color(Display.getCurrent(),rgb));       
        // The figure follows the viewer control's right-to-left orientation.
        mapFigure.setMirrored((control.getStyle() & SWT.RIGHT_TO_LEFT) != 0);
		mapFigure.setInversePrintMode(isInversePrintMode());
		return mapFigure;
	}

	/**
	 * Returns the current grid spacing obtained from the grid properties.
	 * The grid spacing always refers to a side-by-side dimension of
	 * rectangle width and height.
	 * 
	 * @return grid spacing
	 */
	Dimension getGridSpacing()
	{
		return (Dimension) getViewer().getProperty(
			SnapToGrid.PROPERTY_GRID_SPACING);
	}

	/**
	 * Creates EditPolicies.
	 * @see GraphicalEditPart#createEditPolicies()
	 */
	protected void createEditPolicies()
	{
		installEditPolicy(EditPolicy.CONTAINER_ROLE,
			new MapContainerEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new MapXYLayoutEditPolicy());
	}

	/**
	 * Returns the model rectangle for a specified rectangle in the viewer.
	 * 
	 * @param viewerRect rectangle in the viewer
	 * @return model position
	 */
	public Rectangle getModelRect(Rectangle viewerRect)
	{
		MapXYLayoutEditPolicy layoutPolicy =
			(MapXYLayoutEditPolicy)getEditPolicy(EditPolicy.LAYOUT_ROLE);
		// Model width and height are one less than the converted cell count. getViewerRect adds
		// the 1 back, so the two methods are inverses.
		return new Rectangle(
			layoutPolicy.toColumn(viewerRect.x),
			layoutPolicy.toRow(viewerRect.y),
			layoutPolicy.toColumn(viewerRect.width) - 1,
			layoutPolicy.toRow(viewerRect.height) - 1);
	}

	/**
	 * Returns the viewer position for a specified position in the model.
	 * The viewer position consists of the rectangle in which the cell
	 * with the passed coordinates is displayed in the viewer. The cells
	 * are given from upper left (1/1) to lower right.
	 * 
	 * @param modelRect model rectangle
	 * @return rectangle in the viewer (top, left; height, width)
	 */
	public Rectangle getViewerRect(Rectangle modelRect)
	{
		MapXYLayoutEditPolicy layoutPolicy =
			(MapXYLayoutEditPolicy)getEditPolicy(EditPolicy.LAYOUT_ROLE);
		// Adding 1 undoes the subtraction in getModelRect. For example, a model width of 0 is
		// displayed as one column wide.
		return new Rectangle(
			layoutPolicy.fromColumn(modelRect.x),
			layoutPolicy.fromRow(modelRect.y),
			layoutPolicy.fromColumn(modelRect.width + 1),
			layoutPolicy.fromRow(modelRect.height + 1));
	}

	/**
	 * @return map size
	 */
	public Dimension getMapSize()
	{
		IMap map = (IMap)getModel();
		// These are the raw model sizes, without the placeholder column added to the figure.
		return new Dimension(map.getLineSize(), map.getPageSize());
	}

	/**
	 * @see GraphicalEditPart#getAdapter(Class)
	 */
	public Object getAdapter(Class adapter)
	{
		if (adapter == SnapToHelper.class)
			return new FieldDragSnapper(this);
		if (adapter == AutoexposeHelper.class)
			return new MapViewportAutoexposeHelper(
				(GraphicalEditPart)getRoot());
		return super.getAdapter(adapter);
	}

	/**
	 * @return The list of children, the fields.
	 */
	protected List getModelChildren()
	{
		List<Object> children = new ArrayList<Object>();
		IMap map = (IMap)getModel();
		addMapChildren(map, children);
		// The map's own fields come first, followed by the layout map's fields. Child order
		// follows this list.
		if (map.getLayoutMap() != null && map.getProfile().isDynamicLayout())
		{
			addMapChildren(map.getLayoutMap(), children);
		}
		return children;
	}

	private void addMapChildren(IMap map, List<Object> children)
	{
		for (IField field : map.getFields())
		{
			children.add(field);
			if (field instanceof IArraySupport)
			{
				IFieldArrayManager array =
					field.getArrayManager();
				if (array != null)
				{
					// Array elements are placed directly after their owning field. A field without
					// an array manager adds only itself.
					children.addAll(array.getElements());
				}
			}
		}
	}

	/**
	 * @see HierarchyPart#handlePropertyChange(PropertyChangeEvent)
	 */
	protected void handlePropertyChange(final PropertyChangeEvent evt)
	{
		String property = evt.getPropertyName();
		if ("LINESIZE".equals(property))
		{
			handleLinesizeChange(evt);
		}
		else if ("PAGESIZE".equals(property))
		{
			handlePagesizeChange(evt);
		}
		else if ("PRINTMODE".equals(property))
		{
			handlePrintModeChange(evt);
		}
		else if ("LAYOUTMAP".equals(property))
		{
			handleLayoutMapChange(evt);
		}
		else if ("TEXTFILLER".equals(property))
		{
			handleTextFillerChange(evt);
		}
		// The superclass is called for every property, including those already handled above.
		super.handlePropertyChange(evt);
	}

	/**
	 * Reacts on changes of the text filler. Updates all text labels.
	 * @param evt Corresponding event.
	 */
	private void handleTextFillerChange(final PropertyChangeEvent evt)
	{
		// The text filler affects only text constant labels, so other children are not refreshed.
		for (Object child: getChildren())
		{
			if (child instanceof TextConstantPart)
			{
				((TextConstantPart)child).refreshVisuals();
			}
		}
	}

	/**
	 * Reacts on changes of the layout map.
	 * Refreshes the children.
	 *
	 * @param evt Corresponding event.
	 */
	protected void handleLayoutMapChange(final PropertyChangeEvent evt)
	{
		refreshChildren();
	}

	/**
	 * Handles the change of the line size.
	 * 
	 * @param evt The PropertyChangeEvent.
	 */
	protected void handleLinesizeChange(final PropertyChangeEvent evt)
	{
		MapFigure figure = (MapFigure)getFigure();
		int lineSize = ((Integer)evt.getNewValue()).intValue();
		if (showAttributePlaceHolder())
		{
			// The event carries the model line size, so the placeholder column is added again,
			// just as in createFigure.
			lineSize++;
		}
		figure.setLineSize(lineSize);
	}

	/**
	 * Handles the change of the page size.
	 * 
	 * @param evt The PropertyChangeEvent.
	 */
	protected void handlePagesizeChange(final PropertyChangeEvent evt)
	{
		MapFigure figure = (MapFigure)getFigure();
		figure.setPageSize(((Integer)evt.getNewValue()).intValue());
	}

	/**
	 * Handles the change of the print mode
	 * 
	 * @param evt The PropertyChangeEvent.
	 */
	protected void handlePrintModeChange(final PropertyChangeEvent evt)
	{
		MapFigure figure = (MapFigure)getFigure();
		figure.setInversePrintMode(isInversePrintMode());
		// The print mode changes how text constants are colored, so they are refreshed as well.
		for (Object child: getChildren())
		{
			if (child instanceof TextConstantPart)
			{
				((TextConstantPart)child).refreshVisuals();
			}
		}
	}
	
	/**
	 * Determines, if the model is in inverse print mode.
	 * 
	 * @return <code>true<code> if the model is in inverse print mode,
	 *   <code>false</code> otherwise.
	 */
	protected boolean isInversePrintMode()
	{
		// Only the print mode 'I' counts as inverse.
		return ((IMap)getModel()).getProfile().getPrintMode() == 'I';
	}
	
	/**
	 * Returns a font for the passed style.
	 * 
	 * @param style The font style.
	 * @return a font for the passed style.
	 */
	protected Font getFont(int style)
	{
		for (Font font: fonts)
		{
			// Fonts are cached one per style, keyed by the style of the first FontData. Repeated
			// calls return the same instance.
			if (font.getFontData()[0].getStyle() == style)
			{
				return font;
			}
		}
		MapPreferences prefs = MapPreferences.getInstance();
		FontData fd = new FontData(prefs.getFontName(), prefs.getFontSize(),
			style);
		Control control = getViewer().getControl();
		Font font = new Font(control.getDisplay(), fd);
		fonts.add(font);
		return font;
	}

	/**
	 * Translates the colors of the child parts.
	 *
	 * @param part Part of a child object
	 * @param color For translation.
	 * @return Translated color.
	 */
	@Override
	protected Color translateColor(HierarchyPart part, Color color)
	{
		int bf = BLEND_FACTOR;
		// A child whose model differs from this map's model comes from the layout map. Such
		// children are drawn faded toward the map background.
		boolean isLayoutObject =
			((IPropertyAwareObject)getModel()).getModel() !=
			((IPropertyAwareObject)part.getModel()).getModel();
		if (isLayoutObject)
		{
			Color mapColor = getFigure().getBackgroundColor();
			// With BLEND_FACTOR 50, a white background (255) and a red component of 0 give (12750
			// + 0) / 100 = 127 for that channel.
			return new Color(color.getDevice(),
				blend(bf, mapColor.getRed(), color.getRed()),
				blend(bf, mapColor.getGreen(), color.getGreen()),
				blend(bf, mapColor.getBlue(), color.getBlue()));
		}
		return super.translateColor(part, color);
	}
	
	/**
	 * Blends two color values.
	 *
	 * @param bf Blend factor 0..100
	 * @param color1 The first color.
	 * @param color2 The second color.
	 * @return A blended color.
	 */
	private static int blend(int bf, int color1, int color2)
	{
		// bf must lie in 0..100, otherwise one weight turns negative. With 0..255 inputs the
		// result never exceeds 255, and Math.min caps it regardless.
		int c1 = color1 * bf, c2 = color2 * (100 - bf);
		return Math.min(255, (c1 + c2) / 100);
	}
	
	/**
	 * Returns the background hierarchy updater for this map.
	 * @return The background hierarchy updater for this map.
	 */
	@Override
	public IBackgroundHierarchyUpdater<HierarchyPart> getBackgroundUpdater()
	{
		return backgroundUpdater;
	}
	
	/**
	 * The background hierarchy updater for the map part.
	 * Takes the whole map into account.
	 */
	private static class MapPartUpdater extends
		AbstractBackgroundHierarchyUpdater<HierarchyPart>
	{
		/**
		 * Performs the update process (let obj refresh its children).
		 * @param obj The object to be updated.
		 */
		protected void performUpdate(HierarchyPart obj)
		{
			obj.syncRefreshChildren();
		}
		
		/**
		 * Returns a != null object as long as there are parents to be updated.
		 * @param obj The current node where we look for the parent.
		 * @return The parent of obj.
		 */
		protected HierarchyPart getParent(HierarchyPart obj)
		{
			// No background looping for Map objects. They are managed linear.
			if (obj instanceof MapPart)
			{
				// Returning null ends the upward walk at the map, so no part above the map is
				// updated.
				return null;
			}
			return (HierarchyPart)obj.getParent();
		}
	}
}
