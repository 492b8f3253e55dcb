package com.zallador.naturalone.natural.profiler.editor.columns;

import com.zallador.naturalone.natural.profiler.properties.ProfilerPropertySourceFactory;

import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public abstract class ProfilerColumn {

    /**
     * One factory is shared by every column, and getText looks up each element's property source
     * through it.
     */
    private static IPropertySourceProvider propertySourceFactory = new ProfilerPropertySourceFactory();
    private final static String EMPTY_STRING = ""; //$NON-NLS-1$
    private final static int DEFAULT_COLUMN_WIDTH = 12;


    private String propertyId;
    private int width;
    private boolean suppressZeroes;
    
    public ProfilerColumn(String propertyId)   {
        this(propertyId, DEFAULT_COLUMN_WIDTH);
    }

    /**
     * Width is stored as given, with no range check.
     */
    public ProfilerColumn(String propertyId, int width)   {
        this.propertyId = propertyId;
        this.width = width;
	}
    
    protected void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyId() {
        return propertyId;
    }
    
    public void setWidth(int width)   {
    	this.width = width;
    }
    
    public int getWidth() {    
    	return width;
    }

    public boolean isSuppressZeroes() {
		return suppressZeroes;
	}

	public void setSuppressZeroes(boolean suppressZeroes) {
		this.suppressZeroes = suppressZeroes;
	}

	/**
     * Derived classes may override this method to return a custom name for the column.
     * By default the method returns the property id.
     */
	public String getColumnHeaderText() {
    	return propertyId;
    }
    
    // Returns the element's value for this column's property; an empty string
    // if there is none, or if zeroes are suppressed and the value is zero
    public String getText(Object element) {  
		IPropertySource propertySource =
			propertySourceFactory.getPropertySource(element);
		if (propertySource != null) {
			// The property value must be a String or null, or this cast throws ClassCastException.
			String text = (String)propertySource.getPropertyValue(getPropertyId());
			if (text != null) {
				// With zeroes suppressed, the text must parse as a long. Both "0" and "000" give
				// blank, while "abc" throws NumberFormatException.
				if (!isSuppressZeroes() || Long.parseLong(text) != 0) {
					return text;
				}
			}
		}
		return EMPTY_STRING;
	}
}
