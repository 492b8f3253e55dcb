/*
 * Takes a snapshot of the active debug thread's Natural stack and wraps each raw PAL entry in a
 * NaturalDebugNaturalStackEntry, linked to its neighbours. The constructor copies the entry list,
 * input delimiter and NDV type from the thread. When no thread is available, it falls back to an
 * empty list, a fixed default delimiter byte and the _NONE type. The content provider keeps the
 * previous snapshot and calls getNewStackEntries to find entries that were not there before. That
 * comparison relies on the entries' neighbour-aware equals.
 */
package com.zallador.naturalone.natural.execdebug.core.model.naturalstack.internal;

import com.zallador.naturalone.natural.execdebug.core.model.internal.INaturalThread;
import com.zallador.naturalone.natural.execdebug.core.model.internal.NatDebugThread;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgNatStack;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;

@SuppressWarnings({ "restriction" })
public class NaturalDebugNaturalStack {
	private List<IPalTypeDbgNatStack> palEntries;
	private ArrayList<NaturalDebugNaturalStackEntry> entries;
	private NatDebugThread debugThread = null;
	private byte inputDelimiter;
	private INaturalThread.ENdvType ndvType;

	public NaturalDebugNaturalStack() {
		try	{
			// getActiveThread can throw DebugException, and that case is handled the same way as
			// having no active thread.
			debugThread = NatDebugThread.getActiveThread();
		} catch (DebugException e) {
			debugThread = null;
		}
		if (debugThread != null) {
			palEntries = debugThread.getNaturalStackEntries();
			inputDelimiter = debugThread.getInputDelimiter();
			ndvType = debugThread.getNdvType();			
		} else {
			palEntries = new ArrayList<IPalTypeDbgNatStack>();
			inputDelimiter = 0x2C;
			ndvType = INaturalThread.ENdvType._NONE;
		}    	
		NaturalDebugNaturalStackEntry prev = null;
		NaturalDebugNaturalStackEntry current = null;		
		entries = new ArrayList<NaturalDebugNaturalStackEntry>();
		boolean top = true;
		for (IPalTypeDbgNatStack palNatStackEntry: palEntries) {
			// Only the first entry is marked top. Each entry receives its previous neighbour now
			// and its next neighbour one iteration later through setNext. Each entry also gets the
			// total count, which limits how far equals walks along the chain.
			current = new NaturalDebugNaturalStackEntry(palNatStackEntry,top,inputDelimiter,ndvType,prev,null,palEntries.size());  
			if (prev != null) {
				prev.setNext(current);
			}
		    entries.add(current);
			top = false;
			prev = current;
		}
	}

	public NaturalDebugNaturalStackEntry[] getStackEntries() {
		return entries.toArray(new NaturalDebugNaturalStackEntry[0]);		
	}
	
	// Entries count as new when the previous snapshot has no entry equal to them. With a null
	// previous snapshot or an empty one, every entry is new. If this snapshot's thread differs
	// from the previous one's, nothing is new.
	public NaturalDebugNaturalStackEntry[] getNewStackEntries(NaturalDebugNaturalStack previousNaturalStack) {
		if (previousNaturalStack == null) {
			return getStackEntries();
		}
		// The thread check runs only when this snapshot has a thread, so a snapshot without one is
		// compared entry by entry.
		if ((debugThread != null) && (!debugThread.equals(previousNaturalStack.debugThread))) {
			return new NaturalDebugNaturalStackEntry[0];
		}
		if ((previousNaturalStack.entries != null) && (previousNaturalStack.entries.size() > 0)) { 
			ArrayList<NaturalDebugNaturalStackEntry> newEntries = new ArrayList<NaturalDebugNaturalStackEntry>(); 
			NaturalDebugNaturalStackEntry[] currentEntries = getStackEntries();
			for (NaturalDebugNaturalStackEntry entry : currentEntries) {
				if (!previousNaturalStack.entries.contains(entry)) {
					newEntries.add(entry);
				}
			}
			return newEntries.toArray(new NaturalDebugNaturalStackEntry[0]);
		} else {
			return getStackEntries();
		}
	}

	// Index 0 is the entry built first, which is the one flagged as top.
	public NaturalDebugNaturalStackEntry getTopEntry() {
		if (entries.size() > 0) {
			return entries.get(0);
		}
		return null;
	}
	
	public boolean belongsToNaturalThread(INaturalThread naturalThread) {
		if (debugThread == null) {
			return false;
		}
		return debugThread.equals(naturalThread);
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
