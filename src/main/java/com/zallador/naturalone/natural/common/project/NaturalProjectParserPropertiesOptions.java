package com.zallador.naturalone.natural.common.project;

/** 
 * Defines the Natural parser properties for the <code>NATURAL-PROPERTIES</code><code>PARSER-PROPERTIES</code>
 * tag in the <code>.natural</code> project file.
 * For convenience, the class implements getters and setters for every <code>PARSER-PROPERTIES</code> option.
 */
public class NaturalProjectParserPropertiesOptions
{
	/**
	 * Contains the Natural parser default setting for the <code>dbshort</code> option.
	 */
	private static final boolean DEFAULT_DBSHORT = true;
	/**
	 * Contains the Natural parser default setting for the <code>fs</code> option.
	 */
	private static final boolean DEFAULT_FS = true;
	/**
	 * Contains the Natural parser default setting for the <code>kcheck</code> option.
	 */
	private static final boolean DEFAULT_KCHECK = true;
	/**
	 * Contains the Natural parser default setting for the <code>echeck</code> option.
	 */
	private static final boolean DEFAULT_ECHECK = false;
	/**
	 * Contains the Natural parser default setting for the <code>tqmark</code> option.
	 */
	private static final boolean DEFAULT_TQMARK = true;
	/**
	 * Contains the Natural parser default setting for the <code>pcheck</code> option.
	 */
	private static final boolean DEFAULT_PCHECK = true;
	/**
	 * Contains the Natural parser default setting for the <code>maxprec</code> option.
	 */
	private static final int DEFAULT_MAXPREC = 7;
	/**
	 * Contains the Natural parser default setting for the <code>sm</code> option.
	 */
	private static final boolean DEFAULT_SM = true;
	
	/**
	 * Fields start at the defaults, so the no-argument constructor gives the default parser
	 * settings.
	 */
	private boolean dbshort = DEFAULT_DBSHORT;
	private boolean fs = DEFAULT_FS;
	private boolean kcheck = DEFAULT_KCHECK;
	/**
	 * echeck is the only boolean option that is off by default.
	 */
	private boolean echeck = DEFAULT_ECHECK;
	private boolean tqmark = DEFAULT_TQMARK;
	private boolean pcheck = DEFAULT_PCHECK;
	/**
	 * maxprec is the only numeric option. Neither the setter nor the constructor checks its range,
	 * so any int is kept.
	 */
	private int maxprec = DEFAULT_MAXPREC;
	private boolean sm = DEFAULT_SM;
	
	/**
	 * Initializes a Natural parser properties instance with the values of the default Natural parser properties.
	 */
	public NaturalProjectParserPropertiesOptions()
	{
	}
	
	/**
	 * Initializes a Natural parser properties instance with user defined values.
	 * 
	 * @param dbshort - DBSHORT option
	 * @param fs - FS option
	 * @param kcheck - KCHECK option
	 * @param pcheck - PCHECK option
	 * @param sm - SM option
	 * @param maxprec - MAXPREC value
	 * @param echeck - ECHECK option
	 * @param tqmark - TQMARK option
	 */
	public NaturalProjectParserPropertiesOptions(boolean dbshort, boolean fs, boolean kcheck, boolean pcheck, boolean sm, int maxprec, boolean echeck, boolean tqmark)
	{
		// The parameter order (dbshort, fs, kcheck, pcheck, sm, maxprec, echeck, tqmark) differs
		// from the field order. Seven of the parameters are booleans, so swapped arguments still
		// compile. Callers must follow the parameter order.
		this.dbshort = dbshort;
		this.fs = fs;
		this.kcheck = kcheck;
		this.pcheck = pcheck;
		this.sm = sm;
		this.maxprec = maxprec;
		this.echeck = echeck;
		this.tqmark = tqmark;
	}
	
	/**
	 * Returns the current setting of the <code>dbshort</code> option.
	 * 
	 * @return dbshort - DBSHORT option
	 */
	public boolean isDbshortOn()
	{
		return dbshort;
	}
	
	/**
	 * Defines the setting of the <code>dbshort</code> option.
	 * 
	 * @param dbshort - DBSHORT option
	 */
	public void setDbshort(boolean dbshort)
	{
		this.dbshort = dbshort;
	}
	
	/**
	 * Returns the current setting of the <code>fs</code> option.
	 * 
	 * @return fs - FS option
	 */
	public boolean isFsOn()
	{
		return fs;
	}

	/**
	 * Defines the setting of the <code>fs</code> option.
	 * 
	 * @param fs - FS option
	 */
	public void setFs(boolean fs)
	{
		this.fs = fs;
	}
	
	/**
	 * Returns the current setting of the <code>kcheck</code> option.
	 * 
	 * @return - KCHECK option
	 */
	public boolean isKcheckOn()
	{
		return kcheck;
	}

	/**
	 * Defines the setting of the <code>kcheck</code> option.
	 * 
	 * @param kcheck - KCHECK option
	 */
	public void setKcheck(boolean kcheck)
	{
		this.kcheck = kcheck;
	}

	/**
	 * Returns the current setting of the <code>pcheck</code> option.
	 * 
	 * @return pcheck - PCHECK option
	 */
	public boolean isPcheckOn()
	{
		return pcheck;
	}
	
	/**
	 * Returns the current setting of the <code>echeck</code> option.
	 * 
	 * @return echeck - ECHECK option
	 */
	public boolean isEcheckOn()
	{
		return echeck;
	}	
	
	/**
	 * Returns the current setting of the <code>tqmark</code> option.
	 * 
	 * @return - TQMARK option
	 */
	public boolean isTqmarkOn()
	{
		return tqmark;
	}	
	
	/**
	 * Defines the setting of the <code>pcheck</code> option.
	 * 
	 * @param pcheck - PCHECK option
	 */
	public void setPcheck(boolean pcheck) 
	{
		this.pcheck = pcheck;
	}
	
	/**
	 * Defines the setting of the <code>echeck</code> option.
	 * 
	 * @param echeck - ECHECK option
	 */
	public void setEcheck(boolean echeck)
	{
		this.echeck = echeck;
	}
	
	/**
	 * Defines the setting of the <code>tqmark</code> option.
	 * 
	 * @param tqmark - TQMARK option
	 */
	public void setTqmark(boolean tqmark) 
	{
		this.tqmark = tqmark;
	}

	/**
	 * Returns the current setting of the <code>sm</code> option.
	 * 
	 * @return sm - SM option
	 */
	public boolean isStructuredMode()
	{
		// Unlike the other isXxxOn getters, the sm getter is named isStructuredMode.
		return sm;
	}

	/**
	 * Defines the setting of the <code>sm</code> option.
	 * 
	 * @param sm - SM option
	 */
	public void setSm(boolean sm)
	{
		this.sm = sm;
	}

	/**
	 * Returns the current value of the <code>maxprec</code> option.
	 * 
	 * @return maxprec - MAXPREC option
	 */
	public int getMaxprec()
	{
		return maxprec;
	}

	/**
	 * Defines the setting of the <code>maxprec</code> option.
	 * 
	 * @param maxprec - MAXPREC option
	 */
	public void setMaxprec(int maxprec)
	{
		this.maxprec = maxprec;
	}
}
