package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IPropertyAwareObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * <i>Base to implement an object whose property changes are noticed by
 * property change listeners. It also offers tags, a serial number and a
 * reference to the map model.</i>
 * 
 * @see PropertyChangeListener
 * @see PropertyChangeEvent
 */
public abstract class PropertyAwareObject implements Serializable, PropertyChangeListener, IPropertyAwareObject
{
	/**
	 * Streams written with this value can only be read back while it stays 1; clone() relies on
	 * the same stream format within one run.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Literal constant CHILD.
	 */
	public static final String CHILD = "CHILD"; //$NON-NLS-1$

	/**
	 * Literal constant LINESIZE.
	 */
	public static final String LINESIZE = "LINESIZE"; //$NON-NLS-1$
	
	/**
	 * Literal constant PAGESIZE.
	 */
	public static final String PAGESIZE = "PAGESIZE"; //$NON-NLS-1$

	/**
	 * Literal constant PARENT.
	 */
	public static final String PARENT = "PARENT"; //$NON-NLS-1$

	/**
	 * Literal constant ROW.
	 */
	public static final String ROW = "ROW"; //$NON-NLS-1$

	/**
	 * Literal constant COLUMN.
	 */
	public static final String COLUMN = "COLUMN"; //$NON-NLS-1$

	/**
	 * Literal constant WIDTH.
	 */
	public static final String WIDTH = "WIDTH"; //$NON-NLS-1$

	/**
	 * Literal constant HEIGHT.
	 */
	public static final String HEIGHT = "HEIGHT"; //$NON-NLS-1$

	/**
	 * Literal constant NAME.
	 */
	public static final String NAME = "NAME"; //$NON-NLS-1$

	/**
	 * Literal constant LABEL.
	 */
	public static final String LABEL = "LABEL"; //$NON-NLS-1$

	/**
	 * Literal constant FORMAT.
	 */
	public static final String FORMAT = "FORMAT"; //$NON-NLS-1$

	/**
	 * Literal constant LENGTH.
	 */
	public static final String LENGTH = "LENGTH"; //$NON-NLS-1$

	/**
	 * Literal constant PRECISION.
	 */
	public static final String PRECISION = "PRECISION"; //$NON-NLS-1$

	/**
	 * Literal constant FIELDTYPE.
	 */
	public static final String FIELDTYPE = "FIELDTYPE";

	/**
	 * Literal constant ERRORSTATUS.
	 */
	public static final String ERRORSTATUS = "ERRORSTATUS"; //$NON-NLS-1$

	/**
	 * Literal constant CHILDERRORSTATUS.
	 */
	public static final String CHILDERRORSTATUS = "CHILDERRORSTATUS"; //$NON-NLS-1$
	
	/**
	 * Literal constant MODIFIED.
	 */
	public static final String MODIFIED = "MODIFIED"; //$NON-NLS-1$
	
	/**
	 * Literal constant VISUALMODE.
	 */
	public static final String VISUALMODE = "VISUALMODE"; //$NON-NLS-1$
	
	/**
	 * Literal constant LAYOUTOBJECT.
	 */
	public static final String LAYOUTOBJECT = "LAYOUTOBJECT"; //$NON-NLS-1$

	/**
	 * Literal constant VERSION.
	 */
	public static final String VERSION = "VERSION"; //$NON-NLS-1$
	
	/**
	 * Literal constant AUTORULERANK.
	 */
	public static final String AUTORULERANK = "AUTORULERANK"; //$NON-NLS-1$
	
	/**
	 * Literal constant COLUMNSHIFT.
	 */
	public static final String COLUMNSHIFT = "COLUMNSHIFT"; //$NON-NLS-1$
	
	/**
	 * Literal constant PRINTMODE.
	 */
	public static final String PRINTMODE = "PRINTMODE"; //$NON-NLS-1$

	/**
	 * Literal constant LAYOUTMAP
	 */
	public static final String LAYOUTMAP = "LAYOUTMAP";
	
	/**
	 * Literal constant LAYOUTNAME
	 */
	public static final String LAYOUTNAME = "LAYOUTNAME"; //$NON-NLS-1$
	
	/**
	 * Literal constant LIBRARYNAME
	 */
	public static final String LIBRARYNAME = "LIBRARYNAME"; //$NON-NLS-1$
	
	/**
	 * Literal constant DECIMALCHARACTER
	 */
	public static final String DECIMALCHARACTER = "DECIMALCHARACTER"; //$NON-NLS-1$
	
	/**
	 * Literal constant CONTROLVAR
	 */
	public static final String CONTROLVAR = "CONTROLVAR"; //$NON-NLS-1$
	
	/**
	 * Literal constant STANDARDKEYS
	 */
	public static final String STANDARDKEYS = "STANDARDKEYS"; //$NON-NLS-1$
	
	/**
	 * Literal constant FIELDSENSITIVE
	 */
	public static final String FIELDSENSITIVE = "FIELDSENSITIVE"; //$NON-NLS-1$
	
	/**
	 * Literal constant DYNAMICLAYOUT
	 */
	public static final String DYNAMICLAYOUT = "DYNAMICLAYOUT"; //$NON-NLS-1$
	
	/**
	 * Literal constant ZEROPRINTING
	 */
	public static final String ZEROPRINTING = "ZEROPRINTING"; //$NON-NLS-1$
	
	/**
	 * Literal constant RIGHTJUSTIFIED
	 */
	public static final String RIGHTJUSTIFIED = "RIGHTJUSTIFIED"; //$NON-NLS-1$
	
	/**
	 * Literal constant MANUALSKIP
	 */
	public static final String MANUALSKIP = "MANUALSKIP"; //$NON-NLS-1$
	
	/**
	 * Literal constant OPTIONALPARTIAL
	 */
	public static final String OPTIONALPARTIAL = "OPTIONALPARTIAL"; //$NON-NLS-1$
	
	/**
	 * Literal constant OPTIONALCOMPLETE
	 */
	public static final String OPTIONALCOMPLETE = "OPTIONALCOMPLETE"; //$NON-NLS-1$
	
	/**
	 * Literal constant REQUIREDPARTIAL
	 */
	public static final String REQUIREDPARTIAL = "REQUIREDPARTIAL"; //$NON-NLS-1$
	
	/**
	 * Literal constant REQUIREDCOMPLETE
	 */
	public static final String REQUIREDCOMPLETE = "REQUIREDCOMPLETE"; //$NON-NLS-1$
	
	/**
	 * Literal constant DEVICECHECK
	 */
	public static final String DEVICECHECK = "DEVICECHECK"; //$NON-NLS-1$
	
	/**
	 * Literal constant WRITESTATEMENT
	 */
	public static final String WRITESTATEMENT = "WRITESTATEMENT"; //$NON-NLS-1$
	
	/**
	 * Literal constant HELPROUTINE
	 */
	public static final String HELPROUTINE = "HELPROUTINE"; //$NON-NLS-1$
	
	/**
	 * Literal constant HELPPARAMETERS
	 */
	public static final String HELPPARAMETERS = "HELPPARAMETERS"; //$NON-NLS-1$
	
	/**
	 * Literal constant HELPDEFAULT
	 */
	public static final String HELPDEFAULT = "HELPDEFAULT"; //$NON-NLS-1$
	
	/**
	 * Literal constant HELPLINE
	 */
	public static final String HELPLINE = "HELPLINE"; //$NON-NLS-1$
	
	/**
	 * Literal constant HELPCOLUMN
	 */
	public static final String HELPCOLUMN = "HELPCOLUMN"; //$NON-NLS-1$

	/**
	 * Literal constant HELPTEXT
	 */
	public static final String HELPTEXT = "HELPTEXT"; //$NON-NLS-1$

	/**
	 * Literal constant TEXTFILLER
	 */
	public static final String TEXTFILLER = "TEXTFILLER"; //$NON-NLS-1$
	
	/**
	 * Literal constant DL
	 */
	public static final String DL = "DL"; //$NON-NLS-1$

	/**
	 * Literal constant AL
	 */
	public static final String AL = "AL"; //$NON-NLS-1$
	
	/**
	 * Literal constant FL
	 */
	public static final String FL = "FL"; //$NON-NLS-1$
	
	/**
	 * Literal constant NL
	 */
	public static final String NL = "NL"; //$NON-NLS-1$
	
	/**
	 * Literal constant DF
	 */
	public static final String DF = "DF"; //$NON-NLS-1$
	
	/**
	 * Literal constant CV
	 */
	public static final String CV = "CV"; //$NON-NLS-1$
	
	/**
	 * Literal constant DY
	 */
	public static final String DY = "DY"; //$NON-NLS-1$

	/**
	 * Literal constant EM
	 */
	public static final String EM = "EM"; //$NON-NLS-1$
	
	/**
	 * Literal constant HR
	 */
	public static final String HR = "HR"; //$NON-NLS-1$
	
	/**
	 * Literal constant HP
	 */
	public static final String HP = "HP"; //$NON-NLS-1$
	
	/**
	 * Literal constant PM
	 */
	public static final String PM = "PM"; //$NON-NLS-1$
	
	/**
	 * Literal constant SG
	 */
	public static final String SG = "SG"; //$NON-NLS-1$
	
	/**
	 * Literal constant NL_DP
	 */
	public static final String NL_DP = "NL_DP"; //$NON-NLS-1$

	/**
	 * Literal constant ZP
	 */
	public static final String ZP = "ZP"; //$NON-NLS-1$

	/**
	 * Literal constant BX
	 */
	public static final String BX = "BX"; //$NON-NLS-1$

	/**
	 * Literal constant for height and width.
	 */
	public static final String DIMENSIONS = "DIMENSION"; //$NON-NLS-1$
	
	/**
	 * AD Property: AD_REPRESENTATION for format and length.
	 */
	public static final String AD_REPRESENTATION = "AD_REPRESENTATION"; //$NON-NLS-1$
	
	/**
	 * AD Property: AD_ALIGNMENT for left, right or no alignment.
	 */
	public static final String AD_ALIGNMENT = "AD_ALIGNMENT"; //$NON-NLS-1$

	/**
	 * AD Property: AD_IOCHARACTERISTICS
	 */
	public static final String AD_IOCHARACTERISTICS = "AD_IOCHARACTERISTICS"; //$NON-NLS-1$

	/**
	 * AD Property: AD_MANDATORY
	 */
	public static final String AD_MANDATORY = "AD_MANDATORY"; //$NON-NLS-1$

	/**
	 * AD Property: AD_LENGTHCHARACTERISTICS for field or array
	 */
	public static final String AD_LENGTHCHARACTERISTICS = "AD_LENGTHCHARACTERISTICS";

	/**
	 * AD Property: AD_UPPERLOWERCASE for upper case, lower case or mixed case.
	 */
	public static final String AD_UPPERLOWERCASE = "AD_UPPERLOWERCASE"; //$NON-NLS-1$
	
	/**
	 * AD Property: AD_FILLER
	 */
	public static final String AD_FILLER = "AD_FILLER"; //$NON-NLS-1$

	/**
	 * AD Property: ARRAY_DIMENSION
	 */
	public static final String ARRAY_DIMENSION = "ARRAY_DIMENSION"; //$NON-NLS-1$

	/**
	 * AD Property: ARRAY_LOWERBOUNDS
	 */
	public static final String ARRAY_LOWERBOUNDS = "ARRAY_LOWERBOUNDS"; //$NON-NLS-1$

	/**
	 * AD Property: ARRAY_UPPERBOUNDS
	 */
	public static final String ARRAY_UPPERBOUNDS = "ARRAY_UPPERBOUNDS"; //$NON-NLS-1$
	
	/**
	 * AD Property: ARRAY_OCCURRENCES
	 */
	public static final String ARRAY_OCCURRENCES = "ARRAY_OCCURRENCES"; // $NON-NLS-1$

	/**
	 * AD Property: ARRAY_STARTVALUE
	 */
	public static final String ARRAY_STARTVALUE = "ARRAY_STARTVALUE"; //$NON-NLS-1$
	
	/**
	 * AD Property: ARRAY_LINESPACING - Line spacing
	 */
	public static final String ARRAY_LINESPACING = "ARRAY_LINESPACING";

	/**
	 * AD Property: ARRAY_COLUMNSPACING - Column spacing
	 */
	public static final String ARRAY_COLUMNSPACING = "ARRAY_COLUMNSPACING";

	/**
	 * AD Property: ARRAY_LAYOUT - Layout
	 */
	public static final String ARRAY_LAYOUT = "ARRAY_LAYOUT"; //$NON-NLS-1$

	/**
	 * AD Property: ARRAY_GROUPSPACING - Group spacing
	 */
	public static final String ARRAY_GROUPSPACING = "ARRAY_GROUPSPACING";

	/**
	 * AD Property: ARRAY_GROUPEDDIMENSION
	 */
	public static final String ARRAY_GROUPEDDIMENSION = "ARRAY_GROUPEDDIMENSION";

	/**
	 * AD Property: ARRAY_GROUPEDORIENTATION
	 */
	public static final String ARRAY_GROUPEDORIENTATION = "ARRAY_GROUPEDORIENTATION";

	/**
	 * AD Property: ARRAY_ELEMENT_INDEX
	 */
	public static final String ARRAY_ELEMENT_INDEX = "ARRAY_ELEMENT_INDEX";
	
	/**
	 * AD Property: ARRAY_WRAPPED
	 */
	public static final String ARRAY_WRAPPED = "ARRAY_WRAPPED";
	
	/**
	 * Literal constant MENU_NAME.
	 */
	public static final String MENU_NAME = "MENU_NAME";

	/**
	 * Literal constant MENUITEM_NAME.
	 */
	public static final String MENUITEM_NAME = "MENUITEM_NAME";

	/**
	 * Literal constant MENUITEM_LABEL.
	 */
	public static final String MENUITEM_LABEL = "MENUITEM_LABEL";

	/**
	 * Literal constant MENUITEM_ENABLED.
	 */
	public static final String MENUITEM_ENABLED = "MENUITEM_ENABLED";

	/**
	 * Literal constant COLORDEFINITION.
	 */
	public static final String COLORDEFINITION = "COLORDEFINITION";

	/**
	 * Literal constant FUNCTIONKEY.
	 */
	public static final String FUNCTIONKEY = "FUNCTIONKEY"; //$NON-NLS-1$
	
	/**
	 * Literal constant KEY_ENABLED
	 */
	public static final String KEY_ENABLED = "KEY_ENABLED";
	
	/**
	 * Literal constant KEY_ASSIGNMENT
	 */
	public static final String KEY_ASSIGNMENT = "KEY_ASSIGNMENT";

	/**
	 * Literal constant DATAITEM.
	 */
	public static final String DATAITEM = "DATAITEM"; //$NON-NLS-1$

	/**
	 * Literal constant ITEMTYPE.
	 */
	public static final String ITEMTYPE = "ITEMTYPE"; //$NON-NLS-1$

	/**
	 * Literal constant ITEMNAME.
	 */
	public static final String ITEMNAME = "ITEMNAME"; //$NON-NLS-1$
	
	/**
	 * Literal constant ITEMFORMAT.
	 */
	public static final String ITEMFORMAT = "ITEMFORMAT"; //$NON-NLS-1$

	/**
	 * Literal constant ITEMLENGTH.
	 */
	public static final String ITEMLENGTH = "ITEMLENGTH"; //$NON-NLS-1$

	/**
	 * Literal constant ITEMPRECISION.
	 */
	public static final String ITEMPRECISION = "ITEMPRECISION"; //$NON-NLS-1$

	/**
	 * Literal constant ITEMARRAYDEF.
	 */
	public static final String ITEMARRAYDEF = "ITEMARRAYDEF"; //$NON-NLS-1$

	/**
	 * Literal constant BITMAP_SCALED.
	 */
	public static final String BITMAP_SCALED = "BITMAP_SCALED";

	/**
	 * Literal constant MAPDATA_TYPE.
	 */
	public static final String MAPDATA_TYPE = "MAPDATA_TYPE";
	
	/**
	 * Literal constant RULETYPE
	 */
	public static final String RULETYPE = "RULETYPE";

	/**
	 * Literal constant RULERANK
	 */
	public static final String RULERANK = "RULERANK"; //$NON-NLS-1$

	/**
	 * Literal constant RULENAME
	 */
	public static final String RULENAME = "RULENAME"; //$NON-NLS-1$

	/**
	 * Literal constant RULETEXT
	 */
	public static final String RULETEXT = "RULETEXT"; //$NON-NLS-1$

	/**
	 * Literal constant SEQUENCE
	 */
	public static final String SEQUENCE = "SEQUENCE"; //$NON-NLS-1$
	
	/** The serial number of the current object. */
	private long serial;
	/** The property change listeners. */
	private transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	/** The pre property change listeners. */
	private transient PropertyChangeSupport preListeners = new PropertyChangeSupport(this);
	/** The post property change listeners. */
	private transient PropertyChangeSupport postListeners = new PropertyChangeSupport(this);
	/** The object tags. They are transient and not serialized. */
	private transient HashMap<String, Object> tags;
	/** The map model of the object */
	private transient MapModel model;
	/** The last serial handed out to an object.
	 * <p><strong>The variable is modified with {@link #setSerial()}</strong></p>
	 */
	private static long currentSerial = 0;

	/**
	 * Default constructor.
	 */
	public PropertyAwareObject()
		{
		super();
		// Every new instance takes the next serial from the static counter, so no two objects
		// created in one run share a serial.
		setSerial();
		}

	/**
	 * {@inheritDoc}
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
		{
		// The normal, pre and post listener sets are independent. A listener added here is
		// notified only by firePropertyChange, never by the pre or post variants.
		listeners.addPropertyChangeListener(listener);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
		{
		listeners.removePropertyChangeListener(listener);
		}

	/**
	 * {@inheritDoc}
	 */
	public void addPrePropertyChangeListener(PropertyChangeListener listener)
		{
		// Pre listeners are reached only through firePrePropertyChange. Registering here has no
		// effect on normal or post notifications.
		preListeners.addPropertyChangeListener(listener);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public void removePrePropertyChangeListener(PropertyChangeListener listener)
		{
		preListeners.removePropertyChangeListener(listener);
		}

	/**
	 * {@inheritDoc}
	 */
	public void addPostPropertyChangeListener(PropertyChangeListener listener)
		{
		// Post listeners are reached only through firePostPropertyChange.
		postListeners.addPropertyChangeListener(listener);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public void removePostPropertyChangeListener(PropertyChangeListener listener)
		{
		postListeners.removePropertyChangeListener(listener);
		}
	
/**
 * Used as shortcut for {@code listeners.firePropertyChange(prop, old, newValue)}. Beware that the method is not private.
 * @param prop the property name.
 * @param old the old value.
 * @param newValue the new value.
 * */
	void firePropertyChange(String prop, Object old, Object newValue)
		{
		// PropertyChangeSupport sends nothing when old and new values are equal and non-null.
		// Setting NAME from "A" to "A" notifies nobody, while null to null still fires.
		listeners.firePropertyChange(prop, old, newValue);
		}

/**
 * Used as shortcut for {@code preListeners.firePropertyChange(prop, old, newValue)}. Beware that the method is not private.
 * @param prop the property name.
 * @param old the old value.
 * @param newValue the new value.
 * */

	void firePrePropertyChange(String prop, Object old, Object newValue)
		{
		// The same equality rule applies: an unchanged non-null value produces no pre
		// notification.
		preListeners.firePropertyChange(prop, old, newValue);
		}
	
	/**
	 * Used as shortcut for {@code postListeners.firePropertyChange(prop, old, newValue)}. Beware that the method is not private.
	 * @param prop the property name.
	 * @param old the old value.
	 * @param newValue the new value.
	 * 
	 * */
	void firePostPropertyChange(String prop, Object old, Object newValue)
		{
		// The same equality rule applies to post notifications.
		postListeners.firePropertyChange(prop, old, newValue);
		}

 	/**
  	 * Reconstitutes this object from a stream. I.e., the default deserialization
  	 * of primitive data and resolution of object references is performed.
  	 * A new serial and new listener supports are assigned.
  	 * @param in the stream containing this object.
  	 * @throws IOException if something goes wrong.
  	 * @throws ClassNotFoundException if a class of the stream cannot be found.
  	 */
 	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
 		// Restores the serial from the stream, which the next line overwrites. Transient fields
 		// come back as null, because their field initializers do not run during deserialization.
 		in.defaultReadObject();
 		// A deserialized object, including every clone, gets a fresh serial rather than the one it
 		// was written with. Two objects never compare equal by serial.
 		setSerial();
 		// The listener supports are transient and would otherwise stay null, so any add, remove or
 		// fire call would throw. A restored object starts with no listeners of any kind.
 		listeners = new PropertyChangeSupport(this);
 		preListeners = new PropertyChangeSupport(this);
 		// tags and model are not recreated. A restored object has no tags and no model until
 		// setModel is called.
 		postListeners = new PropertyChangeSupport(this);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent evt)
		{
		// We ignore this.
		}

	/**
	 * {@inheritDoc}
	 */
	public IPropertyAwareObject clone()
		{
		try
			{
			// The serialize/deserialize round trip gives a deep copy of all non-transient state.
			// Listeners, tags and the model are not carried over, and the copy has its own serial.
			// Every non-transient object reachable from here must be Serializable.
			return (IPropertyAwareObject) MapModelUtilities.deserialize(MapModelUtilities.serialize(this));
			}
		catch (IOException e)
			{
			// If the round trip fails and assertions are disabled, execution falls through to
			// return null. Callers must be prepared for a null result.
			assert false;
			}
		catch (ClassNotFoundException e)
			{
			assert false;
			}
		return null;
		}
	
	/**
	 * {@inheritDoc}
	 */
	public long getSerial()
		{
		return (serial);
		}

	/**
	 * Assigns the next serial number to this object.
	 */
	private void setSerial()
		{
		// Pre-increment makes the first serial 1, then 2, 3 and so on. Because the constructor
		// always calls this, 0 is never the serial of a constructed object.
		serial = ++currentSerial;
		}
	
	/**
	 * {@inheritDoc}
	 */
	public Object getTag(String key)
		{
		// A null map means the object has no tags at all, so every key yields null.
		return (tags!=null?tags.get(key):null);
		}

	/**
	 * {@inheritDoc}
	 */
	public Object getTag(String key, Object defaultValue)
		{
		// containsKey separates a key stored with a null value from a missing key. After
		// setTag("k", null), getTag("k", "d") returns null, not "d".
		return (tags!=null && tags.containsKey(key)?getTag(key):defaultValue);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public Object setTag(String key, Object value)
		{
		// The map is created only on first use, so untagged objects hold no map. Returns the
		// previous value for the key, or null.
		if (tags==null)
			tags = new HashMap<String, Object>();
		return (tags.put(key, value));
		}
	
	/**
	 * {@inheritDoc}
	 */
	public Object removeTag(String key)
		{
		Object oldValue = null;
		if (tags != null)
			{
			oldValue = tags.remove(key);
			// Dropping the emptied map keeps the rule that tags is either null or non-empty.
			if (tags.isEmpty())
				tags = null;
			}
		
		return (oldValue);
		}
	
	/**
	 * {@inheritDoc}
	 */
	public void removeAllTags(boolean recurse)
		{
		// After this, getTag returns null and getTag with a default returns the default for every
		// key.
		tags = null;
		}
	
	/**
	 * Convert this object to an equivalent
	 * Natural source definition. This method should be overridden
	 * and specialized in concrete subclasses.
	 * @return an equivalent natural source definition.
	 * @throws UnsupportedOperationException if the concrete class does not implement it.
	 * */
	public String toSource()
		{
		// Classes that can be written as Natural source override this. The message names the
		// concrete class that lacks it.
		throw new UnsupportedOperationException(String.format(
				Messages.PropertyAwareObject_NoSourceAvailableForClass, getClass().getSimpleName()));
		}

	/**
	 * {@inheritDoc}
	 */
	public void setModel(IMapModel model)
		{
		// Any IMapModel that is not a MapModel fails here with a ClassCastException. Null is
		// accepted and detaches the object from its model.
		this.model = (MapModel) model;
		}

	/**
	 * {@inheritDoc}
	 */
	public IMapModel getModel()
		{
		return (model);
		}
	}
