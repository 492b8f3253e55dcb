package com.zallador.naturalone.natural.sourceeditor.reconcile;

import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.IRegion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the dirty regions of one reconcile pass and the parser of the previous run, and passes
 * both to the parser through IIncremental.
 */
public class Incremental implements IIncremental {

	/** Reference to the last natural parser */
	private INaturalParserInternal lastNaturalParser;

	/** Contains the currently dirty regions */
	private List<IRegion> dirtyRegionList = new ArrayList<IRegion>();	
	
	/**
	 * Creates a new Incremental.  
	 * 
	 * @param dirtyRegions list with all current dirty regions (offset & length)
	 */	
	public Incremental(List<EclDirtyRegion> dirtyRegions) {

		// Each entry is copied into a new Region holding only its offset and length, in input
		// order. An empty input list gives an empty region list.
		for (Iterator<EclDirtyRegion> iterator = dirtyRegions.iterator(); iterator.hasNext();) {
			EclDirtyRegion dirtyRegion = iterator.next();
			IRegion region = new Region(dirtyRegion.getOffset(), dirtyRegion.getLength());
			dirtyRegionList.add(region);
		}
	}

	/**
	 * Get the last natural parser.
	 */
	public INaturalParserInternal getLastNaturalParser() {
		return lastNaturalParser;
	}

	/**
	 * Get list of all dirty regions.
	 * 
	 * @return list of all dirty regions
	 */
	public List<IRegion> getDirtyRegions() {
		// Returns the internal list, not a copy, so changes made by callers change this object.
		return dirtyRegionList;
	}

	/**
	 * Set the last natural parser.
	 */
	public void setLastNaturalParser(INaturalParserInternal lastParserRun) {
		lastNaturalParser = lastParserRun;
	}
}
