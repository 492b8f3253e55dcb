/*
 * Models one Natural map in the map editor and turns it into Natural source. It holds a profile, a
 * parameter and a local data section, fields, menus, map rules and function-key assignments. A
 * name-to-fields index is kept current from property change events sent by the field list and by
 * the data fields, and changes to one instance's name, format, length, precision or dimension are
 * passed on to every same-named instance. toSource fixes the sort order first and then writes the
 * prototype comment, DEFINE DATA, key assignments, FORMAT, SET CONTROL, the profile, the INPUT or
 * WRITE section, the rule section and END, in that order. Layout maps are validated and then
 * merged into the host map, either as cloned objects or as parameter data. Help routine and help
 * parameter names create or remove automatic parameters in the parameter section.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.common.project.internal.ENaturalProjectConnectionType;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataItem;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldArrayManager;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldElement;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFunctionKey;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapData;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapDataSection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenu;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMenuList;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.INaturalParsedSource;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.properties.internal.INaturalParserOptionsInternal;
import com.zallador.naturalone.natural.parser.rules.base.internal.ESystemVariable;
import com.zallador.naturalone.natural.parser.userdef.key.internal.ENaturalKey;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Root of the map hierarchy: it accepts no parent and cannot be removed, and it listens to its own
 * field list to keep the name index current.
 */
public class Map extends HierarchyObject implements IMap
{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Width of a generated line: the IO header lines are padded to this many blanks, and the
	 * prototype parameter list wraps once a line passes it.
	 */
	public static final int GEN_LINE_LENGTH = 74;

	public static final String MAP_DATA_DEFINITON_TODO = Messages.Map_ToDoEnterDataDefinitions;

	static final String APOSTROPHE = "'";

	static final char APOSTROPHE_CHAR = '\'';

	static final char QUOTATION_MARK = '"';

	/**
	 * Single-blank text constant used as a placeholder operand in SET CONTROL 'Q' and in the small
	 * documents built to validate help parameters.
	 */
	private static final String DUMMY_TEXT_CONSTANT = "' '";

	/**
	 * The %s receives the model version; this title is used when the model reports its default
	 * version, and the VERSION 820 variant is used otherwise.
	 */
	private static final String PROTOTYPE_SECTION_TITLE = "MAP2: PROTOTYPE              --- CREATED BY ONE %s ---";

	private static final String PROTOTYPE_VERSION_TITLE = "MAP2: PROTOTYPE VERSION 820 --- CREATED BY ONE %s ---";

	/**
	 * Shown in the prototype comment; the profile's write flag picks the WRITE form over the INPUT
	 * form.
	 */
	private static final String PROTOTYPE_INPUT_STATEMENT = "INPUT USING MAP 'XXXXXXXX'";

	private static final String PROTOTYPE_WRITE_STATEMENT = "WRITE USING MAP 'XXXXXXXX'";

	private static final char COMMENT_LINE = '*';

	/**
	 * Suffixes appended to a name for arrays of one, two or three dimensions; any other dimension
	 * count gets no suffix.
	 */
	private static final String ARRAY_DIM1 = "(*)";

	private static final String ARRAY_DIM2 = "(*,*)";

	private static final String ARRAY_DIM3 = "(*,*,*)";

	private static final String INPUT = "INPUT";

	private static final String NO_ERASE = "NO ERASE";

	private static final String WRITE = "WRITE";

	private static final String AD = "AD";

	private static final char AD_DEFAULT = 'D';

	private static final String CV = "CV";

	private static final String HE = "HE";

	static final char COMMA = ',';

	static final char SEMICOLON = ';';

	private static final String USE_NAME = "=";

	public static final String LINE_COMMENT = "/*";

	private static final String MS = "MS";

	private static final String PM = "PM";

	static final char OPENING_BRACKET = '(';

	static final char CLOSING_BRACKET = ')';

	private static final char ASTERISK = '*';

	private static final char SKIP_LINE = '/';

	/**
	 * Column offsets inside the blank-padded 74-character IO header lines: keyword at 0, CV or IP
	 * at 21, HE at 33, the line comment at 70 and the closing bracket at 71.
	 */
	private static final int INPUT_POS = 0;

	private static final int WRITE_POS = 0;

	private static final int CV_POS = 21;

	private static final int IP_POS = 21;

	private static final int HE_POS = 33;

	private static final int LINE_COMMENT_POS = 70;

	private static final int MS_POS = 7;

	private static final int PM_POS = 13;

	private static final int CLOSING_BRACKET_POS = 71;

	static final String DEFINE_DATA = "DEFINE DATA";

	private static final String PARAMETER = "PARAMETER";

	private static final String LOCAL = "LOCAL";

	private static final String END_DEFINE = "END-DEFINE";

	private static final String FORMAT = "FORMAT";

	private static final String PS = "PS";

	private static final String LS = "LS";

	private static final String ZP = "ZP";

	private static final String SG = "SG";

	private static final String KD = "KD";

	private static final String IP = "IP";

	private static final String OFF = "OFF";

	private static final String ON = "ON";

	private static final String SET_CONTROL = "SET CONTROL";

	private static final String SET_CONTROL_Q = "SET CONTROL 'Q'";

	private static final String INPUT_USING_MAP = "INPUT USING MAP";

	public static final String RULE_SECTION_TITLE = "* MAP2: VALIDATION *****************************************************"; //$NON-NLS-1$

	public static final String END_SECTION_TITLE = "* MAP2: END OF MAP *****************************************************"; //$NON-NLS-1$

	private static final String END = "END";

	/**
	 * Format N with length 7 is used for automatic parameters whenever the caller passes no format
	 * and length.
	 */
	private static final EFormat AUTOMATIC_PARAMETER_FORMAT = FORMAT_N;

	private static final int AUTOMATIC_PARAMETER_LENGTH = 7;

	/**
	 * Marker comments and statements that frame the field-sensitive rule section; the DO/DOEND
	 * forms are used in reporting mode and the END-IF forms in structured mode.
	 */
	private static final String FS_KEY_RULE_BEGIN = "* ****** PF-KEY RULES ******"; //$NON-NLS-1$

	public static final String FS_KEY_RULE_END = "* ****** END PF-KEY RULES ******"; //$NON-NLS-1$

	private static final String FS_COMMENT_LINE = "*"; //$NON-NLS-1$

	private static final String FS_FIELD_RULES_BEGIN = "* ****** FIELD SENSITIVE RULES ******"; //$NON-NLS-1$

	private static final String FS_FIELD_RULES_END = "* ****** END FIELD SENSITIVE RULES ******"; //$NON-NLS-1$

	private static final String FS_FIELD_RULE_BEGIN = "* ****** FS - RULE(S) - "; //$NON-NLS-1$

	private static final String FS_FIELD_RULE_REMARK = " ******"; //$NON-NLS-1$

	public static final String FS_FIELD_RULE_END = "* ****** END FS - RULE(S) - "; //$NON-NLS-1$

	private static final String FS_KEY_LINE1 = "IF *PF-KEY= 'UP' OR='DOWN' OR='LEFT' OR='RIGT' OR='TAB' OR='BTAB'"; //$NON-NLS-1$

	private static final String FS_KEY_LINE2 = "OR= 'PGUP' OR='PGDN' OR='HOME' OR='END' OR='FULL' OR='MOUS' OR= 'PF24'"; //$NON-NLS-1$

	private static final String FS_INCCONT = "INCCONT"; //$NON-NLS-1$

	private static final String FS_END_IF = "END-IF"; //$NON-NLS-1$

	private static final String FS_CURS_POS_BEGIN = "IF *CURS-FIELD = POS("; //$NON-NLS-1$

	private static final String FS_CURS_POS_OR = "OR= POS("; //$NON-NLS-1$

	private static final String FS_CURS_POS_END = ")"; //$NON-NLS-1$

	private static final String FS_TCV_BEGIN = "IF *TCV MODIFIED"; //$NON-NLS-1$

	private static final String FS_TCV_STRUCT_END = "END-IF /* *TCV MODIFIED"; //$NON-NLS-1$

	private static final String FS_DO = "DO"; //$NON-NLS-1$

	private static final String FS_DOEND = "DOEND"; //$NON-NLS-1$

	private static final String FS_TCV_REPORT_END = "DOEND   /* *TCV MODIFIED"; //$NON-NLS-1$

	/**
	 * Counters for generated field and label numbers; each getter pre-increments, so the first
	 * value handed out is 1.
	 */
	private int serialForField = 0;

	private int serialForLabel = 0;

	private String fieldNamePrefix = null;

	private MapProfile profile;

	private Map layoutMap;

	/**
	 * Transient, so it is not serialized and a deserialized map starts outside visual mode.
	 */
	private transient boolean visualMode;

	private boolean kapri = false;
	
	/**
	 * Set by setSortOrder and read by getMapFieldNameComparator to choose EBCDIC or ASCII name
	 * ordering for DEFINE DATA output. Once it is true, setSortOrder keeps it true.
	 */
	private boolean defineDataSortOrderEBCDIC = false;

	/**
	 * Always holds one parameter section followed by one local section, both created by the
	 * constructor.
	 */
	private List<MapDataSection> dataSections = new ArrayList<MapDataSection>();

	private FieldList fields = new FieldList(this);
	
	/**
	 * Index from a field name to every Field registered under it, kept by propertyChange from
	 * CHILD and NAME events. The first entry in each list is the instance that findDataField
	 * returns.
	 */
	private HashMap<String, ArrayList<Field>> fieldNames = new HashMap<String, ArrayList<Field>>();
	
	/**
	 * Returned by reference so callers can fill it; setSortOrder compares the order of these names
	 * with an EBCDIC sort.
	 */
	private List<String> parsedDefineDataNames = new ArrayList<String>();
	
	private MenuList menus = new MenuList(this);

	private RuleList rules = new RuleList(this);

	private HashMap<String, String> predictRules = new HashMap<String, String>();

	/**
	 * Maps a key to its assigned object; generateSetKeySection writes only Field and Menu values.
	 */
	private HashMap<ENaturalKey, Object> functionKeys = new HashMap<ENaturalKey, Object>();

	/**
	 * A second parameter/local pair used only as output for getDataDefinitions, which clears and
	 * refills it on every call.
	 */
	private List<MapDataSection> dataDefinitions = new ArrayList<MapDataSection>();

	/**
	 * Collects the source generated before the rule section and the standard rule text;
	 * getPartialMapSourceBufferLineCount counts its lines.
	 */
	private StringBuffer partialMapSourceBuffer = new StringBuffer();

	/**
	 * A fixed row and column with zero width and height, usable wherever a positionable object is
	 * expected.
	 */
	public static class FieldPosition implements IMapPositionable
	{
		private int row;
		private int col;

		public FieldPosition(int row, int col)
		{
			this.row = row;
			this.col = col;
		}

		@Override
		public int getRow()
		{
			return row;
		}

		@Override
		public int getCol()
		{
			return col;
		}

		@Override
		public int getWidth()
		{
			return 0;
		}

		@Override
		public int getHeight()
		{
			return 0;
		}
	}
	
	/**
	 * Registering as hierarchy listener on the field list lets propertyChange see CHILD events,
	 * which keep the name index in sync with added and removed fields.
	 */
	Map()
	{
		dataSections.add(new MapDataSection(this, MapDataSection.DataType.PARAMETER_DATA));
		dataSections.add(new MapDataSection(this, MapDataSection.DataType.LOCAL_DATA));

		dataDefinitions.add(new MapDataSection(this, MapDataSection.DataType.PARAMETER_DATA));
		dataDefinitions.add(new MapDataSection(this, MapDataSection.DataType.LOCAL_DATA));

		fields.addHierarchyListener(this);
	}

	/**
	 * setProfile can only fail when a profile already exists, which a fresh map never has; the
	 * assert reports that case only when assertions are enabled, and otherwise the exception is
	 * dropped.
	 */
	Map(MapProfile profile)
	{
		this();
		try
		{
			setProfile(profile);
		}
		catch (MapModelException e)
		{
			assert (false);
		}
	}

	/**
	 * After default deserialization, the profile, data sections, rule list, menu list and field
	 * list get their parent link set back to this map.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
		in.defaultReadObject();
		if(profile != null)
		{
			profile.setParentImmediate(this);
		}
		for (MapDataSection section:dataSections)
		{
			section.setParentImmediate(this);
		}		
		if(rules != null)
		{
			rules.setParentImmediate(this);
		}
		if(menus != null)
		{
			menus.setParentImmediate(this);
		}
		if(fields != null)
		{
			fields.setParentImmediate(this);
		}		
	}
	

	/**
	 * Pre-increment: a new map hands out 1, then 2, and so on; the counter is serialized with the
	 * map.
	 */
	public int getSerialForField()
	{
		return ++serialForField;
	}

	public int getSerialForLabel()
	{
		return ++serialForLabel;
	}

	/**
	 * These four properties return false here; every other property name is decided by the base
	 * class.
	 */
	@Override
	protected boolean isModificationProperty(String property)
	{
		if (property.equals("VISUALMODE") || property.equals("LAYOUTMAP") || property.equals("NAME")
			|| property.equals("LIBRARYNAME"))
			return false;
		return super.isModificationProperty(property);
	}

	@Override
	public boolean isVisualMode()
	{
		return visualMode;
	}

	/**
	 * Fires pre, change and post events only on a real change; since the value is boolean, the old
	 * value is always the negation of the new one.
	 */
	@Override
	public void setVisualMode(boolean visualMode)
	{
		if (visualMode != this.visualMode)
		{
			firePrePropertyChange("VISUALMODE", !visualMode, visualMode);
			this.visualMode = visualMode;
			firePropertyChange("VISUALMODE", !visualMode, visualMode);
			firePostPropertyChange("VISUALMODE", !visualMode, visualMode);
		}
	}

	@Override
	public IFieldList getFieldList()
	{
		return fields;
	}

	@Override
	public ArrayList<IField> getFields()
	{
		// Returns a copy, so callers can iterate it while fields are added or removed.
		return new ArrayList<IField>(fields);
	}

	@Override
	public IDataField findDataField(String name)
	{
		// Returns the first instance registered under the name, or null when none is registered.
		List<Field> dataFields = fieldNames.get(name); // cache of name and fields
		return (dataFields != null && dataFields.size() > 0 ? (IDataField)dataFields.get(0) : null);
	}
	
	@Override
	public List<IDataField> findDataFields(String name)
	{
		List<IDataField> dataFields = new ArrayList<IDataField>();
		ArrayList<Field> fields = fieldNames.get(name); // cache of name and fields
		if (fields != null)
		{
			for (Field field : fields)
			{
				if (field instanceof IDataField)
				{
					dataFields.add((IDataField)field);
				}
			}
		}
		return dataFields;		
	}

	@Override
	public int getLineSize()
	{
		return getProfile().getLineSize();
	}

	/**
	 * Returns false when the profile rejects the size, and throws when the size would cut off a
	 * field. Example: a field at column 70 with width 11 uses 80 columns, so 79 throws.
	 */
	@Override
	public boolean validateLineSize(int lineSize) throws MapModelInvalidInputException
	{
		if (!getProfile().validateLineSize(lineSize))
			return false;
		int usedLineSize = getUsedLineSize();
		if (lineSize < usedLineSize)
			throw new MapModelInvalidInputException(Messages.Map_MapTooSmallForFields);

		return true;
	}

	/**
	 * Validation runs only for a changed value; a size the profile rejects is ignored silently,
	 * with no events.
	 */
	@Override
	public void setLineSize(int lineSize) throws MapModelInvalidInputException
	{
		int oldLineSize = getLineSize();
		if (lineSize != oldLineSize && validateLineSize(lineSize))
		{
			firePrePropertyChange("LINESIZE", oldLineSize, lineSize);
			getProfile().setLineSize(lineSize);
			firePropertyChange("LINESIZE", oldLineSize, lineSize);
			firePostPropertyChange("LINESIZE", oldLineSize, lineSize);
		}
	}

	@Override
	public int getPageSize()
	{
		return getProfile().getPageSize();
	}

	/**
	 * Standard function keys need two more rows below the fields. Example: fields reaching row 22
	 * with standard keys need 24, so 23 throws the function-key message while 21 throws the
	 * general message.
	 */
	@Override
	public boolean validatePageSize(int pageSize) throws MapModelInvalidInputException
	{
		if (!getProfile().validatePageSize(pageSize))
			return false;
		int usedPageSize = getUsedPageSize();
		if (pageSize < usedPageSize)
			throw new MapModelInvalidInputException(Messages.Map_MapTooSmallForFields);
		usedPageSize = !getProfile().isStandardKeys() ? usedPageSize : usedPageSize + 2;
		if (pageSize < usedPageSize)
			throw new MapModelInvalidInputException(Messages.MapProfile_NoSpaceForfunctionKeys);
		return true;
	}

	@Override
	public void setPageSize(int pageSize) throws MapModelInvalidInputException
	{
		int oldPageSize = getPageSize();
		if (pageSize != oldPageSize && validatePageSize(pageSize))
		{
			firePrePropertyChange("PAGESIZE", oldPageSize, pageSize);
			getProfile().setPageSize(pageSize);
			firePropertyChange("PAGESIZE", oldPageSize, pageSize);
			firePostPropertyChange("PAGESIZE", oldPageSize, pageSize);
		}
	}

	@Override
	public boolean add(IField field) throws MapModelInvalidInputException
	{
		return add(field, true);
	}
	
	/**
	 * Checks name duplicates and use counts before the field goes into the list, then keeps it
	 * inside the map and clamps its size, then applies profile defaults when useProfile is set.
	 * Throws if the same instance is already present.
	 */
	public boolean add(IField field, boolean useProfile) throws MapModelInvalidInputException
	{
		if (field instanceof DataField)
		{
			DataField dataField = (DataField)field;
			String name = dataField.getName();
			// Only modifiable fields that have a name take part in the duplicate-name check.
			if (dataField.getAttributes().isModifiable() && name != null)
			{
				IDataField existing = findDataField(name);
				if (existing != null)
				{
					if (existing == dataField)
						throw new MapModelInvalidInputException(String.format(Messages.DataField_FieldOrDataDefinitionAlreadyPresent, field));
					// The loop ends true only if every same-named field is output-only ('O'); the
					// first field that is not output-only stops it with false.
					boolean onlyOutputFields = false;
					for (IDataField compareField : findDataFields(name))
					{
						onlyOutputFields = compareField.getAttributes().getIoCharacteristics() == 'O';
						if (!onlyOutputFields)
							break;
					}
					// When a same-named non-output field exists, the new field's name is cleared
					// with the immediate setter and read again, so the later steps see the name it
					// reports after the reset.
					if (!onlyOutputFields)
					{
						dataField.setNameImmediate(null);
						name = dataField.getName();
					}
				}
			}
			// Rules live on the first instance of a name only; a later instance added with rules
			// loses them.
			if (name != null && ((DataField)field).getRules().size() > 0)
			{
				IDataField firstFieldInstance = findDataField(name);
				if (firstFieldInstance != null && field != firstFieldInstance)
				{
					dataField.getRuleList().clear();
				}
			}
			// When another instance already has this use count, the field is given the lowest free
			// number from getSequenceNumber.
			if (existsSequenceNumber(dataField))
			{
				dataField.setUseCount(getSequenceNumber(dataField));
			}
		}
		if (!fields.add((Field)field))
			throw new MapModelInvalidInputException(String.format(Messages.DataField_FieldOrDataDefinitionAlreadyPresent, field));
		// Move fields lying outside the map to the top left corner.
		if ((field.getRow() + field.getHeight()) > (getPageSize() + 1) || (field.getCol() + field.getWidth()) > (getLineSize() + 1))
		{
			((Field)field).setRowImmediate(1);
			((Field)field).setColImmediate(1);
		}
		// Before this point, a field whose bottom or right edge passes the page or line size is
		// moved to (1,1). Example: row 23 with height 3 on a 24-row page gives 26 > 25. Its height
		// and width are then clamped to the field's own maximums.
		int maxHeight = field.getMaxHeight();
		if (field.getHeight() > maxHeight)
			field.setHeight(maxHeight);
		int maxWidth = field.getMaxWidth();
		if (field.getWidth() > maxWidth)
			field.setWidth(maxWidth);
		if (useProfile && field instanceof DataField)
		{
			DataField profileDataField = (DataField)field;
			// Profile help defaults are applied only to empty help values of the field.
			setHelpDefault(profileDataField);
			profileDataField.adaptFillerCharacter();
			profileDataField.adaptZeroPrint(true);
			profileDataField.adaptCaseDefault(true);
			profileDataField.adaptWriteStatement();

			// Clearing the value with the immediate setter and then setting the same value through
			// the normal setter passes it through the full setter path, as if it had just been
			// entered on this map. Help routine, help parameters and array start values below are
			// handled the same way.
			String cvName = profileDataField.getCv();
			if (cvName.length() > 0)
			{
				profileDataField.setCvImmediate("");
				profileDataField.setCv(cvName);
			}
			String helpRoutineName = profileDataField.getHelpRoutine();
			if (helpRoutineName.length() > 0)
			{
				profileDataField.setHelpRoutineImmediate("");
				profileDataField.setHelpRoutine(helpRoutineName);
			}
			String helpParameters = profileDataField.getHelpParameters();
			if (helpParameters.length() > 0)
			{
				profileDataField.setHelpParametersImmediate("");
				profileDataField.setHelpParameters(helpParameters);
			}
			FieldArrayManager manager = (FieldArrayManager)profileDataField.getArrayManager();
			if (manager != null)
			{
				FieldArrayDefinition arrayDefinition = manager.getArrayDef();
				int dimensions = arrayDefinition.getDimensions();
				// Array definition dimensions are 1-based, so dimension i+1 is read for loop index
				// i.
				for (int i = 0 ; i < dimensions ; i++)
				{
					int dimension = i + 1;
					String arrayStartValue = arrayDefinition.getStartValue(dimension);
					if (arrayStartValue.length() > 0)
					{
						arrayDefinition.setStartValueImmediate("", dimension);
						manager.setStartValue(arrayStartValue, dimension);
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes by list position; returns false when the field is not in this map.
	 */
	@Override
	public boolean remove(IField field)
	{
		int i = fields.indexOf(field);
		if (i < 0)
			return false;
		fields.remove(i);
		return true;
	}
	
	/**
	 * A function-key child only loses its key assignment and does not return, so an object that is
	 * also a field, rule or menu is removed from that list too; a plain key falls through to the
	 * base class.
	 */
	@Override
	public boolean removeChild(IHierarchyObject child) throws MapModelInvalidOperationException
	{
		if(child instanceof IFunctionKey)
		{
			ENaturalKey key = ((IFunctionKey)child).getKey();
			remove(key);	
		}
		if(child instanceof IField)
		{
			return remove((IField)child);
		}
		if(child instanceof IRule)
		{
			return remove((IRule)child);
		}
		if(child instanceof IMenu)
		{
			return remove((IMenu)child);
		}
		// Removing a whole list node, such as the rule or menu list, empties that list.
		if(child instanceof DynamicPropertyAwareList)
		{
			((DynamicPropertyAwareList)child).clear();
			return true;
		}
		return super.removeChild(child);
	}
	
	@Override
	public boolean addChild(IHierarchyObject child) throws MapModelException
	{
		if(child instanceof IField)
		{
			return add((IField)child);
		}
		if(child instanceof IRule)
		{
			return add((IRule)child);
		}
		if(child instanceof IMenu)
		{
			return add((IMenu)child);
		}
		return super.addChild(child);
	}
	
	@Override
	public List<IMapDataSection> getDataSections()
	{
		return new ArrayList<IMapDataSection>(dataSections);
	}
	
	/**
	 * One object per key: a second assignment throws. The events carry null as old value and the
	 * key as new value (reversed on removal).
	 */
	@Override
	public boolean add(ENaturalKey key, Object obj) throws MapModelInvalidInputException
	{
		if (functionKeys.containsKey(key))
			throw new MapModelInvalidInputException(Messages.Map_KeyAlreadyUsed);
		firePrePropertyChange("KEY_ASSIGNMENT", null, key);
		functionKeys.put(key, obj);
		firePropertyChange("KEY_ASSIGNMENT", null, key);
		firePostPropertyChange("KEY_ASSIGNMENT", null, key);
		return true;
	}
	
	@Override
	public boolean remove(ENaturalKey key)
	{
		if (!functionKeys.containsKey(key))
			return false;
		firePrePropertyChange("KEY_ASSIGNMENT", key, null);
		functionKeys.remove(key);	
		firePropertyChange("KEY_ASSIGNMENT", key, null);
		firePostPropertyChange("KEY_ASSIGNMENT", key, null);
		return true;
	}
	
	/**
	 * Returns null for a key with no assignment.
	 */
	public Object getFunctionKey(ENaturalKey key)
	{
		Object obj = null;
		if (functionKeys.containsKey(key))
			obj = functionKeys.get(key);
		return obj;
	}	
		
	@Override
	public boolean add(IMenu menu) throws MapModelInvalidInputException
	{
		menus.add((Menu)menu);
		return true;
	}
	
	@Override
	public boolean remove(IMenu menu)
	{
		int i = menus.indexOf(menu);
		if (i < 0)
			return false;
		menus.remove(i);
		return true;
	}

	@Override
	public IMenuList getMenuList()
	{
		return menus;
	}
	
	@Override
	public List<IMenu> getMenus()
	{
		return new ArrayList<IMenu>(menus);
	}
	
	@Override
	public IRuleList getRuleList()
	{
		return rules;
	}	
	
	@Override
	public List<IRule> getRules()
	{
		return new ArrayList<IRule>(rules);
	}	
	
	/**
	 * Automatic rules are refused with false. A rank of -1 is accepted as is; a rank already taken
	 * is reset on the rule before it is added. An IllegalArgumentException from the list becomes
	 * MapModelInvalidInputException.
	 */
	@Override
	public boolean add(IRule rule) throws MapModelInvalidInputException
	{
		try
		{
			if (!canAdd(rule))
				return false;

			int rank = rule.getRank();
			if (rank != -1 && !rules.isRankAvailable(rank))
				((Rule)rule).resetRank();
			rules.add((Rule)rule);
		}
		catch (IllegalArgumentException e)
		{
			throw new MapModelInvalidInputException(e.getMessage());
		}

		return true;
	}
	
	@Override
	public boolean canAdd(IHierarchyObject obj)
	{
		if(obj instanceof IRule)
		{
			return canAdd((IRule)obj);	
		}
		return obj instanceof IField || obj instanceof IMenu;
	}

	private boolean canAdd(IRule rule)
	{
		boolean addRule=false;
		addRule = rule.getType()!=EMapRuleType.AUTOMATIC_RULE;
		return addRule;		
	}
	
	/**
	 * Linear search over a copy of the rule list; returns the first rule with the rank, or null.
	 */
	@Override
	public IRule findRule(int rank)
	{
		Rule found = null;
		for (IRule rule : getRules())
		{
			if (rank == rule.getRank())
			{
				found = (Rule)rule;
				break;
			}
		}
		return found;
	}

	@Override
	public boolean remove(IRule rule)
	{
		return rules.remove(rule);	
	}
	
	@Override
	public boolean hasChildren()
	{
		return true;		
	}

	/**
	 * Order: base-class children, profile, both data sections, then the rule, menu and field
	 * lists, each only when not empty.
	 */
	@Override
	public List<IHierarchyObject> getChildren()
	{
		List<IHierarchyObject> children = super.getChildren();
		children.add(getProfile());
		children.addAll(getDataSections());
		if(!rules.isEmpty())
		{
			children.add(rules);
		}
		if(!menus.isEmpty())
		{
			children.add(menus);
		}
		if(!fields.isEmpty())
		{
			children.add(fields);
		}		
		return children;
	}

	/**
	 * Created on first access, so callers never get null; a profile created here gets no parent
	 * link from this method.
	 */
	@Override
	public IMapProfile getProfile()
	{
		if (profile == null)
		{
			profile = new MapProfile();
		}
		return profile;
	}

	/**
	 * A profile can be set only once: passing the current one does nothing, and replacing an
	 * existing profile throws, even with null.
	 */
	@Override
	public void setProfile(IMapProfile profile) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		if (profile != this.profile)
		{
			if (this.profile != null)
				throw new MapModelInvalidOperationException(Messages.Map_CannotReplaceExistingProfile);
			if (profile != null)
				profile.setParent(this);

			this.profile = (MapProfile)profile;
		}
	}

	@Override
	public IMap getLayoutMap()
	{
		return layoutMap;
	}

	/**
	 * validateLayoutMap either returns true or throws, so an accepted map always fires the events.
	 * Layout objects are merged between the change and post events, so post listeners see the
	 * merged result.
	 */
	@Override
	public void setLayoutMap(IMap layoutMap) throws MapModelInvalidInputException, MapModelInvalidOperationException
	{
		IMap oldLayoutMap = this.layoutMap;
		if (layoutMap != oldLayoutMap)
		{
			// Check values and consistency
			if (validateLayoutMap(layoutMap, getProfile().isDynamicLayout()))
			{
				firePrePropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);
				this.layoutMap = (Map)layoutMap;
				firePropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);
				doHostMapChanges();
				firePostPropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);
			}
		}
	}

	/**
	 * Sets the reference and fires events without validation and without merging any layout
	 * objects.
	 */
	@Override
	public void setLayoutMapImmediate(IMap layoutMap)
	{
		IMap oldLayoutMap = this.layoutMap;
		if (layoutMap != oldLayoutMap)
		{
			firePrePropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);
			this.layoutMap = (Map) layoutMap;
			firePropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);
			firePostPropertyChange("LAYOUTMAP", oldLayoutMap, layoutMap);			
		}
	}

	/**
	 * The previous layout's objects are removed first, so switching layouts does not leave old
	 * fields, rules or parameters behind; the profile then picks the dynamic or static merge.
	 */
	void doHostMapChanges() throws MapModelInvalidOperationException, MapModelInvalidInputException
	{
		removeLayoutObjects();
		if (getProfile().isDynamicLayout())
		{
			addDynamicLayoutData();
		}
		else
		{
			addStaticLayoutData();
		}
	}

	/**
	 * A null layout map is valid. Profile-level checks stop at the first error; the later loops
	 * may replace an earlier field error with a later one. Every collected error clears the host's
	 * layout name before it is thrown, but a map rule rank clash throws at once and leaves the
	 * name set.
	 */
	@Override
	public boolean validateLayoutMap(IMap layoutMap, boolean isDynamicLayout) throws MapModelInvalidInputException
	{
		String error = null;
		if (layoutMap != null)
		{
			IMapProfile layoutMapProfile = layoutMap.getProfile();
			if (layoutMapProfile.getLayoutName().length() > 0)
				error = Messages.Map_LayoutMapCannotHaveLayoutMap;
			if (error == null && getProfile().getLayoutName().length() > 0 && layoutMapProfile.isHelpText())
				error = Messages.Map_LayoutMapCannotBeHelpMap;
			if (error == null && getProfile().getLayoutName().length() > 0 && getProfile().isHelpText())
				error = Messages.Map_LayoutNotPossibleForHelpMap;
			if (error == null && getProfile().getLayoutName().length() > 0 && isDynamicLayout
				&& getProfile().isWriteStatement())
				error = Messages.Map_DynamicLayoutNotPossibleForOutputMap;
			// Check conflict of data field definitions
			if (error == null)
			{
				// Dynamic layouts only check field conflicts; static layouts also reject names
				// already present in the host's parameter or local data.
				for (IField layoutField : layoutMap.getFields())
				{
					if (layoutField instanceof IDataField)
					{
						if (isDynamicLayout)
						{
							if (hasFieldConflict((DataField)layoutField))
								error = Messages.Map_LayoutMapDataConflictsWithHostMap;
						}
						else
						{
							// non-dynamic => check for coherence with local, parameter-data and field definitions
							if (hasFieldConflict((DataField)layoutField)
								|| hasParameterDataConflict((IDataField)layoutField)
								|| hasLocalDataConflict((IDataField)layoutField))
								error = Messages.Map_LayoutMapDataConflictsWithHostMap;
						}
					}
				}
			}
			if (error == null && !isDynamicLayout)
			{
				// Check layout parameters against host parameter and local definitions
				IMapDataSection layoutParmSection = layoutMap.findDataSection(MapDataSection.DataType.PARAMETER_DATA);
				IMapDataSection parmSection = findDataSection(MapDataSection.DataType.PARAMETER_DATA);
				IMapDataSection localSection = findDataSection(MapDataSection.DataType.LOCAL_DATA);
				// In a static layout, no layout parameter may share a name with host parameter or
				// local data.
				for (IMapData layoutData : layoutParmSection.getDatas())
				{
					if (parmSection.variableNameExists(layoutData) || localSection.variableNameExists(layoutData))
						error = Messages.Map_LayoutMapDataConflictsWithHostMap;
				}
			}
			if (error == null && !isDynamicLayout)
			{
				// Check coherence of host and layout profile
				try
				{
					// The profile check throws instead of returning, so its message is turned into
					// the error here.
					hasLayoutProfileConflict(layoutMapProfile);
				}
				catch (MapModelInvalidInputException e)
				{
					error = e.getMessage();
				}
			}
			if (error == null && !isDynamicLayout)
			{
				// Checks for overlapping rank of rules 
				if (hasLayoutMapRuleConflict((Map)layoutMap))
				{
					throw new MapModelInvalidInputException (Messages.Map_LayoutMapPFKeyRulesConflictWithHostMap);
				}
				else 
				{
				
					// Checks for overlapping rank of field rules
					for (IField layoutField : layoutMap.getFields())
					{
						if (layoutField instanceof IDataField)
						{
							if (hasLayoutFieldRuleConflict((DataField)layoutField))
								error = Messages.Map_LayoutMapFieldRulesConflictWithHostMap;
						}
					}
				}
			}

			if (error != null)
			{
				getProfile().setLayoutNameImmediate("");
				throw new MapModelInvalidInputException(error);
			}
		}
		return true;
	}

	private void addStaticLayoutData() throws MapModelInvalidInputException
	{
		// The layout map is cloned so its own objects are not moved into the host; the clone's
		// profile, rules and fields are merged, and each data field's rules are also passed to
		// add(IRule), where automatic rules are refused.
		Map layoutMap = (Map)getLayoutMap();
		if (layoutMap != null)
		{
			Map cloneMap = (Map)layoutMap.clone();
			if (cloneMap != null)
			{
				// Merge profile
				mergeProfile((MapProfile)cloneMap.getProfile());
				// Merge rules
				for (IRule rule : cloneMap.getRules())
				{
					rule.setLayoutObject(true);
					add(rule);
				}
				for (IField field : cloneMap.getFields())
				{
					field.setLayoutObject(true);
					add(field);
					if (field instanceof IDataField)
					{
						IDataField dataField = (IDataField)field;
						for (IRule rule : dataField.getRules())
						{
							rule.setLayoutObject(true);
							add(rule);
						}
					}
				}
			}
		}
	}

	/**
	 * Each non-system data field of the layout becomes a parameter variable with its name, format,
	 * precision, length and array definition; names already present are skipped.
	 */
	private void addDynamicLayoutData() throws MapModelInvalidInputException
	{
		MapDataSection parmSection = (MapDataSection)findDataSection(MapDataSection.DataType.PARAMETER_DATA);
		IMap layoutMap = getLayoutMap();
		if (layoutMap != null)
		{
			for (IField layoutField : layoutMap.getFields())
			{
				if (!(layoutField instanceof IDataField))
					continue;
				DataField field = (DataField)layoutField;
				if (field.getType() == DataField.DataFieldType.SYSTEM)
					continue;
				MapData data = new MapData();
				DataItem item = new DataItem();
				item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
				item.setName(field.getName());
				item.setFormat(field.getFormat());
				item.setPrecision(field.getPrecision());
				item.setLength(field.getLength());
				if (layoutField.getArrayManager() != null)
					item.setArrayDef(((FieldArrayManager)field.getArrayManager()).getArrayDef());
				data.setData(item);
				data.setLayoutObject(true);
				try
				{
					parmSection.add(data, true, layoutField);
				}
				catch (MapModelInvalidInputException e)
				{
					// Name already exists => do nothing
				}
			}
		}
	}

	@Override
	public String toString()
	{
		// Example: library LIB and object MAP1 give "LIB:MAP1"; an empty library name gives just
		// "MAP1".
		String name = getModel().getObjectName();
		String libraryName = getModel().getLibraryName();
		if (libraryName.length() == 0)
			return name;
		return String.format("%s:%s", libraryName, name);
	}

	@Override
	public String toSource()
	{
		// Sections that produce empty text are left out. The partial buffer is reset at the start
		// and refilled during this call.
		StringBuffer sb = new StringBuffer();
		resetPartialMapSourceBuffer();
		// Must run before any section is built, because the parameter and local sort order depends
		// on the flag it sets.
		setSortOrder();
		sb.append(String.format("%s%n", generatePrototypeSection()));
		String section;
		section = generateDefineDataSection();
		if (section.length() > 0)
			sb.append(String.format("%s%n", section));
		section = generateSetKeySection();
		if (section.length() > 0)
			sb.append(String.format("%s%n", section));
		sb.append(String.format("%s%n", generateFormatStatement()));
		section = generateSetControlStatement();
		if (section.length() > 0)
			sb.append(String.format("%s%n", section));
		sb.append(String.format("%s%n", generateProfileSection()));
		sb.append(String.format("%s%n", generateIOSection()));
		// The partial buffer receives everything generated so far, from the prototype through the
		// IO section, before the rule section is appended.
		addPartialMapSourceBuffer(sb);
		sb.append(String.format("%s%n", generateRuleSection()));
		sb.append(String.format("%s", generateEndSection()));
		return sb.toString();
	}	
	
	/**
	 * Example: page size 24 with standard keys and line size 80 without column shift give "FORMAT
	 * PS=022 LS=081 ZP=OFF SG=OFF KD=ON IP=OFF"; the two key rows are taken off PS.
	 */
	public String generateFormatStatement()
	{
		StringBuffer sb = new StringBuffer();
		IMapProfile mapProf = getProfile();
		sb.append(String.format("%s %s=%03d %s=%03d %s=%s %s=%s %s=%s %s=%s", FORMAT, PS,
			mapProf.isStandardKeys() ? mapProf.getPageSize() - 2 : mapProf.getPageSize(), LS,
			mapProf.isColumnShift() ? mapProf.getLineSize() : mapProf.getLineSize() + 1, ZP, OFF, SG, OFF, KD, mapProf.isStandardKeys() ? ON : OFF, IP, OFF));
		return sb.toString();
	}

	/**
	 * Writes two title comment lines, then lists parameter names sorted by name, with array
	 * suffixes, on '*' comment lines that wrap at the generated line width. The result is trimmed.
	 */
	private String generatePrototypeSection()
	{
		TrackingStringBuffer sb = new TrackingStringBuffer(GEN_LINE_LENGTH);
		IMapProfile mapProfile = getProfile();
		List<Object> mapParameters = getMapParameters();
		boolean firstLine = true;
		MapModel model = (MapModel)getModel();
		String version = model.getVersion();
		//Add the map2 prototype version title as part of the map source
		sb.append(String.format("%c %s%n", COMMENT_LINE,
			model.isDefaultVersion() ? String.format(PROTOTYPE_SECTION_TITLE, version) : String.format(PROTOTYPE_VERSION_TITLE, version)));
		sb.append(String.format("%c %s", COMMENT_LINE, mapProfile.isWriteStatement() ? PROTOTYPE_WRITE_STATEMENT : PROTOTYPE_INPUT_STATEMENT));
		sortMapParametersByName(mapParameters);

		for (Object parameter : mapParameters)
		{
			StringBuffer name = new StringBuffer();
			int dimensions = 0;
			if (parameter instanceof IDataField)
			{
				if (((DataField)parameter).getType() == DataField.DataFieldType.SYSTEM)
					continue;
			}

			// Same-named field instances sit next to each other after sorting, so a name equal to
			// the previous entry's name is written once.
			if (parameter instanceof IDataField)
			{
				int index = mapParameters.indexOf(parameter);
				Object previousParameter = index > 0 ? mapParameters.get(index - 1) : null;
				if (previousParameter instanceof IDataField && ((IDataField)parameter).getName().equals(((IDataField)previousParameter).getName()))
					continue;
			}

			if (parameter instanceof IDataField)
			{
				name.append(((IDataField)parameter).getName());
				dimensions = ((DataField)parameter).getDimensions();
			}
			else if (parameter instanceof IMapData)
			{
				name.append(((IMapData)parameter).getData().getName());
				dimensions = ((IMapData)parameter).getData().getArrayDef().getDimensions();
			}
			switch (dimensions)
			{
				case 1:
				{
					name.append(ARRAY_DIM1);
					break;
				}
				case 2:
				{
					name.append(ARRAY_DIM2);
					break;
				}
				case 3:
				{
					name.append(ARRAY_DIM3);
					break;
				}
				default:
					// do nothing
			}

			if (firstLine)
			{
				firstLine = false;
				sb.append(String.format("%n%c     ", COMMENT_LINE));
			}
			sb.append(String.format("%s ", name));
			// When a name pushes the line past its width, trimt is applied and the name is written
			// again on a new comment line indented by five blanks.
			if (sb.isLineSpaceExceeded()) // add '*' char after new line char
			{
				sb.trimt();
				sb.append(String.format("%n%c     %s ", COMMENT_LINE, name));
			}
		}
		return sb.toString().trim();
	}

	/**
	 * Collects parameters from fields and the parameter section, and locals from the local
	 * section, both sorted by the current comparator. Example output: "DEFINE DATA PARAMETER",
	 * level-1 lines, "LOCAL", level-1 lines, "END-DEFINE". Empty text is returned when there are
	 * none.
	 */
	public String generateDefineDataSection()
	{
		StringBuffer sb = new StringBuffer();
		StringBuffer sbParameter = new StringBuffer();
		StringBuffer sbLocal = new StringBuffer();
		List<Object> mapParameters = getMapParameters();
		List<MapData> mapLocals = getMapLocals();
		sortMapParametersByName(mapParameters);
		sortMapLocalsByName(mapLocals);
		for (Object field : mapParameters)
		{
			if (field instanceof DataField)
			{
				DataField dataField = (DataField)field;
				if (dataField.getType() == DataField.DataFieldType.SYSTEM)
					continue;

				DataField parameter = dataField;
				if (parameter instanceof IDataField)
				{
					int index = mapParameters.indexOf(field);
					Object previousParameter = index > 0 ? mapParameters.get(index - 1) : null;
					if (previousParameter instanceof IDataField && parameter.getName().equals(((IDataField)previousParameter).getName()))
						continue;
				}

				// With several instances of one name, the field's definition template is filled
				// with array bounds merged across all instances.
				List<IDataField> fields = findDataFields(dataField.getName());
				String dataDefinition = fields.size() == 1 ? ((DataField)field).toSourceDefinition() : String.format(((DataField)field).toSourceDefinition(true),
					generateArrayDefinition(fields));

				sbParameter.append(String.format("%n%d %s", 1, dataDefinition));
				
				profile.setMapVersion(field);
			}
			else if (field instanceof MapData)
			{
				DataItem item = (DataItem)((MapData)field).getData();			
				sbParameter.append(String.format("%n%d  %s", 1, item.toSource()));
				
				profile.setMapVersion(item);				
			}
		}
		for (MapData data : mapLocals)
		{
			DataItem item = (DataItem)data.getData();
			sbLocal.append(String.format("%n%d   %s", 1, item.toSource()));
			
			profile.setMapVersion(item);
		}

		if (sbParameter.length() > 0 || sbLocal.length() > 0)
		{
			sb.append(String.format("%s", DEFINE_DATA));
			if (sbParameter.length() > 0)
			{
				sb.append(String.format(" %s", PARAMETER));
				sb.append(sbParameter);
			}
			if (sbLocal.length() > 0)
			{
				// LOCAL starts its own line after parameters; with no parameters it follows DEFINE
				// DATA on the same line.
				sb.append(String.format(sbParameter.length() > 0 ? "%n%s" : " %s", LOCAL));
				sb.append(sbLocal);
			}
			sb.append(String.format("%n%s", END_DEFINE));
		}
		return sb.toString();
	}
	
	/**
	 * EBCDIC order is chosen when the flag is already set, when the model's connection tag names
	 * the mainframe server type, or when there are two or more parsed DEFINE DATA names and they
	 * are already in EBCDIC order.
	 */
	private void setSortOrder()
	{
		boolean isEBCDIC = isDefineDataSortOrderEBCDIC();
		
		List<String> rawDefineDataNames = new ArrayList<String>(getParsedDefineDataNames());
		List<String> rawDefineDataNamesEBCDIC = new ArrayList<String>(getParsedDefineDataNames());
		if (!isEBCDIC)
		{
			IMapModel model = getModel();
			String connectionType = (String)model.getTag("CONNECTION_TYPE_TAG");
			String mainframe = ENaturalProjectConnectionType.MAINFRAME.getServerType();
			isEBCDIC = connectionType != null ? connectionType.equals(mainframe) : isEBCDIC;
		}
		
		if (!isEBCDIC && rawDefineDataNames.size() > 1)
		{
			Collections.sort(rawDefineDataNamesEBCDIC, new MapFieldNameEBCDICComparator());
			isEBCDIC = rawDefineDataNames.equals(rawDefineDataNamesEBCDIC);
		}
		setDefineDataSortOrderEBCDIC(isEBCDIC);
	}
	
	/**
	 * Merges bounds over all instances, keeping the smallest lower and the largest upper bound per
	 * dimension; 0 counts as not yet set. Example: (1:5) and (3:10) give "00001:00010", and a
	 * lower bound of -3 prints as "-00003".
	 */
	private String generateArrayDefinition(List<IDataField> fields)
	{
		IDataField field = fields.get(0);
		StringBuffer sb = new StringBuffer();
		IFieldArrayManager arrayManager = field.getArrayManager();
		if (arrayManager != null)
		{
			int dim = arrayManager.getDimensions();
			int[] lowerBounds = new int[dim];
			int[] upperBounds = new int[dim];
			for (IDataField arrayField : fields)
			{
				IFieldArrayManager manager = arrayField.getArrayManager();
				for (int i = 0 ; i < dim ; i++)
				{
					try
					{
						lowerBounds[i] = lowerBounds[i] == 0 ? manager.getLowerBounds(i + 1) : Math.min(lowerBounds[i],
							manager.getLowerBounds(i + 1));
						upperBounds[i] = upperBounds[i] == 0 ? manager.getUpperBounds(i + 1) : Math.max(upperBounds[i],
							manager.getUpperBounds(i + 1));
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false) : Messages.DataField_BuildOfArrayIndexStringFailed;
					}
				}
			}
			StringBuffer fb = new StringBuffer();
			for (int i = 0 ; i < field.getDimensions() ; i++)
			{
				fb.setLength(0);
				fb.append(lowerBounds[i] >= 0 ? "%05d:" : "%+06d:");
				fb.append(upperBounds[i] >= 0 ? "%05d" : "%+06d");
				sb.append(String.format(fb.toString(), lowerBounds[i], upperBounds[i]));
				if (i < field.getDimensions() - 1)
					sb.append(COMMA);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Writes one line per assigned Field or Menu in enum key order; the loop stops once as many of
	 * them have been written as there are assignments.
	 */
	private String generateSetKeySection()
	{
		StringBuffer sb = new StringBuffer();
		Object obj = null;
		
		int count = functionKeys.size();
	    ENaturalKey[] keys = ENaturalKey.values();                    
	    int number = ENaturalKey.values().length;
	    int processed = 0;
	    for(int i = 0; i < number && processed < count; i++) 
	    {
	      ENaturalKey key = keys[i];
	      obj = getFunctionKey(key);
	      if (obj instanceof Field)
	      {
	    	  sb.append(String.format("%s%n", ((Field)obj).toSource()));
	    	  processed++;
	      }
	      else if (obj instanceof Menu)
	      {
	    	  sb.append(String.format("%s%n", ((Menu)obj).toSource()));
	    	  processed++;
	      }
	    }  
	    removeLastNewLine(sb);				
		return sb.toString();
	}
	
	private String generateProfileSection()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(((MapProfile)getProfile()).toSource());
		return sb.toString();
	}
	
	private String generateIOSection()
	{
		StringBuffer sb = new StringBuffer();
		StringBuffer sbLine = new StringBuffer();
		IMapProfile profile = getProfile();
		List<IMapPositionable> ioFields = new ArrayList<IMapPositionable>();
		char[] line = new char[GEN_LINE_LENGTH];
		Arrays.fill(line, ' ');
		sbLine.append(line);
		String part;
		if (profile.isWriteStatement())
		{
			part = String.format("%s %c %s=%c", WRITE, OPENING_BRACKET, AD, AD_DEFAULT);
			sbLine.replace(INPUT_POS, part.length(), part);
		}
		else if (profile.isDynamicLayout() && profile.getLayoutName().length() > 0)
		{
			part = String.format("%s %s %c", INPUT, NO_ERASE, OPENING_BRACKET);
			sbLine.replace(INPUT_POS, part.length(), part);
		}
		else
		{
			part = String.format("%s          %c", INPUT, OPENING_BRACKET);
			sbLine.replace(INPUT_POS, part.length(), part);
		}
		// CV and IP share one slot; IP=OFF is written only for INPUT maps without a control
		// variable.
		if (profile.getControlVar().length() > 0)
		{
			part = String.format("%s=%s", CV, profile.getControlVar());
			sbLine.replace(CV_POS, CV_POS + part.length(), part);
		}
		else if (!profile.isWriteStatement()) // A maximum of one of CV and IP can be specified
		{
			part = String.format("%s=%s", IP, OFF);
			sbLine.replace(IP_POS, IP_POS + part.length(), part);
		}
		// HE is written only for INPUT maps whose profile help is not the default help; parameters
		// follow the routine name after a comma.
		if (!profile.isWriteStatement() && !profile.isHelpDefault() && profile.getHelpRoutine().length() > 0)
		{
			part = String.format("%s=%s", HE, profile.getHelpRoutine());
			int partLength = part.length();
			sbLine.replace(HE_POS, HE_POS + partLength, part);
			if (profile.getHelpParameters().length() > 0)
			{
				part = String.format("%c%s", COMMA, profile.getHelpParameters());
				sbLine.replace(HE_POS + partLength, HE_POS + partLength + part.length(), part);
			}
		}
		part = String.format("%s%n", LINE_COMMENT);
		// Everything from column 70 on is replaced, so each header line ends with its comment or
		// bracket and a line break.
		sbLine.replace(LINE_COMMENT_POS, sbLine.length(), part);
		sb.append(sbLine);
		Arrays.fill(line, ' ');
		sbLine.setLength(0);
		sbLine.append(line);
		if (profile.isManualSkip())
		{
			part = String.format("%s=%s", MS, ON);
			sbLine.replace(MS_POS, MS_POS + part.length(), part);
		}
		if (profile.getPrintMode() != ' ')
		{
			part = String.format("%s=%c", PM, profile.getPrintMode());
			sbLine.replace(PM_POS, PM_POS + part.length(), part);
		}
		part = String.format("%c%n", CLOSING_BRACKET);
		sbLine.replace(CLOSING_BRACKET_POS, sbLine.length(), part);
		sb.append(sbLine);
		for (IField field : getFields())
		{
			// Array fields contribute each element separately, since elements have their own
			// positions.
			if (field.getDimensions() == 0)
				ioFields.add(field);
			else
				for (IFieldElement element : field.getArrayManager().getElements())
					ioFields.add(element);
		}
		Collections.sort(ioFields, new FieldPositionComparator());
		int currentRow = 1;
		for (int i = 0 ; i < ioFields.size() ; i++)
		{
			Object field = ioFields.get(i);
			int row = field instanceof IField ? ((Field)field).getRow() : ((FieldElement)field).getRow();
			int k;
			// One '/' line is written per row between the current row and the field's row.
			// Example: fields on rows 1 and 4 produce three '/' lines between them; fields on the
			// same row get none.
			for (k = currentRow ; k < row ; k++)
				sb.append(generateSkipLine());
			currentRow = k;
			sb.append(String.format("%s%n", field instanceof IField ? ((Field)field).toSource() : ((FieldElement)field).toSource()));
		}
		if (!profile.isWriteStatement())
		{
			// INPUT maps are padded with '/' lines up to the page size, less two rows with
			// standard keys. Example: page 24 with keys gives 22, so a last field on row 20 adds
			// two lines.
			int pageSize = !profile.isStandardKeys() ? profile.getPageSize() : profile.getPageSize() - 2;
			for (int i = currentRow ; i < pageSize ; i++)
				sb.append(generateSkipLine());
		}
		removeLastNewLine(sb);
		return sb.toString();
	}
	
	private String generateSkipLine()
	{
		StringBuffer sb = new StringBuffer();	
		sb.append(String.format("%s%n", SKIP_LINE));
		return sb.toString();
	}
	
	private String generateRuleSection()
	{
		IMapProfile profile = getProfile();
		if (!profile.isFieldSensitive())
			return generateStandardRuleSection();
		return generateFieldSensitiveRuleSection();
	}

	/**
	 * Map rules go between PF-key markers. If any data field has rules, each field rule is wrapped
	 * in a cursor-position test on the field and closed with END-IF or DOEND; the whole block sits
	 * inside a *TCV MODIFIED test and is followed by the key test with INCCONT. Reporting mode is
	 * used when the model or its parser options are missing.
	 */
	private String generateFieldSensitiveRuleSection()
	{
		StringBuffer sb = new StringBuffer();
		boolean fieldRulesExist = false;
		StringBuffer fieldName = new StringBuffer();
		EProgrammingMode mode = EProgrammingMode.REPORTING_MODE;

		List<IRule> mapRules = getRules();
		IMapModel model = getModel();
		if (model != null)
		{
			INaturalParserOptionsInternal parserOptions = model.getParserOptions();
			if (parserOptions != null)
			{
				mode = parserOptions.getProgrammingMode();
			}
		}
		
		sb.append(String.format("%s%n", RULE_SECTION_TITLE)); //$NON-NLS-1$

		// output all map rules
		if (!mapRules.isEmpty())
		{
			sb.append(String.format("%s%n", FS_KEY_RULE_BEGIN)); //$NON-NLS-1$
		}
		for (IRule rule : getRules())
		{
			sb.append(String.format("%s%n", ((Rule)rule).toSource(false))); //$NON-NLS-1$
		}
		if (!mapRules.isEmpty())
		{
			sb.append(String.format("%s%n%s%n%s%n", FS_KEY_RULE_END, COMMENT_LINE, FS_COMMENT_LINE)); //$NON-NLS-1$
		}	
		// Determine if there exists a field with a rule
		for (IField testField : getFields())
		{
			if (testField instanceof IDataField)
			{
				if (!((IDataField)testField).getRules().isEmpty())
				{
					fieldRulesExist = true;
					break;
				}
			}
		}

		if (fieldRulesExist)
		{
			sb.append(String.format("%s%n%s%n%s%n", FS_FIELD_RULES_BEGIN, FS_COMMENT_LINE, FS_TCV_BEGIN)); //$NON-NLS-1$
			if (mode.equals(EProgrammingMode.REPORTING_MODE))
			{
				sb.append(String.format("%s%n", FS_DO)); //$NON-NLS-1$
			}
		}

		// output all field rules
		for (IField field : getFields())
		{
			if (field instanceof IDataField)
				for (IRule rule : ((IDataField)field).getRules())
				{
					// The name is rebuilt for each rule, because the array suffix added below
					// would otherwise pile up.
					fieldName.setLength(0);
					fieldName = fieldName.append(((DataField)field).getName());
					int dimensions = field.getDimensions();
					// if field not an array
					if (dimensions == 0)
					{
						sb.append(String.format("%s%s%s%n", FS_CURS_POS_BEGIN, fieldName, FS_CURS_POS_END)); //$NON-NLS-1$
					}
					else
					// if field is array
					{
						IFieldArrayManager manager = field.getArrayManager();
						for (IFieldElement element : manager.getElements())
						{
							// Each array element gets its own POS() test: the element with the
							// first index opens the IF, and the others add OR= lines.
							sb.append(String.format("%s", ((ArrayElement)element).hasFirstIndex() ? FS_CURS_POS_BEGIN : FS_CURS_POS_OR));
							sb.append(String.format("%s%s%s%n", fieldName, element.toString(), FS_CURS_POS_END));
						}
						fieldName.append(dimensions == 1 ? ARRAY_DIM1 : dimensions == 2 ? ARRAY_DIM2 : ARRAY_DIM3);
					}

					if (mode.equals(EProgrammingMode.REPORTING_MODE))
					{
						sb.append(String.format("%s%n", FS_DO)); //$NON-NLS-1$
					}
					sb.append(String.format("%s%s%s%n", FS_FIELD_RULE_BEGIN, fieldName, FS_FIELD_RULE_REMARK)); //$NON-NLS-1$
					sb.append(String.format("%s%n", ((Rule)rule).toSource(false))); //$NON-NLS-1$
					sb.append(String.format("%s%s%s%n", FS_FIELD_RULE_END, fieldName, FS_FIELD_RULE_REMARK)); //$NON-NLS-1$
					sb.append(String.format("%s%n%s%n", mode.equals(EProgrammingMode.STRUCTURED_MODE) ? FS_END_IF : FS_DOEND, //$NON-NLS-1$
						FS_COMMENT_LINE));
				}
		}

		// output final statement
		if (fieldRulesExist)
		{
			sb.append(String.format("%s%n%s%n%s%n%s%n%s%n%s%n", mode.equals(EProgrammingMode.STRUCTURED_MODE) ? FS_TCV_STRUCT_END : FS_TCV_REPORT_END, FS_COMMENT_LINE,
				FS_FIELD_RULES_END, FS_COMMENT_LINE, FS_KEY_LINE1, FS_KEY_LINE2));
			if (mode.equals(EProgrammingMode.REPORTING_MODE))
			{
				sb.append(String.format("%s%n%s%n%s%n%s%n%s%n", FS_DO, FS_INCCONT, FS_DOEND, FS_COMMENT_LINE, FS_COMMENT_LINE));
			}
			else
			{
				sb.append(String.format("%s%n%s%n%s%n%s%n", FS_INCCONT, FS_END_IF, FS_COMMENT_LINE, FS_COMMENT_LINE));
			}
		}

		removeLastNewLine(sb);
		return sb.toString();
	}

	/**
	 * Map rules and field rules are merged and sorted, then written after the title; the title and
	 * every rule text are also appended to the partial buffer.
	 */
	private String generateStandardRuleSection()
	{
		StringBuffer sb = new StringBuffer();
		List<IRule> allRules = new ArrayList<IRule>();
		allRules.addAll(getRules());

		// Merge lists: map rules and field rules
		for (IField testField : getFields())
		{
			if (testField instanceof IDataField)
			{
				if (!((IDataField)testField).getRules().isEmpty())
				{
					allRules.addAll(((IDataField)testField).getRules());
				}
			}
		}

		// Sort rules
		Collections.sort(allRules, new MapStandardRulesComparator()); //$NON-NLS-1$

		sb.append(String.format("%s%n", RULE_SECTION_TITLE)); //$NON-NLS-1$

		// Add partial MapSourceBuffer
		addPartialMapSourceBuffer(sb);

		// Sorted rules
		StringBuffer sbRule = new StringBuffer();
		for (IRule rule : allRules)
		{
			sbRule.setLength(0);
			sbRule.append(String.format("%s%n", ((Rule)rule).toSource(false))); //$NON-NLS-1$
			sb.append(sbRule);
			// Add partial MapSourceBuffer
			addPartialMapSourceBuffer(sbRule);
		}
		removeLastNewLine(sb);
		return sb.toString();
	}

	private String generateEndSection()
	{
		StringBuffer sb = new StringBuffer();		
		sb.append(String.format("%s%n", END_SECTION_TITLE)); //$NON-NLS-1$
		sb.append(END);   
		return sb.toString();
	}		
	
	/**
	 * Deletes the last line separator when it starts within the final two characters. Example:
	 * "line\r\n" has its last separator at 4 with length 6, so both characters are removed.
	 */
	public static void removeLastNewLine(StringBuffer sb)
	{
		int index = sb.lastIndexOf(System.getProperty("line.separator")); //$NON-NLS-1$
		int length = sb.length();
		if (index >= 0 && length - index <= 2)
		{
			sb.delete(index, length);
		}
	}

	/**
	 * Data fields come first, skipping any that isEqual one already collected, so the cast in the
	 * inner loop only meets data fields. Then all parameter section data is added.
	 */
	private List<Object> getMapParameters()
	{
		List<Object> mapParameters = new ArrayList<Object>();
		IMapDataSection parameterDataSection = null;

		// Add parameter data definitions of fields
		for (IField field : getFields())
		{
			if (field instanceof IDataField)
			{
				boolean fieldExists = false;
				for (Object mapParameter : mapParameters)
				{
					// Do not add parameter if parameter already exists in field list
					fieldExists = ((IDataField)mapParameter).isEqual((DataField)field);
					if (fieldExists)
						break;
				}
				if (!fieldExists)
					mapParameters.add(field);
			}
		}
		// Add parameter data definitions of parameter data section
		for (int i = 0 ; i < getDataSections().size() ; i++)
		{
			if (getDataSections().get(i).getType() == MapDataSection.DataType.PARAMETER_DATA)
			{
				parameterDataSection = getDataSections().get(i);
				mapParameters.addAll(parameterDataSection.getDatas());
			}
		}
		return mapParameters;
	}

	private void sortMapParametersByName(List<Object> mapParameters)
	{
		MapFieldNameComparator comparator = getMapFieldNameComparator(); 
		Collections.sort(mapParameters, comparator);
	}

	private void sortMapLocalsByName(List<MapData> mapLocals)
	{
		MapFieldNameComparator comparator = getMapFieldNameComparator(); 
		Collections.sort(mapLocals, comparator);
	}

	private List<MapData> getMapLocals()
	{
		List<MapData> mapLocals = new ArrayList<MapData>();				
		IMapDataSection localDataSection = null;
		// Add all local data
		for (int i = 0 ; i < getDataSections().size() ; i++)
		{
			if (getDataSections().get(i).getType() == MapDataSection.DataType.LOCAL_DATA)
			{
				localDataSection = getDataSections().get(i);
				mapLocals.addAll(localDataSection.getDatas().stream().map(x -> (MapData)x).collect(Collectors.toList()));
			}
		}
		return mapLocals;
	}

	String generateSetControlStatement()
	{
		StringBuffer sb = new StringBuffer();

		String layoutName = getProfile().getLayoutName();
		boolean isDynamicLayout = getProfile().isDynamicLayout();
		int helpRow = getProfile().getHelpLine() - 1;
		int helpCol = getProfile().getHelpColumn() - 1;
		int helpPageSize = getProfile().getPageSize() + 3;
		int helpLineSize = getProfile().getLineSize() + 5;
		boolean generateDynamicLayout = isDynamicLayout && layoutName.length() > 0;
		if (generateDynamicLayout)
			// SET CONTROL 'Q' ' ' INPUT USING MAP 'layout name padded to 8 chars'
			sb.append(String.format("%s %s %s '%-8s'", SET_CONTROL_Q, DUMMY_TEXT_CONSTANT, INPUT_USING_MAP, layoutName));
		if (helpRow >= 0 && helpCol >= 0)
		{
			if (generateDynamicLayout)
				sb.append(String.format("%n"));
			sb.append(String.format("%s 'WC%03dL%03dB%02d/%03dF'", SET_CONTROL, helpPageSize, helpLineSize, helpRow, helpCol));
		}

		return sb.toString();
	}

	void generateAutomaticParameter(String oldName, String name, Object obj) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(oldName, name, AUTOMATIC_PARAMETER_FORMAT, AUTOMATIC_PARAMETER_LENGTH, 0, null, obj);
	}
	
	void generateAutomaticParameter(String oldName, String name, EFormat format, int length, Object obj) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(oldName, name, format, length, 0, null, obj);
	}

	void generateAutomaticParameter(String oldName, String name, int dimension, MapDataSection section) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(oldName, name, AUTOMATIC_PARAMETER_FORMAT, AUTOMATIC_PARAMETER_LENGTH, dimension, section, null);
	}
	
	void generateAutomaticParameter(String oldName, String name, MapDataSection section) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(oldName, name, AUTOMATIC_PARAMETER_FORMAT, AUTOMATIC_PARAMETER_LENGTH, 0, section, null);
	}

	/**
	 * Replaces an automatic parameter named oldName with one named name; an empty name skips that
	 * half. With no section given, the map's parameter section is used and countReference is true.
	 * Example: changing a help routine from #H1 to #H2 removes #H1 and adds #H2 as A8. Name
	 * clashes on add are ignored.
	 */
	void generateAutomaticParameter(String oldName, String name, EFormat format, int length, int dimension, IMapDataSection section, Object obj)
		throws MapModelInvalidInputException
	{
		MapDataSection parameterDataSection = (MapDataSection)(section == null ? findDataSection(MapDataSection.DataType.PARAMETER_DATA)
			: section);
		boolean countReference = (section == null ? true : false);
		FieldArrayDefinition arrayDef = new FieldArrayDefinition();
		arrayDef.setDimensions(dimension);
		if (parameterDataSection != null)
		{
			// Remove oldName
			if (!oldName.equals(""))
			{
				MapData data = new MapData();
				DataItem item = new DataItem();
				item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
				item.setName(oldName);
				item.setFormat(format);
				item.setLength(length);
				data.setData(item);
				MapData foundData = (MapData)parameterDataSection.findDataByName(oldName);
				if (foundData != null)
				{
					// Save dimension of generated automatic parameter
					try
					{
						// The removed parameter's array definition is cloned, so the replacement
						// keeps the same array shape.
						arrayDef = (FieldArrayDefinition)((FieldArrayDefinition)foundData.getData().getArrayDef()).clone();
						parameterDataSection.remove(foundData, false, countReference, obj);
					}
					catch (MapModelInvalidOperationException e)
					{
						// Old automatic parameter cannot be removed => keep it
					}
				}
			}
			else
			// oldName.equals("") => compute dimension if obj is a DataField instance
			{
				if (obj instanceof DataField)
				{
					DataField field = (DataField)obj;
					FieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
					if (manager != null)
					{
						boolean isArrayStartValue = false;
						int dimensions = manager.getDimensions();
						for (int dim = 1 ; dim <= dimensions ; dim++)
						{
							if (manager.getStartValue(dim).equals(name))
							{
								isArrayStartValue = true;
								break;
							}
						}
						// A name used as one of the field's array start values keeps the dimension
						// passed in; any other name takes a copy of the field's array definition.
						if (!isArrayStartValue)
							arrayDef = (FieldArrayDefinition)manager.getArrayDef().clone();
					}
				}
			}
			// Add newName
			if (!name.equals(""))
			{
				MapData data = new MapData();
				DataItem item = new DataItem();
				item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
				item.setName(name);
				item.setFormat(format);
				item.setLength(length);
				item.setArrayDef(arrayDef);
				data.setData(item);
				MapData foundData = (MapData)parameterDataSection.findDataByName(name);
				try
				{
					// The automatic parameter might already exist; just ignore the add => do nothing
					parameterDataSection.add(foundData != null ? foundData : data, countReference, obj);
				}
				catch (MapModelInvalidInputException e)
				{
					// Parameter name already exists => do nothing
				}
			}
		}
	}

	/**
	 * Rightmost column in use, col + width - 1; example: column 10 with width 20 gives 29. 0 with
	 * no fields.
	 */
	@Override
	public int getUsedLineSize()
	{
		int usedLineSize = 0;

		if (getFields().size() > 0)
		{
			for (IField field : getFields())
			{
				usedLineSize = Math.max(field.getCol() + field.getWidth() - 1, usedLineSize);
			}
		}
		return usedLineSize;
	}

	/**
	 * Lowest row in use, row + height - 1; 0 with no fields.
	 */
	@Override
	public int getUsedPageSize()
	{
		int usedPageSize = 0;

		if (getFields().size() > 0)
		{
			for (IField field : getFields())
			{
				usedPageSize = Math.max(field.getRow() + field.getHeight() - 1, usedPageSize);
			}
		}
		return usedPageSize;

	}

	/**
	 * Returns null when no section of the type exists; the constructor creates one of each type.
	 */
	@Override
	public IMapDataSection findDataSection(MapDataSection.DataType type)
	{
		for (IMapDataSection section : getDataSections())
			if (section.getType() == type)
				return section;
		return null;
	}

	/**
	 * True when the name contains '(', for example "#A(1)".
	 */
	boolean isArrayParameter(String name)
	{
		return name.contains(Character.toString(OPENING_BRACKET));
	}

	/**
	 * True when the text ends with an apostrophe or a quotation mark, for example "'HELP'".
	 */
	private boolean isConstant(String name)
	{
		return name.endsWith(APOSTROPHE) || name.endsWith(Character.toString(QUOTATION_MARK));
	}

	/**
	 * True when every character but the last is a digit and the last is 'X': "5X" and "X" pass,
	 * "5Y" and the empty string fail.
	 */
	private boolean isFillerOption(String name)
	{
		boolean filler = true;
		for (int i = 0 ; i < name.length() - 1 ; i++)
		{
			if (!Character.isDigit(name.charAt(i)))
			{
				filler = false;
				break;
			}
		}
		if (filler == true)
		{
			if (name.endsWith("X"))
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Uses Integer.parseInt, so "+5" and "-3" count, while "1.5", blanks and values past int range
	 * do not.
	 */
	private boolean isNumber(String name)
	{
		boolean number = true;
		try
		{
			Integer.parseInt(name);
		}
		catch (NumberFormatException e)
		{
			number = false;
		}
		return number;
	}

	public static ESystemVariable findSystemVariable(String name)
	{
		return ESystemVariable.getESystemVariable(name.toLowerCase());
	}

	@Override
	public char getDecimalCharacter()
	{
		// get decimal character from profile and not model
		if (getProfile() != null)
			return getProfile().getDecimalCharacter();
		return super.getDecimalCharacter();
	}

	/**
	 * Converts a data item into a field at (1,1), adds it with profile defaults, and removes the
	 * item from its section. Control variables (format C) throw. Errors from the setters are
	 * rethrown with the reason appended.
	 */
	public IField createDataField(IMapData data) throws MapModelInvalidOperationException
	{
		boolean created = false;
		DataItem item = (DataItem)data.getData();
		MapDataSection section = (MapDataSection)data.getParent();
		int ls = getProfile().getLineSize();
		DataField field = new DataField();
		if (item.getFormat() == FORMAT_C)
			throw new MapModelInvalidOperationException(Messages.Map_ControlVariablesNotAllowed);
		try
		{
			field.setRow(1);
			field.setCol(1);
			int length, width;
			switch (item.getFormat())
			{
				case NUMERIC:
				case PACKED:
					length = item.getLength();
					// Numeric and packed widths add the decimals and one decimal character.
					// Example: N5.2 gives 5+2+1 = 8; widths are then capped at the line size.
					width = item.getPrecision() == 0 ? item.getLength() : item.getLength() + item.getPrecision() + 1;
					// Adapt field length and width
					width = (width <= ls ? width : ls);
					break;
				default:
					length = item.getLength();
					// Adapt field length and width
					width = (length <= ls ? length : ls);
				break;
			}

			// A length longer than the capped width gets a format-specific display length.
			// Example: A250 on an 80-column map gets AL=80.
			if (length > width)
			{
				switch (item.getFormat())
				{
					case NUMERIC:
					case PACKED:
					case BINARY:
						field.setNl(width);
						break;
					case ALPHA:
						field.setAl(width);
						break;
					case UNICODE:
						field.setDl(width);
						break;
					case FLOAT:
						field.setFl(width);
						break;
					default:
						if (width > 0)
							field.setWidth(width);
						break;
				}
			}
			else if (width > 0)
			{
				field.setWidth(width);
			}
			field.setName(item.getName().toUpperCase());
			field.setFormat(item.getFormat());
			field.setPrecision(item.getPrecision());
			field.setLength(length);

			switch (item.getItemType())
			{
				case ITEM_VIEW_VARIABLE:
					field.setType(DataField.DataFieldType.VIEW);
					break;
				default:
					field.setType(DataField.DataFieldType.DATA_AREA);
			}
			int dimensions = item.getArrayDef().getDimensions();
			if (dimensions > 0)
			{
				field.setDimensions(dimensions);
				IFieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
				if (manager != null)
				{
					for (int i = 1 ; i <= dimensions ; i++)
					{
						manager.setLowerBoundsImmediate(item.getArrayDef().getLowerBounds(i), i);
						manager.setUpperBoundsImmediate(item.getArrayDef().getUpperBounds(i), i);
						String startValue = item.getArrayDef().getStartValue(i);
						if (startValue.length() > 0)
							manager.setStartValue(startValue, i);
					}
				}
			}
			add(field);
			// Items from Predict get an automatic rule at the profile's automatic rank, carrying
			// the DDM name.
			if (item instanceof PredictDataItem)
			{
				PredictRule rule = new PredictRule(EMapRuleType.AUTOMATIC_RULE);
				field.add(rule);
				rule.setRank(getProfile().getAutoRuleRank());
				PredictDataItem predictItem = (PredictDataItem)item;
				rule.setDDMName(predictItem.getDdmName());
			}
		}
		catch (MapModelInvalidInputException e)
		{
			StringBuffer message = new StringBuffer(Messages.Map_ErrorNewDataField);
			String reason = e.getMessage();
			if (reason != null)
				message.append(String.format(" (%s)", reason));

			throw new MapModelInvalidOperationException(message.toString());
		}

		created = true;

		field.adaptJustified(); // Adapt the justified field property.
		if (created)
			section.remove(data, true, false, null);
		return created ? field : null;
	}

	/**
	 * True when another instance of the same name already has this field's use count.
	 */
	boolean existsSequenceNumber(IDataField dataField)
	{
		boolean exists = false;
		int sequenceNumber = dataField.getUseCount();
		for (IDataField compareField : findDataFields(dataField.getName()))
		{
			if (compareField == dataField)
				continue;
			exists = (sequenceNumber == compareField.getUseCount());
			if (exists)
				break;
		}
		return exists;
	}	
	
	/**
	 * For output fields, returns the lowest use count not taken by equal output instances; a use
	 * count of 0 marks slot 1. Example: equal output fields with counts 1 and 2 give 3. Input
	 * fields always get the input constant, and 0 results when every slot is taken.
	 */
	public int getSequenceNumber(IDataField dataField)
	{
		int sequenceNumber = 0;
		boolean isOutputField = dataField.getAttributes().getIoCharacteristics() == 'O';
		if (isOutputField)
		{
			boolean[] used = new boolean[DataField.MAX_USE_COUNT];
			for (IDataField compareField : findDataFields(dataField.getName()))
			{
				isOutputField = compareField.getAttributes().getIoCharacteristics() == 'O';
				if (isOutputField && compareField.isEqual(dataField))
				{
					// Mark the use count of equal output fields as taken
					int index = Math.max(compareField.getUseCount() - 1, 0);
					if (index < used.length)
					{
						used[index] = true;
					}
				}
			}
			for (int i = 0 ; i < used.length ; i++)
			{
				if (!used[i])
				{
					// Lowest free use count
					sequenceNumber = i + 1;
					break;
				}
			}
		}
		else
			sequenceNumber = DataField.INPUT_FIELD_SEQ_NUMBER;
		return sequenceNumber;
	}

	/**
	 * An input field clashes with any other same-named input field. An output field clashes with a
	 * same-named field that is not isEqual, or once two equal same-named input fields are found.
	 */
	protected boolean hasFieldConflict(DataField dataField)
	{	
		boolean hasFieldConflict = false;
		String name = dataField.getName();
		boolean isInputField = (dataField.getAttributes().getIoCharacteristics() != 'O');
		int inputCount = 0;
		for (IDataField compareField : findDataFields(dataField.getName()))
		{
			if (compareField == dataField || !compareField.getName().equals(name))
				continue;
			boolean isCompareInputField = compareField.getAttributes().getIoCharacteristics() != 'O';
			if (isInputField)
			{
				if (!isCompareInputField)
					continue;
				hasFieldConflict = true;
			}	
			else
			{
				if (!compareField.isEqual(dataField))
				{	
					hasFieldConflict = true;						
				}					
				else
				{
					if (isCompareInputField)
						inputCount++;
					if (inputCount < 2)
						continue;
					hasFieldConflict = true;
				}
			}
			break;
		}
		return hasFieldConflict;
	}

	/**
	 * True when a parameter data entry has exactly the field's name.
	 */
	protected boolean hasParameterDataConflict(IDataField dataField)
	{	
		boolean hasParameterDataConflict = false;
		String name = dataField.getName();			
		IMapDataSection parmSection = findDataSection(MapDataSection.DataType.PARAMETER_DATA);
		List<IMapData> mapParameters = parmSection.getDatas();
		for (IMapData data : mapParameters)
		{
			if (data.getData().getName().equals(name))
			{
				hasParameterDataConflict = true;	
				break;							
			}
		}	
		return hasParameterDataConflict;
	}	
	
	/**
	 * True when a local data entry has exactly the field's name.
	 */
	protected boolean hasLocalDataConflict(IDataField dataField)
	{
		boolean hasLocalDataConflict = false;
		String name = dataField.getName();			
		IMapDataSection localSection = findDataSection(MapDataSection.DataType.LOCAL_DATA);
		List<IMapData> mapLocals = localSection.getDatas();
		for (IMapData data : mapLocals)
		{
			if (data.getData().getName().equals(name))
			{
				hasLocalDataConflict = true;	
				break;							
			}
		}	
		return hasLocalDataConflict;
	}

	/**
	 * Sizes take the larger of host and layout. Example: host 80x24 and layout 79x30 give 80x30.
	 * Column shift is always taken from the layout; other settings are taken only when the layout
	 * sets them, with rank 1, empty text and false treated as unset.
	 */
	private void mergeProfile(MapProfile layoutProfile) throws MapModelInvalidInputException
	{
		MapProfile profile = (MapProfile)getProfile();
		profile.setLineSize(Math.max(profile.getLineSize(), layoutProfile.getLineSize()));
		profile.setPageSize(Math.max(profile.getPageSize(), layoutProfile.getPageSize()));
		profile.setColumnShift(layoutProfile.isColumnShift());
		if (layoutProfile.getAutoRuleRank() != 1)
			profile.setAutoRuleRank(layoutProfile.getAutoRuleRank());
		if (layoutProfile.getControlVar().length() > 0)
			profile.setControlVar(layoutProfile.getControlVar());
		if (layoutProfile.isFieldSensitive())
			profile.setFieldSensitive(layoutProfile.isFieldSensitive());
		if (layoutProfile.isFieldSensitiveCompatible())
			profile.setFieldSensitiveCompatible(layoutProfile.isFieldSensitiveCompatible());
		if (layoutProfile.getHelpRoutine().length() > 0)
			profile.setHelpRoutine(layoutProfile.getHelpRoutine());
		if (layoutProfile.getHelpParameters().length() > 0)
			profile.setHelpParameters(layoutProfile.getHelpParameters());
		if (layoutProfile.isManualSkip())
			profile.setManualSkip(layoutProfile.isManualSkip());
	}

	/**
	 * Two rules clash when the same rank slot is used in both maps.
	 */
	private boolean hasLayoutMapRuleConflict(Map layoutMap)
	{
		boolean hasConflict = false;
		boolean[] usedMapRanks = rules.getUsedRanks();
		boolean[] layoutUsedMapRanks = layoutMap.rules.getUsedRanks();
		for (int i = 0 ; i < usedMapRanks.length ; i++)
		{
			if (usedMapRanks[i] && layoutUsedMapRanks[i])
			{
				hasConflict = true;
				break;
			}
		}
		return hasConflict;
	}

	/**
	 * Compares rank slots of the layout field's rules with those of the host's first field of the
	 * same name; a name missing in the host is no conflict.
	 */
	private boolean hasLayoutFieldRuleConflict(DataField layoutField)
	{
		boolean hasConflict = false;
		DataField field = (DataField)findDataField(layoutField.getName());
		if (field != null)
		{
			boolean[] usedFieldRanks = ((RuleList)field.getRuleList()).getUsedRanks();
			boolean[] layoutUsedFieldRanks = ((RuleList)layoutField.getRuleList()).getUsedRanks();
			for (int i = 0 ; i < usedFieldRanks.length ; i++)
			{
				if (usedFieldRanks[i] && layoutUsedFieldRanks[i])
				{
					hasConflict = true;
					break;
				}
			}
		}
		return hasConflict;
	}

	/**
	 * Returns false or throws. The decimal character must match; each other setting clashes only
	 * when both maps set it (not 1, empty or blank) to different values.
	 */
	private boolean hasLayoutProfileConflict(IMapProfile layoutProfile) throws MapModelInvalidInputException
	{
		IMapProfile profile = getProfile();
		if (profile.getDecimalCharacter() != layoutProfile.getDecimalCharacter())
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapDecimalCharacterIncompatible);
		if (profile.getAutoRuleRank() != layoutProfile.getAutoRuleRank() && profile.getAutoRuleRank() != 1
			&& layoutProfile.getAutoRuleRank() != 1)
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapAutoRulerankConflict);
		if (!profile.getControlVar().equals(layoutProfile.getControlVar()) && profile.getControlVar().length() > 0
			&& layoutProfile.getControlVar().length() > 0)
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapControlVariableconflict);
		if (!profile.getHelpRoutine().equals(layoutProfile.getHelpRoutine()) && profile.getHelpRoutine().length() > 0
			&& layoutProfile.getHelpRoutine().length() > 0)
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapHelpRoutineConflict);
		if (!profile.getHelpParameters().equals(layoutProfile.getHelpParameters()) && profile.getHelpParameters().length() > 0
			&& layoutProfile.getHelpParameters().length() > 0)
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapHelpParameterConflict);
		if (profile.getOptionalComplete() != layoutProfile.getOptionalComplete() && profile.getOptionalComplete() != ' '
			&& layoutProfile.getOptionalComplete() != ' ')
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapOptionalCompleteConflict);
		if (profile.getOptionalPartial() != layoutProfile.getOptionalPartial() && profile.getOptionalPartial() != ' '
			&& layoutProfile.getOptionalPartial() != ' ')
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapOptionalPartialConflict);
		if (profile.getPrintMode() != layoutProfile.getPrintMode() && profile.getPrintMode() != ' '
			&& layoutProfile.getPrintMode() != ' ')
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapOptionalPartialConflict);
		if (profile.getRequiredComplete() != layoutProfile.getRequiredComplete() && profile.getRequiredComplete() != ' '
			&& layoutProfile.getRequiredComplete() != ' ')
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapRequiredCompleteConflict);
		if (profile.getRequiredPartial() != layoutProfile.getRequiredPartial() && profile.getRequiredPartial() != ' '
			&& layoutProfile.getRequiredPartial() != ' ')
			throw new MapModelInvalidInputException(Messages.Map_LayoutMapRequiredPartialConflict);
		return false;
	}

	/**
	 * Splits on the input delimiter or comma outside quotes and brackets; brackets toggle, so
	 * nesting is not tracked. Example: "#A,'X,Y',#B(1,2)" gives "#A", "'X,Y'", "#B(1,2)". An empty
	 * string gives no tokens, a trailing separator is ignored, and ",A" or "A,,B" throw for an
	 * empty token.
	 */
	String[] splitHelpParameters(String helpParameters) throws MapModelInvalidInputException
	{
		List<String> tokens = new ArrayList<String>();
		int beginIndex = 0;
		int endIndex = 0;
		boolean tokenFound = false;
		int len = helpParameters.length();
		boolean isArrayDef = false;
		boolean isApostrophe = false;
		boolean isQuotationMark = false;
		for (int i = 0 ; i < len ; i++)
		{
			char c = helpParameters.charAt(i);
			switch (c)
			{
				case QUOTATION_MARK:
					isQuotationMark = !isQuotationMark;
					break;
				case APOSTROPHE_CHAR:
					isApostrophe = !isApostrophe;
					break;
				case OPENING_BRACKET:
				case CLOSING_BRACKET:
					isArrayDef = !isArrayDef;
					break;
				default:
					if (isParameterSeparator(c) && !isApostrophe && !isQuotationMark && !isArrayDef)
					{
						tokenFound = true;
						endIndex = i;
					}
					break;
			}
			// The final character ends the last token, with endIndex one past it so substring
			// includes it.
			if (!tokenFound && i >= len - 1)
			{
				// last parameter has no trailing separator
				tokenFound = true;
				endIndex = i + 1; // +1 to include current last char in substring
			}
			if (tokenFound)
			{
				tokenFound = false;
				String hp = helpParameters.substring(beginIndex, endIndex).trim();
				if (hp.length() == 0)
					throw new MapModelInvalidInputException(Messages.Map_EmptyHelpParameter);
				tokens.add(hp);
				// Maximum of 20 help parameters
				if (tokens.size() > MapProfile.MAX_HELP_PARMS)
					throw new MapModelInvalidInputException(Messages.Map_TooManyHelpParameters);
				beginIndex = endIndex + 1;
				endIndex = beginIndex;
				// Stops once a separator was the last character, so no empty token follows it.
				if (beginIndex >= len)
					break;
			}
		}
		return tokens.toArray(new String[tokens.size()]);
	}

	boolean isParameterSeparator(char c)
	{
		boolean separator = false;
		char id = getInputDelimiter();
		separator = (c == id || c == COMMA);
		return separator;
	}

	/**
	 * Constants such as 'HELP' create no parameter; a variable name becomes an A8 automatic
	 * parameter, and the old one is removed.
	 */
	public void generateHelpRoutineParameter(String oldHelpRoutine, String helpRoutine, Object obj) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(!isConstant(oldHelpRoutine) ? oldHelpRoutine : "", 
			!isConstant(helpRoutine) ? helpRoutine : "", FORMAT_A, 8, obj);
	}
	
	public void generateHelpRoutineParameter(String oldHelpRoutine, String helpRoutine, IMapDataSection section) throws MapModelInvalidInputException
	{
		generateAutomaticParameter(!isConstant(oldHelpRoutine) ? oldHelpRoutine : "", 
			!isConstant(helpRoutine) ? helpRoutine : "", FORMAT_A, 8, 0, section, null);
	}

	/**
	 * Old identifier parameters are removed, then new ones are added; array references lose their
	 * subscript first, so "#A(1)" is handled as "#A".
	 */
	public void generateHelpParameters(String oldHelpParameters, String helpParameters, Object obj) throws MapModelInvalidInputException
	{
		String[] oldHelpParameterArray = splitHelpParameters(oldHelpParameters);
		String[] helpParameterArray = splitHelpParameters(helpParameters);
		for (int i = 0 ; i < oldHelpParameterArray.length ; i++)
		{
			if (isArrayParameter(oldHelpParameterArray[i]))
			{
				oldHelpParameterArray[i] = oldHelpParameterArray[i].substring(0, oldHelpParameterArray[i].indexOf(OPENING_BRACKET)).trim();
			}
			generateAutomaticParameter(isIdentifier(oldHelpParameterArray[i]) ? oldHelpParameterArray[i] : "", "", obj);
		}
		for (int i = 0 ; i < helpParameterArray.length ; i++)
		{
			if (isArrayParameter(helpParameterArray[i]))
			{
				helpParameterArray[i] = helpParameterArray[i].substring(0, helpParameterArray[i].indexOf(OPENING_BRACKET)).trim();
			}
			generateAutomaticParameter("", isIdentifier(helpParameterArray[i]) ? helpParameterArray[i] : "", obj);
		}
	}

	/**
	 * Empty is valid. A constant must be longer than its quotes, parse as an A8 constant, and hold
	 * a valid object name between the quotes, for example "'HELP1'"; "''" fails. A variable must
	 * be an identifier of at most 20 characters. Parser exceptions only trigger the assert.
	 */
	@Override
	public boolean validateHelpRoutine(String helpRoutine) throws MapModelInvalidInputException
	{
		boolean valid = true;
		INaturalParserInternal naturalParser = getNaturalParser();
		if (helpRoutine.length() > 0)
		{
			if (isConstant(helpRoutine))
			{
				if (helpRoutine.length() > 2)
				{
					if (naturalParser != null)
					{
						try
						{
							valid = naturalParser.parseConstantValue(helpRoutine, EFormat.ALPHA, 8L, 0L, null, null, null) == null;
							if (valid)
							{
								int beginIndex = 1;
								int endIndex = helpRoutine.length() - 1;
								String objectName = helpRoutine.substring(beginIndex, endIndex);
								valid = (naturalParser.parseObjectName(objectName, null, null, null) == null);
							}
						}
						catch (Exception e)
						{
							assert(false) : Messages.Map_ExceptionDuringObjectNameValidation;
						}
					}
				}
				else
				{
					valid = false;
				}
			}
			else
			{
				valid = isIdentifier(helpRoutine) && helpRoutine.length() <= 20;
			}
		}
		if (!valid)
			throw new MapModelInvalidInputException(Messages.Map_InvalidHelproutineName);
		return true;
	}

	@Override
	public boolean validateHelpParameters(String helpRoutine, String helpParameters, IMapDataSection section) throws MapModelInvalidInputException
	{
		boolean valid = true;
		// Without a section, a detached temporary one takes the generated parameters, so the map's
		// own data is left alone.
		if (section == null)
			section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
		//Don't change the map; use temp internal variable instead and roll back fast.
		//First: internal information
		generateHelpParameters(helpRoutine, helpParameters, section); 
		//Second: feed the internal parser
		//Necessary for section.getDatas()
		section.setParent(this);
		//Second: parse and generate natural error list
		String document = generateProfileHelpParameterDocument(helpRoutine, helpParameters, section);
		//Roll back
		section.setParent(null);
		// A source that parses with no Natural messages is valid; a null parse result leaves valid
		// true and only asserts.
		INaturalParsedSource parsedSource = getModel().parseSource(document, null);
		if (parsedSource != null)
			valid = (parsedSource.getNaturalMessages() == null);
		else
			assert(false) : Messages.Map_ExceptionDuringSourceValidation;
		if (!valid)
			throw new MapModelInvalidInputException(Messages.Map_InvalidHelpParameters);
		return true;
	}

	public void generateHelpParameters(String helpRoutine, String helpParameters, IMapDataSection section) throws MapModelInvalidInputException
	{
		String[] helpParameterArray = splitHelpParameters(helpParameters);
		MapDataSection parmSection = (MapDataSection)findDataSection(MapDataSection.DataType.PARAMETER_DATA);
		if (section == null)
			section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
		generateHelpRoutineParameter("", helpRoutine, section);

		MapData foundData = (MapData)section.findDataByName(helpRoutine);
		if (foundData != null)
		{
			// Reattach to the map's parameter section
			foundData.setParent(parmSection);
		}
		for (int i = 0 ; i < helpParameterArray.length ; i++)
		{
			int dimension = 0;
			if (!isConstant(helpParameterArray[i]) && !helpParameterArray[i].equals(USE_NAME) && !isFillerOption(helpParameterArray[i])
				&& !isNumber(helpParameterArray[i]))
			{
				if (isArrayParameter(helpParameterArray[i]))
				{
					dimension = generateHelpParameterIndex(helpParameterArray[i], section, parmSection);
					helpParameterArray[i] = helpParameterArray[i].substring(0, helpParameterArray[i].indexOf(OPENING_BRACKET)).trim();
				}
				doGenerateMapParameter(helpParameterArray[i], section, parmSection, dimension);
			}
		}
	}

	/**
	 * Reuses an existing map parameter in the help section, or else creates an automatic parameter
	 * with the given dimension.
	 */
	private void doGenerateMapParameter(String helpParameter, IMapDataSection section, MapDataSection parmSection, int dimension) throws MapModelInvalidInputException
	{
		MapData foundData = (MapData)parmSection.findDataByName(helpParameter);
		if (foundData != null)
		{
			// Add existing data to the help data section
			try
			{
				((MapDataSection)section).add(foundData, false, null);
			}
			catch (MapModelInvalidInputException e)
			{
				// parameter name already exists => do nothing
			}
			// Reattach to the map's parameter section
			foundData.setParent(parmSection);
		}
		else
		{
			generateAutomaticParameter("", helpParameter, dimension, (MapDataSection)section);
		}
	}
	
	private int generateHelpParameterIndex(String helpParameter, IMapDataSection section, MapDataSection data) throws MapModelInvalidInputException
	{
		int dimension = 0;
		boolean hasOpeningBracket = helpParameter.indexOf(OPENING_BRACKET) >= 0;
		if (hasOpeningBracket)
		{
			int index = helpParameter.indexOf(OPENING_BRACKET);
			int len = helpParameter.length();
			int endIndex;
			while (index + 1 < len)
			{
				index++; // skip '(' or ','
				int commaIndex = helpParameter.substring(index).indexOf(COMMA);
				if (commaIndex >= 0)
				{
					endIndex = index + commaIndex;
				}
				else
				{
					int closingBracketIndex = helpParameter.substring(index).indexOf(CLOSING_BRACKET);
					if (closingBracketIndex > 0)
					{
						endIndex = index + helpParameter.substring(index).indexOf(CLOSING_BRACKET);
					}
					else
					{
						endIndex = len - 1; // unmatched brackets
					}
				}
				if (helpParameter.charAt(index) == ASTERISK)
				{
					dimension++;
					continue;
				}
				String subItem = helpParameter.substring(index, endIndex);
				if (subItem.length() > 0)
				{
					if (isIdentifier(subItem))
					{
						dimension++;
						index = endIndex;
						// compute map parameter data with its automatic renaming
						doGenerateMapParameter(subItem, section, data, 0);
						continue;
					}
					else if (isNumber(subItem))
					{
						dimension++;
						index = endIndex;
						continue;
					}
				}
				if (helpParameter.charAt(index) == CLOSING_BRACKET)
				{
					break;
				}
			}
		}
		return dimension;
	}

	/**
	 * Example: routine #H with parameter #A gives the section's DEFINE DATA PARAMETER block, then
	 * "INPUT ( HE=#H,#A ) ' '" and END. With no help routine the INPUT line is just "INPUT ' '".
	 */
	String generateProfileHelpParameterDocument(String helpRoutine, String helpParameters, IMapDataSection section)
	{
		StringBuffer sb = new StringBuffer();
		char id = COMMA; // document format: (:HE=name,field,:) => ',' = default delimiter
		if (section.getDatas().size() > 0)
		{
			sb.append(String.format("%s %s%n", DEFINE_DATA, PARAMETER));
			sb.append(((MapDataSection)section).toSource());
			sb.append(String.format("%s%n", END_DEFINE));
		}
		sb.append(String.format("%s", INPUT));
		if (helpRoutine.length() > 0)
		{
			sb.append(String.format(" ( %s=%s", HE, helpRoutine));
			if (helpParameters.length() > 0)
				sb.append(String.format("%c%s", id, helpParameters));
			sb.append(" )");
		}
		sb.append(String.format(" %s%n", DUMMY_TEXT_CONSTANT));
		sb.append(END);
		return sb.toString();
	}
	
	/**
	 * Declares the field as local data unless it is a system field, then writes "INPUT name (
	 * HE=routine,parameters ) " and END.
	 */
	String generateDataFieldHelpParameterDocument(DataField field, String helpRoutine, String helpParameters, IMapDataSection section)
	{
		StringBuffer sb = new StringBuffer();
		char id = COMMA; // document format: (Text:HE=name,field,:) => ',' = default delimiter
		if (field.getType() != DataField.DataFieldType.SYSTEM)
		{
			sb.append(String.format("%s %s%n", DEFINE_DATA, LOCAL));
			sb.append(String.format("%d %s%n", 1, field.toSourceDefinition()));
			sb.append(((MapDataSection)section).toSource());
			sb.append(String.format("%s%n", END_DEFINE));
		}
		sb.append(String.format("%s %s ", INPUT, field.getName()));

		sb.append(String.format("( %s=%s", HE, helpRoutine));
		if (helpParameters.length() > 0)
			sb.append(String.format("%c%s", id, helpParameters));
		sb.append(String.format(" ) %n"));
		sb.append(END);
		return sb.toString();
	}

	/**
	 * Removes the old identifier parameters, then adds each help parameter from the section to the
	 * map's parameter section unless a data field already has that name; names already present are
	 * ignored.
	 */
	void mergeHelpParameters(String oldHelpParameters, IMapDataSection section, Object obj) throws MapModelInvalidInputException
	{
		String[] oldHelpParameterArray = splitHelpParameters(oldHelpParameters);
		for (int i = 0 ; i < oldHelpParameterArray.length ; i++)
		{
			if (isArrayParameter(oldHelpParameterArray[i]))
			{
				oldHelpParameterArray[i] = oldHelpParameterArray[i].substring(0, oldHelpParameterArray[i].indexOf(OPENING_BRACKET)).trim();
			}
			generateAutomaticParameter(isIdentifier(oldHelpParameterArray[i]) ? oldHelpParameterArray[i] : "", "", obj);
		}
		MapDataSection parmSection = (MapDataSection)findDataSection(MapDataSection.DataType.PARAMETER_DATA);
		
		for (IMapData helpParameter : section.getDatas())
		{
			if (findDataField(helpParameter.getData().getName()) == null)
			{
				try
				{
					// add all automatic parameter
					parmSection.add(helpParameter, true, obj);
				}
				catch (MapModelInvalidInputException e)
				{
					// parameter name already exists => do nothing
				}
			}
		}
	}

	/**
	 * Applies the profile's help routine and parameters only when help default is on, and only to
	 * values the field has left empty.
	 */
	private void setHelpDefault(IDataField field) throws MapModelInvalidInputException
	{
		IMapProfile profile = getProfile();
		if (profile.isHelpDefault())
		{
			if (field.getHelpRoutine().length() == 0)
			{
				field.setHelpRoutine(profile.getHelpRoutine());
			}
			if (field.getHelpParameters().length() == 0)
			{
				field.setHelpParameters(profile.getHelpParameters());
			}
		}
	}

	/**
	 * Clears and rebuilds both definition sections on each call, so repeated calls do not pile up
	 * entries; the sort order is refreshed first.
	 */
	@Override
	public List<IMapDataSection> getDataDefinitions()
	{
		for (MapDataSection dataDefinition:dataDefinitions) dataDefinition.getRawDatas().clear(); // clear duplicated list

		setSortOrder();

		addParameterDataDefinitions();
		addLocalDataDefinitions();

		return new ArrayList<IMapDataSection>(dataDefinitions);
	}

	private MapDataSection findDataDefinition(MapDataSection.DataType type)
	{
		for (IMapDataSection section : dataDefinitions)
			if (section.getType() == type)
				return (MapDataSection)section;
		return null;
	}

	/**
	 * Data fields of the four listed types are added unless the parameter section already defines
	 * the name; parameter section data follows, and all entries are sorted by name together.
	 */
	private List<MapData> addParameterDataDefinitions()
	{
		IMapDataSection parameterDataSection = findDataSection(MapDataSection.DataType.PARAMETER_DATA);
		List<MapData> mapParameters = findDataDefinition(MapDataSection.DataType.PARAMETER_DATA).getRawDatas();
		// Add parameter data definitions of fields
		for (IField field : getFields())
		{
			if (field instanceof IDataField)
			{
				switch (((DataField)field).getType())
				{
					case DATA_AREA:
					case UNDEFINED:
					case USER_DEFINED:
					case VIEW:
						DataField dataField = (DataField)field;
						DataItem item = dataField2DataItem(dataField);
						if (parameterDataSection.findDataByName(dataField.getName()) == null)
						{
							MapData data = new MapData();
							data.setData(item);
							mapParameters.add(data);
						}
						break;
					default:
						// do nothing
				}
			}
		}
		// Add parameter data definitions of parameter data section
		mapParameters.addAll(parameterDataSection.getDatas().stream().map(x -> (MapData)x).collect(Collectors.toList()));
		
		// The comparator sorts a List<Object>, so entries are copied out, sorted and copied back
		// into the same list the section holds.
		List<Object> mapParametersObj = new ArrayList<Object>(); 
		mapParametersObj.addAll(mapParameters);
		
		sortMapParametersByName(mapParametersObj);

		mapParameters.clear(); // clears the original list
		for (Object obj:mapParametersObj)
		{
			MapData data = (MapData)obj;
			mapParameters.add(data);
		}
		
		return mapParameters;
	}

	private List<MapData> addLocalDataDefinitions()
	{
		IMapDataSection localDataSection = findDataSection(MapDataSection.DataType.LOCAL_DATA);
		List<MapData> mapLocals = findDataDefinition(MapDataSection.DataType.LOCAL_DATA).getRawDatas();

		mapLocals.addAll(localDataSection.getDatas().stream().map(x -> (MapData)x).collect(Collectors.toList()));
		
		sortMapLocalsByName(mapLocals);				

		return mapLocals;
	}

	/**
	 * Precision is copied only for N and P formats; the array definition is cloned, so the item
	 * does not share it with the field.
	 */
	private DataItem dataField2DataItem(DataField field)
	{
		DataItem item = new DataItem();
		try
		{
			item.setItemType(DataItem.ItemType.ITEM_DATA_VARIABLE);
			item.setName(field.getName());
			item.setFormat(field.getFormat());
			switch (item.getFormat())
			{
				case NUMERIC:
				case PACKED:
					item.setPrecision(field.getPrecision());
					break;
				default:
			}

			item.setLength(field.getLength());
			FieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
			if (manager != null)
			{
				item.setArrayDef((FieldArrayDefinition)manager.getArrayDef().clone());
			}
		}
		catch (MapModelInvalidInputException e)
		{
			assert(false);
		}
		return item;
	}

	@Override
	public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException {}

	@Override
	public boolean canRemove()
	{
		return false;
	}

	/**
	 * Appends the field to the name's list, creating the list on first use; a null name is kept as
	 * its own key.
	 */
	private boolean add(String key, Field value)
	{
		ArrayList<Field> values = fieldNames.get(key);
		if (values == null)
		{
			values = new ArrayList<Field>();
		}
		values.add(value);
		fieldNames.put(key, values);
		return true;
	}

	/**
	 * An emptied list is dropped, so no name maps to an empty list; returns false when the name is
	 * unknown.
	 */
	private boolean remove(String key, Field value)
	{
		ArrayList<Field> values = fieldNames.get(key);
		if (values != null)
		{
			values.remove(value);
			if (values.size() == 0)
			{
				fieldNames.remove(key);
			}
			else
			{
				fieldNames.put(key, values);
			}			
			return true;
		}
		return false;
	}

	/**
	 * Handles field-list CHILD events (add or remove in the index) and NAME events (move the
	 * entry) before passing changes to other instances. Because the source has already moved under
	 * its new name, the instances found under the old name are the others only.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Adding and removal of data fields
		if (evt.getSource() instanceof FieldList && evt.getPropertyName().equals("CHILD") && evt.getOldValue() != evt.getNewValue())
		{
			if (evt.getNewValue() instanceof DataField)
			{
				DataField field = (DataField)evt.getNewValue();
				add(field.getName(), field);
			}
			if (evt.getOldValue() instanceof DataField)
			{
				DataField field = (DataField)evt.getOldValue();
				remove(field.getName(), field);
			}
		}			
		
		// Name change of a data field
		if (evt.getSource() instanceof DataField && evt.getPropertyName().equals("NAME") && evt.getOldValue() != null
			&& evt.getNewValue() != null && evt.getOldValue() != evt.getNewValue())
		{
			String oldName = (String)evt.getOldValue();
			String newName = (String)evt.getNewValue();
			DataField field = (DataField)evt.getSource();
			remove(oldName, field);
			add(newName, field);
		}

		// Update all field instances regarding to attributes NAME, DIMENSION, FORMAT, LENGTH & PRECISION
		if (evt.getSource() instanceof DataField || evt.getSource() instanceof FieldArrayManager)
			updateDataFieldInstances(evt);

		// Update the control variable definition regarding to dimension and array bounds
		if (evt.getSource() instanceof DataField || evt.getSource() instanceof FieldArrayDefinition)
			updateControlVariable(evt);

		super.propertyChange(evt);
	}

	public void setFieldNamePrefix(String fieldNamePrefix)
	{
		this.fieldNamePrefix = fieldNamePrefix;
	}

	/**
	 * Set on first use: the default prefix if it is an identifier, otherwise the simple prefix.
	 */
	public String getFieldNamePrefix()
	{
		if (fieldNamePrefix == null)
			setFieldNamePrefix(isIdentifier(Messages.DataField_DefaultFieldLabelPrefix) ? Messages.DataField_DefaultFieldLabelPrefix: Messages.DataField_SimpleFieldLabelPrefix);
		return fieldNamePrefix;
	}

	/**
	 * Copies a NAME, FORMAT, LENGTH, PRECISION or DIMENSION change to every other instance of the
	 * name. A rename needs one other instance, other changes need two in total.
	 */
	private void updateDataFieldInstances(PropertyChangeEvent evt)
	{
		if (!evt.getPropertyName().equals("NAME") && !evt.getPropertyName().equals("FORMAT") && !evt.getPropertyName().equals("LENGTH")
				&& !evt.getPropertyName().equals("PRECISION") && !evt.getPropertyName().equals("DIMENSION"))
			return;
		FieldArrayManager manager = null;
		IDataField sourceField;
		if (evt.getSource() instanceof DataField)
			sourceField = (IDataField)evt.getSource();
		else
		{
			manager = (FieldArrayManager)evt.getSource();
			sourceField = (IDataField)manager.getParent();
		}
		boolean nameChanged = evt.getPropertyName().equals("NAME");
		int minInstances = nameChanged ? 1 : 2;
		String name = nameChanged && evt.getOldValue() != null ? (String)evt.getOldValue() : sourceField.getName();
		if (name == null)
			return;
		List<IDataField> dataFields = findDataFields(name);
		boolean updateInstances = dataFields != null && dataFields.size() >= minInstances;
		if (!updateInstances)
			return;
		// For changes other than renames, the map stops listening to the field list while it
		// updates the other instances and listens again afterwards; renames keep listening so each
		// renamed instance moves in the index.
		if (!nameChanged)
			getFieldList().removeHierarchyListener(this);

		if (nameChanged && evt.getNewValue() != null)
		{
			String newName = (String)evt.getNewValue();
			for (IDataField dataField : dataFields)
				if (dataField != sourceField)
					try
					{
						((DataField)dataField).setName(newName);
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false);
					}
		}
		if (evt.getPropertyName().equals("FORMAT") && evt.getNewValue() != null)
		{
			EFormat newFormat = (EFormat)evt.getNewValue();
			for (IDataField dataField : dataFields)
				if (dataField != sourceField)
					try
					{
						dataField.setFormat(newFormat);
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false) : Messages.DataField_InvalidFormat;
					}
		}
		if (evt.getPropertyName().equals("PRECISION") && evt.getNewValue() != null)
		{
			int newPrecision = (Integer)evt.getNewValue();
			for (IDataField dataField : dataFields)
				if (dataField != sourceField)
					try
					{
						dataField.setPrecision(newPrecision);
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false) : Messages.DataField_InvalidPrecision;
					}
		}
		if (evt.getPropertyName().equals("LENGTH") && evt.getNewValue() != null)
		{
			int newLength = (Integer)evt.getNewValue();
			for (IDataField dataField : dataFields)
				if (dataField != sourceField)
					try
					{
						dataField.setLength(newLength);
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false) : Messages.DataField_Invalidlength;
					}
		}
		if (evt.getPropertyName().equals("DIMENSION") && evt.getNewValue() != null)
		{
			int newDimensions = (Integer)evt.getNewValue();
			for (IDataField dataField : dataFields)
				if (dataField != sourceField)
					try
					{
						dataField.setDimensions(newDimensions);
					}
					catch (MapModelInvalidInputException e)
					{
						assert(false) : Messages.Field_InvalidDimensions;
					}
		}
		if (!nameChanged)
			getFieldList().addHierarchyListener(this);
	}

	/**
	 * Keeps a field's control variable fitting the field. A lower dimension count trims the CV
	 * dimensions; changed bounds rebuild the CV item from the field. Example: field (1:10,1:5)
	 * with a one-dimensional CV (1:8) gives the CV (1:10).
	 */
	private void updateControlVariable(PropertyChangeEvent evt)
	{
		if (!evt.getPropertyName().equals("DIMENSION") && !evt.getPropertyName().equals("ARRAY_LOWERBOUNDS") && !evt.getPropertyName().equals(
			"ARRAY_UPPERBOUNDS"))
			return;
		if (evt.getSource() instanceof DataField)
		{
			DataField dataField = (DataField)evt.getSource();
			String name = dataField.getCv();
			if (name.length() > 0)
			{
				IDataItem item = dataField.findCvDefinition(name);
				if (item != null)
				{
					if (evt.getPropertyName().equals("DIMENSION") && evt.getNewValue() != null)
					{
						int newDimensions = (Integer)evt.getNewValue();
						int cvDimensions = dataField.getCvDimensions();
						if (cvDimensions > newDimensions)
						{
							try
							{
								dataField.setCvDimensions(newDimensions);
							}
							catch (MapModelInvalidInputException e)
							{
								assert(false);
							}
						}
					}
				}
			}
		}
		if (evt.getSource() instanceof FieldArrayDefinition)
		{
			FieldArrayDefinition arrayDefinition = (FieldArrayDefinition)evt.getSource();
			FieldArrayManager manager = (FieldArrayManager)arrayDefinition.getParent();
			DataField dataField = (DataField)manager.getParent();
			String name = dataField.getCv();
			if (name.length() > 0)
			{
				IDataItem item = dataField.findCvDefinition(name);
				if (item != null)
				{
					if ((evt.getPropertyName().equals("ARRAY_LOWERBOUNDS") || evt.getPropertyName().equals("ARRAY_UPPERBOUNDS"))
						&& evt.getNewValue() != null)
					{
						// The field's definition cut down to the CV's dimension count; the CV item
						// is rebuilt only when it differs from this mask.
						FieldArrayDefinition mask = (FieldArrayDefinition)manager.getArrayDef().clone();
						int dimensions = item.getArrayDef().getDimensions();
						try
						{
							mask.setDimensions(item.getArrayDef().getDimensions());
						}
						catch (MapModelInvalidInputException e1)
						{
							assert(false);
						}
						if (!item.getArrayDef().isEqual(mask))
						{
							IFieldArrayDefinition arrayDef = new FieldArrayDefinition();
							try
							{
								arrayDef.setDimensions(dimensions);
								for (int i = 1 ; i <= dimensions ; i++)
								{
									arrayDef.setLowerBounds(manager.getLowerBounds(i), i);
									arrayDef.setUpperBounds(manager.getUpperBounds(i), i);
								}
							}
							catch (MapModelInvalidInputException e)
							{
								assert(false);
							}
							item.setArrayDef(arrayDef);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a name to its Predict rule text; a repeated name replaces the old text.
	 */
	boolean add(String key, String value)
	{
		predictRules.put(key, value);
		return true;
	}

	/**
	 * Removes by key only, ignoring value, and always returns true.
	 */
	boolean remove(String key, String value)
	{
		predictRules.remove(key);
		return true;
	}

	String getPredictRule(String name)
	{
		return predictRules.get(name);
	}

	@Override
	public boolean isKapri()
	{
		return kapri;
	}

	@Override
	public void setKapri(boolean kapri)
	{
		this.kapri = kapri;
	}
	
	@Override
	public void resetPartialMapSourceBuffer() 
	{
		partialMapSourceBuffer.setLength(0);
	}
	
	@Override
	public void addPartialMapSourceBuffer(StringBuffer addMapSourceBuffer)
	{
		partialMapSourceBuffer.append(addMapSourceBuffer);
	}

	/**
	 * Counts lines split by the system line separator; an empty buffer still counts as 1.
	 */
	@Override
	public int getPartialMapSourceBufferLineCount() 
	{
		int lineCount = 0;
		String[] s = partialMapSourceBuffer.toString().split(System.lineSeparator());
		lineCount = s.length;
		return lineCount;
	}
	
	private boolean isDefineDataSortOrderEBCDIC()
	{
		return defineDataSortOrderEBCDIC;
	}

	private void setDefineDataSortOrderEBCDIC(boolean defineDataSortOrderEBCDIC)
	{
		this.defineDataSortOrderEBCDIC = defineDataSortOrderEBCDIC;
	}

	/**
	 * A new comparator on each call, EBCDIC or ASCII as last decided by setSortOrder.
	 */
	@Override
	public MapFieldNameComparator getMapFieldNameComparator()
	{
		boolean isEBCDIC = isDefineDataSortOrderEBCDIC();
		MapFieldNameComparator comparator = !isEBCDIC ? new MapFieldNameASCIIComparator()
				: new MapFieldNameEBCDICComparator();
		return comparator;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers are seen by setSortOrder.
	 */
	@Override
	public List<String> getParsedDefineDataNames()
	{
		return parsedDefineDataNames;
	}

}
