/*
 * Holds one database report definition and notifies observers whenever it changes. Plain settings
 * are strings in a map, keyed by the label constants; setValue validates each one and passes its
 * key to observers. Field options built from a DDM are kept three ways: by name, in DDM order, and
 * as a tree of top-level fields produced by buildFieldTree. Two general fields, the counter and
 * the ISN, sit beside them. The template observes every field it holds and forwards each field
 * notification to its own observers. Output order is either computed from the checked fields or,
 * once the user reorders or sequence numbers are loaded, held explicitly in outputorder.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.databrowser.Activator;
import com.zallador.naturalone.natural.databrowser.DataBrowserUtil;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ddm.AdabasDDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMObject;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMParseException;
import com.zallador.naturalone.natural.databrowser.model.fieldvalues.InvalidValueException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Database report template: Contains all information needed to create a report.
 * 
 */
public class ReportTemplate extends Observable implements Observer,
		Serializable, IAdaptable, IContent {
	private static final long serialVersionUID = -293375722645091725L;
	/**
	 * getSortby returns this marker when no sort field is set.
	 */
	public static final String physicalread = ">> Physical Read <<";
	public static final String readbyisn = ">> Read by ISN <<";

	/**
	 * Always kept false for templates of type "sql"; see setReadByIsnAvailable.
	 */
	boolean readByIsnAvailable;
	public static final String readisnavailablekey = "Read ISN available";
	public static final String sortbykey = "Sort by Field";
	public static final String ddmdefined = "DDM defined";
	public static final String userdefined = "User defined";
	public static final String userorddmdefined = "User or DDM defined";
	public static final String none = "None";
	/**
	 * These label constants double as keys into values and as the argument that setValue passes to
	 * observers.
	 */
	public final static String ddmname = "DDM name";
	public final static String dbid = "DBID";
	public final static String fileno = "File No.";
	public final static String type = "Type";
	public final static String description = "Description";
	public final static String creationtime = "Creation Time";
	public final static String creationdate = "Creation Date";
	public final static String user = "User";
	public final static String useeditmask = "Edit Mask";
	public final static String usefieldheader = "Field Header";

	public final static String environment = "environment";
	
	public final static String environmenthost = "environmenthost";
	public final static String environmentport = "environmentport";

	public static final String name = "Name";
	public final static String path = "Path";
	public final static String maxresults = "Maximum Results";

	/**
	 * Names of the two built-in general fields, created by createGeneralFieldCounter and
	 * createGeneralFieldIsn.
	 */
	public static final String generalCounter = ".COUNTER";
	public static final String generalIsn = "*ISN";
	public static final String traceGENREP = "GENREP";
	public static final String traceRECNUM = "RECNUM";


	/**
	 * Lookup by field name. A duplicate name replaces the earlier map entry, but fieldorder keeps
	 * both entries.
	 */
	HashMap<String, FieldOption> fields;
	/**
	 * Fields in the order they were added, which is DDM order. Created by init, so add must not
	 * run before init.
	 */
	ArrayList<FieldOption> fieldorder;
	ArrayList<GeneralFieldOption> generalFields;
	/**
	 * Explicit output order. It is used only while outputsequencemodified is true.
	 */
	ArrayList<FieldOption> outputorder;
	/**
	 * Sequence number to field, kept sorted by number so that setOutputOrder can read the fields
	 * back in ascending order.
	 */
	TreeMap<Integer, FieldOption> outputordermap;
	/**
	 * Null until buildFieldTree runs, so getChildren and hasChildren need the tree to have been
	 * built first.
	 */
	ArrayList<FieldOption> toplevelfields;
	HashMap<String, String> values;
	HashMap<String, Boolean> generalFieldsAvailability;
	
	@Override
	public synchronized void deleteObservers() {
		super.deleteObservers();
		for (FieldOption o : getFields()) {
			o.deleteObservers();
		}
		for (FieldOption o : getGeneralFields()) {
			o.deleteObservers();
		}
	}

	/**
	 * Null means physical read; the start and end values then read as empty.
	 */
	FieldOption sortbyfield = null;
	boolean checked;
	/**
	 * True while outputorder defines the output sequence instead of the computed order.
	 */
	private boolean outputsequencemodified;
	boolean defaultStartValueSupported;
	HashMap<String, String> serverTraceOption = new HashMap<String, String>();

	/**
	 * Status "D" marks the field as one that the non-forced removeGeneralField may delete.
	 * Registering this template as observer makes its changes reach the template's observers. The
	 * empty occurrence array means the field has no occurrence ranges.
	 */
	private GeneralFieldOption createGeneralFieldCounter() {
		GeneralFieldOption counter = new GeneralFieldOption(generalCounter);
		counter.setValue(name, generalCounter);
		counter.setValue("Mapped Name", generalCounter);
		counter.setValue(type, "#");
		counter.setValue("Level", "1");
		counter.setValue("Format", "I");
		counter.setValue("Length", "4");
		counter.setValue("Descriptor", "");
		counter.setValue("Header", Messages.ReportTemplate_CounterHeader);
		counter.setValue("General Field Status", "D");
		counter.addObserver(this);
		counter.setOccurrences(new String[][] {});
		return counter;
	}

	private GeneralFieldOption createGeneralFieldIsn() {
		GeneralFieldOption isn = new GeneralFieldOption(generalIsn);
		isn.setValue(name, generalIsn);
		isn.setValue("Mapped Name", ".ISN");
		isn.setValue(type, "#");
		isn.setValue("Level", "1");
		isn.setValue("Format", "P");
		isn.setValue("Length", "10");
		isn.setValue("Descriptor", "");
		isn.setValue("Header", Messages.ReportTemplate_ISNHeader);
		isn.setValue("General Field Status", "D");
		isn.addObserver(this);
		isn.setOccurrences(new String[][] {});
		return isn;
	}

	public ReportTemplate(String name, DDMObject ddm) {
		// The maps and lists must exist before the setters run, because setType may call
		// removeGeneralField. setDDMName must come before init, which builds the default
		// description from the DDM name. The type must be set before initGeneralFields, which
		// leaves out the ISN field for "sql".
		super();
		values = new HashMap<String, String>();
		fields = new HashMap<String, FieldOption>();
		generalFields = new ArrayList<GeneralFieldOption>();
		generalFieldsAvailability = new HashMap<String, Boolean>();
		outputorder = new ArrayList<FieldOption>();
		outputordermap = new TreeMap<Integer, FieldOption>();
		
		setName(name);

		setDDMName(ddm.getHeader().getName());
		setDbid(ddm.getHeader().getDBID());
		setFileno(ddm.getHeader().getFileNr());
		setType(ddm.getHeader().getType());
		init();
		initGeneralFields();
		initFields(ddm.getAllFields());
	}

	/**
	 * Builds a template with no DDM fields. Callers add fields with add and then call
	 * buildFieldTree, and setOutputOrder if sequence numbers should apply.
	 */
	public ReportTemplate(String name, String dbid, String fileno,
			String type, String userid, String ddmname) {
		super();
		values = new HashMap<String, String>();
		fields = new HashMap<String, FieldOption>();
		generalFields = new ArrayList<GeneralFieldOption>();
		generalFieldsAvailability = new HashMap<String, Boolean>();
		outputorder = new ArrayList<FieldOption>();
		outputordermap = new TreeMap<Integer, FieldOption>();
		
		setName(name);

		setDbid(dbid);
		setFileno(fileno);
		setType(type);
		setUser(userid);
		setDDMName(ddmname);

		init();
		initGeneralFields();
	}

	/**
	 * The sequence number is parsed with Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException. A field without one stays out of outputordermap.
	 */
	public void add(FieldOption field) {
		fields.put(field.getName(), field);
		fieldorder.add(field);
		field.addObserver(this);
		if (field.getSequenceno() != null) {
			outputordermap.put(Integer.valueOf(field.getSequenceno()), field);
		}
	}

	/**
	 * Turns the flat, level-numbered fieldorder into a tree in one pass, tracking the last field
	 * and the current parent. A level-1 field becomes a root. A field at the current level joins
	 * the current parent. A deeper field becomes a child of the previous field, even if it skips
	 * levels. A shallower field climbs getParent until it reaches a parent one level above it. For
	 * example, levels A1 B2 C3 D2 E1 give A with children B and D, C under B, and E as a second
	 * root.
	 */
	public void buildFieldTree() throws DDMParseException {
		toplevelfields = new ArrayList<FieldOption>();
		int level = 1;
		FieldOption lastfield = null;
		FieldOption parent = null;
		for (FieldOption f : fieldorder) {
			int fieldlvl = Integer.valueOf(f.getLevel()).intValue();
			if (fieldlvl == 1) {
				parent = null;
				toplevelfields.add(lastfield = f);
				level = 1;
				continue;
			}

			if (level == fieldlvl) {
				parent.addChild(lastfield = f);
				continue;
			}
			if (level > fieldlvl) {
				// level decreases
				int ownlevel = fieldlvl;
				if (parent == null) {
					throw new DDMParseException(
							Messages.ReportTemplate_DDMcorrupt1
								+ f.getName()
								+ Messages.ReportTemplate_DDMcorrupt2
								+ f.getLevel());
				}
				int parentlevel = Integer.valueOf(parent.getLevel()).intValue();
				while (parent != null && !(ownlevel == parentlevel + 1)) {
					parent = parent.getParent();
					parentlevel = Integer.valueOf(parent.getLevel()).intValue();
				}
				parent.addChild(lastfield = f);
				level = fieldlvl;
				continue;
			}
			// level increases
			parent = lastfield;
			parent.addChild(lastfield = f);
			level = fieldlvl;
		}
	}

	/**
	 * Gives each field an occurrence array with one row per multiple-value level on its path,
	 * counting the field itself. Each row is a pair of start and end values. Groups get "0","0"
	 * rows; leaves get "1","1". Example: a multiple group inside a plain root gets 1 row, and a
	 * multiple field inside that group gets 2 rows. A plain top-level field gets an empty array.
	 */
	private void buildOccurrence(FieldOption[] array, int parentIndex,
			HashMap<FieldOption, DDMField> fieldmapping,
			boolean useMaxOccurrences) {
		for (FieldOption option : array) {
			DDMField field = fieldmapping.get(option);
			int index = parentIndex;
			if (field.isGroup()) {
				if (field.isMultible()) {
					index++;
				}
				String[][] occ = new String[index][2];
				for (int i = 0; i < occ.length; i++) {
					occ[i][0] = "0";
					occ[i][1] = "0";
				}
				option.setOccurrences(occ);
				buildOccurrence(option.getChildren(), index, fieldmapping,
						useMaxOccurrences);
			} else {
				if (field.isMultible()) {
					index++;
				}

				String[][] occ = new String[index][2];
				for (int i = 0; i < occ.length; i++) {
					occ[i][0] = "1";
					occ[i][1] = "1";
				}
				// With the maximum-occurrence setting on, each row's end value is taken from the
				// Adabas field's predicted occurrences at the same index.
				if (useMaxOccurrences && field instanceof AdabasDDMField) {
					AdabasDDMField adabasField = (AdabasDDMField) field;
					if(adabasField.getPredictOccurrences() != null) {
						String[] occs = adabasField.getPredictOccurrences();
						for (int i = 0; i < occ.length; i++) {
							occ[i][1] = occs[i];
						}
					}
				}
				option.setOccurrences(occ);
			}
		}
	}

	private void fireValueChanged(String key) {
		// Observable.notifyObservers does nothing unless the changed flag was set first.
		setChanged();
		notifyObservers(key);
	}

	public Object getAdapter(Class adapter) {
		if (adapter == ReportTemplate.class) {
			return this;
		} else
			return null;
	}

	public FieldOption[] getChildren() {
		return toplevelfields.toArray(new FieldOption[0]);
	}

	public String getCreationdate() {
		return getValue(ReportTemplate.creationdate);
	}

	public String getCreationtime() {
		return getValue(ReportTemplate.creationtime);
	}

	private String getDate() {
		Calendar newdate = Calendar.getInstance();
		DateFormat dateform = new SimpleDateFormat("yyyy-MM-dd");
		return dateform.format(newdate.getTime());
	}

	/**
	 * Returns the DBID
	 */
	public String getDbid() {
		return getValue(ReportTemplate.dbid);
	}

	public String getDDMName() {
		return values.get(ReportTemplate.ddmname);
	}

	public String getDescription() {
		return getValue(ReportTemplate.description);
	}
	
	/**
	 * Only leaf fields whose descriptor can be used for a report qualify, in DDM order.
	 */
	public FieldOption[] getDescriptorFields() {
		ArrayList<FieldOption> fields = new ArrayList<FieldOption>();
		for (FieldOption o : fieldorder) {
			if (!o.hasChildren() && o.descriptorCanBeUsedForReport()) {
				fields.add(o);
			}
		}
		return fields.toArray(new FieldOption[0]);
	}

	public String getEndvalue() {
		if (sortbyfield == null) {
			return "";
		}
		return sortbyfield.getEnd_value();
	}

	/**
	 * Falls back to the general fields, so the ".COUNTER" and "*ISN" names resolve too. Returns
	 * null if neither list has the name.
	 */
	public FieldOption getFieldOption(String name) {
		if (fields.get(name) == null) {
			return getGeneralField(name);
		}
		return fields.get(name);
	}

	
	public FieldOption[] getFields() {
		return fieldorder.toArray(new FieldOption[0]);
	}

	public String getFileno() {
		return getValue(ReportTemplate.fileno);
	}

	/**
	 * Returns "100" when no value was ever stored, and "0" for a stored empty string, which
	 * checkValue accepts.
	 */
	public String getMaxResults() {
		String max = getValue(ReportTemplate.maxresults);
		if (max == null) {
			return "100";
		}
		if (max.isEmpty()) {
			return "0";
		}
		return max;
	}

	/**
	 * Returns the name (Template name)
	 * 
	 * @return String name
	 */
	public String getName() {
		return getValue(ReportTemplate.name);
	}

	/**
	 * Returns the path
	 * 
	 * @return String path
	 */
	public String getPath() {
		return getValue(ReportTemplate.path);
	}

	/**
	 * The computed order lists checked leaf general fields first, then checked leaf DDM fields in
	 * DDM order, leaving out hyper and phonetic descriptors. Once the user order is active, it
	 * returns that list unchanged.
	 */
	public FieldOption[] getSelectedReportFields() {
		if (!outputsequencemodified) {
			ArrayList<FieldOption> fields = new ArrayList<FieldOption>();
			for (FieldOption o : generalFields) {
				if (o.isChecked() && !o.hasChildren()) {
					fields.add(o);
				}
			}
			for (FieldOption o : fieldorder) {
				if (o.isChecked() && !o.hasChildren() && !o.isHyperPhonDE()) {
					fields.add(o);
				}
			}
			return fields.toArray(new FieldOption[0]);
		}
		return outputorder.toArray(new FieldOption[0]);
	}

	/**
	 * Returns a list of all selected fields
	 */
	public FieldOption[] getSelectedFields() {
		ArrayList<FieldOption> list = new ArrayList<FieldOption>();
		for (FieldOption o : getFields()) {
			if (o.isChecked()) {
				list.add(o);
			}
		}
		return list.toArray(new FieldOption[0]);
	}

	public String getSortby() {
		if (getSortbyfield() == null) {
			return physicalread;
		}
		return sortbyfield.getName();
	}

	public FieldOption getSortbyfield() {
		return sortbyfield;
	}

	public String getStartvalue() {
		if (getSortbyfield() == null) {
			return "";
		}
		return sortbyfield.getStart_value();
	}

	private String getTime() {
		Calendar newtime = Calendar.getInstance();
		DateFormat timeform = new SimpleDateFormat("HH:mm:ss");
		return timeform.format(newtime.getTime());
	}

	public String getType() {
		return getValue(ReportTemplate.type);
	}

	public String getUseeditmask() {
		String em = getValue(ReportTemplate.useeditmask);
		if (em == null) {
			return ReportTemplate.none;
		}
		return em;
	}

	public String getUsefieldheader() {
		String hd = getValue(ReportTemplate.usefieldheader);
		if (hd == null) {
			return ReportTemplate.none;
		}
		return hd;
	}

	public String getUser() {
		return getValue(ReportTemplate.user);
	}

	public String getEnvironmenthost() {
		return getValue(ReportTemplate.environmenthost);
	}

	public String getEnvironmentport() {
		return getValue(ReportTemplate.environmentport);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public boolean hasChildren() {
		return toplevelfields.size() > 0;
	}

	/**
	 * Creates fieldorder, so add and initFields depend on this having run.
	 */
	private void init() {
		setDescription(Messages.ReportTemplate_TemplateDefaultDescription
				+ getDDMName());
		setCreationtime(getTime());
		setCreationdate(getDate());
		fieldorder = new ArrayList<FieldOption>();
	}

	/**
	 * fieldmapping lets buildOccurrence reach the DDMField behind each option. If buildFieldTree
	 * fails, the error is printed, and occurrences are built over whatever part of the tree had
	 * been attached by then.
	 */
	private void initFields(DDMField[] fields) {
		HashMap<FieldOption, DDMField> fieldmapping = new HashMap<FieldOption, DDMField>();
		for (DDMField field : fields) {
			FieldOption option = FieldOption.createInstance(field);
			option.setFieldValues(field);
			add(option);
			fieldmapping.put(option, field);
			if (option instanceof TaminoFieldOption && !option.isGroupField()) {
				option.setValidRanges(field.getValidRanges());
			}
		}
		try {
			buildFieldTree();
		} catch (DDMParseException e) {
			e.printStackTrace();
		}

		boolean useMaxOccurrences = useMaximumNumberOfOccurrences();
		buildOccurrence(toplevelfields.toArray(new FieldOption[0]), 0,
				fieldmapping, useMaxOccurrences);
	}

	private void initGeneralFields() {
		generalFields.add(createGeneralFieldCounter());
		// The counter is always present; the ISN field is skipped for "sql" templates.
		if (getType() == null || !getType().equals("sql")) {
			generalFields.add(createGeneralFieldIsn());
		}
	}
	
	/**
	 * Unchecked fields are ignored. A general field of the same name must already exist, because
	 * its mapped name is read before the forced removal. The replacement is marked "U", so a
	 * non-forced removeGeneralField will no longer delete it.
	 */
	public void addGeneralField(GeneralFieldOption field) {
		if (field.isChecked()) {
			// keep the mapped name of the general field being replaced
			String mappedName = getGeneralField(field.getName()).getValue(
					"Mapped Name");

			removeGeneralField(field.getName(), true);
			generalFields.add(field);
			field.setValue("Mapped Name", mappedName);
			field.setValue("General Field Status", "U");
			field.addObserver(this);
			if (field.getSequenceno() != null) {
				outputordermap.put(Integer.valueOf(field.getSequenceno()),
						field);
			}
		}
	}

	public GeneralFieldOption[] getGeneralFields() {
		return generalFields.toArray(new GeneralFieldOption[0]);
	}

	public GeneralFieldOption getGeneralField(String name) {
		for (int i = 0; i < generalFields.size(); i++) {
			if (generalFields.get(i).getName().equals(name)) {
				return generalFields.get(i);
			}
		}
		return null;
	}

	/**
	 * The flag is recorded for any name. Marking a field unavailable removes it only if it still
	 * has status "D". Marking it available re-creates a missing counter or ISN field, but never
	 * the ISN field for "sql".
	 */
	public void setGeneralFieldAvailable(String name, boolean available) {
		generalFieldsAvailability.put(name, Boolean.valueOf(available));
		if (!available) {
			removeGeneralField(name, false);
		}
		if (available) {
			if (getGeneralField(name) == null) {
				if (name.equals(generalCounter)) {
					generalFields.add(createGeneralFieldCounter());
				}
				if (name.equals(generalIsn)) {
					if (getType() == null || !getType().equals("sql")) {
						generalFields.add(createGeneralFieldIsn());
					}
				}
			}
		}
	}

	/**
	 * Defaults to false for names never registered.
	 */
	public boolean getGeneralFieldAvailable(String name) {
		if (generalFieldsAvailability.containsKey(name)) {
			return generalFieldsAvailability.get(name);
		}
		return false;
	}

	public boolean isDefaultStartValueSupported() {
		return defaultStartValueSupported;
	}

	public void setDefaultStartValueSupported(boolean defaultStartValueSupported) {
		this.defaultStartValueSupported = defaultStartValueSupported;
	}

	/**
	 * Removes at most the first field with a matching name. Without forced, only a field with
	 * status "D" is removed.
	 */
	private void removeGeneralField(String fieldname, boolean forced) {
		int i = 0;
		while (i < generalFields.size()) {
			if (generalFields.get(i).getName().equals(fieldname)) {
				if (forced || generalFields.get(i).getGeneralFieldStatus().equals("D"))
					generalFields.remove(i);
				break;
			}
			i++;
		}
	}

	public boolean isReadByIsnAvailable() {
		return readByIsnAvailable;
	}

	public void setReadByIsnAvailable(boolean readByIsnAvailable) {
		// Templates of type "sql" ignore the argument. Observers are notified either way.
		if (getType() != null && getType().equals("sql")) {
			this.readByIsnAvailable = false;
		} else {
			this.readByIsnAvailable = readByIsnAvailable;
		}
		fireValueChanged(readisnavailablekey);
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Returns to the computed order. Observers hear of it only when the order was actually
	 * user-defined.
	 */
	public void resetFieldOrder() {
		if (outputsequencemodified) {
			outputsequencemodified = false;
			outputorder.clear();
			fireValueChanged("Sequence No.");
		}
	}

	/**
	 * Moves the given fields before or after target in the user order, switching to that order
	 * first if needed. If target is among the moved fields, the call does nothing. The target
	 * index is looked up after the moved fields are removed. Example: [A,B,C,D], moving [A] after
	 * C, gives [B,C,D] with C at index 1, so the result is [B,C,A,D]. A target missing from the
	 * list sends the fields to the end for after, or to the front for before.
	 */
	public void reOrder(FieldOption target, boolean insertafter,
			FieldOption[] fields) {
		List<FieldOption> list = Arrays.asList(fields);
		if (list.contains(target)) {
			return;
		}
		if (!outputsequencemodified) {
			switchToUserDefinedOrder();
		}
		outputorder.removeAll(list);
		int index = outputorder.indexOf(target);
		if (insertafter) {
			if (index > -1) {
				outputorder.addAll(index + 1, list);
			} else {
				outputorder.addAll(list);
			}
		} else {
			if (index > -1) {
				outputorder.addAll(index, list);
			} else {
				outputorder.addAll(0, list);
			}
		}
		fireValueChanged("Sequence No.");
	}

	/**
	 * Writes each field's position in outputorder into the field, and resets fields not in the
	 * list. General fields are handled the same way as DDM fields.
	 */
	public void refreshFieldOutputSequence() {
		for (FieldOption field : fieldorder) {
			if (outputorder.contains(field)) {
				field.setOrder(outputorder.indexOf(field));
			} else {
				field.resetOrder();
			}
		}
		for (FieldOption field : generalFields) {
			if (outputorder.contains(field)) {
				field.setOrder(outputorder.indexOf(field));
			} else {
				field.resetOrder();
			}
		}
	}

	/**
	 * The map is used only when some field has sequence number 0. Its fields are then copied in
	 * ascending number order, so gaps close up: numbers 0, 2 and 5 become positions 0, 1 and 2.
	 * Otherwise outputorder stays empty, and the flag is not cleared.
	 */
	public void setOutputOrder() {
		outputorder.clear();
		if (outputordermap.size() > 0 && outputordermap.containsKey(0)) {
			outputsequencemodified = true;
			for (FieldOption outputfield : outputordermap.values()) {
				outputorder.add(outputfield);
			}
		}
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Sets the creationdate
	 * 
	 * @param creationdate
	 */
	public void setCreationdate(String creationdate) {
		setValue(ReportTemplate.creationdate, creationdate);
	}

	/**
	 * Sets the creationtime
	 * 
	 * @param creationtime
	 */
	public void setCreationtime(String creationtime) {
		setValue(ReportTemplate.creationtime, creationtime);
	}

	/**
	 * Sets the DBId
	 * 
	 * @param dbid
	 */
	public void setDbid(String dbid) {
		setValue(ReportTemplate.dbid, dbid);
	}

	/**
	 * Writes the map directly, so the value is neither validated nor announced to observers,
	 * unlike the other setters.
	 */
	public void setDDMName(String ddmname) {
		values.put(ReportTemplate.ddmname, ddmname);
	}


	/**
	 * Sets the description
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		setValue(ReportTemplate.description, description);
	}

	/**
	 * Does nothing when no sort field is set.
	 */
	public void setEndvalue(String endvalue) throws InvalidValueException {
		if (sortbyfield != null) {
			sortbyfield.setEnd_value(endvalue);
		}
	}

	/**
	 * Sets the file number
	 * 
	 * @param filenr
	 */
	public void setFileno(String filenr) {
		setValue(ReportTemplate.fileno, filenr);
	}

	/**
	 * Sets maximum results
	 * 
	 * @param maxresults
	 */
	public void setMaxResults(String maxresults) {
		setValue(ReportTemplate.maxresults, maxresults);
	}

	/**
	 * Sets the name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		setValue(ReportTemplate.name, name);
	}

	/**
	 * Sets the path
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		setValue(ReportTemplate.path, path);
	}

	/**
	 * Passing null switches back to physical read.
	 */
	public void setSortby(FieldOption sortby) {
		sortbyfield = sortby;
		fireValueChanged(sortbykey);
	}

	public void setStartvalue(String startvalue) throws InvalidValueException {
		if (sortbyfield != null) {
			sortbyfield.setStart_value(startvalue);
		}
	}
	
	/**
	 * Sets the type; the type "sql" removes the *ISN general field and
	 * disables read by ISN
	 */
	public void setType(String type) {
		if (type != null && type.equals("sql")) {
			removeGeneralField(generalIsn, false);
			setReadByIsnAvailable(false);
		}
		setValue(ReportTemplate.type, type);
	}

	public void setUseeditmask(String useeditmask) {
		setValue(ReportTemplate.useeditmask, useeditmask);
	}

	public void setUsefieldheader(String usefieldheader) {
		setValue(ReportTemplate.usefieldheader, usefieldheader);
	}

	public void setUser(String user) {
		setValue(ReportTemplate.user, user);
	}
	
	public void setEnvironment(String environmenthost, int environmentport) {
		setValue(ReportTemplate.environmenthost, environmenthost);
		// The port is stored as its decimal string.
		setValue(ReportTemplate.environmentport, environmentport+"");
	}

	/**
	 * Sets the value with the given key
	 * 
	 * @return if the value is valid null, else String with error message
	 */
	public String setValue(String key, String value) {
		String test = checkValue(key, value);
		if (test == null) {
			values.put(key, value);
			fireValueChanged(key);
		}
		return test;
	}
	
	/**
	 * Returns "" for trace types never set, for example GENREP or RECNUM.
	 */
	public String getServerTraceOption(String traceType) {
		if (serverTraceOption.containsKey(traceType)) {
			return serverTraceOption.get(traceType);
		}
		return "";
	}
	
	public void setServerTraceOption(String traceType,
			String serverTraceOption) {
		this.serverTraceOption.put(traceType, serverTraceOption);
	}

	/**
	 * Checks, if a value is valid
	 * 
	 * @return if no error occurs null, else String with error message
	 */
	private String checkValue(String key, String value) {
		if (key.equals(ReportTemplate.maxresults)) {
			try {
				if (value.length() == 0) {
					return null;
				}
				int max = (Integer.parseInt(value));
				if (max >= 0) {
					return null;
				} else {
					return Messages.ReportTemplate_NumberEqualOrGreater;
				}

			} catch (NumberFormatException e) {
				return Messages.ReportTemplate_NoValidInteger;
			}
		} else {
			return null;
		}
	}

	private void switchToUserDefinedOrder() {
		// The order of steps matters. Once the flag is true, getSelectedReportFields returns
		// outputorder itself, so the snapshot of the computed order must be taken before the flag
		// is set.
		outputorder.clear();
		outputorder.addAll(Arrays.asList(getSelectedReportFields()));
		outputsequencemodified = true;
	}

	@Override
	public String toString() {
		return ReportTemplate.name;
	}

	/**
	 * While the user order is active, checking a leaf field that is not a hyper or phonetic
	 * descriptor appends it to outputorder, and unchecking removes it. Every notification is then
	 * forwarded to this template's observers, with the source field as the argument.
	 */
	public void update(Observable o, Object arg) {
		if (arg == "Checked") {
			if (o instanceof FieldOption) {
				FieldOption option = (FieldOption) o;
				if (outputsequencemodified && !option.hasChildren()
						&& !option.isHyperPhonDE()) {
					if (option.isChecked()) {
						outputorder.add(option);
					} else {
						outputorder.remove(option);
					}
				}
			}
		}
		setChanged();
		notifyObservers(o);
	}
	
	@Override
	protected void finalize() throws Throwable {
		Activator.debug("ReportTemplate.finalize: Template instance is going to be deleted");
		super.finalize();
	}
	
	/**
	 * Reads the global setting once per initFields call, so changing it does not affect templates
	 * that are already built.
	 */
	public boolean useMaximumNumberOfOccurrences() {
		return DataBrowserUtil.useMaximumNumberOfOccurrences();
	}	
}
