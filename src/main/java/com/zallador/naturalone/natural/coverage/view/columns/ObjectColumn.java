/*
 * Supplies the "Object" column of the coverage view. Its label provider shows each node's label
 * with an icon for its Natural object type, and two comparators order rows by label. The icon gets
 * a warning overlay when the coverage model was not created from mainframe data and the node has
 * no statement events, and the tooltip explains that same case. Overlay images are built lazily
 * and cached per object type inside the label provider, so getToolTipImage only returns what
 * update has already cached. Both comparators fall back to the nodes' own compareTo when labels
 * are equal.
 */
package com.zallador.naturalone.natural.coverage.view.columns;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectTypes;
import com.zallador.naturalone.natural.coverage.view.layout.ICoverageLayout;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageCopyCodeNode;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageObjectNode;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageRoot;
import com.zallador.naturalone.natural.coverage.view.model.ICoverageViewModel;
import com.zallador.naturalone.natural.profiler.editor.hotspots.HotSpotColumn;
import com.zallador.naturalone.natural.profiler.model.internal.EProgramType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public class ObjectColumn extends AbstractCoverageColumn
{
    private static class ObjectLabelProvider extends CellLabelProvider
    {
        /**
         * Translates the profiler's program type into the object type used to pick an icon; any
         * type without an entry here falls back to PROGRAM where it is looked up.
         */
        private Map<EProgramType, ENaturalObjectType> programToObjectType =
                new HashMap<>();
        /**
         * Cache of warning-overlay icons keyed by object type, so each overlay image is created at
         * most once per provider and then reused for every row of that type.
         */
        private HashMap<ENaturalObjectType, Image> warningOverlayImages =
                new HashMap<>();
        /**
         * Kept from construction and asked on every cell and tooltip whether the coverage data
         * came from mainframe data.
         */
        private ICoverageViewModel coverageViewModel;

        ObjectLabelProvider(ICoverageViewModel coverageViewModel)
        {
            this.coverageViewModel = coverageViewModel;
            programToObjectType.put(EProgramType.PROGRAM,
                                    ENaturalObjectType.PROGRAM);
            programToObjectType.put(EProgramType.COPYCODE,
                                    ENaturalObjectType.COPYCODE);
            programToObjectType.put(EProgramType.SUBPROGRAM,
                                    ENaturalObjectType.SUBPROGRAM);
            programToObjectType.put(EProgramType.SUBROUTINE,
                                    ENaturalObjectType.SUBROUTINE);
            programToObjectType.put(EProgramType.HELP_ROUTINE,
                                    ENaturalObjectType.HELPROUTINE);
            programToObjectType.put(EProgramType.MAP, ENaturalObjectType.MAP);
            programToObjectType.put(EProgramType.COMMAND_PROCESSOR,
                                    ENaturalObjectType.COMMANDPROCESSOR);
            programToObjectType.put(EProgramType.DIALOG,
                                    ENaturalObjectType.DIALOG);
            programToObjectType.put(EProgramType.FUNCTION,
                                    ENaturalObjectType.FUNCTION);
        }

        @Override
        public void update(ViewerCell cell)
        {
            // Elements that are not ICoverageRoot get neither text nor image.
            Object viewerCell = cell.getElement();
            if (viewerCell instanceof ICoverageRoot)
            {
                ICoverageRoot coverageRoot = (ICoverageRoot) viewerCell;
                String label = coverageRoot.getLabel();
                cell.setText(label);
                handleOverlayImage(cell);
            }
        }

        private void handleOverlayImage(ViewerCell cell)
        {
            ICoverageRoot coverageRoot = (ICoverageRoot) cell.getElement();
            // getProgramType casts the element to ICoverageObjectNode, so every ICoverageRoot
            // drawn here is expected to be an object node too.
            EProgramType type = getProgramType(cell.getElement());
            ENaturalObjectType naturalObjectType =
                    programToObjectType.get(type);
            // A program type with no entry in programToObjectType shows the plain program icon.
            if (naturalObjectType == null)
            {
                naturalObjectType = ENaturalObjectType.PROGRAM;
            }
            Image image = null;
            // The overlay applies only when all three hold: the node is not copy code, the model
            // was not created from mainframe data, and the node has no statement events; otherwise
            // image stays null and the plain type icon is used below.
            if (!(coverageRoot instanceof ICoverageCopyCodeNode)
                    && !coverageViewModel.getCoverageModel()
                                         .isCreatedfromMainframeData()
                    && !coverageRoot.hasStatementEvents())
            {
                image = warningOverlayImages.get(naturalObjectType);
                if (image == null)
                {
                    image = HotSpotColumn.getObjectImageWithWarningOverlay(
                                                                           naturalObjectType);
                    warningOverlayImages.put(naturalObjectType, image);
                }
            }
            if (image == null)
            {
                image =
                        NaturalObjectTypes.getTypeImageByType(naturalObjectType);
            }
            cell.setImage(image);
        }

        @Override
        public String getToolTipText(Object element)
        {
            // Copy-code nodes never get this tooltip; any other element is cast to
            // ICoverageObjectNode and gets the message under the same mainframe and
            // statement-event test that adds the overlay icon.
            if (!(element instanceof ICoverageCopyCodeNode))
            {
                ICoverageObjectNode coverageObject =
                        (ICoverageObjectNode) element;
                if (!coverageViewModel.getCoverageModel()
                                      .isCreatedfromMainframeData()
                        && !coverageObject.hasStatementEvents())
                {
                    return "Statements for this object are not available, most "
                           + "probably because the object was not catalogued "
                           + "with GPGEN=(COVERAGE=ON)";
                }
            }
            return null;
        }

        @Override
        public Image getToolTipImage(Object element)
        {
            // Uses the same type fallback and warning test as handleOverlayImage but only reads
            // warningOverlayImages and never fills it, so the image returned is the one cached
            // when a cell of that object type was first drawn with the overlay.
            if (element instanceof ICoverageObjectNode)
            {
                ICoverageObjectNode coverageObject =
                        (ICoverageObjectNode) element;
                if (!coverageViewModel.getCoverageModel()
                                      .isCreatedfromMainframeData()
                        && !coverageObject.hasStatementEvents())
                {
                    EProgramType type = getProgramType(coverageObject);
                    ENaturalObjectType naturalObjectType =
                            programToObjectType.get(type);
                    if (naturalObjectType == null)
                    {
                        naturalObjectType = ENaturalObjectType.PROGRAM;
                    }
                    return warningOverlayImages.get(naturalObjectType);
                }
            }
            return null;
        }

        private EProgramType getProgramType(Object object)
        {
            ICoverageObjectNode coverageObject = (ICoverageObjectNode) object;
            return coverageObject.getProgramType();
        }
    }

    /**
     * Orders rows by label with String.compareTo, which is case-sensitive; equal labels are broken
     * by the nodes' own ordering so a shared label alone does not make two nodes tie.
     */
    private static class ObjectComparatorAscending
                                                  implements
                                                  Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot o1, ICoverageRoot o2)
        {
            int result = o1.getLabel().compareTo(o2.getLabel());
            if (result == 0)
            {
                result = o1.compareTo(o2);
            }
            return result;
        }
    }

    /**
     * Only the label order is reversed; the tie-break still uses o1.compareTo(o2), so nodes with
     * the same label keep their ascending relative order.
     */
    private static class ObjectComparatorDescending
                                                   implements
                                                   Comparator<ICoverageRoot>
    {
        @Override
        public int compare(ICoverageRoot o1, ICoverageRoot o2)
        {
            int result = o2.getLabel().compareTo(o1.getLabel());
            if (result == 0)
            {
                result = o1.compareTo(o2);
            }
            return result;
        }
    }

    /**
     * The view model is fetched once here and kept by the label provider for the column's
     * lifetime.
     */
    public ObjectColumn(ICoverageLayout layout)
    {
        super(layout, "Object", new ObjectLabelProvider(layout.getSessionProvider()
                                                              .getCoverageViewModel()),
              new ObjectComparatorAscending(),
              new ObjectComparatorDescending());
    }
}
