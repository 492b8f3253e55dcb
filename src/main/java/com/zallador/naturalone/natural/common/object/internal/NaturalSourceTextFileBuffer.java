/*
 * Presents an INaturalSource, together with a caller-supplied document and annotation model, as an
 * Eclipse text file buffer that cannot save. Location, synchronization, modification stamp,
 * content type and encoding come from the source's workspace file when getFile() returns one.
 * Otherwise they come from fixed fallback values or the source header. Commit, revert, state
 * validation and synchronization contexts do nothing. The buffer always reports itself as not
 * shared, not commitable, not dirty and state-validated, so callers cannot persist changes through
 * it.
 */
package com.zallador.naturalone.natural.common.object.internal;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;

public class NaturalSourceTextFileBuffer implements ITextFileBuffer
{
	private INaturalSource naturalSource = null;
	private IAnnotationModel annotationModel = null;
	/**
	 * The three fields are set only by the constructor, and getDocument and getAnnotationModel
	 * return them exactly as given, null included.
	 */
	private IDocument document = null;

	public NaturalSourceTextFileBuffer(INaturalSource naturalSource, IAnnotationModel annotationModel, IDocument document)
	{
		this.naturalSource = naturalSource;
		this.annotationModel = annotationModel;
		this.document = document;
	}

	@Override
	public IPath getLocation()
	{
		// Without a backing workspace file the location is Path.EMPTY rather than null.
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().getLocation();
		else
			return Path.EMPTY;
	}

	@Override
	public boolean isShared()
	{
		return false;
	}

	@Override
	public boolean isSynchronized()
	{
		// DEPTH_ZERO checks only the file itself and not any children; a source without a file
		// always counts as synchronized.
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().isSynchronized(IResource.DEPTH_ZERO);
		else
			return true;
	}

	@Override
	public long getModificationStamp()
	{
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().getModificationStamp();
		// -1 is returned when there is no file to take a stamp from.
		return -1;
	}

	@Override
	public boolean isCommitable()
	{
		return false;
	}

	@Override
	public ISchedulingRule computeCommitRule()
	{
		return null;
	}

	@Override
	public void commit(IProgressMonitor monitor, boolean overwrite) throws CoreException
	{
	}

	@Override
	public void revert(IProgressMonitor monitor) throws CoreException
	{
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public void setDirty(boolean isDirty)
	{
	}

	@Override
	public ISchedulingRule computeValidateStateRule()
	{
		return null;
	}

	@Override
	public void validateState(IProgressMonitor monitor, Object computationContext) throws CoreException
	{
	}

	@Override
	public boolean isStateValidated()
	{
		return true;
	}

	@Override
	public void resetStateValidation()
	{
	}

	@Override
	public IStatus getStatus()
	{
		return Status.OK_STATUS;
	}

	@Override
	public void requestSynchronizationContext()
	{
	}

	@Override
	public void releaseSynchronizationContext()
	{
	}

	@Override
	public boolean isSynchronizationContextRequested()
	{
		return false;
	}

	@Override
	public IContentType getContentType() throws CoreException
	{
		// A CoreException from reading the file's content description propagates to the caller;
		// with no file the content type is null.
		if (naturalSource.getFile() != null)
			return naturalSource.getFile().getContentDescription().getContentType();
		else
			return null;
	}

	@Override
	public IDocument getDocument()
	{
		return document;
	}

	@Override
	public String getEncoding()
	{
		String encoding;

		// The workspace charset of the file is preferred. If reading it throws CoreException, or
		// there is no file at all, the codepage from the source's header data is used instead.
		if (naturalSource.getFile() != null)
		{
			try
			{
				encoding = naturalSource.getFile().getCharset();
			}
			catch (CoreException e)
			{
				encoding = naturalSource.getHeaderData().getCodepage();
			}
		}
		else
			encoding = naturalSource.getHeaderData().getCodepage();

		return encoding;
	}

	@Override
	public void setEncoding(String encoding)
	{
	}

	@Override
	public IAnnotationModel getAnnotationModel()
	{
		return annotationModel;
	}

	@Override
	public IFileStore getFileStore()
	{
		return null;
	}
}
