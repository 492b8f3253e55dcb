/*
 * Options passed as a Set to getLibraryStatistics, so several can be combined.
 */
package com.zallador.naturalone.natural.paltransactions.external;

public enum ELibraryStatisticsOption {
	GET_LINKED_DDMS, RAW_STATISTICS_RECORD, REBUILD_STATISTICS_RECORD;
}
