package com.zallador.naturalone.natural.ide.dialogs.steplib;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * 
 * Data model for Parser
 * 
 */

public class PropertiesParserDataModel
{
    /**
     * These values apply only with the no-argument constructor. The preference constructor
     * replaces all of them except parserMode.
     */
    boolean dbShortOn = false;
    boolean fs = false;
    boolean kCheck = true;
    boolean pCheck = false;
    boolean eCheck = false;
    boolean sm = true;
    boolean tqMark = true;
    
    /**
     * No default. The field stays null with either constructor until setParserMode is called,
     * since setDefaultsFromPreferences never sets it.
     */
    EParserMode parserMode;
    int maxPrec = 7;
    int ls = 0;
    int ps = 0;
    int sf = 1;
    ENaturalMaxYear maxYear = ENaturalMaxYear.DEFAULT;
    
    
    /**
     *  
     * @return parser mode
     */
    public EParserMode getParserMode()
    {
        return parserMode;
    }

    /**
     * 
     * @param parserMode
     */
    public void setParserMode(EParserMode parserMode)
    {
        // Unlike the character-assignment model, setters here send no change notification.
        this.parserMode = parserMode;
    }
    
    /**
     * Constructor parser
     * 
     * @param preferenceStore preference store
     */
    public PropertiesParserDataModel(IPreferenceStore preferenceStore)
    {
        // Exceptions from reading the store propagate out of this constructor.
        setDefaultsFromPreferences(preferenceStore);        
    }

    /**
     * Constructor parser panel
     */
    public PropertiesParserDataModel()
    {

    }

    /**
     * 
     * @return option dbshort
     */
    public boolean isDbshortOn()
    {
        return dbShortOn;
    }
    
    /**
     * 
     * @param dbShop option dbshort
     */
    public void setDbShort(boolean dbShop)
    {
        this.dbShortOn = dbShop;
    }

    /**
     * 
     * @return option fs
     */
    public boolean isFs()
    {
        return fs;
    }
    
    /**
     * 
     * @param fsO option fs
     */
    public void setFs(boolean fsO)
    {
        this.fs = fsO;
    }
    
    /**
     * 
     * @return option kcheck
     */
    public boolean iskCheck()
    {
        return kCheck;
    }
    
    /**
     * 
     * @param kC option kcheck
     */
    public void setkCheck(boolean kC)
    {
        this.kCheck = kC;
    }

    /**
     * 
     * @return option pcheck
     */
    public boolean ispCheck()
    {
        return pCheck;
    }
    
    /**
     * 
     * @param pC option pcheck
     */
    public void setpCheck(boolean pC)
    {
        this.pCheck = pC;
    }

    /**
     * 
     * @return option echeck
     */
    public boolean iseCheck()
    {
        return eCheck;
    }
    
    /**
     * 
     * @param eC option echeck
     */
    public void seteCheck(boolean eC)
    {
        this.eCheck = eC;
    }
   
    
    /**
     * 
     * @return option sm
     */
    public boolean isSm()
    {
        return sm;
    }
    
    /**
     * 
     * @param sMo option sm
     */
    public void setSm(boolean sMo)
    {
        this.sm = sMo;
    }

    /**
     * 
     * @return option tqMark
     */
    public boolean isTqMark()
    {
        return tqMark;
    }
    
    /**
     * 
     * @param tQ option tqMark
     */
    public void setTqMark(boolean tQ)
    {
        this.tqMark = tQ;
    }
    
    /**
     * 
     * @return option maxPrec
     */
    public int getMaxPrec()
    {
        return maxPrec;
    }
    
    /**
     * 
     * @param maxP option maxPrec
     */
    public void setMaxPrec(int maxP)
    {
        this.maxPrec = maxP;
    }
    
    /**
     * 
     * @return option ls
     */
    public int getLs()
    {
        return ls;
    }
    
    /**
     * 
     * @param lSt option ls
     */
    public void setLs(int lSt)
    {
        this.ls = lSt;
    }
    
    /**
     * 
     * @return option ps
     */
    public int getPs()
    {
        return ps;
    }
    
    /**
     * 
     * @param pS option ps
     */
    public void setPs(int pS)
    {
        this.ps = pS;
    }
    
    /**
     * 
     * @return option sf
     */
    public int getSf()
    {
        return sf;
    }
    /**
     * 
     * @param sF option sf
     */
    public void setSf(int sF)
    {
        this.sf = sF;
    }
    
    /**
     * 
     * @return option maxyear
     */
    public ENaturalMaxYear getMaxYear()
    {
        return maxYear;
    }
    
    /**
     * 
     * @param maxYr option maxyear
     */
    public void setMaxYear(ENaturalMaxYear maxYr)
    {
        this.maxYear = maxYr;
    }

    
    /**
     * 
     * @param preferenceStore preference store
     */
    public void setDefaultsFromPreferences(IPreferenceStore preferenceStore)
    {
        // A missing boolean key reads as false, so kCheck, sm and tqMark lose their true defaults.
        dbShortOn = preferenceStore.getBoolean("parser.settings.dbshort");
        fs = preferenceStore.getBoolean("parser.settings.fs");
        kCheck = preferenceStore.getBoolean("parser.settings.kcheck");
        pCheck = preferenceStore.getBoolean("parser.settings.pcheck");
        eCheck = preferenceStore.getBoolean("parser.settings.echeck");
        tqMark = preferenceStore.getBoolean("parser.settings.tqmark");
        sm = preferenceStore.getBoolean("parser.settings.sm");
        // parseInt throws NumberFormatException for a missing key, where the store returns an
        // empty string, or for non-numeric text. Fields assigned above keep their new values, so a
        // failure leaves the model partly updated.
        maxPrec = Integer.parseInt(preferenceStore.getString("parser.settings.maxprec"));
        ls = Integer.parseInt(preferenceStore.getString("parser.settings.ls"));
        ps = Integer.parseInt(preferenceStore.getString("parser.settings.ps"));
        sf = Integer.parseInt(preferenceStore.getString("parser.settings.sf"));
        // Enum.valueOf needs the exact constant name and throws IllegalArgumentException
        // otherwise, including for an empty string.
        maxYear = ENaturalMaxYear.valueOf(preferenceStore.getString("parser.settings.maxyear"));
    }
    
}
