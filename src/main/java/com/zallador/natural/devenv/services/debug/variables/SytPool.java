/*
 * Searches a flat symbol list whose nesting is given only by levels. It finds a label by name, and
 * a variable by name and dimension count, either in the whole list or only in the subtree after a
 * label's index. It also finds the first non-group field under a group.
 */
package com.zallador.natural.devenv.services.debug.variables;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;

import java.util.ArrayList;
import java.util.List;

/**
 * The symbol table of a variable container in the order the server sends it: each entry has a
 * level, the children of a group follow it with a higher level.
 */
public class SytPool extends ArrayList<IPalTypeDbgSyt> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param symbols the symbols, may be null for none
	 */
	public SytPool(List<IPalTypeDbgSyt> symbols) {
		// A null list becomes an empty pool, so the lookups need no null checks.
		super(symbols == null ? new ArrayList<IPalTypeDbgSyt>() : symbols);
	}

	/**
	 * @param label a symbol holding the label name
	 * @return the index of the first symbol with that name (case ignored), or -1
	 */
	public int indexOfLabel(IPalTypeDbgSyt label) {
		for (int i = 0; i < size(); i++) {
			if (get(i).getName() != null && get(i).getName().equalsIgnoreCase(label.getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds a variable: below the label at labelIndex (among its children) or, with -1, in the
	 * whole pool. A symbol whose indices cannot hold the given indices does not match.
	 *
	 * @param variable a symbol holding the name and the indices, if any
	 * @param labelIndex the index of the label or -1
	 * @return the index of the symbol, or -1
	 */
	public int indexOfVariable(IPalTypeDbgSyt variable, int labelIndex) {
		int start = labelIndex + 1;
		// With -1 the scan starts at 0 and the level is never tested.
		int level = labelIndex >= 0 ? get(labelIndex).getLevel() : Integer.MIN_VALUE;
		for (int i = start; i < size(); i++) {
			IPalTypeDbgSyt syt = get(i);
			// The subtree ends at the first symbol at the label's level or above; e.g. a label at
			// level 1 followed by levels 2, 3, 2, 1 stops at the second 1.
			if (labelIndex >= 0 && syt.getLevel() <= level) {
				break;
			}
			if (syt.getName() == null || !syt.getName().equalsIgnoreCase(variable.getName())) {
				continue;
			}
			// Only the dimension count is compared: #A(1,2) matches a two-dimensional #A, and an
			// unindexed reference matches any #A.
			if (!fits(variable.getIndices(), syt.getIndices())) {
				continue;
			}
			return i;
		}
		return -1;
	}

	private static boolean fits(IPalIndices given, IPalIndices defined) {
		if (given == null || given.getNumberDimensions() == 0) {
			return true;
		}
		return defined != null && defined.getNumberDimensions() == given.getNumberDimensions();
	}

	/**
	 * A group has no value of its own at runtime: its first field below it holds the data (and the
	 * indices of the group's arrays).
	 *
	 * @param group a symbol of the pool
	 * @return the first field below the group, or the symbol itself if it has none
	 */
	public IPalTypeDbgSyt getVisisbleInRuntime(IPalTypeDbgSyt group) {
		int index = indexOf(group);
		// A group missing from the pool gives index -1 and ends the loop at once. The level test
		// keeps the search inside the group's subtree.
		for (int i = index + 1; index != -1 && i < size() && get(i).getLevel() > group.getLevel(); i++) {
			if (!get(i).isGroup()) {
				return get(i);
			}
		}
		return group;
	}
}
