/*
 * Project nature that adds the Natural builder when configured and, when deconfigured, removes the
 * builder and unlinks the Natural project. Both configure and deconfigure read the project field,
 * so setProject must be called before either of them runs.
 */
package com.zallador.naturalone.natural.ide.nature;

import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProjectException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Nature for Natural projects.
 */
public class NaturalNature implements IProjectNature
{
	/**
	 * Nature ID.
	 */
	public static final String NATURAL_NATURE_ID = "com.zallador.naturalone.natural.ide.naturalNature"; //$NON-NLS-1$

	/**
	 * Associated project.
	 */
	private IProject project;

	/**
	 * Public default constructor.
	 */
	public NaturalNature()
	{
		super();
	}

	@Override
	public void configure() throws CoreException
	{
		// The builder is added only while the project still reports this nature.
		if (this.project.getNature(NaturalNature.NATURAL_NATURE_ID) != null)
		{
			NaturalBuilder.addNaturalBuilderToProject(this.project);
		}
	}

	@Override
	public void deconfigure() throws CoreException
	{
		// The builder is removed whether or not the nature is still present, and before any
		// unlinking is tried.
		NaturalBuilder.removeNaturalBuilderFromProject(this.project);

		if (this.project.getNature(NaturalNature.NATURAL_NATURE_ID) != null)
		{
			try
			{
				// A failure to unlink is swallowed, so deconfigure still completes once the
				// builder has been removed.
				NaturalProject.unlinkNaturalProject(this.project);
			} catch (NaturalProjectException e)
			{
				// Do nothing
			}
		}
	}

	@Override
	public IProject getProject()
	{
		return this.project;
	}

	@Override
	public void setProject(IProject project)
	{
		this.project = project;
	}
}
