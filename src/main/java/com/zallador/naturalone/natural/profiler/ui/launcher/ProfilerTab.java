/*
 * Adds a "Natural Profiler" tab to a launch configuration dialog that lets the user choose which
 * profiler event types to collect, and stores the choice as boolean attributes on the
 * configuration. The tab builds a single EventSection of checkboxes, and each check change marks
 * the tab dirty so the dialog offers Apply. On load, initializeFrom checks every collectable event
 * type whose attribute is true. On apply, performApply rewrites the attributes from the current
 * selection. On defaults, setDefaults enables all collectable types but forces NATURAL_STATEMENT
 * off.
 */
package com.zallador.naturalone.natural.profiler.ui.launcher;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.profiler.launcher.ILaunchConfigurationConstants;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.ui.EventSection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ProfilerTab extends AbstractLaunchConfigurationTab implements
		ILaunchConfigurationConstants {

	private EventSection eventSection;

	@Override
	public void createControl(Composite parent) {
		// The tab must hand its root composite to setControl; a one-column grid stacks the event
		// section vertically.
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setLayout(new GridLayout(1, true));

		eventSection = new EventSection("All Event Types");
		eventSection.createControls(composite);
		eventSection.addCheckStateListener(createEventTypeCheckStateListener());
	}

	protected ICheckStateListener createEventTypeCheckStateListener() {
		return new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Marking the tab dirty and scheduling an update makes the dialog re-evaluate its
				// Apply and Revert buttons after every checkbox change.
				setDirty(true);
				scheduleUpdateJob();
			}
		};
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		enableEventTypes(configuration, EEventType.collectableEvents(), true);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Checks the event types whose attribute enableEventTypes set to true.
		List<EEventType> enabled = new ArrayList<EEventType>();
		// Only collectable event types are read, and a missing attribute counts as unchecked. If a
		// read fails, the error is logged and the types found so far are still shown.
		try {
			for (EEventType eventType : EEventType.collectableEvents()) {
				if (configuration.getAttribute(PROFILERATTRIBUTE_PREFIX + eventType.toString(), false)) {
					enabled.add(eventType);
				}
			}
		} catch (CoreException e) {
			NaturalLog.logError(e);
		}
		eventSection.setSelectedEventTypes(enabled);
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		enableEventTypes(configuration, eventSection.getSelectedEventTypes(),
				false);
	}

	protected void enableEventTypes(
			ILaunchConfigurationWorkingCopy configuration,
			Collection<EEventType> eventTypes, boolean init) {
		// All attributes for every event type are removed first, so a type that was deselected
		// leaves no stale true entry. Only the passed types are then written back as true under
		// the key "nat.profiler." followed by the type's toString().
		for (EEventType eventType : EEventType.values()) {
			configuration.removeAttribute("nat.profiler."
					+ eventType.toString());
		}
		for (EEventType eventType : eventTypes) {
			configuration.setAttribute("nat.profiler."
					+ eventType.toString(), true);
		}

		// With init set, NATURAL_STATEMENT is written as false last, which overrides a true set
		// just above if that type was in the passed collection.
		if (init) {
			configuration.setAttribute("nat.profiler."
					+ EEventType.NATURAL_STATEMENT.toString(), false);
		}
	}

	@Override
	public String getName() {
		return "Natural Profiler";
	}

}
