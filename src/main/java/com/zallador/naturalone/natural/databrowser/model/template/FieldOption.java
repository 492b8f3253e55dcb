/*
 * Models one field of a report template as a string map of attributes plus a parent/child tree,
 * occurrence bounds and valid ranges. setValue and the occurrence setters mark the object changed
 * and notify Observers with the affected key, so listeners can tell which attribute moved.
 * setFieldValues copies the DDM attributes in, equalityLevel later grades how well the option
 * still fits a DDM field, and createInstance picks the Adabas, Tamino or plain class for a field.
 * The verify and compare methods check user-entered occurrence indexes and start/end values
 * against the valid ranges and the field's format, and getDefaultLowValue supplies a start value
 * for each format.
 */
package com.zallador.naturalone.natural.databrowser.model.template;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.databrowser.Status;
import com.zallador.naturalone.natural.databrowser.StatusList;
import com.zallador.naturalone.natural.databrowser.model.IContent;
import com.zallador.naturalone.natural.databrowser.model.ILabel;
import com.zallador.naturalone.natural.databrowser.model.ddm.AdabasDDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.DDMField;
import com.zallador.naturalone.natural.databrowser.model.ddm.TaminoDDMField;
import com.zallador.naturalone.natural.parser.external.EFormat;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * Observable is not Serializable, so the registered observers are not written out; a deserialized
 * option starts with no observers.
 */
public class FieldOption extends Observable implements IAdaptable, IContent, ILabel, Serializable {
    private static final long serialVersionUID = 2076390181354879229L;
    public static final String nameKey = "Name";
    public static final String start_valueKey = "Startvalue";
    public static final String end_valueKey = "Endvalue";

    public static final String expandedKey = "Expanded";
    public static final String checkedKey = "Checked";
    /**
     * Occurrence keys are built as occKey, the level from 1 to max_occurencelevel, then occbegin
     * or occend; for example "OCC2E" is the end bound of the second dimension.
     */
    public static final String occKey = "OCC";
    public static final String occbegin = "B";
    public static final String occend = "E";
    public static final String typeKey = "Type";
    public static final String levelKey = "Level";
    public static final String formatKey = "Format";
    public static final String lengthKey = "Length";
    public static final String remarkKey = "Remark";
    public static final String editmaskKey = "Editmask";
    public static final String fieldheaderKey = "Header";
    public static final String sequencenoKey = "Sequence No.";
    public static final String descriptorKey = "Descriptor";
    /**
     * Number of occurrence dimensions; getKeys and the request row built by GeneralFieldOption
     * both expect exactly this many.
     */
    public static final int max_occurencelevel = 3;

    /**
     * Kept under separate keys from editmaskKey and fieldheaderKey, so the values copied from the
     * DDM stay intact when the user supplies their own.
     */
    public static final String userdefinededitmaskKey = "Field Editmask";
    public static final String userdefinedheaderKey = "Field Header";

    private static final String[] field_attributes_private = {nameKey, typeKey, levelKey, formatKey,
        lengthKey, descriptorKey, editmaskKey, fieldheaderKey};

    @SuppressWarnings("serial")
	public static final List<String> field_attributes = new AbstractList<String>() {
        @Override
        public String get(int n) {
            return field_attributes_private[n];
        }

        @Override
        public int size() {
            return field_attributes_private.length;
        }
    };

    /**
     * "P" is used both as the phonetic descriptor and as the periodic group type; the two are told
     * apart only by whether descriptorKey or typeKey is compared.
     */
    public static final String hyperDescriptor = "H";
    public static final String phoneticDescriptor = "P";
    public static final String sDescriptor = "S";
    public static final String groupType = "G";
    public static final String periodicgroupType = "P";

    /**
     * Returns the 20 known keys in a fixed order: name, start and end value, then the begin/end
     * pair for each of the three occurrence levels (OCC1B, OCC1E … OCC3E), then the flags and
     * attributes.
     */
    public static String[] getKeys() {
        ArrayList<String> list = new ArrayList<String>();
        list.add(nameKey);
        list.add(start_valueKey);
        list.add(end_valueKey);
        for (int i = 0; i < max_occurencelevel; i++) {
            list.add(occKey + (i + 1) + occbegin);
            list.add(occKey + (i + 1) + occend);
        }
        list.add(checkedKey);
        list.add(expandedKey);
        list.add(levelKey);
        list.add(lengthKey);
        list.add(formatKey);
        list.add(descriptorKey);
        list.add(typeKey);
        list.add(userdefinededitmaskKey);
        list.add(userdefinedheaderKey);
        list.add(editmaskKey);
        list.add(fieldheaderKey);
        return list.toArray(new String[list.size()]);

    }

    /**
     * Never null; it starts empty and addChild replaces it with a copy one element longer.
     */
    private FieldOption[] children;

    private FieldOption parent;

    protected HashMap<String, String> values = new HashMap<String, String>();

    /**
     * Each row of occurrences holds one dimension's [lower, upper] bounds as text. In ranges,
     * index 1 of a row is the largest allowed value.
     */
    String[][] occurrences;
    String[][] ranges;

    /**
     * The name is put directly without notification. Start and end go through setValue as empty
     * strings, so getText, compareValues and the getters see "" rather than null.
     */
    public FieldOption(String name) {
        assert name != null : Messages.FieldOption_FieldMustHaveName;

        values.put(nameKey, name);
        setStart_value("");
        setEnd_value("");
        this.children = new FieldOption[0];
    }

    /**
     * Copies the array on every call, so adding n children costs O(n²) copies in total. Duplicates
     * are not checked, and the child's parent is overwritten to point here.
     */
    public void addChild(FieldOption child) {
        FieldOption[] old = this.children;
        this.children = new FieldOption[old.length + 1];
        System.arraycopy(old, 0, this.children, 0, old.length);
        this.children[old.length] = child;

        child.setParent(this);
    }

    /**
     * Returns false for a missing or empty descriptor, the phonetic descriptor "P", the value "N",
     * a periodic group itself or a direct child of a periodic group; every other descriptor
     * qualifies.
     */
    public boolean descriptorCanBeUsedForReport() {
        String descriptor = getDescriptor();
        if (descriptor == null || descriptor.length() == 0) {
            return false;
        } else {
            if (descriptor.equals(phoneticDescriptor)) {
                return false;
            } else if (descriptor.equals("N")) {
                return false;
            } else {
                if (getType().equals(periodicgroupType)) {
                    return false;
                } else {
                    if (getParent() != null && getParent().getType().equals(periodicgroupType)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }

    /**
     * Returns 3 for anything that is not a DDMField. Otherwise it returns 2 when type, name,
     * format, level and the parent's name match, and 1 when length and descriptor also match, so
     * lower means closer. Each mismatching attribute key is added to fieldStatus as an ERROR
     * (structural attributes) or a WARNING (length and descriptor).
     */
    public int equalityLevel(Object o, StatusList fieldStatus) {
        /*
         * Level 0 All requirements satisfied
         * 
         * Level 1 PE MU equal
         * 
         * Level 2 Everything else
         */
        int result = 3;

        if (o instanceof DDMField) {
            DDMField field = (DDMField) o;
            String[] lvl2 = {typeKey, nameKey, formatKey, levelKey};
            boolean matcheslvl2 = true;

            for (String s : lvl2) {
                if (!field.getAttribute(s).equals(getValue(s))) {
                    fieldStatus.addMessage(new Status(Status.ERROR, s));
                    matcheslvl2 = false;
                }
            }

            DDMField fieldparent = field.getParent();
            FieldOption optionparent = getParent();

            // Both parents must exist with equal names, or both must be absent; a parent mismatch
            // lowers the grade but adds no message.
            if (fieldparent != null && optionparent != null) {
                matcheslvl2 = matcheslvl2 && fieldparent.getName().equals(optionparent.getName());
            } else {
                matcheslvl2 = matcheslvl2 && (fieldparent == null && optionparent == null);
            }

            String[] lvl1 = {lengthKey, descriptorKey};
            boolean matcheslvl1 = true;
            // PE/MU/G Fields don't have a Length in supplied TPD - but
            // number-fields have text length representation - format
            // "ABU".contains(getFormat())
            for (String s : lvl1) {
                if (!field.getAttribute(s).equals(getValue(s))) {
                    // A length mismatch is forgiven when this option stores an empty length and
                    // its format is a substring of "ABU", such as A, B or U.
                    if (!(s.equals(lengthKey) && getValue(s).equals("") && "ABU".contains(getFormat()))) {
                        fieldStatus.addMessage(new Status(Status.WARNING, s));
                        matcheslvl1 = false;
                    }
                }
            }

            // Warnings from the length and descriptor loop are already recorded even when the
            // structural match fails and the result is reset to 3.
            if (matcheslvl2) {
                result--;

                if (matcheslvl1) {
                    result--;
                }
            } else {
                result = 3;
            }
        }

        return result;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public FieldOption[] getChildren() {
        // Shallow copy: callers cannot replace entries in the internal array, but the child
        // objects themselves are shared.
        return this.children.clone();
    }

    public String getDescriptor() {
        return getValue(descriptorKey);
    }

    public String getEnd_value() {
        String value = values.get(end_valueKey);
        return value == null ? "" : value;
    }

    public String getFormat() {
        return getValue(formatKey);
    }

    public Image getImage() {
        return null;
    }

    public String getLevel() {
        return getValue(levelKey);
    }

    public String getName() {
        return values.get(nameKey);
    }

    public String[][] getOccurrences() {
        // clone copies only the outer array; the [lower, upper] rows are still shared with this
        // object.
        return occurrences == null ? null : occurrences.clone();
    }

    public int getOrder() {
        // Throws NumberFormatException when no sequence number is stored, for example after
        // resetOrder.
        return Integer.valueOf(values.get(sequencenoKey));
    }

    public FieldOption getParent() {
        return parent;
    }

    public String getSequenceno() {
        return getValue(sequencenoKey);
    }

    public String getStart_value() {
        String value = values.get(start_valueKey);
        return value == null ? "" : value;

    }

    /**
     * Needs occurrences set first, because a null array cannot be iterated. Example: name "AB"
     * with rows {"1","3"} and {"2","2"} gives "AB (1-3, 2-2)". With children it gives "AB (*, *)",
     * and with an empty array just "AB".
     */
    public String getText() {
        StringBuffer occ = new StringBuffer();
        for (String[] o : getOccurrences()) {
            if (occ.length() > 0)
                occ.append(", ");
            if (this.hasChildren()) {
                occ.append('*');
            } else {
                occ.append(o[0]);
                occ.append('-');
                occ.append(o[1]);
            }
        }
        if (occ.length() > 0)
            return getName() + " (" + occ.toString() + ")";
        else
            return getName();
    }

    public String getText(boolean useWildcards) {
        StringBuffer occ = new StringBuffer();
        for (String[] o : getOccurrences()) {
            if (occ.length() > 0)
                occ.append(", ");
            // Same output as getText() except that useWildcards forces "*" for every dimension
            // even on a leaf field.
            if (this.hasChildren() || useWildcards) {
                occ.append('*');
            } else {
                occ.append(o[0]);
                occ.append('-');
                occ.append(o[1]);
            }

        }
        if (occ.length() > 0)
            return getName() + " (" + occ.toString() + ")";
        else
            return getName();
    }

    public String getUserDefinedEditmask() {
        return getValue(userdefinededitmaskKey);
    }

    public String getUserDefinedHeader() {
        return getValue(userdefinedheaderKey);
    }

    public String getEditmask() {
        return getValue(editmaskKey);
    }

    public String getFieldHeader() {
        return getValue(fieldheaderKey);
    }

    public String getLength() {
        return getValue(lengthKey);
    }

    public String getType() {
        return getValue(typeKey);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public boolean hasChildren() {
        return children.length > 0;
    }

    public boolean isChecked() {
        String result = values.get(checkedKey);
        if (result == null) {
            return false;
        }

        // Flags are stored as the strings "true" or "false"; an absent flag reads as false.
        return result.equals(Boolean.toString(true));
    }

    public boolean isExpanded() {
        String result = values.get(expandedKey);
        if (result == null) {
            return false;
        }

        return result.equals(Boolean.toString(true));
    }

    public boolean isGroupField() {
        // Treats type G, or type P with an empty descriptor, as a group. Both the type and the
        // descriptor values must be present, since equals is called on them.
        if (values.get(typeKey).equals(groupType)
            || (values.get(typeKey).equals(periodicgroupType) && values.get(descriptorKey).equals(""))) {
            return true;
        } else
            return false;
    }

    public boolean isSuperSubPhonDE() {
        // Matches descriptor S or P; isHyperPhonDE below matches H or P, so a phonetic descriptor
        // satisfies both.
        if (values.get(descriptorKey).equals(sDescriptor) || values.get(descriptorKey).equals(phoneticDescriptor)) {
            return true;
        } else
            return false;
    }

    public boolean isHyperPhonDE() {
        if (values.get(descriptorKey).equals(hyperDescriptor) ||
            values.get(descriptorKey).equals(phoneticDescriptor)) {

            return true;
        } else
            return false;
    }

    public void setChecked(boolean checked) {
        setValue(checkedKey, Boolean.toString(checked));
    }

    public void setEnd_value(String end_value) {
        values.put(end_valueKey, end_value);
    }

    public void setExpanded(boolean expanded) {
        // Written straight into the map, so unlike setChecked this sends no observer notification.
        values.put(expandedKey, Boolean.toString(expanded));
    }

    /**
     * use this method to get datas from ddm fiels
     * 
     * @param field
     */
    public void setFieldValues(DDMField field) {
        // Level and length are concatenated with "" to become text, for example length 8 becomes
        // "8". Each of the seven setValue calls notifies observers separately.
        setValue(levelKey, "" + field.getLevel());
        setValue(lengthKey, "" + field.getLength()); //$NON-NLS-1$
        setValue(typeKey, field.getType());
        setValue(descriptorKey, field.getDescriptor());
        setValue(formatKey, field.getFormat());
        setValue(editmaskKey, field.getEM());
        setValue(fieldheaderKey, field.getHD());
    }

    public void setOccurrences(String[][] occurrences) {
        // do only simple array-clone, because occurrence can be null
        this.occurrences = occurrences == null ? null : occurrences.clone();
        // Observable.notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(occKey);
    }

    public void setSingleOccurrence(String occurrence, int dim, int curr) {
        // Requires occurrences to be set; index 0 of a row is the lower bound and 1 the upper
        // bound. Because rows are shared after setOccurrences, the write is also visible in the
        // array the caller passed in.
        occurrences[dim][curr] = occurrence;
        setChanged();
        notifyObservers(occKey);
    }

    public void setValidRanges(String[][] ranges) {
        this.ranges = ranges == null ? null : ranges.clone();
    }

    public String[][] getValidRanges() {
        return this.ranges == null ? null : this.ranges.clone();
    }

    /**
     * Returns null when valid, otherwise a message. The range row comes from ranges[dimension], or
     * from DDMField.getDefaultRange() when ranges has fewer rows. ranges itself must be set, since
     * its length is read.
     */
    public String verifyOccurrenceValue(String occurrence, int dimension) {
        String[] verifyRange;
        StringBuffer errormsg = new StringBuffer();
        if (ranges.length > dimension) {
            verifyRange = ranges[dimension];
        } else {
            verifyRange = DDMField.getDefaultRange();
        }
        try {
            // The upper limit is checked first, so a bad range row is reported as a corrupt
            // template before the entered value is looked at.
            Integer.parseInt(verifyRange[1]);
        } catch (NumberFormatException e) {
            errormsg.append(Messages.FieldOption_TemplateCorrupt + "\n"); //$NON-NLS-1$
            errormsg.append("(" + Messages.FieldOption_RangeNotInteger + "\"" + verifyRange[1] + "\")"); //$NON-NLS-1$ //$NON-NLS-2$
            return errormsg.toString();
        }
        if (occurrence.length() == 0) {
            return(Messages.FieldOption_ValueEmpty);
        }
        try {
            int number = Integer.parseInt(occurrence);
            // The lower limit is always 1, whatever the range row's index 0 holds. Example: upper
            // limit "10" and input "12" produce the range message ending in " 1 : 10".
            if (number < 1 || number > Integer.parseInt(verifyRange[1])) {
                errormsg.append(Messages.FieldOption_ValueRange+" 1 : " + verifyRange[1]); //$NON-NLS-1$
                return(errormsg.toString());
            }
            return null;

        } catch (NumberFormatException e) {
            return Messages.FieldOption_ValueNotInteger;
        }
    }

    /**
     * Both bounds must already parse as integers, for example after verifyOccurrenceValue has
     * passed, or NumberFormatException escapes. current tells which bound was edited: 0 for the
     * lower, anything else for the upper. Example: "5" and "3" with current 1 gives
     * UpperBoundNotLess.
     */
    public String verifyOccurrencesRange(String lowerBound, String upperBound, int current) {
        if (Integer.parseInt(upperBound) < Integer.parseInt(lowerBound)) {
            if (current == 0) {
                return Messages.FieldOption_LowerBountNotGreater;
            } else {
                return(Messages.FieldOption_UpperBoundNotLess);
            }
        }
        return null;
    }

    public void setOrder(int order) {
        values.put(sequencenoKey, Integer.toString(order));
    }

    public void resetOrder() {
        // Stores a null value without notification; getSequenceno then returns null and getOrder
        // throws.
        values.put(sequencenoKey, null);
    }

    public void setParent(FieldOption parent) {
        this.parent = parent;
    }

    public void setSequenceno(int no) {
        setValue(sequencenoKey, Integer.toString(no));
        setChanged();
        notifyObservers(sequencenoKey);
    }

    public void setSequenceno(String no) {
        setValue(sequencenoKey, no);
        setChanged();
        notifyObservers(sequencenoKey);
    }

    public void setStart_value(String start_value) {
        setValue(start_valueKey, start_value);
    }

    public void setUserDefinedEditmask(String em) {
        setValue(userdefinededitmaskKey, em);
    }

    public void setUserDefinedHeader(String em) {
        setValue(userdefinedheaderKey, em);
    }

    /**
     * Returns null when the value was stored, otherwise the message from checkValue. The key is
     * passed to observers so they can tell which attribute changed.
     */
    public String setValue(String key, String value) {
        String test = checkValue(key, value);
        if (test == null) {
            values.put(key, value);
            setChanged();
            notifyObservers(key);
        }
        return test;
    }

    private String checkValue(String key, String value) {
        // ToDo plausibility check of values

        return null;
    }

    @Override
	public String toString() {
        return "FieldOption " + getName();
    }

    /**
     * Returns the name with the start and end value, where the latter two read as "" when absent.
     */
    public String[] values() {
        return new String[]{getName(), getStart_value(), getEnd_value()};
    }

    /**
     * Returns AdabasFieldOption for an AdabasDDMField, TaminoFieldOption for a TaminoDDMField, and
     * a plain FieldOption for anything else, so callers get the subclass whose equalityLevel fits
     * the field type.
     */
    public static FieldOption createInstance(DDMField ddmField) {
        if (ddmField instanceof AdabasDDMField) {
            return new AdabasFieldOption(ddmField.getName(), ((AdabasDDMField) ddmField).getShortName());
        } else if (ddmField instanceof TaminoDDMField) {
            return new TaminoFieldOption(ddmField.getName());
        } else {
            return new FieldOption(ddmField.getName());
        }
    }

    /**
     * Returns true when start is not after end for this field's format, and false for any format
     * not listed. Parse failures in the numeric cases throw NumberFormatException rather than
     * returning false.
     */
    public boolean compareValues(String start, String end, INaturalProject naturalProject) {

        boolean result = false;
        switch (EFormat.getFormat(getFormat())) {
            case BINARY:
                // Upper-casing makes hexadecimal digits compare case-insensitively, so "0a" and
                // "0B" become "0A" and "0B", which compares as less.
                start = start.toUpperCase();
                end = end.toUpperCase();
                if (start.compareTo(end) <= 0) {
                    result = true;
                }
                break;
            case ALPHA:
            case UNICODE:
                if (start.compareTo(end) <= 0) {
                    result = true;
                }
                break;
            case INTEGER:
                // An empty bound counts as 0, so an empty start with end "5" compares 0 <= 5 and
                // returns true.
                Integer startInt = Integer.parseInt(start.equals("") ? "0" : start);
                Integer endInt = Integer.parseInt(end.equals("") ? "0" : end);
                if (startInt <= endInt) {
                    result = true;
                }
                break;
            case NUMERIC:
            case PACKED:
            case FLOAT:
                Double startDouble = Double.parseDouble(start.equals("") ? "0" : start);
                Double endDouble = Double.parseDouble(end.equals("") ? "0" : end);
                if (startDouble.compareTo(endDouble) <= 0) {
                    result = true;
                }
                break;
            case TIME:
                // Both sides become digit strings in date-then-time order. A null from either
                // side, meaning the text did not parse, makes the result false. String order
                // matches time order only when each part has a fixed width.
                start = normalizeTimeFormat(start, naturalProject.getNaturalParserProperties().getDtform());
                end = normalizeTimeFormat(end, naturalProject.getNaturalParserProperties().getDtform());
                if (start != null && end != null) {
                    if (start.compareTo(end) <= 0) {
                        result = true;
                    }
                }
                break;
            case DATE:
                start = normalizeDateFormat(start, naturalProject.getNaturalParserProperties().getDtform());
                end = normalizeDateFormat(end, naturalProject.getNaturalParserProperties().getDtform());
                if (start != null && end != null) {
                    if (start.compareTo(end) <= 0) {
                        result = true;
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Returns an empty string for alphanumeric formats and for any format not listed. Date and
     * time defaults are written in the project's date format so they parse back through
     * normalizeDateFormat.
     */
    public String getDefaultLowValue(INaturalProject naturalProject) {
        String defaultLowValue = "";

        switch (EFormat.getFormat(getFormat())) {
            case BINARY:
                defaultLowValue = "00";
                break;
            case ALPHA:
            case UNICODE:
                defaultLowValue = "";
                break;
            case INTEGER:
            case NUMERIC:
            case PACKED:
            case FLOAT:
                defaultLowValue = "0";
                break;
            case TIME:
                // "HH:MM:SS" is exactly 8 characters, so a longer end value is taken to carry a
                // date part as well, and the low value gets one too.
                if (getEnd_value().length() > 8) {
                    switch (naturalProject.getNaturalParserProperties().getDtform()) {
                        case EUROPE:
                        case USA:
                            defaultLowValue = "01/01/1588 00:00:00";
                            break;
                        case GERMANY:
                            defaultLowValue = "01.01.1588 00:00:00";
                            break;
                        default:
                            defaultLowValue = "1588-01-01 00:00:00";
                            break;
                    }
                } else {
                    defaultLowValue = "00:00:00";
                }
                break;
            case DATE:
                switch (naturalProject.getNaturalParserProperties().getDtform()) {
                    case EUROPE:
                    case USA:
                        defaultLowValue = "01/01/1588";
                        break;
                    case GERMANY:
                        defaultLowValue = "01.01.1588";
                        break;
                    default:
                        defaultLowValue = "1588-01-01";
                        break;
                }
                break;
        }
        return defaultLowValue;
    }

    /**
     * Reorders the three parts into year, month, day and concatenates them. It returns null when
     * the separator does not split into exactly three parts or the date format is none of the four
     * handled.
     */
    private String normalizeDateFormat(String date, ENaturalDateFormat dtform) {
        String[] parts;
        switch (dtform) {
            case EUROPE: // DD/MM/YYYY
                parts = date.split("/");
                if (parts.length == 3) {
                    return parts[2] + parts[1] + parts[0]; // YYYYMMDD
                }
                break;
            case USA: // MM/DD/YYYY
                parts = date.split("/");
                if (parts.length == 3) {
                    return parts[2] + parts[0] + parts[1]; // YYYYMMDD
                }
                break;
            case GERMANY: // DD.MM.YYYY
                parts = date.split("\\.");
                if (parts.length == 3) {
                    return parts[2] + parts[1] + parts[0]; // YYYYMMDD
                }
                break;
            case INTERNATIONAL: // YYYY-MM-DD
                parts = date.split("-");
                if (parts.length == 3) {
                    return parts[0] + parts[1] + parts[2]; // YYYYMMDD
                }
                break;

        }
        return null;
    }

    /**
     * Splits at the first space into a date and a time part; without a date part the prefix
     * "00000000" is used. Example: "10:05:00" becomes "00000000100500". An unparsable date or a
     * time without three colon-separated parts gives null.
     */
    private String normalizeTimeFormat(String datetime, ENaturalDateFormat dtform) {
        String[] parts;
        String time;

        parts = datetime.split(" "); // <DATE> <TIME>
        if (parts.length > 1) {
            datetime = normalizeDateFormat(parts[0], dtform);
            time = parts[1];
        } else {
            datetime = "00000000"; // default value
            time = parts[0];
        }
        if (datetime != null) {
            parts = time.split(":");
            if (parts.length == 3) {
                datetime += parts[0] + parts[1] + parts[2];
            } else {
                datetime = null;
            }
        }
        return datetime;
    }

}
