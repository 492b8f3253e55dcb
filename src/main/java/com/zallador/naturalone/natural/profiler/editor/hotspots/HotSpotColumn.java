/*
 * Builds the hot spot column, which shows each row's label and, for object rows, an icon for its
 * Natural object type. The label provider maps the profiler's program type to an object type. When
 * the profile is not from mainframe data, statements are enabled and the object has no statement
 * events, it shows the type icon with a warning overlay, together with a tooltip text and image
 * that explain it. Overlay images are built by the static helper and cached per object type, and
 * rows sort by label.
 */
package com.zallador.naturalone.natural.profiler.editor.hotspots;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpot;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotModel;
import com.zallador.naturalone.natural.profiler.model.hotspots.consolidated.IHotSpotObject;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public class HotSpotColumn extends AbstractHotSpotColumn {

	private static class ElementNameLabelProvider extends CellLabelProvider {

		/**
		 * Translates profiler program types into the object types used for icons; types missing
		 * here fall back to PROGRAM.
		 */
		private Map<EProgramType, ENaturalObjectType> programToObjectType = new HashMap<>();
		/**
		 * Overlay images per object type, filled lazily by update and read by getToolTipImage.
		 */
		private HashMap<ENaturalObjectType, Image> warningOverlayImages = new HashMap<>();

		private IHotSpotModel hotSpotModel;

		ElementNameLabelProvider(IHotSpotModel hotSpotModel) {
			this.hotSpotModel = hotSpotModel;
			programToObjectType.put(EProgramType.PROGRAM, ENaturalObjectType.PROGRAM);
			programToObjectType.put(EProgramType.SUBPROGRAM, ENaturalObjectType.SUBPROGRAM);
			programToObjectType.put(EProgramType.SUBROUTINE, ENaturalObjectType.SUBROUTINE);
			programToObjectType.put(EProgramType.HELP_ROUTINE, ENaturalObjectType.HELPROUTINE);
			programToObjectType.put(EProgramType.MAP, ENaturalObjectType.MAP);
			programToObjectType.put(EProgramType.COMMAND_PROCESSOR, ENaturalObjectType.COMMANDPROCESSOR);
		}

		@Override
		public void update(ViewerCell cell) {
			Object viewerCell = cell.getElement();
			// Every element in this column is expected to be an IHotSpot; any other element would
			// fail this cast.
			IHotSpot hotSpot = (IHotSpot) viewerCell;
			String label = hotSpot.getLabel();
			cell.setText(label);

			if (hotSpot instanceof IHotSpotObject) {
				IHotSpotObject hotSpotObject = (IHotSpotObject) hotSpot;
				EProgramType type = hotSpotObject.getType();
				ENaturalObjectType naturalObjectType = programToObjectType.get(type);
				if (naturalObjectType == null) {
					naturalObjectType = ENaturalObjectType.PROGRAM;
				}

				Image image = null;
				// These three conditions match the tooltip checks, so the warning icon, text and
				// image appear together.
				if (!hotSpotModel.getProfilerModel().isCreatedfromMainframeData() && hotSpotModel.isStatementsEnabled()
						&& !hotSpotObject.hasStatementEvents()) {
					// Show overlay image in HotSpot tab if no statement events detected for object
					image = warningOverlayImages.get(naturalObjectType);
					// Building the overlay only once per type avoids a new image on each cell
					// refresh.
					if (image == null) {
						image = getObjectImageWithWarningOverlay(naturalObjectType);
						warningOverlayImages.put(naturalObjectType, image);
					}
				}

				// Rows that need no warning get the plain type image.
				if (image == null) {
					image = NaturalObjectTypes.getTypeImageByType(naturalObjectType);
				}

				cell.setImage(image);
			}
		}

		@Override
		public String getToolTipText(Object element) {
			IHotSpot hotSpot = ((IHotSpot) element);

			if (hotSpot instanceof IHotSpotObject && !hotSpotModel.getProfilerModel().isCreatedfromMainframeData()
					&& hotSpotModel.isStatementsEnabled() && !hotSpot.hasStatementEvents()) {
				return "Statements for this object are not available, most probably because the object was not catalogued with GPGEN=(PROFILER=ON)";
			} else {
				return null;
			}
		}

		@Override
		public Image getToolTipImage(Object object) {
			IHotSpot hotSpot = ((IHotSpot) object);

			if (hotSpot instanceof IHotSpotObject && !hotSpotModel.getProfilerModel().isCreatedfromMainframeData()
					&& hotSpotModel.isStatementsEnabled() && !hotSpot.hasStatementEvents()) {
				IHotSpotObject hotSpotObject = (IHotSpotObject) hotSpot;
				EProgramType type = hotSpotObject.getType();
				ENaturalObjectType naturalObjectType = programToObjectType.get(type);
				if (naturalObjectType == null) {
					naturalObjectType = ENaturalObjectType.PROGRAM;
				}

				// Returns the overlay cached by update for this type, the same image shown in the
				// cell.
				return warningOverlayImages.get(naturalObjectType);
			}

			return null;
		}
	}

	/**
	 * Each call creates a new Image from the type icon with the registry's warning decorator at
	 * the top left, so callers keep and reuse the result.
	 */
	public static Image getObjectImageWithWarningOverlay(ENaturalObjectType naturalObjectType) {
		ImageRegistry registry = NaturalCommonPlugin.getDefault().getImageRegistry();
		ImageDescriptor descriptor = registry.getDescriptor("WARNINGDECORATOR");

		DecorationOverlayIcon overlay = new DecorationOverlayIcon(
				NaturalObjectTypes.getTypeImageByType(naturalObjectType), descriptor, IDecoration.TOP_LEFT);
		return overlay.createImage();
	}

	private static class LabelComparator implements Comparator<IHotSpot> {

		@Override
		public int compare(IHotSpot o1, IHotSpot o2) {
			// Plain String order, so uppercase labels sort before lowercase ones.
			return o1.getLabel().compareTo(o2.getLabel());
		}
	}

	public HotSpotColumn(IHotSpotLayout layout) {
		super(layout, "Hot Spot",
				new ElementNameLabelProvider(layout.getSessionProvider().getHotSpotModel()), new LabelComparator());
		// Sets SWT.UP as this column's default sort direction, giving ascending label order.
		setDefaultSortdirection(SWT.UP);
	}
}
