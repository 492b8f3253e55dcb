package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderProcessVisitor;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Handles update of Builder managers to recognize the removal of an object,
 * possibly scratching on server.
 */
public class NaturalBuilderRemoveVisitor implements INaturalBuilderVisitor {
	private INaturalBuilder naturalBuilder;
	private boolean performScratch = false;

	/**
	 * Check scratching criteria.
	 * 
	 * @param naturalObject
	 *            the Natural Object
	 * @return boolean true = scratch allowed
	 */
	private boolean checkScratchAllowed(INaturalObject naturalObject) {

		// Scratching is off entirely unless requested in the constructor.
		if (!performScratch) {
			return false;
		}

		// Private and shared library modes each have their own global switch.
		if (naturalObject.getNaturalLibrary().isPrivateMode()
				&& !NaturalBuilder.getScratchServerObjectsPrivate()) {
			// Private library mode, scratch of server objects not required/
			// allowed ...
			return false;
		} else if (!naturalObject.getNaturalLibrary().isPrivateMode()
				&& !NaturalBuilder.getScratchServerObjectsShared()) {
			// Shared library mode, scratch of server objects not required/
			// allowed ...
			return false;
		}

		// Temporary projects are never scratched.
		if (naturalBuilder.getNaturalBuilderManager().getNaturalProject()
				.isTemporary()) {
			return false;
		}

		// No scratch when the project or its root folder no longer exists on disk.
		if (!naturalObject.getFile().getProject().exists()) {
			return false;
		}
		if (naturalObject.getNaturalProject().hasRootFolder()
				&& !naturalObject.getNaturalProject().getRootFolder().exists()) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * @param naturalBuilder
	 *            Builder instance
	 * @param performScratch
	 *            whether removed objects may be scratched on the server
	 */
	public NaturalBuilderRemoveVisitor(INaturalBuilder naturalBuilder,
			boolean performScratch) {
		this.naturalBuilder = naturalBuilder;
		this.performScratch = performScratch;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return true on success, false if an error occurred.
	 */
	@Override
	public boolean visit(INaturalObject naturalObject) {
		try {
			// Reset build data.
			NaturalBuilderObject builderObject = NaturalBuilderObject
					.getBuilderObject(naturalObject);

			// Scratch on the server if allowed, then remove callers and
			// callees.
			if (checkScratchAllowed(naturalObject)) {
				// Objects with the dont-scratch flag only produce a warning and are not queued.
				// Resources are named by file name, other types by object name.
				if (builderObject.isDontScratchFlag()) {
					naturalBuilder
							.getConsole()
							.warningOutLn(
									String.format(
											NaturalBuilderMessages.NaturalBuilder_Warning_Duplicate_Object_Names,
											naturalObject.getType().getDesc(),
											naturalObject.getNaturalLibrary()
													.getName(),
											"/",
											(naturalObject.getType() == ENaturalObjectType.RESOURCE) ? naturalObject
													.getFileName()
													: naturalObject.getName(),
											"scratched"));
				} else {
					// Process the object first unless the project was cleaned
					if (!naturalBuilder.isCleaned())
						new NaturalBuilderProcessVisitor(naturalBuilder)
								.visit(naturalObject);
					// Queued for scratching on the server, after processing unless the project was
					// cleaned.
					naturalBuilder.getNaturalBuilderManager()
							.getScratchManager().add(naturalObject);
				}
			}
			// Caller and callee links are dropped on both sides before the managers forget the
			// object.
			builderObject
					.iterateCallers(new NaturalBuilderCallersRemoveVisitor());
			builderObject
					.iterateCallees(new NaturalBuilderCalleesRemoveVisitor());
			naturalBuilder.getNaturalBuilderManager().getUploadManager()
					.remove(naturalObject);
			naturalBuilder.getNaturalBuilderManager().getCatalogManager()
					.remove(naturalObject);
			naturalBuilder.getNaturalBuilderManager()
					.getUnknownCalleesManager().remove(naturalObject);
			naturalBuilder.getNaturalBuilderManager().getParseSyntaxManager()
					.remove(naturalObject);
			naturalBuilder.getNaturalBuilderManager().getPrivateModeManager()
					.remove(naturalObject);

			// Cleared so the object is no longer counted as waiting for stow.
			builderObject.setStowRequired(false);
			naturalBuilder.getNaturalBuilderManager().remove(naturalObject);
			naturalBuilder.getNaturalBuilderManager().removeFromObjectsToRemove(
					naturalObject);

			// Unlink the builder object once the managers are updated.
			NaturalBuilderObject.unlinkBuilderObject(naturalObject);
			// The processed files manager is notified only after the builder object is unlinked.
			naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager()
					.listen(naturalObject);

		} catch (Exception e) {
			NaturalLog.logError(e);
			// Any failure skips the remaining steps, so the object may stay registered in some
			// managers.
			return false;
		}

		return true;
	}
}
