/*
 * Orders NaturalDatabase entries by ascending DBID only, ignoring type. This is the ordering the
 * selection page's binary search relies on when looking up a typed DBID.
 */
package com.zallador.naturalone.natural.ddmeditor.wizards;

import java.io.Serializable;
import java.util.Comparator;

public class NaturalDatabaseComparator implements Comparator<NaturalDatabase>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(NaturalDatabase db1, NaturalDatabase db2) {
		int dbid1 = db1.getDbid();
		int dbid2 = db2.getDbid();
		if (dbid1 < dbid2) return -1;
		if (dbid1 > dbid2) return 1;
		return 0;
	}

}
