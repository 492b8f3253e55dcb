package com.zallador.naturalone.natural.sourceeditor.main;

import com.zallador.naturalone.natural.sourceeditor.misc.IColorManager;
import com.zallador.naturalone.natural.sourceeditor.misc.NaturalColorManager;

/**
 * <code><b>NaturalSourceEditorTools</b></code> stores all things needed for the
 * <i>Natural Source Editor</i> plug-in.  "Tools" includes the color manager.
 *
 */
public final class NaturalSourceEditorTools
	{
	/** Manager of colors. */
	private NaturalColorManager naturalColorManager;
	
	
	/**
	 * Constructor created from another constructor by
	 * designating the color manager to be disposed of when the display is disposed.
	 */
	public NaturalSourceEditorTools()
		{
		// Defaults to a color manager that disposes itself together with the display.
		this(true);
		}
		
		
	/**
	 * Constructor creates an instance of a
	 * color manager (<code>NaturalColorManager</code>).
	 * 
	 * @param autoDisposeOnDisplayDispose	whether the color manager disposes itself
	 *										when the display is disposed
	 */
	public NaturalSourceEditorTools(boolean autoDisposeOnDisplayDispose)
		{
		// Each tools instance owns its own color manager, and the flag is passed on unchanged.
		naturalColorManager = new NaturalColorManager(autoDisposeOnDisplayDispose);
		}
		
		
	/**
	 * For the <code><b>get</b></code> method:
	 * 
	 * @return NaturalColorManager used by this plug-in.
	 */
	public IColorManager getColorManager()
		{
		return naturalColorManager;
		}
	}
