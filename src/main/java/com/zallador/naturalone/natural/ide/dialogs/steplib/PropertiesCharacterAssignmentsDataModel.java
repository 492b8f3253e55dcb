package com.zallador.naturalone.natural.ide.dialogs.steplib;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 
 * Data model for character assignments
 * 
 */

public class PropertiesCharacterAssignmentsDataModel
    extends Observable
    implements Observer
{

    /**
     * These values apply only with the no-argument constructor. The preference constructor
     * overwrites all seven.
     */
    boolean cfOn = true;
    String cf = "%";
    String dc = ";";
    String ia = "=";
    String id = ",";
    boolean thsep = true;
    String thsepch = ",";
    
    /**
     * Constructor 
     * 
     * @param preferenceStore
     */
    public PropertiesCharacterAssignmentsDataModel(IPreferenceStore preferenceStore)
    {
        setDefaultsFromPreferences(preferenceStore);        
    }

    /**
     * Default constructor 
     */
    public PropertiesCharacterAssignmentsDataModel()
    {
    }
    
    /**
     * Set to true only by fireEvent and stays true until a caller resets it with
     * setModified(false).
     */
    private boolean modified = false;


    /**
     * 
     * @return option cfOn
     */
    public boolean isCfOn()
    {
        return cfOn;
    }
    
    /**
     * 
     * @param cfOnOption option cfOn
     */
    public void setCfOn(boolean cfOnOption)
    {
        // Setters change only the value. They neither set modified nor notify observers; only
        // update does.
        this.cfOn = cfOnOption;
    }

    /**
     * 
     * @return option cf
     */
    public String getCf()
    {
        return cf;
    }
    
    /**
     * 
     * @param cfOption option cf
     */
    public void setCf(String cfOption)
    {
        this.cf = cfOption;
    }
    
    /**
     * 
     * @param cfOption option cf
     */
    public void setCf(char cfOption)
    {
        // The char overloads store a one-character string.
        this.cf = Character.toString(cfOption);
    }
    /**
     * 
     * @return option dc
     */
    public String getDc()
    {
        return dc;
    }
    
    /**
     * 
     * @param dcOption option dc
     */
    public void setDc(String dcOption)
    {
        this.dc = dcOption;
    }
    
    /**
     * 
     * @param dcOption option dc
     */
    public void setDc(char dcOption)
    {
        this.dc = Character.toString(dcOption);
    }

    /**
     * 
     * @return option ia
     */
    public String getIa()
    {
        return ia;
    }
    
    /**
     * 
     * @param iaOption option ia
     */
    public void setIa(String iaOption)
    {
        this.ia = iaOption;
    }
    
    /**
     * 
     * @param iaOption option ia
     */
    public void setIa(char iaOption)
    {
        this.ia = Character.toString(iaOption);
    }
    
    /**
     * 
     * @return option id
     */
    public String getId()
    {
        return id;
    }
    
    /**
     * 
     * @param idOption option id
     */
    public void setId(String idOption)
    {
        this.id = idOption;
    }
    
    /**
     * 
     * @param idOption option id
     */
    public void setId(char idOption)
    {
        this.id = Character.toString(idOption);
    }
    
    /**
     * 
     * @return state of thousands key
     */
    public boolean getThsep()
    {
        return thsep;
    }
    
    /**
     * 
     * @param thOption thousands key state
     */
    public void setThsep(boolean thOption)
    {
        this.thsep = thOption;
    }
    
    /**
     * 
     * @return thousands char
     */
    public String getThsepch()
    {
        return thsepch;
    }
    
    /**
     * 
     * @param thsepchOption thousands char
     */
    public void setThsepch(String thsepchOption)
    {
        this.thsepch = thsepchOption;
    }
    
    /**
     * 
     * @param thsepchOption thousands char
     */
    public void setThsepch(char thsepchOption)
    {
        this.thsepch = Character.toString(thsepchOption);
    }

    /**
     * 
     * @param preferenceStore preference store
     */
    public void setDefaultsFromPreferences(IPreferenceStore preferenceStore)
    {
        // A missing key yields the store's default-default, false for booleans and an empty string
        // for strings, not the field values above.
        cfOn = preferenceStore.getBoolean("parser.settings.set.cf");
        cf = preferenceStore.getString("parser.settings.cf");
        dc = preferenceStore.getString("parser.settings.dc");
        ia = preferenceStore.getString("parser.settings.ia");
        id = preferenceStore.getString("parser.settings.id");
        thsep = preferenceStore.getBoolean("parser.settings.thsep");
        thsepch = preferenceStore.getString("parser.settings.thsepch");
    }
    
    /* (non-Javadoc)
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    public void update(Observable o, Object arg)
    {
        // marks the model as modified and notifies its own observers
        fireEvent();
    }

    /**
     * 
     * @return whether properties have been changed
     */
    public boolean getModified()
    {
        return this.modified;
    }
    
    
    /**
     * 
     * @param modified  whether properties have been changed
     */
    public void setModified(boolean modified)
    {
        this.modified = modified;
    }
    
    private void fireEvent()
    {
        setModified(true);
        
        // java.util.Observable sends nothing unless setChanged is called first. notifyObservers
        // then clears that flag again.
        setChanged();
        notifyObservers();
    }
    
}
