/*
 * Snaps rectangles dragged in the map editor so fields stay on the character grid, inside the map
 * and within each field's size limits. snapRectangle first clamps a move or resize, in viewer
 * pixels, against the bounding box of the dragged parts. It then snaps to the grid, converts to
 * model cells through the MapPart, and applies the minimum and maximum size and the map bounds.
 * For fields with an array manager it finally rounds the size to whole repetitions. The outcome is
 * added to the caller's result rectangle as deltas, and the static helpers work on model-cell
 * rectangles without using the request.
 */
package com.zallador.naturalone.natural.mapeditor.gef.policy;

import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.gef.part.FieldPart;
import com.zallador.naturalone.natural.mapeditor.gef.part.ILocatablePart;
import com.zallador.naturalone.natural.mapeditor.gef.part.MapPart;
import com.zallador.naturalone.natural.mapeditor.model.FieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.preference.IPreferenceStore;

public class FieldDragSnapper extends SnapToHelper
{
    /**
     * Map edit part used for the map size and for converting between model cells and viewer
     * pixels.
     */
    private MapPart container;
    /**
     * Viewport scroll offset, read once at construction and left at 0,0 when the viewer has no
     * FigureCanvas. It is added before converting to model coordinates and removed after
     * converting back.
     */
    private Point   scrollPos = new Point();
    
    public FieldDragSnapper(MapPart container)
    {
        this.container = container;
        EditPartViewer viewer = container.getViewer();
        if (viewer != null && viewer.getControl() instanceof FigureCanvas)
        	scrollPos.translate( ((FigureCanvas) viewer.getControl())
                .getViewport().getViewLocation() );
    }

    /**
     * Restricts the given <code>baseRect</code> to the <code>bounds</code> and
     * returns the restricted rectangle.
     * 
     * @param request the current request
     * @param snapOrientation the snap directions
     * @param baseRect the <code>Rectangle</code> being manipulated
     * @param bounds
     *            the Rectangle to be snapped to
     */
    protected static Rectangle snapToRect(Request request, int snapOrientation, Rectangle baseRect, Rectangle bounds) {
        // Works on a copy, so the caller's rectangle is left unchanged.
        Rectangle snapRect = new Rectangle(baseRect);

        // The four edge checks trim the size, like a resize that cannot pass the bounds: with
        // bounds.x 1 and a rectangle at x -2 with width 10, WEST gives x 1 and width 7.
        if ((snapOrientation & WEST) != 0 &&
                snapRect.x < bounds.x) {
            snapRect.width -= bounds.x - snapRect.x;
            snapRect.x = bounds.x;
        }
        if ((snapOrientation & NORTH) != 0 &&
                snapRect.y < bounds.y) {
            snapRect.height -= bounds.y - snapRect.y;
            snapRect.y = bounds.y;
        }

        if ((snapOrientation & EAST) != 0 &&
                snapRect.x + snapRect.width > bounds.x + bounds.width) {
            snapRect.width -= snapRect.x + snapRect.width - bounds.x - bounds.width;
        }
        if ((snapOrientation & SOUTH) != 0 &&
                snapRect.y + snapRect.height > bounds.y + bounds.height) {
            snapRect.height -= snapRect.y + snapRect.height - bounds.y - bounds.height;
        }
        
        // HORIZONTAL and VERTICAL shift the rectangle without resizing it, as for a move. With
        // bounds x 1 and width 80 and a rectangle at x 75 with width 10, the right edge 85 is at
        // least 81, so x becomes 80 - 10 + 1 = 71.
        if ((snapOrientation & HORIZONTAL) != 0) {
            if (snapRect.x < bounds.x) {
                snapRect.x = bounds.x;
            }
            if (snapRect.x + snapRect.width >= bounds.x + bounds.width) {
                snapRect.x = bounds.width - snapRect.width + bounds.x;
            }
        }
        if ((snapOrientation & VERTICAL) != 0) {
            if (snapRect.y < bounds.y) {
                snapRect.y = bounds.y;
            }
            if (snapRect.y + snapRect.height >= bounds.y + bounds.height) {
                snapRect.y = bounds.height - snapRect.height + bounds.y;
            }
        }

        return snapRect;
    }

    /**
     * Snaps the width of the given rectangle to the given width.
     * 
     * @param request
     *            The current request
     * @param snapOrientation
     *            the direction of the snap
     * @param baseRect
     *            the Rectangle being manipulated
     * @param width
     *            the <code>width</code> to snap to
     */
    protected static Rectangle snapToWidth(Request request, int snapOrientation, Rectangle baseRect,
            int width) {
        Rectangle snapRect = new Rectangle(baseRect);
        
        // Only when WEST is set without EAST does the right edge stay fixed: x 10 and width 5
        // snapped to width 8 give x 7 and width 8. In every other case the left edge stays put.
        if ((snapOrientation & EAST_WEST) == WEST) {
            snapRect.x += snapRect.width - width;
        }
        snapRect.width = width;
        return snapRect;
    }

    /**
     * Snaps the height of the given rectangle to the given height.
     * 
     * @param request
     *            The current request
     * @param snapOrientation
     *            the direction of the snap
     * @param baseRect
     *            the Rectangle being manipulated
     * @param height
     *            the <code>height</code> to snap to
     */
    protected static Rectangle snapToHeight(Request request, int snapOrientation,
            Rectangle baseRect, int height) {
        Rectangle snapRect = new Rectangle(baseRect);
        // Same rule vertically: only with NORTH set and SOUTH clear does the bottom edge stay
        // fixed.
        if ((snapOrientation & NORTH_SOUTH) == NORTH) {
        	snapRect.y += snapRect.height - height;
        }
        snapRect.height = height;
        return snapRect;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.SnapToHelper#snapRectangle(org.eclipse.gef.Request,
     *      int, org.eclipse.draw2d.geometry.PrecisionRectangle, org.eclipse.draw2d.geometry.PrecisionRectangle)
     */
    public int snapRectangle(Request request, int snapOrientation,
            PrecisionRectangle baseRect, PrecisionRectangle result) {

        // Stays null for a move, and for a resize unless the primary-selected part is a field; the
        // default size limits further down then apply.
        IField field = null; 
        
        IMap map = (IMap) container.getModel();
        IMapModel model = map.getModel();
		EParserMode parserMode = model.getParserMode();
		IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		// In mainframe or platform-compatible parser mode, with this preference on, the map is
		// treated as one column wider.
		boolean showAttributePlaceHolder = ((parserMode==EParserMode.MAINFRAME_MODE) ||
                (parserMode==EParserMode.PLATFORM_COMPATIBLE_MODE)) && 
                prefs.getBoolean("map.editor.mainframe.show.attribute.field.placeholder");
        Dimension mapSize = getContainer().getMapSize();
        if (showAttributePlaceHolder)
        	mapSize.width++;     
        
        // Viewer size of one model cell, used to turn cell counts into pixel limits.
        final Rectangle scaleRect = getContainer().getViewerRect(new Rectangle(0, 0, 1, 1)); 
        // Clamping works on a copy, so baseRect remains the reference for the final deltas.
        PrecisionRectangle adjRect = baseRect.getPreciseCopy();
        
        if (request instanceof CreateRequest) {
        	CreateRequest createRequest = (CreateRequest) request;
            field = (IField) createRequest.getNewObject();
        }
        else if (request instanceof ChangeBoundsRequest) {
            ChangeBoundsRequest changeRequest = (ChangeBoundsRequest) request;
             
            Rectangle bounding = null;
            // Builds the union of the dragged parts in model cells (column, row, width, height);
            // parts that are not ILocatablePart are skipped.
            for (Object obj : changeRequest.getEditParts()) {
            	if (obj instanceof ILocatablePart) {
            		ILocatablePart part = (ILocatablePart) obj;
            		
            		if (part instanceof FieldPart)
            		{
            			FieldPart fieldPart = (FieldPart) part;
	            		if (RequestConstants.REQ_RESIZE.equals(request.getType()))
	            		{
	            			// For a resize, only the primary selection's field supplies the
	            			// minimum and maximum size.
	            			if (fieldPart.getSelected() == EditPart.SELECTED_PRIMARY)
	            				field = (IField) fieldPart.getModel();
	            		}
            		}
            		
            		if (bounding == null)
            			bounding = new Rectangle(part.getCol(), part.getRow(), part.getWidth(), part.getHeight());
            		else {
	            		// Extends the union on each side: a union at column 5 with width 3 plus a
	            		// part at column 2 with width 2 gives column 2 with width 6.
	            		if (part.getCol() < bounding.x) {
	            			bounding.width += bounding.x - part.getCol();
	            			bounding.x = part.getCol();
	            		}
	            		if (part.getRow() < bounding.y) {
	            			bounding.height += bounding.y - part.getRow();
	            			bounding.y = part.getRow();
	            		}
	            		if (part.getCol() + part.getWidth() > bounding.x + bounding.width) {
	            			bounding.width = part.getCol() + part.getWidth() - bounding.x;
	            		}
	            		if (part.getRow() + part.getHeight() > bounding.y + bounding.height) {
	            			bounding.height = part.getRow() + part.getHeight() - bounding.y;
	            		}
            		}
            	}
            }
            
            if (RequestConstants.REQ_MOVE.equals(request.getType())) { 
         	    // A right move is limited to the free cells between the union's right edge and the
         	    // map width plus one. With map width 80, union column 70, width 5 and cell width
         	    // 8, dx = (81 - 75) * 8 = 48, so a 60-pixel move pulls adjRect back by 12.
         	    if (changeRequest.getMoveDelta().x > 0) {
         	        int dx = (mapSize.width + 1 - (bounding.x + bounding.width)) * scaleRect.width;
         	        if (dx < changeRequest.getMoveDelta().x) {
         	        	adjRect.x -= changeRequest.getMoveDelta().x - dx;
         	        }
         	    }
         	    else if (changeRequest.getMoveDelta().x < 0) {
         	        // A left move can reach column 1 at most: dx is that distance as negative
         	        // pixels, and any larger leftward delta is undone by the difference.
         	        int dx = -(bounding.x - 1) * scaleRect.width;
         	        if (dx > changeRequest.getMoveDelta().x) {
         	        	adjRect.x -= changeRequest.getMoveDelta().x - dx;
         	        }
         	    }

         	    // Same clamping vertically, using rows and the map height.
         	    if (changeRequest.getMoveDelta().y > 0) {
         	        int dy = (mapSize.height + 1 - (bounding.y + bounding.height)) * scaleRect.height;
         	        if (dy < changeRequest.getMoveDelta().y) {
         	        	adjRect.y -= changeRequest.getMoveDelta().y - dy;
         	        }
         	    }
         	    else if (changeRequest.getMoveDelta().y < 0) {
         	        int dy = -(bounding.y - 1) * scaleRect.height;
         	        if (dy > changeRequest.getMoveDelta().y) {
         	        	adjRect.y -= changeRequest.getMoveDelta().y - dy;
         	        }
         	    }
            }
            else if (RequestConstants.REQ_RESIZE.equals(request.getType())) {
        	    int deltaX = changeRequest.getSizeDelta().width; 
        	    int deltaY = changeRequest.getSizeDelta().height;
        	    int resizeDirection = changeRequest.getResizeDirection();
         	    // Centered resizes are not clamped here; the size and bounds snapping further down
         	    // still applies to them.
         	    if (!changeRequest.isCenteredResize()) {
         	        // Growing to the west moves the left edge, so the excess is pushed back into x
         	        // and taken off the width. East and south growth only trims the width or
         	        // height. With bounding.x 3 and cell width 8, left is 16, so a delta of 20
         	        // leaves an excess of 4.
         	        if ((resizeDirection & PositionConstants.WEST) != 0) {
         	            int left = (bounding.x - 1) * scaleRect.width;
         	            if (deltaX > left) {
         	            	int excess = deltaX - left;
         	            	adjRect.x += excess;
         	            	adjRect.width -= excess;
         	            }
         	        }
         	        if ((resizeDirection & PositionConstants.EAST) != 0) {
         	            int right = (mapSize.width + 1 - (bounding.x + bounding.width)) * scaleRect.width;
         	            if (deltaX > right) {
         	            	int excess = deltaX - right;
         	            	adjRect.width -= excess;
         	            }
         	        }
         	        if ((resizeDirection & PositionConstants.NORTH) != 0) {
         	            int top = (bounding.y - 1) * scaleRect.height;
         	            if (deltaY > top) {
         	            	int excess = deltaY - top;
         	            	adjRect.y += excess;
         	            	adjRect.height -= excess;
         	            }
         	        }
         	        if ((resizeDirection & PositionConstants.SOUTH) != 0) {
         	            int bottom = (mapSize.height + 1 - (bounding.y + bounding.height)) * scaleRect.height;
         	            if (deltaY > bottom) {
         	            	int excess = deltaY - bottom;
         	            	adjRect.height -= excess;
         	            }
         	        }
            
         	    }
            }
        }
        
        PrecisionRectangle rect = new PrecisionRectangle();
        SnapToGrid snapToGrid = new SnapToGrid(getContainer());
        // SnapToGrid adds its correction to rect, which starts at zero, so adding rect to adjRect
        // gives the grid-snapped rectangle.
        snapToGrid.snapRectangle(request, snapOrientation, adjRect, rect);
        Rectangle snapRect = new Rectangle(adjRect.x + rect.x, adjRect.y + rect.y, adjRect.width + rect.width, adjRect.height + rect.height);

        MapPart container = getContainer();        
        // The scroll offset is added before viewer pixels are converted to model cells.
        Rectangle modelRect = container.getModelRect(snapRect.getTranslated(scrollPos));

        // Without a field, the size may range from one cell up to the whole map.
        Dimension minSize = (field != null) ? new Dimension(field.getMinWidth(), field.getMinHeight()) : new Dimension(1,1);
        Dimension maxSize = (field != null) ? new Dimension(field.getMaxWidth(), field.getMaxHeight()) : new Dimension(mapSize.width, mapSize.height);
        // Width and height are clamped before the map bounds, so snapToRect receives a legal size
        // and only has to shift or trim it.
        if (modelRect.width < minSize.width)
        	modelRect = snapToWidth(request, snapOrientation, modelRect, minSize.width);
        else if (modelRect.width > maxSize.width) 
        	modelRect = snapToWidth(request, snapOrientation, modelRect, maxSize.width);
        	 
        if (modelRect.height < minSize.height)
            modelRect = snapToHeight(request, snapOrientation, modelRect, minSize.height);
        else if (modelRect.height > maxSize.height)
        	modelRect = snapToHeight(request, snapOrientation, modelRect, maxSize.height);
       
        // Map cells are counted from 1, so the allowed area starts at 1,1.
        modelRect = snapToRect(request, snapOrientation, modelRect, new Rectangle(1,1,mapSize.width,mapSize.height));
        
        // Only a field that has an array manager gets its size rounded to whole repetitions.
        IFieldArrayManager manager = field != null ? field.getArrayManager() : null;
        if (manager instanceof IFieldArrayManager) {
        	IFieldArrayManager array = manager;
        	// One repetition step is an element plus its spacing; any larger spacing factor
        	// replaces it.
        	int xMaxSpacing = array.getWidth() + array.getColumnSpacing();
        	int yMaxSpacing = array.getHeight() + array.getLineSpacing();
        	int spacing;
        	for (int factor : ((FieldArrayManager) array).calculateColSpacingFactors()) {
        		if ((spacing = factor) > xMaxSpacing) 
        			xMaxSpacing = spacing;
        	}
        	for (int factor : ((FieldArrayManager) array).calculateRowSpacingFactors()) {
        		if ((spacing = factor) > yMaxSpacing) 
        			yMaxSpacing = spacing;
        	}
        	// Counts how many steps fit, adding one spacing back because the last element has
        	// none, then turns the count back into a size. With element width 10 and spacing 2,
        	// the step is 12; a width of 30 gives (30 + 2) / 12 = 2, so the new width is 2 * 12 -
        	// 2 = 22.
        	int nCols = (modelRect.width + array.getColumnSpacing()) / xMaxSpacing;
        	int nRows = (modelRect.height + array.getLineSpacing()) / yMaxSpacing;
        	nCols = nCols * xMaxSpacing - array.getColumnSpacing();
        	nRows = nRows * yMaxSpacing - array.getLineSpacing();
            // When the west or north edge is dragged, the origin shifts by the size change, so the
            // opposite edge stays in place.
            if ((snapOrientation & WEST) != 0) {
                modelRect.x -= (nCols - modelRect.width);
            }
            if ((snapOrientation & NORTH) != 0) {
                modelRect.y -= (nRows - modelRect.height);
            }
        	modelRect = new Rectangle(modelRect.x, modelRect.y, nCols, nRows);
        }
        // Converts back to viewer pixels and removes the scroll offset.
        snapRect = container.getViewerRect(modelRect).getTranslated(scrollPos.getNegated());
        
        // The result is added to as a difference from baseRect, so corrections already placed in
        // result are kept.
        result.x += snapRect.x - baseRect.x;
        result.y += snapRect.y - baseRect.y;
        result.width += snapRect.width - baseRect.width;
        result.height += snapRect.height - baseRect.height;
        // Returning NONE tells the caller that no snap direction is left.
        return NONE;
    }   
	 
    public MapPart getContainer() {
        return container;
    }
}
