/*
 * Holds the Eclipse search result for a search over Natural objects and acts as its own editor and
 * file match adapter, so that matches can be tied to workspace files and editors. Matches are
 * reported only for the single node set through setNdvObject. Before they are shown for a file,
 * updateOffsets shifts each match's offsets by the source header size, either directly when line
 * offsets are supported or by summing line lengths up to the hit's line, and marks the node so
 * this happens once.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeaderData;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.IEditorMatchAdapter;
import org.eclipse.search.ui.text.IFileMatchAdapter;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class NdvSearchResult extends AbstractTextSearchResult implements
	IEditorMatchAdapter, IFileMatchAdapter
{
    /**
     * Shared empty answer for cases with no node or no content matches.
     */
    private final Match[] EMPTY_ARR = new Match[0];

    private NdvSearchQuery fQuery;
    private INdvObject ndvObject;
    private boolean isLineOffsetSupport;

    public NdvSearchResult(NdvSearchQuery job)
    {
	fQuery = job;
    }

    public ImageDescriptor getImageDescriptor()
    {
	return NaturalCommonPlugin.getDefault().getImageRegistry()
		.getDescriptor("NDVSEARCH");
    }

    public String getLabel()
    {
	return fQuery.getResultLabel(getMatchCount());
    }

    public String getTooltip()
    {
	return getLabel();
    }

    public ISearchQuery getQuery()
    {
	return fQuery;
    }

    public Match[] computeContainedMatches(AbstractTextSearchResult result,
	    IFile file)
    {
	// File-name searches carry no positions inside the source, so they yield no matches here; the
	// file argument supplies the source header and lines, while the matches always come from the
	// stored node.
	if (ndvObject != null && !fQuery.isFileNameSearch())
	{
	    updateOffsets(ndvObject, file);
	    return getMatches(ndvObject);
	}
	return EMPTY_ARR;
    }

    public void updateOffsets(INdvObject ndvObject, IFile file)
    {
	try
	{
	    if (ndvObject != null)
	    {
		// The flag is set before any offset changes, so each node is adjusted at most once, and
		// later calls skip it even if an exception was logged partway through.
		if (!((NdvViewObjectNode) ndvObject).isSearchMatchUpdated())
		{
		    ((NdvViewObjectNode) ndvObject)
			    .setSearchMatchUpdated(true);

		    INaturalObject naturalObject = NaturalObject.create(file);
		    INaturalSourceHeaderData headerData = ((INaturalSource) naturalObject)
			    .getHeaderData();
		    int headerSize = headerData.getHeaderSize();
		    int lineIncrement = headerData.getLineIncrement();
		    INaturalSource naturalSource = (INaturalSource) naturalObject;
		    String[] lines = null;
		    lines = naturalSource.getSourceLines();
		    Match[] matches = getMatches(ndvObject);
		    for (Match current : matches)
		    {
			NdvFileMatch ndvFileMatch = (NdvFileMatch) current;
			NdvLineElement lineElement = ndvFileMatch
				.getLineElement();

			// With line offset support the stored offsets are relative to the source text and only
			// need the header size added; otherwise they are rebuilt from the line number.
			if (isLineOffsetSupport())
			{
			    // The per-element and per-match isUpdated checks keep an offset that is already
			    // adjusted from being shifted twice.
			    if (!lineElement.isUpdated())
			    {
				lineElement.setOffset(lineElement.getOffset()
					+ headerSize);
			    }
			    if (!ndvFileMatch.isUpdated())
			    {
				ndvFileMatch
					.setOffsetWithHeader(ndvFileMatch
						.getOffset() + headerSize);
			    }
			}
			else
			{
			    if (!lineElement.isUpdated())
			    {
				int lineStartOffset = calculateLineStartOffset(
					lineElement.getLine(), lineIncrement,
					headerSize, lines);
				lineElement.setOffset(lineStartOffset);
				ndvFileMatch.setOffsetWithHeader(lineStartOffset);
			    }

			    if (!ndvFileMatch.isUpdated())
			    {
				int lineStartOffset = calculateLineStartOffset(
					lineElement.getLine(), lineIncrement,
					headerSize, lines);
				ndvFileMatch
					.setOffsetWithHeader(lineStartOffset);
			    }
			}
		    }
		}
	    }
	}
	catch (NaturalLibraryException | NaturalObjectException
		| PalResultException | IOException e)
	{
	    NaturalLog.logError(e);
	}

    }

    private int calculateLineStartOffset(int lineNumber, int lineIncrement,
	    int headerSize, String[] lines)
    {
	int lineStartOffset = 0;
	int row = (lineNumber / lineIncrement) - 1;
	for (int i = 0; i < row; i++)
	{
	    lineStartOffset = lineStartOffset + lines[i].length();
	    // The separator length comes from the running platform, not from the file.
	    lineStartOffset = lineStartOffset
		    + System.getProperty("line.separator").length();
	}
	lineStartOffset = lineStartOffset + headerSize;
	return lineStartOffset;
    }

    public IEditorMatchAdapter getEditorMatchAdapter()
    {
	return this;
    }

    public IFileMatchAdapter getFileMatchAdapter()
    {
	return this;
    }

    public IFile getFile(Object element)
    {
	// Elements that are not nodes, or have no Natural object, map to a null file.
	IFile file = null;
	if (element instanceof INdvObject)
	{
	    INaturalObject naturalObject = ((INdvObject) element)
		    .getNaturalObject();
	    if (naturalObject != null)
	    {
		file = naturalObject.getFile();
	    }
	}
	return file;
    }

    public boolean isShownInEditor(Match match, IEditorPart editor)
    {
	IEditorInput ei = editor.getEditorInput();
	if (ei instanceof IFileEditorInput)
	{
	    IFileEditorInput fi = (IFileEditorInput) ei;
	    // Returns true only when the match's Natural object has a file equal to the editor's file;
	    // non-file editor inputs and elements without a file give false.
	    Object object = match.getElement();
	    if (object instanceof INdvObject)
	    {
		INaturalObject iNaturalObject = ((INdvObject) object)
			.getNaturalObject();
		if (iNaturalObject != null)
		{
		    IFile iFile = iNaturalObject.getFile();
		    if (iFile != null)
		    {
			return iFile.equals(fi.getFile());
		    }
		}

		INaturalObject naturalObject = ((INdvObject) object)
			.getNaturalObject();
		if (naturalObject != null)
		{
		    IFile file = naturalObject.getFile();
		    if (file != null)
		    {
			return file.equals(fi.getFile());
		    }
		}
	    }
	}
	return false;
    }

    public Match[] computeContainedMatches(AbstractTextSearchResult result,
	    IEditorPart editor)
    {
	// Unlike the file variant, this does not adjust offsets and does not exclude file-name
	// searches.
	if (ndvObject != null)
	{
	    IEditorInput ei = editor.getEditorInput();
	    if (ei instanceof IFileEditorInput)
	    {
		return getMatches(ndvObject);
	    }
	}
	return EMPTY_ARR;
    }

    public void setNdvObject(INdvObject ndvObject)
    {
	this.ndvObject = ndvObject;
    }
    
    public void setLineOffsetSupport(boolean isLineOffsetSupport)
    {
	this.isLineOffsetSupport = isLineOffsetSupport;
    }

    public boolean isLineOffsetSupport()
    {
	return isLineOffsetSupport;
    }
}
