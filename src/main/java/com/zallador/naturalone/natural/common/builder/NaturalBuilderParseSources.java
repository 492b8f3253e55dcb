package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job to parse source objects.
 */
public class NaturalBuilderParseSources extends Job {

	/**
	 * At most one tracked project job per project. When a job finishes, its entry is set to null
	 * rather than removed.
	 */
	private static HashMap<INaturalProject, NaturalBuilderParseSources> activeNaturalProjects = new HashMap<INaturalProject, NaturalBuilderParseSources>();

	private INaturalProject naturalProject = null;
	private INaturalObject[] naturalObjects = null;

	/**
	 * Set by a newer parse of the same project, separately from progress monitor cancellation.
	 */
	private boolean cancelProcessing = false;

	/**
	 * Get the list of Natural source objects to parse.
	 * 
	 * @param naturalProject
	 * @return Natural source objects.
	 */
	private INaturalObject[] getNaturalObjects(INaturalProject naturalProject) {

		List<INaturalObject> naturalObjects = new ArrayList<INaturalObject>();

		// Iterate all Natural libraries and collect all supported Natural
		// source types.
		INaturalLibrary[] naturalLibraries = naturalProject
				.getNaturalLibraries();
		for (INaturalLibrary naturalLibrary : naturalLibraries) {
			// Objects are appended in library order, which is the parse order.
			naturalObjects.addAll(naturalObjects.size(), Arrays
					.asList(naturalLibrary
							.getNaturalObjects(ENaturalObjectType.ANYSOURCE)));
		}

		return naturalObjects.toArray(new INaturalObject[0]);
	}

	private boolean isCancelProcessing() {

		return cancelProcessing;
	}

	/**
	 * The constructor.
	 * 
	 * @param naturalObjects
	 *            Natural source objects to parse (syntax).
	 */
	protected NaturalBuilderParseSources(INaturalObject[] naturalObjects) {
		super("Parse Natural sources");

		this.naturalObjects = naturalObjects;
		naturalProject = null;
	}

	/**
	 * The constructor.
	 * 
	 * @param naturalProject
	 *            Natural project whose source objects shall be parsed (syntax).
	 */
	protected NaturalBuilderParseSources(INaturalProject naturalProject) {
		super("Parse Natural sources");

		this.naturalProject = naturalProject;
		naturalObjects = null;
	}

	/**
	 * Run the job.
	 * 
	 * @param progressMonitor
	 *            Progress monitor.
	 * @return Status object.
	 */
	@Override
	protected IStatus run(IProgressMonitor progressMonitor) {

		try {
			// A project job collects its objects when it runs, not when it is scheduled, so it
			// sees the libraries as they are at start.
			if (naturalObjects == null) {
				// Neither objects nor project given: nothing to parse.
				if (naturalProject == null) {
					return (Status.OK_STATUS);
				}

				naturalObjects = getNaturalObjects(naturalProject);
			}

			// One work unit per object, non-source objects included.
			progressMonitor.beginTask("Parse Natural sources",
					naturalObjects.length);
			try {
				for (INaturalObject naturalObject : naturalObjects) {
					try {
						if (naturalObject instanceof INaturalSource) {
							progressMonitor
									.subTask("Parsing syntax of source "
											+ naturalObject.toString());
							((INaturalSource) naturalObject).parseSyntax();
						}
					} finally {
						// In finally, so every object advances progress even when parseSyntax
						// throws. Cancellation is checked only between objects, so a running parse
						// finishes first.
						progressMonitor.worked(1);
						if (isCancelProcessing()) {
							return (Status.CANCEL_STATUS);
						}
						if (progressMonitor.isCanceled()) {
							return (Status.CANCEL_STATUS);
						}
					}
				}
			} finally {
				progressMonitor.done();
			}
		} finally {
			if (naturalProject != null) {
				// Clears the entry only if it still points to this job; a newer job that replaced
				// it stays registered.
				if (this.equals(activeNaturalProjects.get(naturalProject))) {
					activeNaturalProjects.put(naturalProject, null);
				}
			}
		}

		return (Status.OK_STATUS);
	}

	void setCancelProcessing() {

		cancelProcessing = true;
	}

	/**
	 * Parse syntax of the provided Natural source objects in a background job.
	 * 
	 * @param naturalObjects
	 *            Natural objects to be parsed.
	 */
	public static void parse(INaturalObject[] naturalObjects) {

		// Jobs for object arrays are not tracked and cannot be superseded.
		NaturalBuilderParseSources parseNaturalObjects = new NaturalBuilderParseSources(
				naturalObjects);
		// DECORATE is the lowest job priority, so parsing yields to other work.
		parseNaturalObjects.setPriority(Job.DECORATE);
		parseNaturalObjects.schedule();
	}

	/**
	 * Parse syntax of all source objects in the provided Natural project in a
	 * background job.
	 * 
	 * @param naturalProject
	 *            The Natural project whose source objects shall be parsed.
	 */
	public static synchronized void parse(INaturalProject naturalProject) {

		// The previous job for this project is only asked to stop. It can still be running while
		// the new one is scheduled.
		if (activeNaturalProjects.get(naturalProject) != null) {
			activeNaturalProjects.get(naturalProject).setCancelProcessing();
		}

		NaturalBuilderParseSources parseNaturalObjects = new NaturalBuilderParseSources(
				naturalProject);
		activeNaturalProjects.put(naturalProject, parseNaturalObjects);
		parseNaturalObjects.setPriority(Job.DECORATE);
		parseNaturalObjects.schedule();
	}

}
