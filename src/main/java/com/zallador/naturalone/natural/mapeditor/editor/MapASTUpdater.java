package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundUpdater;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.external.INaturalMessage;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.EMsgType;
import com.zallador.naturalone.natural.parser.internal.INaturalParserTerminate;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reparses a map's Natural source in the background and refreshes the file's compiler markers. It
 * also acts as the parser's terminate callback, so a new setDirty during parsing cancels the
 * current run.
 */
public class MapASTUpdater extends AbstractBackgroundUpdater implements INaturalParserTerminate {

    IMapModel model;

    private INaturalSource naturalSource;

    private INaturalASTRootNode listingAST;

    private List<INaturalProblem> naturalProblems;

    /**
     * Modification time of the source file captured in setDirty. Markers are written only if the
     * file still has this time after parsing.
     */
    private long lastModified;

    public MapASTUpdater(IMapModel model) {
        this.model = model;
    }

    /**
     * Returns the Natural model
     * 
     * @return the Natural model
     */
    public IMapModel getModel() {
        return this.model;
    }

    /**
     * Returns the INaturalSource set via {@link #setDirty()}.
     * 
     * @return the INaturalSource set via {@link #setDirty()}.
     */
    protected INaturalSource getNaturalSource() {
        return this.naturalSource;
    }

    /**
     * Sets the INaturalSource.
     * 
     * @param naturalSource
     *            the INaturalSource to set
     */
    protected void setNaturalSource(INaturalSource naturalSource) {
        this.naturalSource = naturalSource;
    }

    /**
     * Returns the listing AST set via {@link #setDirty()}.
     * 
     * @return the listing AST set via {@link #setDirty()}.
     */
    protected INaturalASTRootNode getListingAST() {
        return this.listingAST;
    }

    /**
     * Sets the listing AST.
     * 
     * @param listingAST
     *            the listing AST to set
     */
    protected void setListingAST(INaturalASTRootNode listingAST) {
        this.listingAST = listingAST;
    }

    /**
     * Returns the Natural problems set via {@link #setDirty()}.
     * 
     * @return the Natural problems set via {@link #setDirty()}.
     */
    protected List<INaturalProblem> getNaturalProblems() {
        return this.naturalProblems;
    }

    /**
     * Sets the naturalProblems.
     * 
     * @param naturalProblems
     *            the naturalProblems to set
     */
    protected void setNaturalProblems(List<INaturalProblem> naturalProblems) {
        this.naturalProblems = naturalProblems;
    }

    /**
     * Returns the field {@link #lastModified}.
     * 
     * @return the field {@link #lastModified}.
     */
    private long getLastModified() {
        return this.lastModified;
    }

    /**
     * Determines and returns the last modification time of the file associated
     * with the given {@link INaturalSource}.
     * 
     * @param naturalSource
     *            the {@link INaturalSource} whose source file is to be checked
     * @return the last modification time of {@code naturalSource}, or 0 if
     *         unknown
     */
    private static long getLastModificationTime(INaturalSource naturalSource) {
        // Stays 0 when no file info exists. Two unknown times therefore compare as equal.
        long lastModified = 0;
        IFileInfo fileInfo = MapEditorMarkerNavigation.getFileInfo(naturalSource);
        if (fileInfo != null) {
            lastModified = fileInfo.getLastModified();
        }
        return lastModified;
    }

    /**
     * Updates the compiler Markers to reflect the given list of problems.
     * 
     * @param naturalSource
     *            the {@link INaturalSource} for which Markers are to be updated
     * @param problems
     *            the list of problems to be updated
     */
    protected static void updateMarkers(INaturalSource naturalSource, List<?> problems) {
        // Problem positions exclude the source header, so the header's character and line counts
        // are added. The +1 yields IMarker's one-based line. Example: problem line 3 with a 2-line
        // header gives marker line 6. A negative header line count is treated as 0.
        final int numHeaderChars = MapEditorMarkerNavigation.getHeaderSize(naturalSource);
        final int numHeaderLines = Math.max(0, naturalSource.getHeaderData().getNumberOfLines());

        IFile file = naturalSource.getFile();
        try {
            file.deleteMarkers("com.zallador.naturalone.natural.sourceeditor.marker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
            for (Object problemObject : problems) {
                // Task problems get no marker.
                if (problemObject instanceof INaturalProblem && ((INaturalProblem) problemObject).isTask()) {
                    // Don't create tasks
                    continue;
                }
                IMarker marker = file.createMarker("com.zallador.naturalone.natural.sourceeditor.marker"); //$NON-NLS-1$
                if (problemObject instanceof INaturalProblem) {
                    INaturalProblem problem = (INaturalProblem) problemObject;
                    // When a problem is none of warning, info or error, no severity attribute is
                    // set.
                    if (problem.isWarning()) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
                    } else if (problem.isInfo()) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
                    } else if (problem.isError()) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    }
                    marker.setAttribute(IMarker.MESSAGE, problem.getMessage());
                    marker.setAttribute(IMarker.CHAR_START, problem.getSourceStart() + numHeaderChars);
                    marker.setAttribute(IMarker.CHAR_END, problem.getSourceEnd() + numHeaderChars);
                    marker.setAttribute(IMarker.LINE_NUMBER, problem.getSourceLineNumber() + numHeaderLines + 1);
                } else if (problemObject instanceof NatMessages) {
                    NatMessages problem = (NatMessages) problemObject;
                    if (problem.getMessage().getMsgType() == EMsgType.WARNING) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
                    } else if (problem.getMessage().getMsgType() == EMsgType.INFORMATIONAL) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
                    } else if (problem.getMessage().getMsgType() == EMsgType.ERROR) {
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    }
                    marker.setAttribute(IMarker.MESSAGE, problem.getShortText());
                    marker.setAttribute(IMarker.CHAR_START, problem.getOffset() + numHeaderChars);
                    // The end is the offset plus the length, shifted by the header like the start.
                    marker.setAttribute(IMarker.CHAR_END, problem.getOffset() + problem.getLength() + numHeaderChars);
                    marker.setAttribute(IMarker.LINE_NUMBER, problem.getLine() + numHeaderLines + 1);
                } else {
                    assert false;
                }
            }
        } catch (Exception e) {
            MapEditorLog.logException(e);
        }
    }

    @Override
    public void setDirty() {
        // The following information is obtained synchronously, before the
        // parsing is performed in the background
        IMapModel model = getModel();
        INaturalSource naturalSource = (INaturalSource) model.getTag(MapEditorConstants.NATURAL_OBJECT_TAG);
        // If no Natural source available, just bail out
        if (naturalSource == null) {
            // Without a Natural source nothing is captured and no background update is requested.
            return;
        }
        setNaturalSource(naturalSource);
        IHierarchyObject root = model.getRoot();
        if (root != null) {
            // If the root is null, the AST and problem list captured by an earlier call are kept.
            setListingAST((INaturalASTRootNode) root.getTag(MapEditorConstants.AST_TAG));
            setNaturalProblems((List) root.getTag(MapEditorConstants.NATURAL_PROBLEMS_TAG));
        }
        lastModified = getLastModificationTime(naturalSource);

        // Called last, so the background run sees all the values captured above.
        super.setDirty();
    }

    /**
     * Performs the parsing and updates the Natural Source Editor Markers with the parsing
     * results, but only if problem parsing is enabled via the preferences and
     * no further parsings are requested via {@link #setDirty()} during the
     * parsing process.
     */
    @Override
    protected void performUpdate() {
        INaturalSource naturalSource = getNaturalSource();
        if (naturalSource != null) {
            try {
                String newSource = naturalSource.getSource();
                IMapModel model = getModel();
                INaturalParsedSource parsedSource;
                IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
                // Markers require both the map error and error list preferences. For temporary
                // projects, the remote error list preference is also required.
                boolean shouldUpdateMarkers = prefs.getBoolean("map.editor.save.errors") && //$NON-NLS-1$
                        prefs.getBoolean("parser.show.error.list") && //$NON-NLS-1$
                        (!naturalSource.getNaturalProject().isTemporary() || prefs.getBoolean("parser.show.error.list.remote")); //$NON-NLS-1$
                INaturalASTRootNode listingAST = getListingAST();
                if (listingAST != null) {
                    String listingSrcContent = listingAST.getPartition().getSourceDescription().getSourceCode();
                    // If the cached listing AST was built from the same trimmed source, it is
                    // reused together with the cached problems and no parse is run.
                    if (listingSrcContent != null && listingSrcContent.equals(newSource.trim())) {
                        model.setTag(MapEditorConstants.AST_TAG, listingAST);
                        if (shouldUpdateMarkers) {
                            updateMarkers(naturalSource, getNaturalProblems());
                        }
                        return;
                    }
                }
                // Passing this updater lets the parser stop early, because isCancelled becomes
                // true on a new setDirty.
                parsedSource = model.parseSource(newSource, this);
                // A null result, or a setDirty during parsing, discards this result without
                // touching tags or markers.
                if (parsedSource == null || isDirty()) {
                    return;
                }
                model.setTag(MapEditorConstants.AST_TAG, model.getNaturalParser().getNaturalASTRoot());
                // The AST tag is set even when markers are skipped. Markers are also skipped if
                // the file changed on disk since setDirty.
                if (!shouldUpdateMarkers || getLastModificationTime(naturalSource) != getLastModified()) {
                    return;
                }
                INaturalMessage[] naturalMessages = parsedSource.getNaturalMessages();
                if (naturalMessages != null) {
                    updateMarkers(naturalSource, Arrays.asList(naturalMessages));
                }
            } catch (Exception e) {
                MapEditorLog.logException(e);
            }
        }
    }

    @Override
    public boolean isCancelled() {
        // Any newer update request cancels the parse in progress.
        return isDirty();
    }
}
