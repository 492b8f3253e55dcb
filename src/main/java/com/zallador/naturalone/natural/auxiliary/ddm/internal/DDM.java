package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.AdabasUtil;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IPropertyAwareObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A DDM is retrieved from a Natural DDM source. It mainly holds a list of
 * fields.
 *
 */
abstract public class DDM extends PropertyAwareObject implements IDDM {

    private static final long serialVersionUID = 1L;

    public static final String END_OF_DDM = "******DDM OUTPUT TERMINATED******"; //$NON-NLS-1$
    public static final String DDM_STANDARD_FIELD_HEADER = "T L DB Name                              F Leng  S D Remark"; //$NON-NLS-1$
    public static final String DDM_STANDARD_FIELD_HEADER_MATCHER = "T L DB N...                              F L...  S D R....."; //$NON-NLS-1$
    public static final String DDM_STANDARD_HEADER_SEPARATOR = "- - -- --------------------------------  - ----  - - --------------------"; //$NON-NLS-1$
    public static final String DDM_XML_FIELD_HEADER = "T L  Name                             F Leng       D Remark"; //$NON-NLS-1$
    public static final String DDM_XML_FIELD_HEADER_MATCHER = "T L  N...                             F L...       D R....."; //$NON-NLS-1$
    public static final String DDM_XML_HEADER_SEPARATOR = "- -- -------------------------------- - ---------- - ------------------------"; //$NON-NLS-1$
    private static final String GEN_SHORT_NAME_START = "A/"; //$NON-NLS-1$
    private static final String GEN_SHORT_NAME_LAST = "ZZ"; //$NON-NLS-1$
    private static final String GEN_SHORT_NAME_LAST_MIXED_CASE = "zz"; //$NON-NLS-1$
    public static final String GEN_SHORT_NAME_RESERVED = "I_"; //$NON-NLS-1$
    private static final String GEN_SHORT_NAME_LAST_D = "DZ"; //$NON-NLS-1$
    private static final String GEN_NAME_PREFIX = "FIELD_#"; //$NON-NLS-1$
    public static final String DDM_OLD_FIELD_HEADER = "TYL  DB  NAME                              F LENG  S D REMARKS"; //$NON-NLS-1$
    public static final String TOKEN_PREDICT_OPTIONS = "OPT="; //$NON-NLS-1$

    public static final int OFFSET_PREDICT_OPTIONS = 2;
    public static final int NUM_PREDICT_OPTIONS = 4;

    public static final char DC_DOT = '.';
    public static final char DC_COMMA = ',';

    public static final char SQL_INDICATOR_DEFAULT = '@';

    private static final char GEN_NAME_LOWERCASE_PREFIX = 'L';
    private static final char GEN_NAME_UPPERCASE_PREFIX = 'U';
    private static final String GEN_NAME_POSTFIX = "-1"; //$NON-NLS-1$

    // kind of change made to a DDM line
    enum Command {
        EDIT_LINE, DELETE_LINE, INSERT_LINE
    }

    private char dc = DC_DOT;
    private int generateNameIndex;
    private List<IField> fields = new ArrayList<IField>();
    private Map<String, Field> childMapping = new HashMap<String, Field>();
    List<IPropertyAwareObject> children;
    private SortedSet<String> shortNames = new TreeSet<String>();
    private Map<String, Field> hashFields = new HashMap<String, Field>();
    private List<String> predictOptions = new ArrayList<String>();
    private boolean useMixedCaseShortNames = false;
    private boolean enableMixedCaseShortNames = false;
    private boolean endOfSourceMarker = false;
    private char sqlIndicator = SQL_INDICATOR_DEFAULT;

    /**
     * The source object from which the DDM was populated
     */
    transient DDMSource ddmSource;

    /**
     * @return the header of the Ddm.
     */
    @Override
    public abstract Header getHeader();

    @Override
    public List<IField> getFields() {
        return fields;
    }

    /**
     * @return the model generateNameIndex
     */
    private int getGenerateNameIndex() {
        return generateNameIndex;
    }

    /**
     * @param generateNameIndex the generateNameIndex to set
     */
    private void setGenerateNameIndex(int generateNameIndex) {
        this.generateNameIndex = generateNameIndex;
    }

    /**
     * Adds a field at the end
     *
     * @param field the new field
     * @throws DDMModelInvalidInputException the DDM model invalid input exception
     */
    public void addField(Field field) throws DDMModelInvalidInputException {
        addField(field, fields.size());
    }

    /**
     * The field is already in the list when findParent runs, so only the rows before it are
     * searched. The child caches of all earlier fields are cleared because any of them may now
     * have a new child. Fields without a name are not put into hashFields.
     */
    private void doAddField(Field field, int row) {
        fields.add(row, field);
        field.setParent(findParent(field, row));
        for (int i = 0; i < row; i++) {
            ((Field) fields.get(i)).children = null;
            ((Field) fields.get(i)).childMapping = null;
        }
        if (field.getName().length() > 0) {
            addHashField(field);
        }
        firePropertyChange("CHILD", null, field); //$NON-NLS-1$
    }

    /**
     * Adds a field at the specified row
     *
     * @param field the new field
     * @param row position of adding new field
     * @return true if successful
     * @throws DDMModelInvalidInputException the DDM model invalid input exception
     */
    public boolean addField(Field field, int row) throws DDMModelInvalidInputException {

        boolean bReturn;

        if ((row < 0) || (row > fields.size())) {
            bReturn = false;
        }
        else {
            if (!matches(field)) {
                throw new DDMModelInvalidInputException(Messages.getString("DDM.FieldAndDDMDoNotMatch")); //$NON-NLS-1$
            }
            doSetLevel(field);
            if (field instanceof AdabasField) {
                doSuggestLevel((AdabasField) field, row);
                doAddShortName((AdabasField) field, row);
            }
            doAddName(field);
            doAddFormatAndLength(field);
            doAddField(field, row);
            bReturn = true;
        }
        return bReturn;
    }

    private void doSetLevel(Field field) {
        // set the level = 1 if not special field, no name exists and
        // the level has not yet been set
        if ((field.getType() != '*') && (field.getName().length() == 0) && (field.getLevel() == 0)) {
            field.setLevelImmediate(1);
        }
    }

    private void doAddShortName(AdabasField field, int row) throws DDMModelInvalidInputException {
        String shortName = field.getShortName();
        // set the short name.
        char type = field.getType();
        //  generate a short name if missing and add it to the short name list
        if (type != '*') {
            // A generated short name is stored in shortNames here, not in generateShortName, so it
            // counts as used for later fields.
            if (shortName.length() == 0) {
                shortName = generateShortName(row);
                field.setShortName(shortName, areMixedCaseShortNamesEnabled());
            }
            if (shortName.length() > 0) {
                addShortName(shortName);
            }
        }
    }

    /**
     * An unnamed, non-special Adabas field takes its level from the nearest earlier non-special
     * row. After a group ('G') or periodic group ('P') it gets that row's level + 1, otherwise the
     * same level. If every earlier row is special, the level is left as it was.
     */
    private void doSuggestLevel(AdabasField field, int row) {
        int level = field.getLevel();

        // determinate the level if the level is not specified.
        boolean found = false;
        //  if the name is empty and is not special column
        if (field.getType() != '*') {
            if (field.getName().length() == 0) {
                if (row > 0) {
                    // if not first row, search the previous rows for the first not special row
                    do {
                        row--;
                        // find the type and level of the previous row.
                        AdabasField compareField = (AdabasField) getFields().get(row);
                        char type = compareField.getType();
                        int compareLevel = compareField.getLevel();
                        // if type is special row, continue find the previous row
                        switch (type) {
                        case '*':// if type is special row, continue find the previous row
                            break;
                        case 'G':// for Group
                        case 'P':// for Period Group
                            level = compareLevel + 1;
                            found = true;
                            break;
                        default:
                            level = compareLevel;
                            found = true;
                            break;
                        }
                    } while ((row > 0) && (!found));
                }
                // set new value of level if not the first row
                if (found) {
                    // set the new level
                    field.setLevelImmediate(level);
                }
            }
        }
    }

    /**
     * Generates and returns a short name for a new field of {@link #fields}. The newly generated short name is not
     * stored in the short name set {@link #shortNames}.
     *
     * @return newly generated short name
     */
    String generateShortName(int row) {
        // Derives the next free short name from the short name of the nearest earlier row that is
        // not special. It walks forward until a name is found that is not in shortNames. Examples:
        // "AB" gives "AC", "A9" gives "AA", "AZ" gives "B0" (or "Ba" when mixed case is enabled),
        // and "DZ" jumps to "EA", so E0 to E9 are never produced. With no short names yet, or at
        // row 0, it starts from "A/"; '/' comes just before '0', so the first name is "A0".
        String lastShortName = GEN_SHORT_NAME_START;
        char firstChar = 'A';
        char secondChar = 'A';
        String shortName = ""; //$NON-NLS-1$
        boolean finished = false;
        boolean canUseMixedCaseShortNames = areMixedCaseShortNamesEnabled();
        String lastShortNameEnd = !canUseMixedCaseShortNames ? GEN_SHORT_NAME_LAST : GEN_SHORT_NAME_LAST_MIXED_CASE;

        // get the previous not special field row's short name for generate new shortName.
        // then this new shortName value is compared with previous one
        if ((!getShortNames().isEmpty()) && (row > 0)) {

            // find the last not special field row
            int compareRow = row;
            AdabasField field;
            char type;
            do {
                compareRow--;
                field = (AdabasField) getFields().get(compareRow);
                type = field.getType();
            } while ((compareRow > 0) && (type == '*'));

            if (type != '*') {
                lastShortName = field.getShortName();
            }
        }

        char lastFirstChar = lastShortName.charAt(0);
        char lastSecondChar = lastShortName.charAt(1);

        do {

            // At the upper end ("ZZ", or "zz" when mixed case is enabled) or at the reserved "I_",
            // plain counting stops and the lowest unused name is searched instead.
            if (lastShortName.equals(lastShortNameEnd) || lastShortName.equals(GEN_SHORT_NAME_RESERVED)) {

                shortName = findNextShortName();
            }
            else if (lastShortName.equals(GEN_SHORT_NAME_LAST_D)) {

                firstChar = 'E';
                secondChar = 'A';
            }
            else if (lastSecondChar == '9') {

                firstChar = lastFirstChar;
                secondChar = 'A';
            }
            else if (!canUseMixedCaseShortNames && lastSecondChar == 'Z') {

                firstChar = (char) (lastFirstChar + 1);
                secondChar = '0';
            }
            else if (canUseMixedCaseShortNames && lastSecondChar == 'Z') {

                firstChar = (char) (lastFirstChar + 1);
                secondChar = 'a';
            }
            else {

                firstChar = lastFirstChar;
                secondChar = (char) (lastSecondChar + 1);
            }

            if (shortName.length() == 0) {
                shortName = String.format("%c%c", firstChar, secondChar); //$NON-NLS-1$
            }

            //  the short name can be used if it is not yet in use.
            if (shortName.equals(lastShortName)) {
                finished = true;
            }
            else {
                finished = (!getShortNames().contains(shortName.toString()));
            }

            // A taken candidate becomes the new base, so the next pass counts on from it rather
            // than from the original neighbour.
            if (!finished) {
                lastShortName = shortName;
                lastFirstChar = lastShortName.charAt(0);
                lastSecondChar = lastShortName.charAt(1);
                shortName = ""; //$NON-NLS-1$
            }
        } while (!finished);
        return shortName;
    }

    /**
     * Scans from "A0" upward for the first name not in shortNames. The first character runs from
     * 'A' to 'Z' ('z' with mixed case). Row "E" starts at "EA", matching the DZ to EA jump in
     * generateShortName.
     */
    private String findNextShortName() {
        StringBuffer shortName = new StringBuffer();
        boolean finished = false;
        boolean canUseMixedCaseShortNames = areMixedCaseShortNamesEnabled();
        char c1LastChar = !canUseMixedCaseShortNames ? 'Z' : 'z';
        char c2LastChar = !canUseMixedCaseShortNames ? 'Z' : 'z';

        shortName.append("  "); //$NON-NLS-1$

        for (char c1 = 'A'; (c1 <= c1LastChar) && (!finished); c1++) {
            char c2 = '0';
            while ((c1 == 'E') && (c2 == '0')) {
                c2 = 'A';
            }
            shortName.setCharAt(0, c1);

            do {
                shortName.setCharAt(1, c2);
                if (getShortNames().contains(shortName.toString())) {
                    if (c2 == '9') {
                        c2 = 'A';
                    }
                    else {
                        c2++;
                    }
                    if (canUseMixedCaseShortNames) {
                        if (c2 == 'Z') {
                            c2 = 'a';
                        }
                        else {
                            c2++;
                        }
                    }
                }
                else {
                    finished = true;
                }
            } while ((c2 <= c2LastChar) && (finished == false));
        }
        return shortName.toString().trim();
    }

    private String findNextName() {
        // The counter is incremented first, so the first generated name is FIELD_#1. It is never
        // decremented, so numbers are not reused after a removal.
        setGenerateNameIndex(getGenerateNameIndex() + 1);
        String name = String.format("%s%d", GEN_NAME_PREFIX, getGenerateNameIndex()); //$NON-NLS-1$
        return name;
    }

    /**
     * A missing long name is the short name plus "-1", for example "AB" gives "AB-1". Mixed-case
     * short names mark each letter with L (lower) or U (upper): "aB" gives "ALBU-1". XML fields
     * get FIELD_#n instead. Other field kinds keep an empty name.
     */
    private void doAddName(Field field) throws DDMModelInvalidInputException {
        String name = field.getName();
        // if name is empty and is not special column, generate long name.
        if (field.getType() != '*') {
            if (name.length() == 0) {
                if (field instanceof AdabasField) {
                    AdabasField adabasField = (AdabasField) field;
                    String shortName = adabasField.getShortName();
                    if (shortName.length() > 0) {
                        if (!AdabasUtil.isMixedCaseShortName(shortName)) {
                            field.setName(String.format("%s%s", shortName, GEN_NAME_POSTFIX)); //$NON-NLS-1$
                        }
                        else {
                            char c1 = shortName.charAt(0);
                            char c2 = shortName.charAt(1);
                            field.setName(String.format("%s%s%s", //$NON-NLS-1$
                                    Character.isLowerCase(c1)
                                            ? String.format("%c%c", Character.toUpperCase(c1), GEN_NAME_LOWERCASE_PREFIX) //$NON-NLS-1$
                                            : String.format("%c%c", c1, GEN_NAME_UPPERCASE_PREFIX) //$NON-NLS-1$
                                    ,
                                    Character.isLowerCase(c2)
                                            ? String.format("%c%c", Character.toUpperCase(c2), GEN_NAME_LOWERCASE_PREFIX) //$NON-NLS-1$
                                            : String.format("%c%c", c2, GEN_NAME_UPPERCASE_PREFIX) //$NON-NLS-1$
                                    , GEN_NAME_POSTFIX));
                        }
                    }
                }
                else if (field instanceof XmlField) {
                    field.setName(findNextName());
                }
            }
        }
    }

    private void doAddFormatAndLength(Field field) throws DDMModelInvalidInputException {
        char format = field.getFormat();

        // if the field has no type and no format, set default format and length.
        if ((field.getType() != '*') && (field.getType() == ' ') && (format == ' ')) {
            field.setFormat('A');
            field.setLength(Field.DEFAULT_ALPHA_LENGTH);
        }
    }

    /**
     * @param field the new field
     * @param row position of adding new field
     */
    private PropertyAwareObject findParent(Field field, int row) {
        int level = field.getLevel();
        return findParent(level, row);
    }

    /**
     * Level 1, or a list with fewer than two fields, always yields the DDM itself. Otherwise the
     * parent is the nearest earlier non-special row whose level is exactly level - 1. If no such
     * row exists, the DDM is the parent.
     */
    PropertyAwareObject findParent(int level, int row) {
        int previousLevel = 1;
        boolean found = false;
        PropertyAwareObject parent = this;

        if ((level > 1) && (getFields().size() >= 2)) {
            int compareRow = row;
            if (row > 0) {
                do {
                    compareRow--;
                    previousLevel = getFields().get(compareRow).getLevel();
                    //  if the pervious row equals one less level as seleted, break the loop
                    if (level == previousLevel + 1) {
                        if (getFields().get(compareRow).getType() != '*') {
                            found = true;
                        }
                    }
                } while (!found && compareRow > 0);
                if (found) {
                    // the previous not special field row is the parent
                    parent = (PropertyAwareObject) getFields().get(compareRow);
                }
                return parent;
            }
        }
        return parent;
    }

    /**
     * @param field that the field should be removed
     */
    public void removeField(Field field) {
        // The row index, the old level and the level difference are taken before the field leaves
        // the list; adjustLevels then starts at the row that moved up into its place.
        int row = fields.indexOf(field);
        int startLevel = 1;
        int levelDifference = 0;

        // record the start level which the field belong.
        if ((field instanceof AdabasField)) {
            startLevel = field.getLevel();
            levelDifference = getLevelDifference(field, (char) 0, Command.DELETE_LINE);

            // remove shortName from shortName list.
            removeShortName(((AdabasField) field).getShortName());
        }

        // remove this field from parents children
        if (field.getParent() == this) {
            if (children != null) {
                children.remove(field);
            }
            if (childMapping != null) {
                childMapping.remove(field.getName());
            }
        }
        else if (field.getParent() instanceof Field) {
            Field parent = (Field) field.getParent();
            if (parent.children != null) {
                parent.children.remove(field);
            }
            if (parent.childMapping != null) {
                parent.childMapping.remove(field.getName());
            }
        }
        removeHashField(field);
        fields.remove(field);

        // refresh the level.
        if ((field instanceof AdabasField)) {
            adjustLevels(row, startLevel, levelDifference);
        }
        updateParents(row);

        // if the previous field is a group or periodgroup field, determinate the type.
        adjustType(row - 1);
        firePropertyChange("CHILD", field, null); //$NON-NLS-1$
    }

    /**
     * This method will be called to refresh level of other rows after this row's level are edited, inserted and
     * deleted. If a row's level equal one less level as this row, break the loop
     *
     * @param row where the row's level are edited
     * @param startLevel the previous row's level, the level which the edited field belong
     * @param levelDifference the level change for the edited field
     */
    void adjustLevels(int row, int startLevel, int levelDifference) {
        int start = row;
        int numberOfFields = getFields().size();

        if (levelDifference == 0) {
            return;
        }
        // for other row->(row++), if the level changes, refresh the row.
        for (int index = start; index < numberOfFields; index++) {

            Field compareField = (Field) getFields().get(index);

            char compareType = compareField.getType();
            if (compareType != '*') {
                // if level is not less one, refresh the level.
                int level = compareField.getLevel();
                if (levelDifference < 0) {
                    if (level <= startLevel) {
                        return;
                    }
                }
                else {
                    if (level < startLevel) {
                        level = startLevel;
                    }
                }
                int newLevel = level + levelDifference;
                // set the new level
                compareField.setLevelImmediate(newLevel);

                if (levelDifference > 0) {
                    // if old Field is not group or periodgroup field, set new Level = level +1, break.
                    if (compareType != 'G' && compareType != 'P') {
                        if (level <= startLevel) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * @param field the field whose level should be found out
     * @param oldType the old field type, for edit line
     * @param command the kind of change made to the line
     * @return the level difference from the DDM-line which should be insert or delete
     */
    int getLevelDifference(Field field, char oldType, Command command) {
        int levelDifference = 0;
        char type = field.getType();
        // if the field type and oldType is special row, do nothing, break;
        if ((oldType != '*') && (type != '*')) {
            switch (command) {
            case EDIT_LINE:
            case INSERT_LINE:
                // if change from bc_Period_Group to other type or change from other type to Period_Group, type
                // can not be bc_Group
                if ((oldType != 'G') && (oldType != 'P') && ((type == 'G') || (type == 'P'))) {
                    // level of children = level of parent + 1
                    levelDifference = 1;
                }
                if ((oldType == 'G' || (oldType == 'P')) && (type != 'G') && (type != 'P')) {
                    levelDifference = -1;
                }
                break;
            case DELETE_LINE:
                if ((type == 'G') || (type == 'P')) {
                    levelDifference = -1;
                }
            }
        }
        return levelDifference;
    }

    /**
     * This method will be called to refresh type of this row's parent field(if this field's level changed or this
     * field deleted).
     *
     * @param row row for the field which should refresh its type
     */
    void adjustType(int row) {

        if ((row < 0) || (row > (getFields().size() - 1))) {
            return;
        }

        //  Skip back over special rows to the last not special row; if this row is of type 'G'
        //  or 'P' and has no children, change this row's type to ' '.
        Field field = (Field) getFields().get(row);
        char type = field.getType();
        while ((type == '*') && (row > 0)) {
            row--;
            field = (Field) getFields().get(row);
            type = field.getType();
        }

        // if there is no children exists, set typeImmediate = ' ' for the previous one row;
        switch (type) {
        case 'G':
        case 'P':
            if (field.getChildren().size() == 0) {
                field.setTypeImmediate(' ');
            }
            break;
        default:
            break;
        }
    }

    /**
     * set every children's parent
     *
     * @param row from which the parent will be refreshed
     */
    public void updateParents(int row) {

        // check if this row is null or not
        if ((row < 0) || (row > (getFields().size() - 1))) {
            return;
        }

        Field in;

        in = (Field) getFields().get(row);

        PropertyAwareObject oldParent = in.getParent();
        in.setParent(findParent(in, row));
        PropertyAwareObject parent = in.getParent();
        int start = row;
        if (parent != oldParent) {
            // if the fParent exist.
            int index = getFields().indexOf(in.getParent());
            start = (index >= 0) ? index : 0;
        }

        // for every row
        for (int i = start; i < getFields().size(); i++) {
            Field field = (Field) getFields().get(i);

            field.setParent(findParent(field, i));
            // reset children of all NaturalFields
            if (field.getParent() instanceof DDM) {
                ((DDM) field.getParent()).children = null;
                ((DDM) field.getParent()).childMapping = null;
            }
            else if (field.getParent() instanceof Field) {
                ((Field) field.getParent()).children = null;
                ((Field) field.getParent()).childMapping = null;
            }
        }

    }

    @Override
    public List<IPropertyAwareObject> getChildren() {
        if (children == null) {
            childMapping = new HashMap<String, Field>();
            children = new ArrayList<IPropertyAwareObject>();
            for (IField field : getFields()) {
                if ((field.getType() != '*') && (((Field) field).getParent() instanceof DDM)) {
                    childMapping.put(field.getName(), (Field) field);
                    children.add((Field) field);
                }
            }
        }
        return children;
    }

    /**
     * Uses the same children and childMapping cache as getChildren, so a cache already filled by
     * getChildren is returned here unchanged. When this method fills it, it lists the header (and,
     * for a VSAM header, its file info) followed by every field, special rows included.
     */
    @Override
    public List<IPropertyAwareObject> getAllChildren() {
        if (children == null) {
            childMapping = new HashMap<String, Field>();
            children = new ArrayList<IPropertyAwareObject>();

            // add the header if it is populated
            Header header = getHeader();
            if (header != null) {
                children.add(header);
                if (header instanceof VsamHeader) {
                    children.add(((VsamHeader)header).getVsamFileInfo());
                }
            }

            // add all fields
            for (IField field : getFields()) {
                childMapping.put(field.getName(), (Field) field);
                children.add((Field) field);
            }
        }
        return children;
    }

    @Override
    public boolean hasChildren() {
        return !getFields().isEmpty();
    }

    /**
     * Fills childMapping through getChildren when needed; it maps names of top-level non-special
     * fields only.
     */
    public Field getChild(String name) {
        if (childMapping == null) {
            getChildren();
        }
        return childMapping.get(name);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zallador.naturalone.natural.auxiliary.ddm.internal.PropertyAwareObject#firePropertyChange(java.lang.String,
     * java.lang.Object, java.lang.Object)
     */
    @Override
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        childMapping = null;
        children = null;
        super.firePropertyChange(prop, oldValue, newValue);
    }

    /** Returns all short names. */
    SortedSet<String> getShortNames() {
        return shortNames;
    }

    //  adds a short name to the set of used short names
    void addShortName(String shortName) {
        shortNames.add(shortName);
    }

    void removeShortName(String shortName) {
        // if the name is not empty, remove shortName from shortName list.
        if ((!shortNames.isEmpty()) && shortName.length() > 0) {
            shortNames.remove(shortName);
        }
    }

    // add for hashFields
    void addHashField(Field field) {
        // add string into HashMap, if field's type is not special
        if (field.getType() != '*') {
            // Keys are upper-cased, so getHashField finds a field only when called with an
            // upper-case name. A second field with the same name replaces the first.
            hashFields.put(field.getName().toUpperCase(), field);
        }
    }

    /** Removes the field from the hash fields. */
    public void removeHashField(Field field) {
        if (field.getType() != '*') {
            hashFields.remove(field.getName().toUpperCase());
        }
    }

    public Field getHashField(String name) {
        return hashFields.get(name);
    }

    public void resetChildren() {
        children = null;
        childMapping = null;
    }

    public List<String> getPredictOptions() {
        return predictOptions;
    }

    public void setPredictOption(String predictOption) {
        // Appends; repeated options are kept in order of arrival.
        predictOptions.add(predictOption);
    }

    private boolean matches(Field field) {
        DDM ddm = this;
        // Adabas DDMs accept both AdabasField and Adabas2Field; every other DDM kind accepts only
        // its own field class.
        if (ddm instanceof AdabasDDM && (field instanceof AdabasField || field instanceof Adabas2Field)) {
            return true;
        }
        else if (ddm instanceof CommandDDM && field instanceof CommandField) {
            return true;
        }
        else if (ddm instanceof Dl1DDM && field instanceof Dl1Field) {
            return true;
        }
        else if (ddm instanceof ProcessDDM && field instanceof ProcessField) {
            return true;
        }
        else if (ddm instanceof SqlDDM && field instanceof SqlField) {
            return true;
        }
        else if (ddm instanceof VsamDDM && field instanceof VsamField) {
            return true;
        }
        else if (ddm instanceof XmlDDM && field instanceof XmlField) {
            return true;
        }
        return false;
    }

    @Override
    public char getDc() {
        return dc;
    }

    @Override
    public void setDc(char dc) {
        char oldDc = this.dc;
        this.dc = dc;
        firePropertyChange("DC", oldDc, dc); //$NON-NLS-1$
    }

    /**
     * Searches only hashFields, so a field is found only if it is non-special and had a name when
     * it was added. Meeting an XML field ends the search with null.
     */
    public Field getDbShortNameField(String dbShortName) {
        if (shortNames.contains(dbShortName)) {
            for (Field field : hashFields.values()) {
                if (field instanceof AdabasField) {
                    if (((AdabasField) field).getShortName().equals(dbShortName)) {
                        return field;
                    }
                }
                else if (field instanceof SqlField) {
                    if (((SqlField) field).getShortName().equals(dbShortName)) {
                        return field;
                    }
                }
                else if (field instanceof XmlField) {
                    assert (false) : "db short names not available for XML fields"; //$NON-NLS-1$
                    return null;
                }
            }
        }
        return null;
    }

    public void setMixedCaseShortNames(boolean useMixedCaseShortNames) {
        boolean oldUseMixedCaseShortNames = this.useMixedCaseShortNames;
        this.useMixedCaseShortNames = useMixedCaseShortNames;
        firePropertyChange("USE_MIXEDCASE_SHORTNAMES", oldUseMixedCaseShortNames, useMixedCaseShortNames); //$NON-NLS-1$
    }

    /**
     *
     * @return boolean
     */
    public boolean canUseMixedCaseShortNames() {
        return useMixedCaseShortNames;
    }

    public void setMixedCaseShortNamesEnabled(boolean enableMixedCaseShortNames) {
        boolean oldEnableMixedCaseShortNames = this.enableMixedCaseShortNames;
        this.enableMixedCaseShortNames = enableMixedCaseShortNames;
        firePropertyChange("ENABLE_MIXEDCASE_SHORTNAMES", oldEnableMixedCaseShortNames, enableMixedCaseShortNames); //$NON-NLS-1$
    }

    public boolean areMixedCaseShortNamesEnabled() {
        return enableMixedCaseShortNames;
    }

    @Override
    public void setDDMSource(DDMSource ddmSource) {
        this.ddmSource = ddmSource;
    }

    @Override
    public DDMSource getDDMSource() {
        return ddmSource;
    }

    public boolean getEndOfSourceMarker() {
        return endOfSourceMarker;
    }

    public void setEndOfSourceMarker(boolean endOfSourceMarker) {
        this.endOfSourceMarker = endOfSourceMarker;
    }

    public char getSqlIndicator() {
        return sqlIndicator;
    }

    public void setSqlIndicator(char sqlIndicator) {
        this.sqlIndicator = sqlIndicator;
    }

    public boolean isSqlIndicatorCharacter(char c) {
        char sqlIndicator = getSqlIndicator();
        return c == sqlIndicator;
    }

}
