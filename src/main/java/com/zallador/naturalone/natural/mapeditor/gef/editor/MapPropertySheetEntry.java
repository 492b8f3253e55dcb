/*
 * Property sheet entries whose edits run through a GEF command stack. The root entry is built with
 * the stack and listens on it, so every change of the stack refreshes the whole entry tree from
 * the root. Child entries come from the private constructor and find the stack by walking up their
 * parents. valueChanged packs the edited value for every shown object into one command, then
 * passes the change on to the parent entry.
 */
package com.zallador.naturalone.natural.mapeditor.gef.editor;

import java.util.EventObject;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CommandStackListener;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Property sheet entry whose changes run as commands on the command stack of the layout editor,
 * so that they can be undone. The root entry holds the stack; its children use it.
 */
public class MapPropertySheetEntry extends PropertySheetEntry
{
	/**
	 * Set only on the root entry; it stays null in children, which ask their parent through
	 * getCommandStack.
	 */
	private CommandStack commandStack;

	/**
	 * Kept so that dispose removes exactly the listener the constructor added.
	 */
	private CommandStackListener commandStackListener;

	public MapPropertySheetEntry(CommandStack commandStack)
	{
		this.commandStack = commandStack;
		commandStackListener = new CommandStackListener()
		{
			public void commandStackChanged(EventObject event)
			{
				refreshFromRoot();
			}
		};
		commandStack.addCommandStackListener(commandStackListener);
	}

	/**
	 * Used for child entries, which get no stack and register no listener, so their dispose has
	 * nothing to remove.
	 */
	private MapPropertySheetEntry()
	{
	}

	@Override
	protected PropertySheetEntry createChildEntry()
	{
		return new MapPropertySheetEntry();
	}

	CommandStack getCommandStack()
	{
		// The recursion ends at the root, which holds the stack. It also ends at a parent that is
		// not a MapPropertySheetEntry, and then the result is null.
		if (commandStack == null && getParent() instanceof MapPropertySheetEntry)
		{
			return ((MapPropertySheetEntry) getParent()).getCommandStack();
		}
		return commandStack;
	}

	@Override
	public void dispose()
	{
		// Only the root registered a listener, so only the root removes one.
		if (commandStack != null)
		{
			commandStack.removeCommandStackListener(commandStackListener);
		}
		super.dispose();
	}

	/**
	 * Reads all values again, e.g. after the status of a selected object changed.
	 */
	public void refresh()
	{
		refreshFromRoot();
	}

	/**
	 * @return the category of the entry, empty when it has none.
	 */
	public String getSortCategory()
	{
		String category = getCategory();
		// A null category becomes the empty string, so sorting by category never compares null.
		return category != null ? category : ""; //$NON-NLS-1$
	}

	/**
	 * @return the key by which entries of one category are sorted.
	 */
	public String getSortId()
	{
		return getDisplayName();
	}

	/**
	 * Sets the value of the changed child on every selected object through one command.
	 */
	@Override
	protected void valueChanged(PropertySheetEntry child)
	{
		final MapPropertySheetEntry entry = (MapPropertySheetEntry) child;
		final Object id = entry.getDescriptor().getId();
		// One property source and one new and old value slot are kept for each object this entry
		// shows. All arrays share the index i.
		final Object[] values = getValues();
		final IPropertySource[] sources = new IPropertySource[values.length];
		final Object[] newValues = new Object[values.length];
		final Object[] oldValues = new Object[values.length];
		for (int i = 0; i < values.length; i++)
		{
			sources[i] = getPropertySource(values[i]);
			// Edit values are read now, before the command runs, so a redo applies the same values
			// again.
			newValues[i] = entry.getEditValue(i);
		}
		Command command = new Command(entry.getDisplayName())
		{
			@Override
			public void execute()
			{
				for (int i = 0; i < sources.length; i++)
				{
					// The old value is read just before each overwrite, so undo restores what each
					// source held at the last execute.
					oldValues[i] = sources[i].getPropertyValue(id);
					sources[i].setPropertyValue(id, newValues[i]);
				}
			}

			@Override
			public void undo()
			{
				// Undo walks the sources in reverse order of execute.
				for (int i = sources.length - 1; i >= 0; i--)
				{
					sources[i].setPropertyValue(id, oldValues[i]);
				}
			}
		};
		// With no stack anywhere up the tree, the command runs directly and cannot be undone.
		CommandStack stack = getCommandStack();
		if (stack != null)
		{
			stack.execute(command);
		}
		else
		{
			command.execute();
		}
		// For nested properties, the parent entry sets this entry's changed value on its own
		// objects in a further command, and this repeats up to the root.
		if (getParent() != null)
		{
			((MapPropertySheetEntry) getParent()).valueChanged(this);
		}
	}
}
