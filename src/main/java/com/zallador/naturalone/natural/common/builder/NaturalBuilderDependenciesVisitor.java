package com.zallador.naturalone.natural.common.builder;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.INaturalBuilderVisitor;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderInlineSubroutines;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;

/**
 * Analyzes dependencies (calls, gets, performs, etc.) of the addressed Natural objects, 
 * possibly updating the list of objects which should be commanded afterwards (to the server).
 */
public class NaturalBuilderDependenciesVisitor implements
		INaturalBuilderVisitor {

	/**
	 * Compares two callee lists. Lists of different length always count as
	 * changed; otherwise every known callee of one list must be found among
	 * the known callees of the other list. Unknown callees are ignored.
	 * 
	 * @param callees
	 *            The " old" list of Callees to compare
	 * @param calleesAfter
	 *            The " new" / current list of Callees to compare
	 * @return true if the dependencies changed
	 */
	private boolean dependenciesChanged(INaturalObject[] callees,
			INaturalObject[] calleesAfter) {

		// A length difference counts as changed even when only unknown callees differ; [A,
		// unknown] against [A] is changed.
		if (callees.length != calleesAfter.length)
			return true;

		// Containment is checked in both directions with unknown callees skipped. With equal
		// lengths, duplicates can hide a change: [A, A, B] against [A, B, B] reports unchanged.
		outerBefore: for (INaturalObject calleeBefore : callees) {
			if (calleeBefore.isUnknown())
				continue;
			for (INaturalObject calleeAfter : calleesAfter) {
				if (!calleeAfter.isUnknown()
						&& calleeBefore.equals(calleeAfter))
					continue outerBefore;
			}
			return true;
		}

		outerAfter: for (INaturalObject calleeAfter : calleesAfter) {
			if (calleeAfter.isUnknown())
				continue;
			for (INaturalObject calleeBefore : callees) {
				if (!calleeBefore.isUnknown()
						&& calleeBefore.equals(calleeAfter))
					continue outerAfter;
			}
			return true;
		}

		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean visit(INaturalObject naturalObject) {

		INaturalObject[] callees = null;
		INaturalObject[] calleesAfter = null;
		try {
			INaturalBuilder naturalBuilder = NaturalBuilder
					.getNaturalBuilder(naturalObject.getNaturalProject());
			boolean initialBuild = (naturalBuilder.isInitialBuild());
			// When a rebuild is forced, neither callee snapshot is taken, and the short-circuit
			// below never passes the null arrays to dependenciesChanged.
			boolean forceRebuild = initialBuild || naturalBuilder.isCleaned();

			NaturalBuilderObject builderObject = NaturalBuilderObject
					.getBuilderObject(naturalObject);

			// Nothing to analyze without a builder object
			if (builderObject == null) {
				return true;
			}

			if (!forceRebuild) {
				// Snapshot of the callees before they are rebuilt, compared with the result
				// afterwards.
				callees = builderObject.getCallees();
			}

			// Order matters: restore the parser-result callees, drop the current links, then
			// re-add the links by name from the parser result.
			builderObject.restoreParserResultCalleesFromNaturalObjectCallees();
			builderObject.iterateCallees(new NaturalBuilderCalleesRemoveVisitor());
			// from this point, the builderObject CallersCallees should be empty

			// Collect the callees from the parser result
			builderObject.setReferencedSubroutines(false);
			builderObject.iterateCalleesByName(new NaturalBuilderCalleesAddVisitor());

			// Only done when the add pass above flagged referenced subroutines.
			if (builderObject.hasReferencedSubroutines()) {
				NaturalBuilderInlineSubroutines.getInstance()
						.handleMissingSubroutines(builderObject, false);
			}

			// Add to Unknown Callees Manager
			naturalBuilder.getNaturalBuilderManager().getUnknownCalleesManager()
					.add(naturalObject);

			if (!forceRebuild) {
				calleesAfter = builderObject.getCallees();
			}

			// The processed files manager is notified only when dependencies differ or a rebuild
			// is forced.
			if ((forceRebuild || dependenciesChanged(callees,
					calleesAfter))) {
				// Only notify the processed files manager if a rebuild is
				// forced or the dependencies have changed.

				naturalBuilder
						.getNaturalBuilderManager()
						.getProcessedFilesManager()
						.listen(naturalObject,
								forceRebuild | initialBuild);

			}

			// Parser-result callees are cleared after use; the next visit restores them first.
			builderObject.setObjectAdded(false);
			if (builderObject.getParserResult() != null) {
				builderObject.getParserResult().setCallees(null);
			}

		} catch (Exception e) {
			// Failures are logged and the visit still returns true.
			NaturalLog.logError(e);
		}

		return true;
	}
}
