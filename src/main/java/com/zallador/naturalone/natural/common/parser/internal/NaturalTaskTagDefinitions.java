/*
 * Keeps one shared set of task tags and their priorities, read from the instance-scope preferences
 * stored under org.eclipse.jdt.core, together with a case-sensitivity flag. getDefinitions builds
 * that set on first use and registers a listener. When the tags, priorities or case-sensitivity
 * preference change, the listener calls resetDefinitions, so the next getDefinitions call rebuilds
 * the set from the current preferences. Instance methods that add, find or list definitions are
 * synchronized over the lazily created list.
 */
package com.zallador.naturalone.natural.common.parser.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class NaturalTaskTagDefinitions implements INaturalTaskTagDefinitions
{
	private static final String		PREFERENCESTORE_JAVACORE			= "org.eclipse.jdt.core";									//$NON-NLS-1$
	private static final String		PREFERENCE_TASKTAGS						= "org.eclipse.jdt.core.compiler.taskTags";						//$NON-NLS-1$
	private static final String		PREFERENCE_TASKPRIORITIES			= "org.eclipse.jdt.core.compiler.taskPriorities";			//$NON-NLS-1$
	private static final String		PREFERENCE_TASKCASESENSITIVE	= "org.eclipse.jdt.core.compiler.taskCaseSensitive";	//$NON-NLS-1$

	private List<NaturalTaskTagDefinition>				taskTagDefinitions										= null;
	private boolean																caseSensitive;
	private static INaturalTaskTagDefinitions			naturalTaskTagDefinitions							= null;
	private static IPropertyChangeListener				propertyChangeListener								= null;

	private List<NaturalTaskTagDefinition> getTaskTagDefinitions()
	{
		if (taskTagDefinitions == null)
		{
			taskTagDefinitions = new ArrayList<NaturalTaskTagDefinition>();
		}
		return taskTagDefinitions;
	}

	public synchronized static INaturalTaskTagDefinitions getDefinitions()
	{
		if (naturalTaskTagDefinitions == null)
		{
			IPreferenceStore ps = new ScopedPreferenceStore(new InstanceScope(), PREFERENCESTORE_JAVACORE);
			// The flag is true only when the stored string is exactly "enabled"; any other value
			// gives false.
			boolean isCaseSensitive = "enabled".equals(ps.getString(PREFERENCE_TASKCASESENSITIVE)); //$NON-NLS-1$
			naturalTaskTagDefinitions = new NaturalTaskTagDefinitions(isCaseSensitive);

			// The listener is kept in a static field so resetDefinitions can remove it again; it
			// reacts to only the three task preferences.
			ps.addPropertyChangeListener(propertyChangeListener = new IPropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent event)
				{
					assert (event != null);
					if (PREFERENCE_TASKTAGS.equals((event.getProperty())) || PREFERENCE_TASKPRIORITIES.equals((event.getProperty())) ||
							PREFERENCE_TASKCASESENSITIVE.equals((event.getProperty())))
					{
						resetDefinitions();
					}
				}

			});

			String currTags = ps.getString(PREFERENCE_TASKTAGS);
			String currPrios = ps.getString(PREFERENCE_TASKPRIORITIES);

			// Tags and priorities are paired by position, so "A, B" with "P1, P2" gives A with P1
			// and B with P2 once each part is trimmed.
			String[] tags = currTags.split(",");
			String[] prios = currPrios.split(",");
			// The loop is driven by the number of priorities, and this assertion checks the counts
			// match only when assertions are enabled.
			assert (tags.length == prios.length);

			for (int index = 0; index < prios.length; index++)
			{
				naturalTaskTagDefinitions.addTaskTagDefinition(new NaturalTaskTagDefinition(
						tags[index].trim(),
						ENaturalTaskTagPriority.getPriorityByString(prios[index].trim())));
			}

		}
		return naturalTaskTagDefinitions;
	}

	public synchronized static void resetDefinitions()
	{
		if (propertyChangeListener != null)
		{
			// A new store over the same scope and qualifier is used to remove the listener, and
			// clearing the field keeps a second reset from trying again.
			IPreferenceStore ps = new ScopedPreferenceStore(new InstanceScope(), PREFERENCESTORE_JAVACORE);
			ps.removePropertyChangeListener(propertyChangeListener);
			propertyChangeListener = null;
		}
		// Clearing the singleton makes the next getDefinitions call rebuild everything and
		// register a fresh listener.
		naturalTaskTagDefinitions = null;
	}

	public NaturalTaskTagDefinitions(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public boolean isCaseSensitive()
	{
		return caseSensitive;
	}


	public synchronized void addTaskTagDefinition(NaturalTaskTagDefinition taskTagDefinition)
	{
		getTaskTagDefinitions().add(taskTagDefinition);
	}

	public synchronized INaturalTaskTagDefinition findTaskTagDefinition(String taskTag)
	{
		for (INaturalTaskTagDefinition taskTagDefinition: getTaskTagDefinitions())
		{
			// Matching uses String.equals, so it is exact and does not look at the caseSensitive
			// flag.
			if (taskTagDefinition.getTaskTag().equals(taskTag))
			{
				return taskTagDefinition;
			}
		}
		// With no match, a new definition with an empty tag and NORMAL priority is returned
		// instead of null.
		return new NaturalTaskTagDefinition("", ENaturalTaskTagPriority.NORMAL);
	}

	public  synchronized String[] getTaskTags()
	{
		// The array follows the list's insertion order; an empty list gives an empty array.
		String[]	taskTags	=	new String[getTaskTagDefinitions().size()];

		for (int index = 0; index < getTaskTagDefinitions().size(); index++)
		{
			taskTags[index] = getTaskTagDefinitions().get(index).getTaskTag();
		}

		return taskTags;
	}
}
