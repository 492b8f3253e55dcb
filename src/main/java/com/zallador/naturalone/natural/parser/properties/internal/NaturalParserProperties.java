/*
 * Holds one mutable set of the session parameters the parser reads, each in a private field with a
 * getter and a setter. Every setter first stores the new value and then hands old and new to the
 * shared PropertyChangeSupport, which notifies the listeners registered through
 * addPropertyChangeListener under the field's name. No setter checks its argument, so any char,
 * number, null String or null enum is stored and announced as given.
 */
package com.zallador.naturalone.natural.parser.properties.internal;

import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalDateFormat;
import com.zallador.naturalone.natural.auxiliary.parser.external.ENaturalMaxYear;
import com.zallador.naturalone.natural.auxiliary.parser.external.INaturalParserProperties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * The Natural session parameters the parser reads, held in this object. The defaults are those of
 * the preference initializer. Each setter tells the registered listeners when a value changes; the
 * property name of the event is the name of the parameter.
 */
public class NaturalParserProperties implements INaturalParserProperties, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all setters; it names this object as the source of each event and keeps the
	 * listener list, so a listener must be registered before a change to hear of it.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private boolean cfOn = true;
	private char cf = '%';
	private String cp = "";
	private boolean dbshort = false;
	private char dc = '.';
	private ENaturalDateFormat dtform = ENaturalDateFormat.INTERNATIONAL;
	private boolean fs = false;
	private char ia = '=';
	private char id = ',';
	private boolean kcheck = true;
	private boolean pcheck = false;
	private boolean echeck = false;
	private boolean tqMark = true;
	private int ls = 0;
	/**
	 * Held as a long, so setLt reaches firePropertyChange by boxing and its events carry Long
	 * values, unlike the int fields whose events carry Integer.
	 */
	private long lt = 99999999L;
	private ENaturalMaxYear maxyear = ENaturalMaxYear.DEFAULT;
	private int ps = 0;
	private int sf = 1;
	private boolean sm = true;
	private boolean thsep = true;
	private char thsepch = ',';

	/**
	 * Each registered listener hears every property; PropertyChangeSupport ignores a null
	 * listener, and a listener added twice is notified twice.
	 */
	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Removes one registration of the listener; an unknown or null listener is ignored by
	 * PropertyChangeSupport.
	 */
	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public boolean isCfOn() {
		return cfOn;
	}

	@Override
	public void setCfOn(final boolean cfOn) {
		// The old value is saved before the field is overwritten so the event can carry both;
		// because the field is set before firing, a listener that calls isCfOn sees the new value.
		// PropertyChangeSupport sends no event when old and new are equal, so setting the same
		// flag twice notifies once.
		final boolean old = this.cfOn;
		this.cfOn = cfOn;
		changeSupport.firePropertyChange("cfOn", old, cfOn); //$NON-NLS-1$
	}

	@Override
	public char getCf() {
		return cf;
	}

	@Override
	public void setCf(final char cf) {
		// A char argument widens to the int overload of firePropertyChange, so events for cf carry
		// Integer character codes rather than Character objects; the same holds for dc, ia, id and
		// thsepch.
		final char old = this.cf;
		this.cf = cf;
		changeSupport.firePropertyChange("cf", old, cf); //$NON-NLS-1$
	}

	@Override
	public String getCp() {
		return cp;
	}

	@Override
	public void setCp(final String cp) {
		// Strings go through the Object overload: equal non-null values send no event, while
		// replacing null with null still does.
		final String old = this.cp;
		this.cp = cp;
		changeSupport.firePropertyChange("cp", old, cp); //$NON-NLS-1$
	}

	@Override
	public boolean isDbshortOn() {
		return dbshort;
	}

	@Override
	public void setDbshort(final boolean dbshort) {
		final boolean old = this.dbshort;
		this.dbshort = dbshort;
		changeSupport.firePropertyChange("dbshort", old, dbshort); //$NON-NLS-1$
	}

	@Override
	public char getDc() {
		return dc;
	}

	@Override
	public void setDc(final char dc) {
		final char old = this.dc;
		this.dc = dc;
		changeSupport.firePropertyChange("dc", old, dc); //$NON-NLS-1$
	}

	@Override
	public ENaturalDateFormat getDtform() {
		return dtform;
	}

	@Override
	public void setDtform(final ENaturalDateFormat dtform) {
		final ENaturalDateFormat old = this.dtform;
		this.dtform = dtform;
		// Enum values are compared by equals, which for enums is identity; a null date format is
		// stored without complaint.
		changeSupport.firePropertyChange("dtform", old, dtform); //$NON-NLS-1$
	}

	@Override
	public boolean isFsOn() {
		return fs;
	}

	@Override
	public void setFs(final boolean fs) {
		final boolean old = this.fs;
		this.fs = fs;
		changeSupport.firePropertyChange("fs", old, fs); //$NON-NLS-1$
	}

	@Override
	public char getIa() {
		return ia;
	}

	@Override
	public void setIa(final char ia) {
		final char old = this.ia;
		this.ia = ia;
		changeSupport.firePropertyChange("ia", old, ia); //$NON-NLS-1$
	}

	@Override
	public char getId() {
		return id;
	}

	@Override
	public void setId(final char id) {
		final char old = this.id;
		this.id = id;
		changeSupport.firePropertyChange("id", old, id); //$NON-NLS-1$
	}

	@Override
	public boolean isKcheckOn() {
		return kcheck;
	}

	@Override
	public void setKcheck(final boolean kcheck) {
		final boolean old = this.kcheck;
		this.kcheck = kcheck;
		changeSupport.firePropertyChange("kcheck", old, kcheck); //$NON-NLS-1$
	}

	@Override
	public boolean isPcheckOn() {
		return pcheck;
	}

	@Override
	public void setPcheck(final boolean pcheck) {
		final boolean old = this.pcheck;
		this.pcheck = pcheck;
		changeSupport.firePropertyChange("pcheck", old, pcheck); //$NON-NLS-1$
	}

	@Override
	public boolean isEcheckOn() {
		return echeck;
	}

	@Override
	public void setEcheck(final boolean echeck) {
		final boolean old = this.echeck;
		this.echeck = echeck;
		changeSupport.firePropertyChange("echeck", old, echeck); //$NON-NLS-1$
	}

	@Override
	public boolean isTqMarkOn() {
		return tqMark;
	}

	@Override
	public void setTqMark(final boolean tqMark) {
		final boolean old = this.tqMark;
		this.tqMark = tqMark;
		changeSupport.firePropertyChange("tqMark", old, tqMark); //$NON-NLS-1$
	}

	@Override
	public int getLs() {
		return ls;
	}

	@Override
	public void setLs(final int ls) {
		final int old = this.ls;
		// Any int is stored, zero and negative values included; the event carries Integer values.
		this.ls = ls;
		changeSupport.firePropertyChange("ls", old, ls); //$NON-NLS-1$
	}

	@Override
	public long getLt() {
		return lt;
	}

	@Override
	public void setLt(final long lt) {
		final long old = this.lt;
		this.lt = lt;
		changeSupport.firePropertyChange("lt", old, lt); //$NON-NLS-1$
	}

	@Override
	public ENaturalMaxYear getMaxyear() {
		return maxyear;
	}

	@Override
	public void setMaxyear(final ENaturalMaxYear maxyear) {
		final ENaturalMaxYear old = this.maxyear;
		this.maxyear = maxyear;
		changeSupport.firePropertyChange("maxyear", old, maxyear); //$NON-NLS-1$
	}

	@Override
	public int getPs() {
		return ps;
	}

	@Override
	public void setPs(final int ps) {
		final int old = this.ps;
		this.ps = ps;
		changeSupport.firePropertyChange("ps", old, ps); //$NON-NLS-1$
	}

	@Override
	public int getSf() {
		return sf;
	}

	@Override
	public void setSf(final int sf) {
		final int old = this.sf;
		this.sf = sf;
		changeSupport.firePropertyChange("sf", old, sf); //$NON-NLS-1$
	}

	@Override
	public boolean isStructuredMode() {
		return sm;
	}

	/**
	 * The setter is named setSm while the getter is isStructuredMode; the event name is "sm", so
	 * listeners must match that string.
	 */
	@Override
	public void setSm(final boolean sm) {
		final boolean old = this.sm;
		this.sm = sm;
		changeSupport.firePropertyChange("sm", old, sm); //$NON-NLS-1$
	}

	@Override
	public boolean isThsepOn() {
		return thsep;
	}

	@Override
	public void setThsep(final boolean thsep) {
		final boolean old = this.thsep;
		this.thsep = thsep;
		changeSupport.firePropertyChange("thsep", old, thsep); //$NON-NLS-1$
	}

	@Override
	public char getThsepch() {
		return thsepch;
	}

	@Override
	public void setThsepch(final char thsepch) {
		final char old = this.thsepch;
		this.thsepch = thsepch;
		changeSupport.firePropertyChange("thsepch", old, thsepch); //$NON-NLS-1$
	}
}
