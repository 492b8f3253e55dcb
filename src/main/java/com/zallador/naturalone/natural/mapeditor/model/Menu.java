/*
 * Models a menu as a menu item that also holds a name data item and an ordered list of child menu
 * items. add and remove fire the pre, main and post "CHILD" events around each list change, and
 * addChild/removeChild send menu items there while passing any other child to the superclass.
 * toSource renders a SET KEY statement listing the ME= name and the sub-item identifiers. It adds
 * an optional NAMED clause with the label array's start values and array definition, then a
 * comment line holding lengths and a disabled-key flag.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenu;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a GUI menu in an abstract syntax tree (AST) model.
 */
public class Menu extends MenuItem implements IDataDefinition, IMenu {

	private static final long serialVersionUID = 1L;
	private static final String PREFIX_ME = "ME="; //$NON-NLS-1$

	private IDataItem name = new DataItem();
	private List<IMenuItem> menuItems = new ArrayList<IMenuItem>();

	/**
	 * Java serialization hook: after the default fields are read, each menu item gets this menu
	 * set back as its parent, so the parent links of a deserialized menu are present again.
	 */
	private void readObject( final ObjectInputStream in ) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Restore the parent references of the menu items
		for ( final IMenuItem menuItem : menuItems ) {
			( ( HierarchyObject )menuItem ).setParentImmediate( this );
		}
	}
	
	/**
	 * Get menu items.
	 * 
	 * @return a copy of the list of menu items
	 */
	public List<IMenuItem> getMenuItems() {
		// Callers get a new list, so changing it leaves this menu's items untouched.
		return new ArrayList<IMenuItem>( menuItems );
	}

	/** {@inheritDoc} */
	public IDataItem getName() {
		return name;
	}

	/** {@inheritDoc} */
	public void setName( final IDataItem name ) {
		this.name = name;
	}

	/** {@inheritDoc} */
	public boolean add( final IMenuItem menuItem ) throws MapModelInvalidInputException {
		// The pre event fires before the parent is set and the item is stored. Duplicates are not
		// checked: adding the same item twice stores it twice, and the call still returns true.
		firePrePropertyChange( "CHILD", null, menuItem );
		menuItem.setParent( this );
		menuItems.add( ( MenuItem )menuItem );
		firePropertyChange( "CHILD", null, menuItem );
		firePostPropertyChange( "CHILD", null, menuItem );
		return true;
	}
	
	/** {@inheritDoc} */
	public boolean canAdd( final IHierarchyObject obj ) {
		return obj instanceof IMenuItem;
	}

	/** {@inheritDoc} */
	public boolean addChild( final IHierarchyObject child ) throws MapModelException {
		if ( child instanceof IMenuItem ) {
			return add( ( IMenuItem )child );
		}
		return super.addChild( child );		
	}
	
	/** {@inheritDoc} */
	public boolean remove( final IMenuItem menuItem ) {
		// An item that is not in the list returns false and fires no event. Otherwise only its
		// first occurrence is removed.
		final int i = menuItems.indexOf( menuItem );
		if ( i < 0 ) {
			return false;
		}
		firePrePropertyChange( "CHILD", menuItem, null );		
		menuItems.remove( menuItem );
		firePropertyChange( "CHILD", menuItem, null );
		firePostPropertyChange( "CHILD", menuItem, null );
		return true;
	}

	/** {@inheritDoc} */
	public boolean removeChild( final IHierarchyObject child ) throws MapModelInvalidOperationException {
		if ( child instanceof IMenuItem ) {
			return remove( ( IMenuItem )child );
		}
		return super.removeChild( child );
	}
	
	/** {@inheritDoc} */
	public String toSource() {
		final StringBuffer menu = new StringBuffer();
		int menuTitleNameLength = 0;
		int subMenuTitleNameLength = 0;
		int menuNameLength = 0;
		// This is null when there is no label array. That choice decides whether the NAMED clause
		// gets start values and which branch ends the first line.
		final ArrayManager labelArrayManager = ( ArrayManager )( getLabelArray() != null ? getLabelArray().getArrayManager() : null );

		// Each child identifier follows a comma. For name #M and items #A and #B this gives
		// "(ME=#M,#A,#B)".
		menu.append( String.format( "%s %s (%s%s", "SET KEY", getKey().toString(), PREFIX_ME, getName().getIdentifier()) );
		for ( final IMenuItem menuItem : getMenuItems() ) {
			menu.append( ","); //$NON-NLS-1$
			final IDataItem item = menuItem.getItem();
			final String subMenuName = item.getIdentifier();
			// This is overwritten on each pass, so only the last item's length reaches the comment
			// line. A constant counts as 0, and with no items the value stays 0.
			subMenuTitleNameLength = item.getItemType() == DataItem.ItemType.ITEM_CONSTANT ? 0 : item.getLength();
			menu.append( String.format( "%s", subMenuName ) );
		}
		menu.append( String.format( ")"));
		final IDataItem item = getItem();
		final String functionKeyName = item.getIdentifier();
		if ( functionKeyName.length() > 0 ) {
			menu.append( String.format( " %s %s", "NAMED", functionKeyName ));
			if ( labelArrayManager != null ) {
				// Add start values.
				final StringBuffer startValue = new StringBuffer();
				// Dimensions 1 through getDimensions() are read, and a dimension whose lookup
				// throws is skipped. The trailing comma is then trimmed, so "1,1," becomes
				// "(1,1)".
				for ( int dimensions = labelArrayManager.getDimensions(), i = 1; i <= dimensions; i++ ) {
					try {
						startValue.append( String.format( "%s,", labelArrayManager.getStartValue( i ) ));						
					} catch ( final MapModelInvalidInputException e ) {
						// ignore
					}
				}
				if ( startValue.length() > 0 ) {
					startValue.setLength( startValue.length() - 1 );					
					menu.append( String.format( "(%s)%n", startValue ));					
				}
				menu.append( String.format( "   %s%n", (( FieldArrayManager )labelArrayManager ).generateArrayDefinitionLine() ));
			}
		}
		// The line break here is added only when there is no label array.
		if ( labelArrayManager == null ) {
			menu.append( String.format( "%n" ));
		}
		menuTitleNameLength = getName().getItemType() == DataItem.ItemType.ITEM_CONSTANT ? 0 : getName().getLength();
		menuNameLength = item.getItemType() == DataItem.ItemType.ITEM_CONSTANT ? 0 : item.getLength();

		menu.append( String.format( "/* %03d %03d %03d %03d", menuTitleNameLength, subMenuTitleNameLength, menuNameLength, 0 ) ); // offset = 0
		// A disabled key is flagged and followed by its own source
		final IFunctionKey key = getKey();
		if ( !key.isEnabled() ) {
			menu.append( String.format( " 0%n" ) );
		} else {
			menu.append( String.format( "%n" ) );
		}
		// A disabled key adds " 0" to the comment line, followed by its own source on the next
		// line.
		if ( !key.isEnabled() ) {
			menu.append( String.format( "%s%n", key.toSource() ));
		}

		// Drops the final line break added above.
		Map.removeLastNewLine( menu );

		return menu.toString();
	}

	/** {@inheritDoc} */
	@Override
	public boolean hasChildren() {
		return super.hasChildren() || !getMenuItems().isEmpty();
	}

	/** {@inheritDoc} */
	@Override
	public List<IHierarchyObject> getChildren() {
		// The superclass children come first, and the copied menu items are appended to the list
		// the superclass returns.
		final List<IHierarchyObject> children = super.getChildren();
		children.addAll( getMenuItems() );
		return children;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getName().getIdentifier();
	}
}
