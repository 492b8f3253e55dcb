/*
 * Declares the profile settings of one map: line and page size, layout name, decimal and label
 * filler characters, print mode, control variable, four colour characters, device check, help
 * routine with its parameters and position, auto-rule rank and a set of boolean switches. Most
 * settable values have a validate method with the same suffix. That method returns a boolean and
 * declares MapModelInvalidInputException, so a value can be checked before it is handed to the
 * setter, which declares the same exception. getMap returns the associated IMap.
 */
package com.zallador.naturalone.natural.mapeditor.model.internal;

import com.zallador.naturalone.natural.mapeditor.model.MapDataSection;

public abstract interface IMapProfile extends IHierarchyObject 
{ 
    public IMap getMap ();

    public int getLineSize ();
    /**
     * Sizes are plain ints. A rejected value can surface either as a false result from the
     * validator or as an exception from either method.
     */
    public void setLineSize (int lineSize) throws MapModelInvalidInputException;
    public boolean validateLineSize (int lineSize) throws MapModelInvalidInputException;

    public int getPageSize ();
    public void setPageSize (int pageSize) throws MapModelInvalidInputException;
    public boolean validatePageSize (int pageSize) throws MapModelInvalidInputException;

    public boolean isColumnShift ();
    public void setColumnShift (boolean colShift);

    public String getLayoutName ();
    /**
     * Besides invalid input, this setter also declares MapModelInvalidOperationException, so it
     * can fail for a reason other than the value itself.
     */
    public void setLayoutName (String layoutName) throws MapModelInvalidInputException, MapModelInvalidOperationException;
    /**
     * Unlike setLayoutName, this setter declares no checked exceptions, so callers need no try
     * block.
     */
    public void setLayoutNameImmediate (String layoutName);
    public boolean validateLayoutName (String layoutName) throws MapModelInvalidInputException;

    public char getDecimalCharacter ();
    public void setDecimalCharacter (char separator) throws MapModelInvalidInputException;
    public boolean validateDecimalCharacter (char separator) throws MapModelInvalidInputException;

    public char getPrintMode ();
    public void setPrintMode (char printMode) throws MapModelInvalidInputException;
    public boolean validatePrintMode (char printMode) throws MapModelInvalidInputException;

    public String getControlVar ();
    public void setControlVar (String controlVar) throws MapModelInvalidInputException;
    public boolean validateControlVar (String controlVar) throws MapModelInvalidInputException;

    public boolean isStandardKeys ();
    /**
     * Declares MapModelInvalidInputException even though it takes only a boolean and has no
     * matching validate method.
     */
    public void setStandardKeys (boolean standardKey) throws MapModelInvalidInputException;

    public boolean isUpperCase ();
    public void setUpperCase (boolean upperCase);

    public boolean isFieldSensitive ();
    public void setFieldSensitive (boolean fieldSensitive);

    public boolean isDynamicLayout ();
    /**
     * Together with setLayoutName, this is the only profile setter that declares both checked
     * exception types.
     */
    public void setDynamicLayout (boolean dynamicLayout) throws MapModelInvalidOperationException, MapModelInvalidInputException;

    public boolean isZeroPrinting ();
    public void setZeroPrinting (boolean zeroPrinting);

    public boolean isRightJustified ();
    public void setRightJustified (boolean rightJustified);

    public boolean isManualSkip ();
    public void setManualSkip (boolean manualSkip);

    public char getOptionalPartial ();
    /**
     * The four colour settings each take a single char and follow the same getter, setter and
     * validator pattern.
     */
    public void setOptionalPartial (char colorOptionalPartial) throws MapModelInvalidInputException;
    public boolean validateOptionalPartial (char colorOptionalPartial) throws MapModelInvalidInputException;

    public char getOptionalComplete ();
    public void setOptionalComplete (char colorOptionalComplete) throws MapModelInvalidInputException;
    public boolean validateOptionalComplete (char colorOptionalComplete) throws MapModelInvalidInputException;

    public char getRequiredPartial ();
    public void setRequiredPartial (char colorRequiredPartial) throws MapModelInvalidInputException;
    public boolean validateRequiredPartial (char colorRequiredPartial) throws MapModelInvalidInputException;

    public char getRequiredComplete ();
    public void setRequiredComplete (char colorRequiredComplete) throws MapModelInvalidInputException;
    public boolean validateRequiredComplete (char colorRequiredComplete) throws MapModelInvalidInputException;

    public String getDeviceCheck ();
    public void setDeviceCheck (String deviceCheck) throws MapModelInvalidInputException;
    public boolean validateDeviceCheck (String deviceCheck) throws MapModelInvalidInputException;

    public boolean isWriteStatement ();
    public void setWriteStatement (boolean writeStatement);

    public String getHelpRoutine ();
    public void setHelpRoutine (String helpRoutine) throws MapModelInvalidInputException;
    public boolean validateHelpRoutine (String helpRoutine) throws MapModelInvalidInputException;

    public String getHelpParameters ();
    public void setHelpParameters (String helpParameters) throws MapModelInvalidInputException;
    public boolean validateHelpParameters (String helpParameters) throws MapModelInvalidInputException;
    /**
     * Overload that also receives a MapDataSection to check the help parameters against.
     */
    public boolean validateHelpParameters (String helpParameters, MapDataSection dataSection) throws MapModelInvalidInputException;
    public boolean isHelpDefault ();
    public void setHelpDefault (boolean helpDefault);

    /**
     * Help line and help column are separate ints, each with its own validator.
     */
    public int getHelpLine ();
    public void setHelpLine (int helpLine) throws MapModelInvalidInputException;
    public boolean validateHelpLine (int helpLine) throws MapModelInvalidInputException;

    public int getHelpColumn ();
    public void setHelpColumn (int helpColumn) throws MapModelInvalidInputException;
    public boolean validateHelpColumn (int helpColumn) throws MapModelInvalidInputException;

    public boolean isHelpText ();
    public void setHelpText (boolean helpText);

    public int getAutoRuleRank ();
    /**
     * The auto-rule rank is an int validated on its own here, apart from the ranks kept by IRule
     * and IRuleList.
     */
    public void setAutoRuleRank (int arRank) throws MapModelInvalidInputException;
    public boolean validateAutoRuleRank (int arRank) throws MapModelInvalidInputException;

    public char getLabelFiller ();
    public void setLabelFiller (char labelFiller) throws MapModelInvalidInputException;
    public boolean validateLabelFiller (char labelFiller) throws MapModelInvalidInputException;
}
