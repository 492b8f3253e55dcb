/*
 * Holds the profile settings of one map, such as page and line size, layout name, decimal
 * character, fillers, help routine and display flags, and writes and reads them as a fixed-column
 * block of comment lines. Each setter returns early when the value is unchanged, runs the matching
 * validator, which throws on bad input, and fires pre, main and post change events around the
 * assignment. propertyChange reacts to this profile's own events and pushes the new defaults down
 * to the data fields of the enclosing map, which getMap locates in the hierarchy. toSource emits
 * four lines. fromSource feeds the columns back through the same setters, so loading a profile
 * runs the same validation and propagation as editing it. setMapVersion(Object) raises the stored
 * version number when a field needs a newer one.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MapProfile implements the profile object used for the MAP object
 */
public class MapProfile extends HierarchyObject implements IMapProfile {

    /**
     * Bounds checked by validateLineSize: 4 and 250 are rejected, 5 through 249 are accepted. The
     * default of 79 is what toSource writes as "079" when no other size was set.
     */
    static final int MIN_LINESIZE = 5;
    static final int MAX_LINESIZE = 249;
    static final int DEF_LINESIZE = 79;
    /**
     * Page size limits used by validatePageSize: without standard keys 1 to 250 is allowed, with
     * standard keys the lower limit rises to 3. The default of 24 is written as "024".
     */
    static final int MIN_PAGESIZE = 1;
    static final int MIN_PAGESIZE_STD = 3;
    static final int MAX_PAGESIZE = 250;
    static final int MAX_PAGESIZE_STD = 250;
    static final int DEF_PAGESIZE = 24;
    /**
     * The decimal character starts as the dot. validateDecimalCharacter accepts any character that
     * is neither an ISO control character nor whitespace, not just these two.
     */
    static final char DC_DOT = '.';
    static final char DC_COMMA = ',';
    static final char DEF_DC = DC_DOT;
    /**
     * The only four print-mode characters validatePrintMode accepts. The blank default is written
     * by toSource as two blanks once padded to width 2.
     */
    static final char PM_NONE = ' ';
    static final char PM_C = 'C';
    static final char PM_I = 'I';
    static final char PM_N = 'N';
    static final char DEF_PM = PM_NONE;
    public static final int MAX_LAYOUT_NAME = 8;
    public static final int MAX_CONTROL_VAR = 8;
    public static final int MAX_DEV_CHECK = 8;
    public static final int MAX_HELP_ROUTINE = 8;
    public static final int MAX_HELP_PARMS = 20;
    public static final int MAX_HELP_LENGTH = 20;
    /**
     * Range for both help line and help column, checked by validateHelpLine and
     * validateHelpColumn.
     */
    static final int MIN_HELP_POS = 0;
    static final int MAX_HELP_POS = 99;
    static final int DEF_HELP_POS = 0;
    /**
     * Range for the automatic rule rank. The default is 1, but fromSource sets 0 when the two rank
     * columns are blank.
     */
    static final int MIN_RULE_RANK = 0;
    static final int MAX_RULE_RANK = 99;
    static final int DEF_RULE_RANK = 1;
    /**
     * Number of delimiter slots the constructor allocates. Only the first nine get a class and
     * attribute there; the last three stay blank.
     */
    static final int MAX_DELIM = 12;
    /**
     * Class codes that match the literal characters the constructor assigns to the delimiter
     * slots.
     */
    static final char DELIM_CLS_TEXT = 'T';
    static final char DELIM_CLS_INPUT = 'A';
    static final char DELIM_CLS_OUTPUT = 'O';
    static final char DELIM_CLS_MODIFY = 'M';
    // attributes
    static final char DELIM_ATT_BLINKING = 'B';
    static final char DELIM_ATT_CURSIVE = 'C';
    static final char DELIM_ATT_DEFAULT = 'D';
    static final char DELIM_ATT_INTENSE = 'I';
    static final char DELIM_ATT_NON_DISPLAY = 'N';
    static final char DELIM_ATT_UNDERLINED = 'U';
    static final char DELIM_ATT_REVERSED = 'V';
    static final char DELIM_ATT_DYNAMIC = 'Y';
    // colors
    static final int DELIM_COLOR_BL = 1;
    static final int DELIM_COLOR_RE = 2;
    static final int DELIM_COLOR_PI = 3;
    static final int DELIM_COLOR_GR = 4;
    static final int DELIM_COLOR_TU = 5;
    static final int DELIM_COLOR_YE = 6;
    static final int DELIM_COLOR_NE = 7;

    private static final long serialVersionUID = 1L;
    
    /**
     * The only version numbers setMapVersion(int) accepts. toSource writes the version with three
     * digits, so version 1 appears as "001".
     */
    private static final int MAP_VERSION_001 = 1;
    private static final int MAP_VERSION_200 = 200;
    private static final int MAP_VERSION_410 = 410;
    private static final int MAP_VERSION_620 = 620;
    /**
     * Starts at 200. setMapVersion(Object) can only keep or raise it; only setMapVersion(int) can
     * lower it, for example to 1 when a profile is read from source.
     */
    private int mapVersion = MAP_VERSION_200;

    private int lineSize = DEF_LINESIZE;
    private int pageSize = DEF_PAGESIZE;
    private boolean columnShift = false;
    private String layoutName = "";
    private char decimalCharacter = DEF_DC;
    private char printMode = DEF_PM;
    private String controlVar = "";
    private boolean standardKeys = false;
    private boolean upperCase = true;
    private boolean fieldSensitive = false;
    private boolean dynamicLayout = false;
    private boolean zeroPrinting = false;
    private boolean rightJustified = true;
    private boolean manualSkip = false;
    private char language = ' ';
    private char enforced = ' ';
    private String delimiters = MAP_PROFILE_LINE2_C1;
    public static final char DEF_FILLER = ' ';
    /**
     * Filler characters for the optional and required, partial and complete cases. Changing one of
     * them updates data fields that still use the old filler, through the matching
     * handle...PropertyChange method.
     */
    private char optionalPartial = DEF_FILLER;
    private char optionalComplete = DEF_FILLER;
    private char requiredPartial = DEF_FILLER;
    private char requiredComplete = DEF_FILLER;
    /**
     * Stored label filler, written to source through labelFillerToSource. In the source column a
     * blank stands for '_' and '^' stands for a blank.
     */
    public static final char DEF_TEXT_FILLER = '_';
    private static final char BLANK_TEXT_FILLER_INDICATOR = '^';
    private char labelFiller = DEF_TEXT_FILLER;
    private String deviceCheck = "";
    private boolean writeStatement = false;
    private String helpRoutine = "";
    private String helpParameters = "";
    private boolean helpDefault = false;
    private int helpLine = DEF_HELP_POS;
    private int helpColumn = DEF_HELP_POS;
    private boolean helpText = false;
    private int autoRuleRank = DEF_RULE_RANK;
    /**
     * Read from source as an 8-character slice without trimming, and written back padded or cut to
     * 8.
     */
    private String profileName = "SYSPROF";
    private boolean fieldSensitiveCompatible = false;
    private boolean arabicShaping = false;
    public static char ARABIC_SHAPING_ON = 'Y';
    public static char ARABIC_SHAPING_OFF = ' ';
    private String reserved = "     ";

    public static final String MAP_PROFILE_LINE1_C1 = "* MAP2: MAP PROFILES *****************************";
    private static final String MAP_PROFILE_LINE1_C2 = "        ";
    private static final String MAP_PROFILE_LINE1_C3 = "***********";
    private static final String MAP_PROFILE_LINE4 = "************************************************************************";
    private static final String MAP_PROFILE_LINE2_C1 = "TTAAAMMOO   D I D I N D I D I        ?_)^&:+(   ";
    private static final String MAP_PROFILE_UPPERCASE = "UC";
    private static final String MAP_PROFILE_LOWERCASE = "LC";
    private static final char MAP_PROFILE_COMMENT = '*';
    private static final char MAP_PROFILE_BLANK = ' ';
    private static final char MAP_PROFILE_YES = 'Y';
    private static final char MAP_PROFILE_NO = 'N';
    private static final char MAP_PROFILE_X = 'X';
    private static final char MAP_PROFILE_0 = '0';
    private static final char MAP_PROFILE_1 = '1';
    private static final char MAP_PROFILE_COMPATIBLE = 'C';
    private static final char MAP_PROFILE_RIGHT = 'R';
    private static final char MAP_PROFILE_LEFT = 'L';
    private static final char MAP_PROFILE_HELP = 'H';
    private static final char MAP_PROFILE_MAP = 'M';

    /**
     * Delimiter helper object
     */
    static class MapProfDelim extends PropertyAwareObject {
        private static final long serialVersionUID = 1L;
        /**
         * One delimiter slot with a class code, an attribute code and a color number that defaults
         * to 0. toSource writes the delimiters string, not these objects.
         */
        private char cls = MAP_PROFILE_BLANK;
        private char att = MAP_PROFILE_BLANK;
        private int color;

        char getCls() {
            return cls;
        }

        void setCls(char cls) {
            this.cls = cls;
        }

        char getAtt() {
            return att;
        }

        void setAtt(char att) {
            this.att = att;
        }

        int getColor() {
            return color;
        }

        void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * Fixed-size array filled in the constructor. setMapProfDelim replaces the reference as given,
     * and getMapProfDelim hands out the array itself.
     */
    private MapProfDelim[] mapProfDelim = new MapProfDelim[MAX_DELIM];

    /**
     * Returns the profile name
     * 
     * @return the current profile name
     */
    String getProfileName() {
        return profileName;
    }

    /**
     * Sets the profile name
     * 
     * @param profileName - the profile name
     */
    void setProfileName(String profileName) {
        // No validation. fromSource passes the 8-character column slice including any trailing
        // blanks.
        this.profileName = profileName;
    }

    /**
     * Create a new map profile instance with default values
     */
    MapProfile() {
        // Every slot first gets a fresh object with blank class and attribute. Then slots 0-8 get
        // text, input, modify and output classes, each with default and intense attributes, and
        // input also gets non-display ('N').
        for (int i = 0; i < MAX_DELIM; i++) {
            mapProfDelim[i] = new MapProfDelim();
        }
        mapProfDelim[0].setCls('T');
        mapProfDelim[0].setAtt('D');
        mapProfDelim[1].setCls('T');
        mapProfDelim[1].setAtt('I');
        mapProfDelim[2].setCls('A');
        mapProfDelim[2].setAtt('D');
        mapProfDelim[3].setCls('A');
        mapProfDelim[3].setAtt('I');
        mapProfDelim[4].setCls('A');
        mapProfDelim[4].setAtt('N');
        mapProfDelim[5].setCls('M');
        mapProfDelim[5].setAtt('D');
        mapProfDelim[6].setCls('M');
        mapProfDelim[6].setAtt('I');
        mapProfDelim[7].setCls('O');
        mapProfDelim[7].setAtt('D');
        mapProfDelim[8].setCls('O');
        mapProfDelim[8].setAtt('I');
    }

    @Override
    public IMap getMap() {
        // Handlers and setters check this for null, so a profile not attached to a map only
        // changes its own state and skips the per-field propagation.
        return find(IMap.class);
    }

    /**
     * Calls the base class first, then acts only on events whose source is this profile. It
     * dispatches by property name to nine handlers; other names, such as LINESIZE or TEXTFILLER,
     * cause no field updates here.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if (evt.getSource() instanceof MapProfile) {
            if (evt.getPropertyName().equals("HELPDEFAULT"))
                handleHelpDefautPropertyChange(evt);
            if (evt.getPropertyName().equals("HELPROUTINE"))
                handleHelpRoutinePropertyChange(evt);
            if (evt.getPropertyName().equals("HELPPARAMETERS"))
                handleHelpParametersPropertyChange(evt);
            if (evt.getPropertyName().equals("OPTIONALPARTIAL"))
                handleOptionalPartialPropertyChange(evt);
            if (evt.getPropertyName().equals("OPTIONALCOMPLETE"))
                handleOptionalCompletePropertyChange(evt);
            if (evt.getPropertyName().equals("REQUIREDPARTIAL"))
                handleRequiredPartialPropertyChange(evt);
            if (evt.getPropertyName().equals("REQUIREDCOMPLETE"))
                handleRequiredCompletePropertyChange(evt);
            if (evt.getPropertyName().equals("RIGHTJUSTIFIED"))
                handleRightJustifiedPropertyChange(evt);
            if (evt.getPropertyName().equals("WRITESTATEMENT"))
                handleWriteStatementPropertyChange(evt);
        }
    }

    /**
     * Only fields whose routine and parameters both equal the profile's current pair count as
     * inherited. Example: profile routine "HLP" with no parameters; turning the default on gives
     * every field with an empty pair "HLP"; turning it off clears fields holding exactly "HLP"
     * with empty parameters and leaves a field with "OTH" untouched.
     */
    private void handleHelpDefautPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Set or remove the help information for all fields (which has not explicty any help information)
        // on map or map profile help default change
        // based on the map profile help defaults
        if (!isHelpDefault()) {
            // Remove help information
            for (IField field : getMap().getFields()) {
                if (field instanceof IDataField) {
                    IDataField dataField = (IDataField)field;
                    // Remove help information if same help information like map profile
                    if (getHelpRoutine().equals(dataField.getHelpRoutine()) &&
                        getHelpParameters().equals(dataField.getHelpParameters()))
                        try {
                            dataField.setHelpParameters("");
                            dataField.setHelpRoutine("");
                        } catch (MapModelInvalidInputException e) {
                            // A failing setter is only reported through an assertion. With
                            // assertions disabled the exception is swallowed and the loop goes on
                            // with the next field.
                            assert false : Messages.MapProfile_ErrorDuringChangeOfHelpRoutineOrHelpParameter;
                        }
                }
            }
        } else {
            // Set help information
            for (IField field : getMap().getFields()) {
                if (field instanceof IDataField) {
                    IDataField dataField = (IDataField)field;
                    if (dataField.getHelpRoutine().length() == 0 && dataField.getHelpParameters().length() == 0) {
                        try {
                            dataField.setHelpRoutine(getHelpRoutine());
                            dataField.setHelpParameters(getHelpParameters());
                        } catch (MapModelInvalidInputException e) {
                            assert false : Messages.MapProfile_ErrorDuringChangeOfHelpRoutineOrHelpParameter;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while the help default is on. The old routine comes from the event, because the
     * profile field already holds the new one. Example: old "A", new "B", profile parameters "P":
     * a field holding ("A","P") becomes ("B","P"), while ("A","Q") is left alone.
     */
    private void handleHelpRoutinePropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change all help routines of the fields which are the same like the old help routine in the map profile
        if (isHelpDefault()) {
            String oldHelpRoutine = (String)evt.getOldValue();
            for (IField field : getMap().getFields()) {
                if (field instanceof IDataField) {
                    IDataField dataField = (IDataField)field;
                    if (dataField.getHelpRoutine().equals(oldHelpRoutine)
                        && dataField.getHelpParameters().equals(getHelpParameters())) {
                        try {
                            dataField.setHelpRoutine(getHelpRoutine());
                        } catch (MapModelInvalidInputException e) {
                            assert false : Messages.MapProfile_ErrorDuringChangeOfHelpRoutineOrHelpParameter;
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of the routine handler. It matches fields on the current routine and the event's old
     * parameter string and replaces only their parameters. Example: routine "R", old "X", new "Y":
     * field ("R","X") becomes ("R","Y").
     */
    private void handleHelpParametersPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change all help parameters of the fields which are the same like the old help parameters in the map profile
        if (isHelpDefault()) {
            String oldHelpParameters = (String)evt.getOldValue();
            for (IField field : getMap().getFields()) {
                if (field instanceof IDataField) {
                    IDataField dataField = (IDataField)field;
                    if (dataField.getHelpRoutine().equals(getHelpRoutine())
                        && dataField.getHelpParameters().equals(oldHelpParameters)) {
                        try {
                            dataField.setHelpParameters(getHelpParameters());
                        } catch (MapModelInvalidInputException e) {
                            assert false : Messages.MapProfile_ErrorDuringChangeOfHelpRoutineOrHelpParameter;
                        }
                    }
                }
            }
        }
    }

    /**
     * A field takes the new filler only if it has the optional-partial attribute and its filler is
     * either unset (char 0) or equal to the old profile filler. Example: old ' ', new '.': filler
     * ' ' becomes '.', filler '*' stays. The old value is unboxed from the event for the
     * comparison.
     */
    private void handleOptionalPartialPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change filler for all fields which has for the optional partial the same filler as defined old in the map profile
        Character oldFiller = (Character)evt.getOldValue();
        for (IField field : getMap().getFields()) {
            if (field instanceof IDataField) {
                IDataField dataField = (IDataField)field;
                IFieldAttributes att = dataField.getAttributes();
                if (att.isOptionalPartial() && (att.getFiller() == 0 || att.getFiller() == oldFiller))
                    att.setFiller(getOptionalPartial());
            }
        }
    }

    /**
     * Same rule as the optional-partial handler, applied to fields flagged optional complete.
     */
    private void handleOptionalCompletePropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change filler for all fields which has for the optional complete the same filler as defined old in the map profile
        Character oldFiller = (Character)evt.getOldValue();
        for (IField field : getMap().getFields()) {
            if (field instanceof IDataField) {
                IDataField dataField = (IDataField)field;
                IFieldAttributes att = dataField.getAttributes();
                if (att.isOptionalComplete() && (att.getFiller() == 0 || att.getFiller() == oldFiller))
                    att.setFiller(getOptionalComplete());
            }
        }
    }

    /**
     * Same rule, applied to fields flagged required partial.
     */
    private void handleRequiredPartialPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change filler for all fields which has for the required partial the same filler as defined old in the map profile
        Character oldFiller = (Character)evt.getOldValue();
        for (IField field : getMap().getFields()) {
            if (field instanceof IDataField) {
                IDataField dataField = (IDataField)field;
                IFieldAttributes att = dataField.getAttributes();
                if (att.isRequiredPartial() && (att.getFiller() == 0 || att.getFiller() == oldFiller))
                    att.setFiller(getRequiredPartial());
            }
        }
    }

    /**
     * Same rule, applied to fields flagged required complete.
     */
    private void handleRequiredCompletePropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        // Change filler for all fields which has for the required complete the same filler as defined old in the map profile
        Character oldFiller = (Character)evt.getOldValue();
        for (IField field : getMap().getFields()) {
            if (field instanceof IDataField) {
                IDataField dataField = (IDataField)field;
                IFieldAttributes att = dataField.getAttributes();
                if (att.isRequiredComplete() && (att.getFiller() == 0 || att.getFiller() == oldFiller))
                    att.setFiller(getRequiredComplete());
            }
        }
    }

    /**
     * Each data field is cast to DataField and recomputes its own justification through
     * adaptJustified. This profile only signals that the default changed.
     */
    private void handleRightJustifiedPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        for (IField field : getMap().getFields()) {
            if (field instanceof IDataField) {
                DataField dataField = (DataField)field;
                dataField.adaptJustified();
            }
        }
    }

    /**
     * Only turning the mode on changes fields: every data field gets IO characteristics 'O' and
     * loses its help routine and parameters. Turning it off leaves fields as they are.
     * setWriteStatement also sets 'O' directly between its change and post events.
     */
    private void handleWriteStatementPropertyChange(PropertyChangeEvent evt) {
        if (getMap() == null)
            return;

        if (isWriteStatement()) {
            // The 'delimiters only' mode is active, so only output fields can be defined as DataField.
            // Change IoCharacteristics for all fields accordingly when activating the 'write statement' mode.
            for (IField field : getMap().getFields()) {
                if (field instanceof IDataField) {
                    IDataField dataField = (IDataField)field;
                    IFieldAttributes att = dataField.getAttributes();
                    try {
                        att.setIoCharacteristics('O');
                    } catch (MapModelInvalidInputException e) {
                        assert false; // shouldn't happen
                    }
                    // Remove help information if it is set
                    try {
                        dataField.setHelpParameters("");
                        dataField.setHelpRoutine("");
                    } catch (MapModelInvalidInputException e) {
                        assert false; // shouldn't happen
                    }
                }
            }
        }
    }

    @Override
    public int getLineSize() {
        return lineSize;
    }

    /**
     * Shared setter pattern: an unchanged value returns silently; the validator returns true or
     * throws, so a bad value leaves the field and listeners untouched. The field is assigned
     * between the pre event and the main event, so pre listeners still read the old value.
     */
    @Override
    public void setLineSize(int lineSize) throws MapModelInvalidInputException {
        int oldLineSize = this.lineSize;
        if ((oldLineSize == lineSize) || !validateLineSize(lineSize)) {
            return;
        }
        firePrePropertyChange("LINESIZE", oldLineSize, lineSize);
        this.lineSize = lineSize;
        firePropertyChange("LINESIZE", oldLineSize, lineSize);
        firePostPropertyChange("LINESIZE", oldLineSize, lineSize);
    }

    @Override
    public boolean validateLineSize(int lineSize) throws MapModelInvalidInputException {
        // Example: 4 throws, 249 passes.
        if ((lineSize < MIN_LINESIZE) || (lineSize > MAX_LINESIZE)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidLineSize);
        }
        return true;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int pageSize) throws MapModelInvalidInputException {
        int oldPageSize = this.pageSize;
        if ((oldPageSize == pageSize) || !validatePageSize(pageSize)) {
            return;
        }
        firePrePropertyChange("PAGESIZE", oldPageSize, pageSize);
        this.pageSize = pageSize;
        firePropertyChange("PAGESIZE", oldPageSize, pageSize);
        firePostPropertyChange("PAGESIZE", oldPageSize, pageSize);
    }

    @Override
    public boolean validatePageSize(int pageSize) throws MapModelInvalidInputException {
        // The allowed range depends on the current standard-keys flag. Example: page size 2 passes
        // with standard keys off and throws with them on. Because fromSource sets the page size
        // before the flag, its check uses whatever flag was in effect before loading.
        if (((!isStandardKeys()) && ((pageSize < MIN_PAGESIZE) || (pageSize > MAX_PAGESIZE)))
                || ((isStandardKeys()) && ((pageSize < MIN_PAGESIZE_STD) || (pageSize > MAX_PAGESIZE_STD)))) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidPageSize);
        }
        return true;
    }

    @Override
    public boolean isColumnShift() {
        return columnShift;
    }

    @Override
    public void setColumnShift(boolean columnShift) {
        boolean oldColumnShift = this.columnShift;
        if (oldColumnShift == columnShift) {
            return;
        }
        firePrePropertyChange("COLUMNSHIFT", oldColumnShift, columnShift);
        this.columnShift = columnShift;
        firePropertyChange("COLUMNSHIFT", oldColumnShift, columnShift);
        firePostPropertyChange("COLUMNSHIFT", oldColumnShift, columnShift);
    }

    @Override
    public String getLayoutName() {
        return layoutName;
    }

    /**
     * Validated path used by editing. The layout name cannot be null, since equals is called on
     * the current value with the argument and validation calls length on it.
     */
    @Override
    public void setLayoutName(String layoutName) throws MapModelInvalidInputException, MapModelInvalidOperationException {
        String oldLayoutName = this.layoutName;
        if (oldLayoutName.equals(layoutName) || !validateLayoutName(layoutName)) {
            return;
        }
        firePrePropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
        this.layoutName = layoutName;
        firePropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
        firePostPropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
    }

    @Override
    public void setLayoutNameImmediate(String layoutName) {
        String oldLayoutName = this.layoutName;
        if (oldLayoutName.equals(layoutName))
            return;
        firePrePropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
        this.layoutName = layoutName;
        firePropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
        firePostPropertyChange("LAYOUTNAME", oldLayoutName, layoutName);
    }

    @Override
    public boolean validateLayoutName(String layoutName) throws MapModelInvalidInputException {
        boolean valid = true;
        // Checks run in order: length up to 8, then parser check for non-empty names, then the
        // rule that dynamic layout needs a name. parseObjectName returning null means valid. With
        // no parser available, or when it throws, the name counts as valid.
        if (layoutName.length() > MAX_LAYOUT_NAME) {
            throw new MapModelInvalidInputException(Messages.MapProfile_LayoutNameTooLong);
        }
        if (layoutName.length() > 0) {
            INaturalParserInternal nip = getNaturalParser();
            if (nip != null) {
                try {
                    valid = (nip.parseObjectName(layoutName, null, null, null) == null);
                } catch (Exception e) {
                    assert (false) : Messages.MapProfile_ExceptionDuringObjectNameValidation;
                }
            }
        }
        if (!valid) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidLayoutName);
        }
        if ((isDynamicLayout()) && (layoutName.length() == 0)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_DefineNameForDynamicLayoutMap);
        }
        return true;
    }

    @Override
    public char getDecimalCharacter() {
        return decimalCharacter;
    }

    /**
     * The edit masks of numeric fields are rewritten after the main event and before the post
     * event, so post listeners see masks that match the new character.
     */
    @Override
    public void setDecimalCharacter(char decimalCharacter) throws MapModelInvalidInputException {
        char oldDecimalCharacter = this.decimalCharacter;
        if ((oldDecimalCharacter == decimalCharacter) || !validateDecimalCharacter(decimalCharacter)) {
            return;
        }
        firePrePropertyChange("DECIMALCHARACTER", oldDecimalCharacter, decimalCharacter);
        this.decimalCharacter = decimalCharacter;
        firePropertyChange("DECIMALCHARACTER", oldDecimalCharacter, decimalCharacter);
        adaptEditMasks(oldDecimalCharacter, decimalCharacter);
        firePostPropertyChange("DECIMALCHARACTER", oldDecimalCharacter, decimalCharacter);
    }

    @Override
    public boolean validateDecimalCharacter(char decimalCharacter) throws MapModelInvalidInputException {
        // Example: a blank or a tab throws, ',' or '.' passes.
        if ((Character.isISOControl(decimalCharacter)) || (Character.isWhitespace(decimalCharacter))) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidDecimalCharacter);
        }
        return true;
    }

    /**
     * Swaps the two characters in both directions so thousands separators and decimal points trade
     * places. Example: old '.', new ',' turns "ZZ,ZZ9.99" into "ZZ.ZZ9,99". Only FLOAT, NUMERIC
     * and PACKED fields are touched, and only fields of class DataField.
     */
    private void adaptEditMasks(char oldDecimalCharacter, char decimalCharacter) {
        if (getMap() == null)
            return;

        for (IField field : getMap().getFields()) {
            if (field instanceof DataField) {
                DataField dataField = (DataField)field;
                EFormat format = dataField.getFormat();
                switch (format) {
                    case FLOAT:
                    case NUMERIC:
                    case PACKED:
                        StringBuffer em = new StringBuffer(dataField.getEm());
                        int len = em.length();
                        for (int i = 0; i < len; i++) {
                            if (em.charAt(i) == oldDecimalCharacter) {
                                em.setCharAt(i, decimalCharacter);
                            } else if (em.charAt(i) == decimalCharacter) {
                                em.setCharAt(i, oldDecimalCharacter);
                            }
                        }
                        try {
                            dataField.setEm(em.toString());
                        } catch (MapModelInvalidInputException e) {
                            assert false;
                        }
                }
            }
        }
    }

    @Override
    public char getPrintMode() {
        return printMode;
    }

    @Override
    public void setPrintMode(char printMode) throws MapModelInvalidInputException {
        char oldPrintMode = this.printMode;
        if ((printMode == oldPrintMode) || !validatePrintMode(printMode)) {
            return;
        }
        firePrePropertyChange("PRINTMODE", oldPrintMode, printMode);
        this.printMode = printMode;
        firePropertyChange("PRINTMODE", oldPrintMode, printMode);
        firePostPropertyChange("PRINTMODE", oldPrintMode, printMode);
    }

    @Override
    public boolean validatePrintMode(char printMode) throws MapModelInvalidInputException {
        // Any character other than blank, 'C', 'I' or 'N' throws.
        if ((printMode != PM_NONE) && (printMode != PM_C) && (printMode != PM_I) && (printMode != PM_N)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidPrintMode);
        }
        return true;
    }

    @Override
    public String getControlVar() {
        return controlVar;
    }

    /**
     * After the main event, the parent map regenerates its automatic parameter, replacing the old
     * control variable name with the new one. FORMAT_C and length 0 are passed along. The parent
     * is cast to Map, so a different parent class would fail here.
     */
    @Override
    public void setControlVar(String controlVar) throws MapModelInvalidInputException {
        String oldControlVar = this.controlVar;
        Map map = (Map)getParent();
        if (oldControlVar.equals(controlVar) || !validateControlVar(controlVar)) {
            return;
        }
        firePrePropertyChange("CONTROLVAR", oldControlVar, controlVar);
        this.controlVar = controlVar;
        firePropertyChange("CONTROLVAR", oldControlVar, controlVar);
        if (map != null) {
            map.generateAutomaticParameter(oldControlVar, controlVar, FORMAT_C, 0, this);
        }
        firePostPropertyChange("CONTROLVAR", oldControlVar, controlVar);
    }

    @Override
    public boolean validateControlVar(String controlVar) throws MapModelInvalidInputException {
        boolean valid = true;
        // An empty name passes and means no control variable. A non-empty name must be at most 8
        // characters and pass isIdentifier.
        if (controlVar.length() > MAX_CONTROL_VAR) {
            throw new MapModelInvalidInputException(Messages.MapProfile_ControlVariableTooLong);
        }
        if (controlVar.length() > 0) {
            valid = isIdentifier(controlVar);
        }
        if (!valid) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidControlVariable);
        }
        return true;
    }

    @Override
    public boolean isStandardKeys() {
        return standardKeys;
    }

    /**
     * Turning standard keys on needs two free lines below the map's used area. Example: used page
     * size 22 with page size 24 passes; page size 23 throws before any event fires, so the flag
     * stays off. Turning them off is never checked.
     */
    @Override
    public void setStandardKeys(boolean standardKeys) throws MapModelInvalidInputException {
        boolean oldStandardKeys = this.standardKeys;
        if (oldStandardKeys == standardKeys) {
            return;
        }
        if (standardKeys && (getParent() != null)) {
            int usedPageSize = ((IMap)getParent()).getUsedPageSize();
            if (getPageSize() < usedPageSize + 2)
                throw new MapModelInvalidInputException(Messages.MapProfile_NoSpaceForfunctionKeys);
        }
        firePrePropertyChange("STANDARDKEYS", oldStandardKeys, standardKeys);
        this.standardKeys = standardKeys;
        firePropertyChange("STANDARDKEYS", oldStandardKeys, standardKeys);
        firePostPropertyChange("STANDARDKEYS", oldStandardKeys, standardKeys);
    }

    @Override
    public boolean isUpperCase() {
        return upperCase;
    }

    @Override
    public void setUpperCase(boolean upperCase) {
        boolean oldUpperCase = this.upperCase;
        if (oldUpperCase == upperCase) {
            return;
        }
        firePrePropertyChange("UPPERCASE", oldUpperCase, upperCase);
        this.upperCase = upperCase;
        firePropertyChange("UPPERCASE", oldUpperCase, upperCase);
        firePostPropertyChange("UPPERCASE", oldUpperCase, upperCase);
    }

    @Override
    public boolean isFieldSensitive() {
        return fieldSensitive;
    }

    @Override
    public void setFieldSensitive(boolean fieldSensitive) {
        boolean oldFieldSensitive = this.fieldSensitive;
        if (oldFieldSensitive == fieldSensitive) {
            return;
        }
        firePrePropertyChange("FIELDSENSITIVE", oldFieldSensitive, fieldSensitive);
        this.fieldSensitive = fieldSensitive;
        firePropertyChange("FIELDSENSITIVE", oldFieldSensitive, fieldSensitive);
        firePostPropertyChange("FIELDSENSITIVE", oldFieldSensitive, fieldSensitive);
    }

    @Override
    public boolean isDynamicLayout() {
        return dynamicLayout;
    }

    /**
     * After the main event the parent map runs doHostMapChanges, and the post event fires only
     * after that.
     */
    @Override
    public void setDynamicLayout(boolean dynamicLayout) throws MapModelInvalidOperationException, MapModelInvalidInputException {
        boolean oldDynamicLayout = this.dynamicLayout;
        if ((oldDynamicLayout == dynamicLayout) || !validateDynamicLayout(dynamicLayout)) {
            return;
        }
        firePrePropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
        this.dynamicLayout = dynamicLayout;
        firePropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
        Map map = (Map)getParent();
        if (map != null) {
            map.doHostMapChanges();
        }
        firePostPropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
    }

    /**
     * Same as setDynamicLayout without validateDynamicLayout. fromSource uses it so a loaded flag
     * is accepted regardless of the name check.
     */
    public void setDynamicLayoutImmediate(boolean dynamicLayout) throws MapModelInvalidOperationException, MapModelInvalidInputException {
        boolean oldDynamicLayout = this.dynamicLayout;
        if (oldDynamicLayout == dynamicLayout)
            return;
        firePrePropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
        this.dynamicLayout = dynamicLayout;
        firePropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
        Map map = (Map)getParent();
        if (map != null) {
            map.doHostMapChanges();
        }
        firePostPropertyChange("DYNAMICLAYOUT", oldDynamicLayout, dynamicLayout);
    }

    /**
     * Only turning the flag on is checked, and only an empty layout name is rejected. Turning it
     * off always passes.
     */
    public boolean validateDynamicLayout(boolean dynamicLayout) throws MapModelInvalidInputException {
        if ((dynamicLayout) && (getLayoutName().length() == 0)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_DefineNameForDynamicLayoutMap);
        }
        return true;
    }

    @Override
    public boolean isZeroPrinting() {
        return zeroPrinting;
    }

    @Override
    public void setZeroPrinting(boolean zeroPrinting) {
        boolean oldZeroPrinting = this.zeroPrinting;
        if (oldZeroPrinting == zeroPrinting) {
            return;
        }
        firePrePropertyChange("ZEROPRINTING", oldZeroPrinting, zeroPrinting);
        this.zeroPrinting = zeroPrinting;
        firePropertyChange("ZEROPRINTING", oldZeroPrinting, zeroPrinting);
        firePostPropertyChange("ZEROPRINTING", oldZeroPrinting, zeroPrinting);
    }

    @Override
    public boolean isRightJustified() {
        return rightJustified;
    }

    @Override
    public void setRightJustified(boolean rightJustified) {
        boolean oldRightJustified = this.rightJustified;
        if (oldRightJustified == rightJustified) {
            return;
        }
        firePrePropertyChange("RIGHTJUSTIFIED", oldRightJustified, rightJustified);
        this.rightJustified = rightJustified;
        firePropertyChange("RIGHTJUSTIFIED", oldRightJustified, rightJustified);
        firePostPropertyChange("RIGHTJUSTIFIED", oldRightJustified, rightJustified);
    }

    @Override
    public boolean isManualSkip() {
        return manualSkip;
    }

    @Override
    public void setManualSkip(boolean manualSkip) {
        boolean oldManualSkip = this.manualSkip;
        if (oldManualSkip == manualSkip) {
            return;
        }
        firePrePropertyChange("MANUALSKIP", oldManualSkip, manualSkip);
        this.manualSkip = manualSkip;
        firePropertyChange("MANUALSKIP", oldManualSkip, manualSkip);
        firePostPropertyChange("MANUALSKIP", oldManualSkip, manualSkip);
    }

    @Override
    public char getOptionalPartial() {
        return optionalPartial;
    }

    /**
     * Accepts any character without running a validator. The filler validators below all return
     * true unconditionally.
     */
    @Override
    public void setOptionalPartial(char optionalPartial) throws MapModelInvalidInputException {
        char oldOptionalPartial = this.optionalPartial;
        if ((oldOptionalPartial == optionalPartial)) {
            return;
        }
        firePrePropertyChange("OPTIONALPARTIAL", oldOptionalPartial, optionalPartial);
        this.optionalPartial = optionalPartial;
        firePropertyChange("OPTIONALPARTIAL", oldOptionalPartial, optionalPartial);
        firePostPropertyChange("OPTIONALPARTIAL", oldOptionalPartial, optionalPartial);
    }

    @Override
    public boolean validateOptionalPartial(char optionalPartial) throws MapModelInvalidInputException {
        return true;
    }

    @Override
    public char getOptionalComplete() {
        return optionalComplete;
    }

    @Override
    public void setOptionalComplete(char optionalComplete) throws MapModelInvalidInputException {
        char oldOptionalComplete = this.optionalComplete;
        if ((oldOptionalComplete == optionalComplete) || !validateOptionalComplete(optionalComplete)) {
            return;
        }
        firePrePropertyChange("OPTIONALCOMPLETE", oldOptionalComplete, optionalComplete);
        this.optionalComplete = optionalComplete;
        firePropertyChange("OPTIONALCOMPLETE", oldOptionalComplete, optionalComplete);
        firePostPropertyChange("OPTIONALCOMPLETE", oldOptionalComplete, optionalComplete);
    }

    @Override
    public boolean validateOptionalComplete(char optionalComplete) throws MapModelInvalidInputException {
        return true;
    }

    @Override
    public char getRequiredPartial() {
        return requiredPartial;
    }

    @Override
    public void setRequiredPartial(char requiredPartial) throws MapModelInvalidInputException {
        char oldRequiredPartial = this.requiredPartial;
        if ((oldRequiredPartial == requiredPartial) || !validateRequiredPartial(requiredPartial)) {
            return;
        }
        firePrePropertyChange("REQUIREDPARTIAL", oldRequiredPartial, requiredPartial);
        this.requiredPartial = requiredPartial;
        firePropertyChange("REQUIREDPARTIAL", oldRequiredPartial, requiredPartial);
        firePostPropertyChange("REQUIREDPARTIAL", oldRequiredPartial, requiredPartial);
    }

    @Override
    public boolean validateRequiredPartial(char requiredPartial) throws MapModelInvalidInputException {
        return true;
    }

    @Override
    public char getRequiredComplete() {
        return requiredComplete;
    }

    @Override
    public void setRequiredComplete(char requiredComplete) throws MapModelInvalidInputException {
        char oldRequiredComplete = this.requiredComplete;
        if ((oldRequiredComplete == requiredComplete) || !validateRequiredComplete(requiredComplete)) {
            return;
        }
        firePrePropertyChange("REQUIREDCOMPLETE", oldRequiredComplete, requiredComplete);
        this.requiredComplete = requiredComplete;
        firePropertyChange("REQUIREDCOMPLETE", oldRequiredComplete, requiredComplete);
        firePostPropertyChange("REQUIREDCOMPLETE", oldRequiredComplete, requiredComplete);
    }

    @Override
    public boolean validateRequiredComplete(char requiredComplete) throws MapModelInvalidInputException {
        return true;
    }

    @Override
    public String getDeviceCheck() {
        return deviceCheck;
    }

    /**
     * Names longer than 8 characters throw. The empty name is allowed and is written as 8 blanks.
     */
    @Override
    public void setDeviceCheck(String deviceCheck) throws MapModelInvalidInputException {
        String oldDeviceCheck = this.deviceCheck;
        if (oldDeviceCheck.equals(deviceCheck) || !validateDeviceCheck(deviceCheck)) {
            return;
        }
        firePrePropertyChange("DEVICECHECK", oldDeviceCheck, deviceCheck);
        this.deviceCheck = deviceCheck;
        firePropertyChange("DEVICECHECK", oldDeviceCheck, deviceCheck);
        firePostPropertyChange("DEVICECHECK", oldDeviceCheck, deviceCheck);
    }

    @Override
    public boolean validateDeviceCheck(String deviceCheck) throws MapModelInvalidInputException {
        boolean valid = true;
        if (deviceCheck.length() > MAX_DEV_CHECK) {
            throw new MapModelInvalidInputException(Messages.MapProfile_DeviceNameTooLong);
        }
        return valid;
    }

    @Override
    public boolean isWriteStatement() {
        return writeStatement;
    }

    /**
     * The parent is read before the equality check. When the mode is turned on with a map present,
     * every data field is set to 'O' between the main event and the post event.
     */
    @Override
    public void setWriteStatement(boolean writeStatement) {
        boolean oldWriteStatement = this.writeStatement;
        IMap map = (IMap)getParent();
        if (oldWriteStatement == writeStatement) {
            return;
        }
        firePrePropertyChange("WRITESTATEMENT", oldWriteStatement, writeStatement);
        this.writeStatement = writeStatement;
        firePropertyChange("WRITESTATEMENT", oldWriteStatement, writeStatement);
        if (writeStatement && map != null) {
            // The 'delimiters only' mode is active, so only output fields can be defined as DataField.
            for (IField field : map.getFields()) {
                if (field instanceof IDataField) {
                    // Change IoCharacteristics for all fields accordingly
                    try {
                        ((IDataField)field).getAttributes().setIoCharacteristics('O');
                    } catch (MapModelInvalidInputException e) {
                        assert false; // shouldn't happen
                    }
                }
            }
        }
        firePostPropertyChange("WRITESTATEMENT", oldWriteStatement, writeStatement);
    }

    @Override
    public String getHelpRoutine() {
        return helpRoutine;
    }

    /**
     * After the main event the parent map regenerates the help-routine parameter from old to new.
     * An empty routine also clears the parameters through setHelpParameters(""), whose own pre,
     * main and post events nest inside this setter's post event.
     */
    @Override
    public void setHelpRoutine(String helpRoutine) throws MapModelInvalidInputException {
        String oldHelpRoutine = this.helpRoutine;
        Map map = (Map)getParent();
        if (oldHelpRoutine.equals(helpRoutine) || !validateHelpRoutine(helpRoutine)) {
            return;
        }
        firePrePropertyChange("HELPROUTINE", oldHelpRoutine, helpRoutine);
        this.helpRoutine = helpRoutine;
        firePropertyChange("HELPROUTINE", oldHelpRoutine, helpRoutine);
        if (map != null) {
            map.generateHelpRoutineParameter(oldHelpRoutine, helpRoutine, this);
        }
        if (helpRoutine.length() == 0) {
            setHelpParameters("");
        }
        firePostPropertyChange("HELPROUTINE", oldHelpRoutine, helpRoutine);
    }

    @Override
    public boolean validateHelpRoutine(String helpRoutine) throws MapModelInvalidInputException {
        boolean valid = true;

        // The +1 accounts for the comma printProfileHelp puts between routine and parameters.
        // Example: parameters "P1,P2" (5) plus a 15-character routine gives 21, which is more than
        // 20 and throws.
        if (helpRoutine.length() + getHelpParameters().length() + 1 > MAX_HELP_LENGTH) {
            throw new MapModelInvalidInputException(Messages.MapProfile_HelproutineNameAndParametersTooLong);
        }
        IMap map = (IMap)getParent();
        if (map != null) {
            valid = map.validateHelpRoutine(helpRoutine);
        }
        return valid;
    }

    @Override
    public String getHelpParameters() {
        return helpParameters;
    }

    @Override
    public void setHelpParameters(String helpParameters) throws MapModelInvalidInputException {
        // One fresh parameter-data section is handed first to validation and then to
        // mergeHelpParameters, so both calls work on the same section object.
        String oldHelpParameters = this.helpParameters;
        MapDataSection section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
        if (oldHelpParameters.equals(helpParameters) || !validateHelpParameters(helpParameters, section)) {
            return;
        }
        firePrePropertyChange("HELPPARAMETERS", oldHelpParameters, helpParameters);
        this.helpParameters = helpParameters;
        firePropertyChange("HELPPARAMETERS", oldHelpParameters, helpParameters);
        Map map = (Map)getParent();
        if (map != null) {
            map.mergeHelpParameters(oldHelpParameters, section, this);
        }
        firePostPropertyChange("HELPPARAMETERS", oldHelpParameters, helpParameters);
    }

    @Override
    public boolean validateHelpParameters(String helpParameters) throws MapModelInvalidInputException {
        // Passes no section; the two-argument variant creates a throwaway section only when a
        // parent map exists.
        return validateHelpParameters(helpParameters, null);
    }

    @Override
    public boolean validateHelpParameters(String helpParameters, MapDataSection section) throws MapModelInvalidInputException {
        boolean valid = true;

        // Without a parent map only the combined length is checked. Example: routine "HLP" (3)
        // plus 17 characters of parameters gives 21 and throws.
        if (getHelpRoutine().length() + helpParameters.length() + 1 > MAX_HELP_LENGTH) {
            throw new MapModelInvalidInputException(Messages.MapProfile_HelproutineNameAndParametersTooLong);
        }
        IMap map = (IMap)getParent();
        if (map != null) {
            if (section == null) {
                section = new MapDataSection(null, MapDataSection.DataType.PARAMETER_DATA);
            }
            valid = map.validateHelpParameters(getHelpRoutine(), helpParameters, section);
        }
        return valid;
    }

    @Override
    public boolean isHelpDefault() {
        return helpDefault;
    }

    /**
     * Changing the flag fires HELPDEFAULT, which propagationChange handles by filling or clearing
     * inherited help on the map's data fields.
     */
    @Override
    public void setHelpDefault(boolean helpDefault) {
        boolean oldHelpDefault = this.helpDefault;
        if (oldHelpDefault == helpDefault) {
            return;
        }
        firePrePropertyChange("HELPDEFAULT", oldHelpDefault, helpDefault);
        this.helpDefault = helpDefault;
        firePropertyChange("HELPDEFAULT", oldHelpDefault, helpDefault);
        firePostPropertyChange("HELPDEFAULT", oldHelpDefault, helpDefault);
    }

    @Override
    public int getHelpLine() {
        return helpLine;
    }

    @Override
    public void setHelpLine(int helpLine) throws MapModelInvalidInputException {
        int oldHelpLine = this.helpLine;
        if ((oldHelpLine == helpLine) || !validateHelpLine(helpLine)) {
            return;
        }
        firePrePropertyChange("HELPLINE", oldHelpLine, helpLine);
        this.helpLine = helpLine;
        firePropertyChange("HELPLINE", oldHelpLine, helpLine);
        firePostPropertyChange("HELPLINE", oldHelpLine, helpLine);
    }

    @Override
    public boolean validateHelpLine(int helpLine) throws MapModelInvalidInputException {
        // Stays within 0 to 99, so printProfileHelp's two-digit line field is always wide enough.
        if ((helpLine < MIN_HELP_POS) || (helpLine > MAX_HELP_POS)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidHelpLinePosition);
        }
        return true;
    }

    @Override
    public int getHelpColumn() {
        return helpColumn;
    }

    @Override
    public void setHelpColumn(int helpColumn) throws MapModelInvalidInputException {
        int oldHelpColumn = this.helpColumn;
        if ((oldHelpColumn == helpColumn) || !validateHelpColumn(helpColumn)) {
            return;
        }
        firePrePropertyChange("HELPCOLUMN", oldHelpColumn, helpColumn);
        this.helpColumn = helpColumn;
        firePropertyChange("HELPCOLUMN", oldHelpColumn, helpColumn);
        firePostPropertyChange("HELPCOLUMN", oldHelpColumn, helpColumn);
    }

    @Override
    public boolean validateHelpColumn(int helpColumn) throws MapModelInvalidInputException {
        // Same range as the help line. printProfileHelp writes the column with three digits, so 7
        // appears as "007".
        if ((helpColumn < MIN_HELP_POS) || (helpColumn > MAX_HELP_POS)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidHelpColumnPosition);
        }
        return true;
    }

    @Override
    public boolean isHelpText() {
        return helpText;
    }

    @Override
    public void setHelpText(boolean helpText) {
        boolean oldHelpText = this.helpText;
        if (oldHelpText == helpText) {
            return;
        }
        firePrePropertyChange("HELPTEXT", oldHelpText, helpText);
        this.helpText = helpText;
        firePropertyChange("HELPTEXT", oldHelpText, helpText);
        firePostPropertyChange("HELPTEXT", oldHelpText, helpText);
    }

    @Override
    public int getAutoRuleRank() {
        return autoRuleRank;
    }

    @Override
    public void setAutoRuleRank(int autoRuleRank) throws MapModelInvalidInputException {
        int oldAutoRuleRank = this.autoRuleRank;
        if ((oldAutoRuleRank == autoRuleRank) || !validateAutoRuleRank(autoRuleRank)) {
            return;
        }
        firePrePropertyChange("AUTORULERANK", oldAutoRuleRank, autoRuleRank);
        this.autoRuleRank = autoRuleRank;
        firePropertyChange("AUTORULERANK", oldAutoRuleRank, autoRuleRank);
        firePostPropertyChange("AUTORULERANK", oldAutoRuleRank, autoRuleRank);
    }

    @Override
    public boolean validateAutoRuleRank(int autoRuleRank) throws MapModelInvalidInputException {
        // Example: 100 throws, 0 passes. toSource writes the rank as two digits, so 1 appears as
        // "01".
        if ((autoRuleRank < MIN_RULE_RANK) || (autoRuleRank > MAX_RULE_RANK)) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidRuleRank);
        }
        return true;
    }

    MapProfDelim[] getMapProfDelim() {
        return mapProfDelim;
    }

    void setMapProfDelim(MapProfDelim[] mapProfDelim) {
        this.mapProfDelim = mapProfDelim;
    }

    /**
     * Returns the map profile as source code
     * 
     * @return the map profile as source code
     */
    @Override
    public String toSource() {
        StringBuffer mapProfile = new StringBuffer();

        String profileHelp = printProfileHelp();

        // line 1
        mapProfile.append(MAP_PROFILE_LINE1_C1);
        // The 8-character gap is followed by the three-digit version. Example: version 410 writes
        // "410", and version 1 writes "001".
        mapProfile.append(MAP_PROFILE_LINE1_C2);
        mapProfile.append(String.format("%03d", MapProfile.this.getMapVersion()));
        mapProfile.append(MAP_PROFILE_LINE1_C3);
        mapProfile.append(String.format("%n"));
        // line 2
        mapProfile.append(MAP_PROFILE_COMMENT);
        mapProfile.append(MAP_PROFILE_BLANK);
        mapProfile.append(getDecimalCharacter());
        mapProfile.append(getDelimiters());
        mapProfile.append(fillStringWithBlanks(profileHelp, MAX_HELP_LENGTH));
        mapProfile.append(MAP_PROFILE_COMMENT);
        mapProfile.append(String.format("%n"));
        // line 3
        mapProfile.append(MAP_PROFILE_COMMENT);
        mapProfile.append(MAP_PROFILE_BLANK);
        mapProfile.append(String.format("%03d", MapProfile.this.getPageSize()));
        mapProfile.append(String.format("%03d", MapProfile.this.getLineSize()));
        mapProfile.append(String.format("%s", fillStringWithBlanks(MapProfile.this.getLayoutName(), 8)));
        // 'Y' only when the help default is on and a routine exists, so a default with no routine
        // is written as 'N'.
        mapProfile.append(String.format("%c", MapProfile.this.isHelpDefault() && MapProfile.this.getHelpRoutine().length() > 0 ? MAP_PROFILE_YES
                : MAP_PROFILE_NO));
        mapProfile.append(String.format("%c", MapProfile.this.isColumnShift() ? MAP_PROFILE_1 : MAP_PROFILE_0));
        mapProfile.append(String.format("%c", MapProfile.this.isDynamicLayout() ? MAP_PROFILE_YES : MAP_PROFILE_NO));
        mapProfile.append(String.format("%c", MapProfile.this.isZeroPrinting() ? MAP_PROFILE_YES : MAP_PROFILE_NO));
        mapProfile.append(String.format("%s", MapProfile.this.isUpperCase() ? MAP_PROFILE_UPPERCASE : MAP_PROFILE_LOWERCASE));
        mapProfile.append(String.format("%c", MapProfile.this.isManualSkip() ? MAP_PROFILE_YES : MAP_PROFILE_NO));
        mapProfile.append(String.format("%c", MapProfile.this.getOptionalPartial()));
        mapProfile.append(String.format("%c", MapProfile.this.getRequiredPartial()));
        mapProfile.append(String.format("%c", MapProfile.this.getOptionalComplete()));
        mapProfile.append(String.format("%c", MapProfile.this.getRequiredComplete()));
        mapProfile.append(String.format("%s", fillStringWithBlanks(MapProfile.this.getDeviceCheck(), 8)));
        // Two complementary flags: "X " for delimiters-only mode and " X" for a regular map.
        // fromSource reads only the first of them.
        mapProfile.append(String.format("%c", MapProfile.this.isWriteStatement() ? MAP_PROFILE_X : MAP_PROFILE_BLANK));  // Delimiters only
        mapProfile.append(String.format("%c", MapProfile.this.isWriteStatement() ? MAP_PROFILE_BLANK : MAP_PROFILE_X));  // Regular map
        // Blank when field sensitivity is off, otherwise 'C' for the compatible variant and 'Y'
        // for the plain one.
        mapProfile.append(String.format("%c", MapProfile.this.isFieldSensitive() ? (MapProfile.this
                .isFieldSensitiveCompatible() ? MAP_PROFILE_COMPATIBLE : MAP_PROFILE_YES) : MAP_PROFILE_BLANK));
        mapProfile.append(String.format("%c", labelFillerToSource(getLabelFiller())));
        mapProfile.append(String.format("%c", arabicShapingToSource(isArabicShaping())));
        mapProfile.append(String.format("%s", getReserved()));
        // Rank as two digits, then one blank, then the profile name padded or cut to 8 characters.
        mapProfile.append(String.format("%02d", MapProfile.this.getAutoRuleRank()));
        mapProfile.append(MAP_PROFILE_BLANK);
        mapProfile.append(String.format("%s", fillStringWithBlanks(getProfileName(), 8)));
        mapProfile.append(String.format("%c", MapProfile.this.isStandardKeys() ? MAP_PROFILE_YES : MAP_PROFILE_NO));
        mapProfile.append(String.format("%c", MapProfile.this.isRightJustified() ? MAP_PROFILE_RIGHT : MAP_PROFILE_LEFT));
        mapProfile.append(String.format("%c", MapProfile.this.isHelpText() ? MAP_PROFILE_HELP : MAP_PROFILE_BLANK));
        // The single print-mode character padded to two columns, for example 'C' becomes "C ".
        mapProfile.append(fillStringWithBlanks(String.valueOf(MapProfile.this.getPrintMode()), 2));
        mapProfile.append(String.format("%s", fillStringWithBlanks(MapProfile.this.getControlVar(), 8)));
        mapProfile.append(MapProfile.this.getLanguage());
        mapProfile.append(MapProfile.this.getEnforced());
        mapProfile.append(MAP_PROFILE_COMMENT);
        mapProfile.append(String.format("%n"));
        // line 4
        mapProfile.append(MAP_PROFILE_LINE4);

        return mapProfile.toString();
    }

    /**
     * Creates the map profile from source code 
     * 
     * @param profLine a String which containing the map profile source code
     * 
     * @throws MapModelInvalidInputException if data can't be successfully set(invalidate map source code)
     */
    public void fromSource(String[] profLine) throws MapModelInvalidInputException {
        // Pad short lines with blanks up to the full profile line width
        for (int i = 0; i < 3; i++) {
            // Only the first three lines are read, and each line shorter than 72 characters is
            // padded with blanks up to 72 and given a '*' in the last column. The caller's array
            // is modified in place. Example: a 60-character line gets 11 blanks and a '*'. Lines
            // of 72 or more are left unchanged.
            if (profLine[i].length() < 72) {
                char[] blanks = new char[72];
                Arrays.fill(blanks, ' ');
                StringBuffer buffer = new StringBuffer();
                buffer.append(blanks);
                buffer.replace(0, profLine[i].length(), profLine[i]);
                buffer.setCharAt(71, '*');
                profLine[i] = buffer.toString();
            }

        }

        // Values are applied one by one through the public setters, so each fires events and may
        // validate. When a later column fails, the earlier settings stay applied. Index,
        // number-format and invalid-operation errors become an invalid-profile input exception;
        // input exceptions from setters pass through unchanged.
        try {
            // line 1 
            setMapVersion(Integer.parseInt(profLine[0].substring(58, 61))); // 59-61
            // line 2
            setDecimalCharacter(profLine[1].charAt(2));  // 3
            // The 48 characters after the decimal character are stored as the delimiters without
            // checks.
            setDelimiters(profLine[1].substring(3, 51)); // 4-51
            char mapType = profLine[2].charAt(58);       // 59
            switch (mapType) {
            case MAP_PROFILE_HELP:
                setHelpText(true); // Help map
                break;
            default:
                setHelpText(false); // Regular map
                break;
            }
            if (profLine[1].length() >= 71) {
                parseProfileHelp(profLine[1].substring(51, 71)); // 52-71
            }
            // line 3
            setPageSize(Integer.parseInt(profLine[2].substring(2, 5)));
            // Integer.parseInt fails on blanks or signs in these three-digit columns, and that
            // failure is reported as an invalid profile.
            setLineSize(Integer.parseInt(profLine[2].substring(5, 8)));
            // The name is trimmed and set without validation, before dynamic layout, so the
            // dynamic-layout flag below does not depend on an order-sensitive name check.
            setLayoutNameImmediate(profLine[2].substring(8, 16).trim());
            setHelpDefault(profLine[2].charAt(16) == MAP_PROFILE_YES);
            // Any character other than '0' turns column shift on, not just '1'.
            setColumnShift(profLine[2].charAt(17) != MAP_PROFILE_0);
            setDynamicLayoutImmediate(profLine[2].charAt(18) == MAP_PROFILE_YES);
            setZeroPrinting(profLine[2].charAt(19) == MAP_PROFILE_YES);
            setUpperCase(profLine[2].substring(20, 22).equals(MAP_PROFILE_UPPERCASE));
            setManualSkip(profLine[2].charAt(22) == MAP_PROFILE_YES);
            setOptionalPartial(profLine[2].charAt(23));
            setRequiredPartial(profLine[2].charAt(24));
            setOptionalComplete(profLine[2].charAt(25));
            setRequiredComplete(profLine[2].charAt(26));
            setDeviceCheck(profLine[2].substring(27, 35).trim());
            // Any non-blank character in column 36 turns delimiters-only mode on. The regular-map
            // column 37 is not read.
            setWriteStatement(profLine[2].charAt(35) != MAP_PROFILE_BLANK); // 36
            // 'Y' or 'C' enables field sensitivity, and 'C' alone also marks it as compatible. Any
            // other character turns both off.
            setFieldSensitive((profLine[2].charAt(37) == MAP_PROFILE_YES) || (profLine[2].charAt(37) == MAP_PROFILE_COMPATIBLE));
            setFieldSensitiveCompatible(profLine[2].charAt(37) == MAP_PROFILE_COMPATIBLE);
            // The source column is translated back first: a blank becomes '_' and '^' becomes a
            // blank.
            setLabelFiller(textFillerFromSource(profLine[2].charAt(38)));
            setArabicShaping(arabicShapingFromSource(profLine[2].charAt(39)));
            setReserved(profLine[2].substring(40, 45));
            String autoRuleRankStr = profLine[2].substring(45, 47).trim();
            // Blank rank columns give 0, not the default of 1, and 0 is inside the accepted range.
            setAutoRuleRank(autoRuleRankStr.length() > 0 ? Integer.parseInt(autoRuleRankStr) : 0);
            // Stored untrimmed, so a short name keeps its trailing blanks and is written back with
            // the same width.
            setProfileName(profLine[2].substring(48, 56));
            setStandardKeys(profLine[2].charAt(56) == MAP_PROFILE_YES);
            setRightJustified(profLine[2].charAt(57) == MAP_PROFILE_RIGHT);
            // Only the first of the two print-mode columns is read. Any character other than
            // blank, 'C', 'I' or 'N' throws from validation.
            setPrintMode(profLine[2].charAt(59));
            // The control variable is set after the profile may already be attached to a map, so a
            // non-empty name also regenerates the map's automatic parameter.
            setControlVar(profLine[2].substring(61, 69).trim());
            setLanguage(profLine[2].charAt(69));
            setEnforced(profLine[2].charAt(70));
        } catch (IndexOutOfBoundsException e) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidMapProfile);
        } catch (NumberFormatException e) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidMapProfile);
        } catch (MapModelInvalidOperationException e) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidMapProfile);
        }
    }

    int getMapVersion() {
        return mapVersion;
    }

    void setMapVersion(int mapVersion) throws MapModelInvalidInputException {
        switch (mapVersion) {
        case MAP_VERSION_001:
        case MAP_VERSION_200:
        case MAP_VERSION_410:
        case MAP_VERSION_620:
            this.mapVersion = mapVersion;
            break;
        default:
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidMapVersion);
        }
    }
    
    /**
     * Sets the MAP version number with respect to the highest version number needed by the field type.
     * @param obj the field (DataField or Arraydef of type DataItem)
     */
    void setMapVersion(Object obj) {

        // Works out the lowest version the given field needs and raises mapVersion to it. A
        // DataField supplies format, length and, for arrays, the manager's array definition; a
        // DataItem supplies the same from its own array definition. Any other object leaves the
        // format as _NONE, so the version is unchanged.
        int oldMapVersion = mapVersion;
        int newMapVersion = MAP_VERSION_200;
        EFormat format = EFormat._NONE;
        int length = 0;
        int dimensions = 0;
        FieldArrayDefinition arrayDefinition = null;
        int lowerBounds = 0, upperBounds = 0;
        DataField field = null;

        // If a DataField is passed get all needed information
        if (obj instanceof DataField) {
            field = (DataField)obj;
            format = field.getFormat();
            length = field.getLength();
            dimensions = field.getDimensions();
            if (dimensions > 0) {
                FieldArrayManager manager = (FieldArrayManager)field.getArrayManager();
                arrayDefinition = manager.getArrayDef();
            }
        }
        
        // If a DataItem is passed get all needed information
        if (obj instanceof DataItem) {
            DataItem item = (DataItem)obj;
            format = item.getFormat();
            length = item.getLength();
            dimensions = item.getArrayDef().getDimensions();
            if (dimensions > 0) {
                arrayDefinition = (FieldArrayDefinition)item.getArrayDef();
            }
        }

        // Check if MAP version number needs to be increased
        switch (format) {
        // Alpha and binary fields longer than the short limit, or with length 0, need version 410.
        // Unicode always needs 620. Other formats need nothing beyond 200 by themselves.
        case ALPHA:
            if ((length > DataField.MAX_FLD_LENGTH_A_SHORT) || (length == 0)) {
                newMapVersion = MAP_VERSION_410;
            }
            break;
        case BINARY:
            if ((length > DataField.MAX_FLD_LENGTH_B_SHORT) || (length == 0)) {
                newMapVersion = MAP_VERSION_410;
            }
            break;
        case UNICODE:
            newMapVersion = MAP_VERSION_620;
            break;
        default:
            break;
        }

        // If no relevant type is detected, check for vector array value violation
        if ((newMapVersion == MAP_VERSION_200) && (dimensions > 0)) {
            for (int dimension = 1; dimension <= dimensions; dimension++) {
                try {
                    lowerBounds = Math.abs(arrayDefinition.getLowerBounds(dimension));
                    upperBounds = Math.abs(arrayDefinition.getUpperBounds(dimension));
                    if ((lowerBounds > FieldArrayDefinition.MAX_OLD_LOWER_BOUNDS) || (upperBounds > FieldArrayDefinition.MAX_OLD_UPPER_BOUNDS)) {
                        newMapVersion = MAP_VERSION_410;
                    }
                } catch (MapModelInvalidInputException e) {
                    // ignore
                }
            }
        }

        // Only increase existing version number. Example: 410 stays 410 for a field needing 200,
        // and 1 becomes 200.
        mapVersion = Math.max(oldMapVersion, newMapVersion);
    }

    private String printProfileHelp() {
        StringBuffer profileHelp = new StringBuffer();

        if (isHelpText()) {
            profileHelp.append(String.format("%02d", MapProfile.this.getHelpLine()));
            profileHelp.append(String.format("%03d", MapProfile.this.getHelpColumn()));
        } else {
            if (MapProfile.this.getHelpRoutine().length() > 0) {
                profileHelp.append(MapProfile.this.getHelpRoutine());
                if (MapProfile.this.getHelpParameters().length() > 0) {
                    profileHelp.append(String.format(",%s", MapProfile.this.getHelpParameters()));
                }
            }
        }

        return profileHelp.toString();
    }

    /**
     * Expects at least 20 characters, which fromSource guarantees by padding. In help-text mode,
     * columns 1-2 are the line and 3-5 the column, and non-numeric values become 0. Otherwise an
     * all-blank section leaves routine and parameters unchanged.
     */
    private void parseProfileHelp(String profileHelp) throws MapModelInvalidInputException {
        if (isHelpText()) {
            int helpLine = parseHelpPos(profileHelp.substring(0, 2).trim());
            int helpCol = parseHelpPos(profileHelp.substring(2, 5).trim());
            setHelpLine(helpLine);
            setHelpColumn(helpCol);
        } else {
            if (profileHelp.substring(0, MAX_HELP_LENGTH).trim().length() > 0) {
                String[] help = splitHelp(profileHelp);
                // The routine is set before the parameters, because validateHelpParameters
                // measures the combined length against the routine already stored.
                setHelpRoutine(help[0]);
                setHelpParameters(help[1]);
            }
        }
    }

    /**
     * Returns the number only when every character is a digit. Example: "12" gives 12, while "" or
     * "1A" gives 0. The caller trims the value first, so blanks around the digits are allowed.
     */
    private int parseHelpPos(String help) {
        int pos = 0;
        int len = help.length();
        boolean isNumber = (len > 0 ? true : false);

        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(help.charAt(i))) {
                isNumber = false;
                break;
            }
        }
        if (isNumber) {
            pos = Integer.parseInt(help);
        }

        return pos;
    }

    boolean isFieldSensitiveCompatible() {
        return fieldSensitiveCompatible;
    }

    void setFieldSensitiveCompatible(boolean fieldSensitiveCompatible) {
        this.fieldSensitiveCompatible = fieldSensitiveCompatible;
    }

    /**
     * Pads on the right with blanks, or cuts to len. Example: ("ABC", 8) gives "ABC" plus five
     * blanks, and ("ABCDEFGHIJ", 8) gives "ABCDEFGH". A null string throws a NullPointerException.
     */
    private String fillStringWithBlanks(String s, int len) {
        char[] sa = s.toCharArray();
        char[] ra = new char[len];
        StringBuffer result = new StringBuffer();
        int i;

        int sourceLength = s.length();
        if (sourceLength >= len) {
            result.append(s, 0, len);
        } else {
            Arrays.fill(ra, ' ');
            for (i = 0; i < sourceLength; i++) {
                ra[i] = sa[i];
            }
            result.append(ra);
        }
        return result.toString();
    }

    /**
     * Splits at the first separator found outside double quotes, apostrophes and parentheses. Each
     * of these toggles a flag, so nested parentheses flip the state back. Both results are
     * trimmed, and the array always has two entries that default to "". Example: "X(1,2),P" gives
     * "X(1,2)" and "P"; "HLPR" followed by blanks gives "HLPR" and "".
     */
    private String[] splitHelp(String helpParameters) {
        List<String> sa = new ArrayList<String>();
        int beginIndex = 0;
        int endIndex = 0;
        boolean tokenFound = false;
        int len = helpParameters.length();
        boolean isArrayDef = false;
        boolean isApostrophe = false;
        boolean isQuotationMark = false;

        for (int i = 0; i < 2; i++) {
            sa.add("");
        }
        for (int i = 0; i < len; i++) {
            char c = helpParameters.charAt(i);
            switch (c) {
            case '"':
                isQuotationMark = !isQuotationMark;
                break;
            case '\'':
                isApostrophe = !isApostrophe;
                break;
            case '(':
            case ')':
                isArrayDef = !isArrayDef;
                break;
            default:
                if ((isParameterSeparator(c)) && (!isApostrophe) && (!isQuotationMark) && (!isArrayDef)) {
                    tokenFound = true;
                    endIndex = i;
                }
                break;
            }
            // Without a separator, reaching the last character ends the routine at the string's
            // end. beginIndex then runs past the end, so the parameters stay "".
            if (!tokenFound && i >= len - 1) {
                tokenFound = true;
                endIndex = i + 1;
            }
            if (tokenFound) {
                tokenFound = false;
                String hp = helpParameters.substring(beginIndex, endIndex).trim();
                sa.set(0, hp);
                beginIndex = endIndex + 1;
                endIndex = beginIndex;
                if (beginIndex < len) {
                    hp = helpParameters.substring(beginIndex).trim();
                    sa.set(1, hp);
                }
                // Everything after the first separator, including further separators, becomes the
                // parameter string.
                break; // only split helproutine and parameters, ignore remaining part
            }
        }
        return sa.toArray(new String[sa.size()]);
    }

    /**
     * The input delimiter comes from getInputDelimiter, and the comma is always accepted as a
     * separator as well.
     */
    private boolean isParameterSeparator(char c) {
        boolean separator = false;
        char id = getInputDelimiter();

        separator = ((c == id) || (c == DC_COMMA));

        return separator;
    }

    private char getLanguage() {
        return language;
    }

    private void setLanguage(char language) {
        this.language = language;
    }

    private char getEnforced() {
        return enforced;
    }

    private void setEnforced(char enforced) {
        this.enforced = enforced;
    }

    public void setDelimiters(String delimiters) {
        this.delimiters = delimiters;
    }

    public String getDelimiters() {
        return delimiters;
    }

    /**
     * Returns the label filler character
     * 
     * @return the label filler character
     */
    @Override
    public char getLabelFiller() {
        return labelFiller;
    }

    /**
     * Sets the label filler character
     * 
     * @param textFiller - the label filler character
     * 
     * @throws MapModelInvalidInputException - if the character is not valid
     */
    @Override
    public void setLabelFiller(char textFiller) throws MapModelInvalidInputException {
        // Fires events named "TEXTFILLER", which propertyChange does not dispatch, so changing the
        // label filler updates no fields.
        int oldTextFiller = labelFiller;
        if ((oldTextFiller == textFiller) || !validateLabelFiller(textFiller)) {
            return;
        }
        firePrePropertyChange("TEXTFILLER", oldTextFiller, textFiller);
        labelFiller = textFiller;
        firePropertyChange("TEXTFILLER", oldTextFiller, textFiller);
        firePostPropertyChange("TEXTFILLER", oldTextFiller, textFiller);

        labelFiller = textFiller;
    }

    /**
     * Validates the label filler character
     * 
     * @param labelFiller - the filler character which shall be validated
     * 
     * @return false if the check was not successful, otherwise true
     * 
     * @throws MapModelInvalidInputException - if the character is not valid
     */
    @Override
    public boolean validateLabelFiller(char labelFiller) throws MapModelInvalidInputException {
        // '^' is the source code for a blank filler. A stored '^' would be written unchanged by
        // labelFillerToSource and then read back by textFillerFromSource as a blank.
        if (labelFiller == BLANK_TEXT_FILLER_INDICATOR) {
            throw new MapModelInvalidInputException(Messages.MapProfile_InvalidTextLabelFillerCharacter);
        }
        return true;
    }

    /**
     * The switch reads the current value through getLabelFiller, while the default branch returns
     * the argument. toSource passes that same current value, so both agree there. Example: a blank
     * is written as '^', '_' as a blank, and '*' as '*'.
     */
    private char labelFillerToSource(char labelFiller) {
        char sourceTextFiller;

        switch (getLabelFiller()) {
        case DEF_FILLER:
            sourceTextFiller = BLANK_TEXT_FILLER_INDICATOR;
            break;
        case DEF_TEXT_FILLER:
            sourceTextFiller = DEF_FILLER;
            break;
        default:
            sourceTextFiller = labelFiller;
            break;
        }

        return sourceTextFiller;
    }

    private char arabicShapingToSource(boolean arabicShaping) {
        return arabicShaping ? ARABIC_SHAPING_ON : ARABIC_SHAPING_OFF;
    }

    /**
     * Inverse of labelFillerToSource. Example: a blank column gives '_', '^' gives a blank, and
     * '.' stays '.'.
     */
    private char textFillerFromSource(char sourceLabelFiller) {
        char labelFiller;
        switch (sourceLabelFiller) {
        case DEF_FILLER:
            labelFiller = DEF_TEXT_FILLER;
            break;
        case BLANK_TEXT_FILLER_INDICATOR:
            labelFiller = DEF_FILLER;
            break;
        default:
            labelFiller = sourceLabelFiller;
            break;
        }

        return labelFiller;
    }

    /**
     * Only ARABIC_SHAPING_ON counts as true. A blank or any other character gives false.
     */
    private boolean arabicShapingFromSource(char arabicShapingChar) {
        return (arabicShapingChar == ARABIC_SHAPING_ON);
    }

    public boolean isArabicShaping() {
        return arabicShaping;
    }

    /**
     * Sets the flag directly without firing change events, unlike most setters in this class.
     */
    public void setArabicShaping(boolean arabicShaping) {
        this.arabicShaping = arabicShaping;
    }

    private String getReserved() {
        return reserved;
    }

    private void setReserved(String reserved) {
        this.reserved = reserved;
    }

}
