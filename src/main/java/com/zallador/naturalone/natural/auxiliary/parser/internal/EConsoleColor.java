/*
 * Defines console colors as RGB triples, plus category entries (DEFAULT, INFO, WARNING, ERROR)
 * that carry no color of their own and the two bounds _NONE and _MAX. The static initializer runs
 * after all constants exist. It clears both flags on the bounds and copies the RGB of the color
 * marked as default, BLACK (0,0,0), into DEFAULT, which then counts as explicitly defined and as a
 * default color.
 */
package com.zallador.naturalone.natural.auxiliary.parser.internal;

public enum EConsoleColor { //Reihenfolge bestimmung

	_NONE,
	DEFAULT,
	INFO,
	WARNING,
	ERROR,
	TODO                           (252,  62,     0),
	BLACK                          ( 0,    0,     0, true),
	RED                            ( 255,  0,     0),
	GREEN                          ( 0, 100 ,     0),
	BLUE                           ( 0,    0,   255),
	ROSA                           ( 230,  50,  240),
	HEAVEN                         ( 0,  150,   255),
	GRAY1                          ( 150, 150,  150),	
	
	_MAX;
	
	private boolean isExplicitlyDefined; // color explicitly defined
	private boolean isCategory; // not really a color
		
	private int red;
	private int green;
	private int blue;
	private boolean isDefaultColor;

	static {		
		for (EConsoleColor color : EConsoleColor.values()) {
			if ((color == _NONE) || (color == _MAX)) {
				color.setIsExplicitlyDefined(false);
				color.setIsCategory(false);
			}
			else if (color.isDefaultColor()) {
				// DEFAULT comes before BLACK in the loop and is not yet marked as default at that
				// point, so only BLACK's values are copied; if several constants carried the
				// default flag, the last one in declaration order would win.
				DEFAULT.setDefaultColor(color);
			}
		}
	}

	// constructor
	private EConsoleColor () {
		// Categories and bounds keep RGB 0 and stay not explicitly defined; of them, only DEFAULT
		// later gets values, from the static initializer.
		isCategory = true;
	}
	
	private void setDefaultColor(EConsoleColor color) {
		this.red = color.red();
		this.green = color.green();
		this.blue = color.blue();
		this.isExplicitlyDefined = true;
		this.isDefaultColor = true;
	}
	
	EConsoleColor (final int red, final int green, final int blue) {
		this(red, green, blue, false);
	}
	
	EConsoleColor (final int red, final int green, final int blue, final boolean isDefaultColor) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.isExplicitlyDefined = true;
		this.isDefaultColor = isDefaultColor;
	}
	
	public int red() {
		return red;
	}
	
	public int green() {
		return green;
	}
	
	public int blue() {
		return blue;			
	}
	
	public boolean isExplicitlyDefined() {
		return isExplicitlyDefined;
	}
		
	public boolean isDefaultColor() {
		return isDefaultColor;
	}
		
	public void setIsExplicitlyDefined(boolean isExplicitlyDefined) {
		this.isExplicitlyDefined = isExplicitlyDefined;
	}
	
	private void setIsCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}
	
	public boolean isCategory() {
		return isCategory;
	} 
	
}
