/*
 * Adds a setter for each session parameter read through INaturalParserPropertiesInternal, so only
 * holders of this type can change them. The setter and getter names differ in places: setSm pairs
 * with isStructuredMode, setDbshort with isDbshortOn, and the other boolean setters with is...On
 * getters.
 */
package com.zallador.naturalone.natural.auxiliary.parser.external;

import com.zallador.naturalone.natural.auxiliary.parser.internal.INaturalParserPropertiesInternal;

/**
 * The Natural session parameters the parser reads, with their setters.
 */
public interface INaturalParserProperties extends INaturalParserPropertiesInternal {

	void setCfOn(boolean cfOn);

	void setCf(char cf);

	void setCp(String cp);

	void setDbshort(boolean dbshort);

	void setDc(char dc);

	void setDtform(ENaturalDateFormat dtform);

	void setFs(boolean fs);

	void setIa(char ia);

	void setId(char id);

	void setKcheck(boolean kcheck);

	void setPcheck(boolean pcheck);

	void setEcheck(boolean echeck);

	void setTqMark(boolean tqMark);

	void setLs(int ls);

	void setLt(long lt);

	void setMaxyear(ENaturalMaxYear maxyear);

	void setPs(int ps);

	void setSf(int sf);

	void setSm(boolean sm);

	void setThsep(boolean thsep);

	void setThsepch(char thsepch);
}
