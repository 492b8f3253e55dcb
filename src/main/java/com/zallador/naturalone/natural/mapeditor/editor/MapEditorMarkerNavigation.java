/*
 * Moves the map editor's selection to the element that a problem marker or a Natural problem
 * points at. Both entry points build a MapNavigationVisitor over a character range and run it over
 * the AST kept in an "AST" tag; gotoMarker reads that tag from the model and gotoNaturalProblem
 * from the model's root. gotoMarker first converts the marker's position into an offset in the
 * AST's source text. It falls back to line-based location when no offset is given or the file's
 * line delimiter length differs from the platform's. Each reason it fails is stored in the model's
 * "NAVIGATION_FAILED" tag rather than thrown. The static helpers read the file on disk to measure
 * its delimiter length and header size.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.parser.MapNavigationVisitor;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.sourceeditor.problem.internal.INaturalProblem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Navigation support for Natural problem markers.
 */
public class MapEditorMarkerNavigation implements IGotoMarker, IGotoNaturalProblem {

    /**
     * Supplies the "AST" and "NATURAL_OBJECT" tags, and receives the "NAVIGATION_FAILED" tag when
     * marker navigation fails.
     */
    private IMapModel model;

    /**
     * Passed to every MapNavigationVisitor; gotoNaturalProblem also sets selections on it
     * directly.
     */
    private ISelectionProvider selectionProvider;

    public MapEditorMarkerNavigation(final IMapModel model, final ISelectionProvider selectionProvider) {
        this.model = model;
        this.selectionProvider = selectionProvider;
    }

    public IMapModel getModel() {
        return model;
    }

    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    /*
     * Navigates to the map element at the location of the given marker.
     * @see org.eclipse.ui.ide.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
     */
    @Override
    public void gotoMarker(final IMarker marker) {
        // Every failure path sets this before returning; the finally block stores it even after an
        // early return.
        String error = null;
        try {
            /*
             * If the OBSOLETE flag is set, it means the marker is out of date.
             */
            final Object obsoleteAtt = marker.getAttribute("OBSOLETE");
            // Only a Boolean true stops navigation; a missing or non-Boolean attribute lets it
            // continue.
            if (obsoleteAtt instanceof Boolean && (Boolean) obsoleteAtt) {
                error = Messages.MapEditorMarkerNavigation_MarkerOutOfDate;
                return;
            }

            final INaturalASTRootNode ast = (INaturalASTRootNode) getModel().getTag("AST");
            if (ast == null) {
                error = Messages.MapEditorMarkerNavigation_NoNavigationInfoAvailable;
                return;
            }

            INaturalSource naturalSource = null;
            final Object objectTag = getModel().getTag("NATURAL_OBJECT");
            if (objectTag instanceof INaturalSource) {
                naturalSource = (INaturalSource) objectTag;
            }

            // Lines and characters are looked up in a Document built from the source code held by
            // the AST's partition, not in the file on disk.
            final IDocument document = new Document(ast.getPartition().getSourceDescription().getSourceCode());

            // A missing CHAR_START gives -1, which forces line-based navigation. A missing
            // CHAR_END defaults to start, giving an empty range.
            int start = marker.getAttribute(IMarker.CHAR_START, -1);
            int end = marker.getAttribute(IMarker.CHAR_END, start);

            // XOR swap; for example, start 9 and end 4 give end = 13, then start = 4, then end =
            // 9.
            if (start > end) {
                /*
                 * Swap start and end
                 */
                end = start ^ end;
                start = start ^ end;
                end = start ^ end;
            }

            /*
             * Without a valid character offset, or if the file uses a different line delimiter than the platform, a
             * line-based navigation is done.
             */
            boolean lineSelection = false;

            // For example, a file with CRLF delimiters (length 2) on a platform using "\n" (length
            // 1) is located by line. A file with no delimiters measures 0 and is also located by
            // line.
            if (start < 0 || (naturalSource != null
                    && getLineDelimiterLength(naturalSource) != System.getProperty("line.separator").length())) {
                int line = marker.getAttribute(IMarker.LINE_NUMBER, 0);
                lineSelection = true;
                /* If there's a header, skip its lines. */
                if (naturalSource != null) {
                    // The document holds no header, so the marker's line number is shifted back by
                    // the header's line count.
                    line -= naturalSource.getHeaderData().getNumberOfLines();
                }
                try {
                    // LINE_NUMBER is 1-based and getLineInformation is 0-based; a line of 0 or one
                    // past the end throws, leaving start unchanged (possibly -1).
                    final IRegion lineInfo = document.getLineInformation(line - 1);
                    start = lineInfo.getOffset();
                    end = start + lineInfo.getLength();
                    // Leading whitespace is skipped so the range starts at the first non-blank
                    // character; a blank line ends with start equal to end.
                    while (start < end && Character.isWhitespace(document.getChar(start))) {
                        ++start;
                    }
                } catch (final BadLocationException e) {
                    // do nothing - we'll just not use the line information
                }
            } else if (naturalSource != null) {
                /*
                 * If there's a header, skip its characters.
                 */
                final int headerLength = getHeaderSize(naturalSource);
                // For example, with a 120-character header, a marker starting at 150 maps to
                // offset 30 in the source text.
                start -= headerLength;
                end -= headerLength;
            }

            // A negative start here means the line lookup failed or the offset fell inside the
            // header, which is reported as an invalid location.
            if (start >= 0) {
                // lineSelection tells the visitor that the range came from a whole line rather
                // than exact marker offsets.
                final MapNavigationVisitor visitor = new MapNavigationVisitor(getModel(), getSelectionProvider(), lineSelection,
                        start, end);
                ast.accept(visitor);
                if (visitor.getSelectedObject() == null) {
                    error = Messages.MapEditorMarkerNavigation_NoObjectFoundForMarker;
                }
            } else {
                error = Messages.MapEditorMarkerNavigation_MarkerLocationInvalidOrOutOfRange;
            }
        } catch (final Exception ex) {
            // Any error message already set survives and is still stored by the finally block; if
            // none was set, the failure shows only in the log.
            MapEditorLog.logException(ex);
            /* and then drop the however caused exception */
        } finally {
            if (error != null) {
                getModel().setTag("NAVIGATION_FAILED", error);
            }
        }
    }

    /**
     * Returns null when the source has no file, the file has no location URI, or the store lookup
     * throws (which is logged).
     */
    static IFileInfo getFileInfo(final INaturalSource naturalSource) {
        IFileInfo info = null;
        final IFile file = naturalSource.getFile();
        if (file != null) {
            final URI location = file.getLocationURI();
            if (location != null) {
                try {
                    final IFileStore store = EFS.getStore(location);
                    if (store != null) {
                        info = store.fetchInfo();
                    }
                } catch (final Exception ex) {
                    MapEditorLog.logException(ex);
                }
            }
        }
        return info;
    }

    /**
     * Returns the length of the first run of line delimiter characters in the given Natural source's file, or 0 if the
     * file cannot be read for some reason or no line delimiters were found.
     */
    static int getLineDelimiterLength(final INaturalSource naturalSource) {
        // Counts both '\r' and '\n' in the first run, so "A\r\nB" gives 2, and "A\n\nB" also gives
        // 2 because an empty line lengthens the run.
        int len = 0;
        final IFile file = naturalSource.getFile();
        try {
            if (file != null) {
                try (final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(file.getContents(), file.getCharset()))) {
                    // count the first run of consecutive line terminator characters
                    int ch;
                    // Returns at the first character after the run; if the file ends inside the
                    // run, the loop stops at -1 and the count is returned below.
                    do {
                        ch = reader.read();
                        if (ch == '\r' || ch == '\n') {
                            ++len;
                        } else if (len > 0) {
                            // we're done
                            return len;
                        }
                    } while (ch != -1);
                }
            }
        } catch (final Exception ex) {
            MapEditorLog.logException(ex);
        }
        return len;
    }

    /**
     * Header size is the file length minus the source text length; for example, a file of 500 and
     * a source of 380 give 120.
     */
    static int getHeaderSize(final INaturalSource naturalSource) {
        final IFileInfo info = getFileInfo(naturalSource);
        int result = 0;
        if (info != null) {
            final long size = info.getLength();
            /*
             * a length of 0 means the file size is unknown
             */
            if (size != 0) {
                try {
                    // A negative difference is clamped to 0, so a source longer than the file
                    // means no header.
                    result = Math.max(0, (int) (size - naturalSource.getSource().length()));
                } catch (final Exception ex) {
                    MapEditorLog.logException(ex);
                }
            }
        }
        return result;
    }

    @Override
    public void gotoNaturalProblem(final INaturalProblem probl) {
        // Unlike gotoMarker, a missing model, root or AST returns silently without setting a
        // failure tag.
        final IMapModel model = getModel();
        if (model == null) {
            return;
        }
        final IHierarchyObject root = model.getRoot();
        if (root == null) {
            return;
        }

        // Problem offsets are used as they are, with no header adjustment and no line fallback.
        final MapNavigationVisitor visitor = new MapNavigationVisitor(model, getSelectionProvider(), false, probl.getSourceStart(),
                probl.getSourceEnd());

        final INaturalASTRootNode ast = (INaturalASTRootNode) root.getTag("AST");
        if (ast == null) {
            return;
        }
        ast.accept(visitor);
        if (visitor.getSelectedObject() == null) {
            // When no element matches and the root is a map, the map's profile is selected first,
            // then the problem's text range is set as a separate selection.
            if (root instanceof IMap) {
                getSelectionProvider().setSelection(new StructuredSelection(((IMap) root).getProfile()));
                // The selection length is end minus start, so a problem with equal offsets selects
                // an empty range at its start.
                getSelectionProvider()
                        .setSelection(new TextSelection(probl.getSourceStart(), probl.getSourceEnd() - probl.getSourceStart()));
            }
        } else {
            /*
             * Select the found object together with the problem's text range.
             */
            getSelectionProvider().setSelection(
                    new CombiSelection(new TextSelection(probl.getSourceStart(), probl.getSourceEnd() - probl.getSourceStart()),
                            new StructuredSelection(visitor.getSelectedObject())));
        }
    }
}
