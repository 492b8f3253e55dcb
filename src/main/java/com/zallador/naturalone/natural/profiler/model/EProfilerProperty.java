/*
 * Lists the profiler statistics that can be reported. Each constant carries a numeric id, the
 * EProfilerPropertyGroup it is shown under and an English display label. Constants are declared
 * grouped for display, not in id order, so ordinal() and getId() differ. A static map, filled once
 * when the class initializes, lets get(int) turn an id read from profiler data back into its
 * constant. The ids run from 1 to 114 with each used exactly once, so every id in that range maps
 * to one constant.
 */
package com.zallador.naturalone.natural.profiler.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Profiler properties.
 */
public enum EProfilerProperty implements Serializable
{
    /**
     * Arguments are the id that get(int) looks up, the group and the label. Keep ids unique, since
     * a repeated id would make the later constant replace the earlier one in the lookup map.
     */
    MACHINE_CLASS(2, EProfilerPropertyGroup.GENERAL, "Machine class"), //$NON-NLS-1$
    ENVIRONMENT(3, EProfilerPropertyGroup.GENERAL, "Environment"), //$NON-NLS-1$
    /**
     * CODEPAGE belongs to GENERAL by group but has id 89, so a constant's position says nothing
     * about its id.
     */
    CODEPAGE(89, EProfilerPropertyGroup.GENERAL, "Codepage"), //$NON-NLS-1$
    USER(4, EProfilerPropertyGroup.GENERAL, "User"), //$NON-NLS-1$
    PROFILER_VERSION(5, EProfilerPropertyGroup.GENERAL, "Profiler version"), //$NON-NLS-1$
    PROFILER_REVISION(6, EProfilerPropertyGroup.GENERAL, "Profiler revision"), //$NON-NLS-1$
    PROFILER_REVISION_DATE(7, EProfilerPropertyGroup.GENERAL, "Profiler revision date"), //$NON-NLS-1$
    PROFILER_CLIENT_VERSION(8, EProfilerPropertyGroup.GENERAL, "Profiler client version"), //$NON-NLS-1$
    PROFILER_TRACE_LIBRARY(9, EProfilerPropertyGroup.GENERAL, "Profiler trace library"), //$NON-NLS-1$
    PROFILER_TRACE_LEVEL(10, EProfilerPropertyGroup.GENERAL, "Profiler trace level"), //$NON-NLS-1$
    PROFILER_TRACE_MEMBER(11, EProfilerPropertyGroup.GENERAL, "Profiler trace member"), //$NON-NLS-1$
    PROFILER_EVENT_TRACE(12, EProfilerPropertyGroup.GENERAL, "Profiler event trace"), //$NON-NLS-1$
    PROFILER_EVENT_TRACE_MEMBER(13, EProfilerPropertyGroup.GENERAL, "Profiler event trace member"), //$NON-NLS-1$
    UTILITY_TRACE_LEVEL(14, EProfilerPropertyGroup.GENERAL, "Utility trace level"), //$NON-NLS-1$
    RESOURCE_NAME(15, EProfilerPropertyGroup.RESOURCE, "Resource name"), //$NON-NLS-1$
    RESOURCE_TYPE(16, EProfilerPropertyGroup.RESOURCE, "Resource type"), //$NON-NLS-1$
    RESOURCE_SHORT_NAME(17, EProfilerPropertyGroup.RESOURCE, "Resource short name"), //$NON-NLS-1$
    RESOURCE_LIBRARY(18, EProfilerPropertyGroup.RESOURCE, "Resource library"), //$NON-NLS-1$
    RESOURCE_DBID(81, EProfilerPropertyGroup.RESOURCE, "Resource DBID"), //$NON-NLS-1$
    RESOURCE_FNR(82, EProfilerPropertyGroup.RESOURCE, "Resource FNR"), //$NON-NLS-1$
    RESOURCE_ALLOCATION_DATE(19, EProfilerPropertyGroup.RESOURCE, "Resource allocation date"), //$NON-NLS-1$
    /**
     * RESOURCE_SIZE has id 1, the lowest of all, yet is declared after other RESOURCE constants;
     * get(1) returns it.
     */
    RESOURCE_SIZE(1, EProfilerPropertyGroup.RESOURCE, "Resource size"), //$NON-NLS-1$
    RESOURCE_BLOCK_SIZE(20, EProfilerPropertyGroup.RESOURCE, "Resource block size"), //$NON-NLS-1$
    RESOURCE_VERSION(88, EProfilerPropertyGroup.RESOURCE, "Resource version"), //$NON-NLS-1$
    MONITOR_START_TIME(21, EProfilerPropertyGroup.MONITOR_SESSION, "Monitor start time"), //$NON-NLS-1$
    MONITOR_END_TIME(22, EProfilerPropertyGroup.MONITOR_SESSION, "Monitor end time"), //$NON-NLS-1$
    MONITOR_ELAPSED_TIME(23, EProfilerPropertyGroup.MONITOR_SESSION, "Monitor elapsed time"), //$NON-NLS-1$
    /**
     * FIRST_LIBRARY, FIRST_PROGRAM and HIGHEST_LEVEL use ids 90 to 92 but are placed at the head
     * of TRACE_SESSION, ahead of ids 24 to 34.
     */
    FIRST_LIBRARY(90, EProfilerPropertyGroup.TRACE_SESSION, "First library"), //$NON-NLS-1$
    FIRST_PROGRAM(91, EProfilerPropertyGroup.TRACE_SESSION, "First program"), //$NON-NLS-1$
    HIGHEST_LEVEL(92, EProfilerPropertyGroup.TRACE_SESSION, "Highest level"), //$NON-NLS-1$
    TRACE_START_TIME(24, EProfilerPropertyGroup.TRACE_SESSION, "Trace start time"), //$NON-NLS-1$
    TRACE_END_TIME(25, EProfilerPropertyGroup.TRACE_SESSION, "Trace end time"), //$NON-NLS-1$
    TRACE_ELAPSED_TIME(26, EProfilerPropertyGroup.TRACE_SESSION, "Trace elapsed time"), //$NON-NLS-1$
    APPLICATION_CPU_TIME(27, EProfilerPropertyGroup.TRACE_SESSION, "Application CPU time"), //$NON-NLS-1$
    MONITOR_CPU_TIME(28, EProfilerPropertyGroup.TRACE_SESSION, "Monitor CPU time"), //$NON-NLS-1$
    TOTAL_CPU_TIME(29, EProfilerPropertyGroup.TRACE_SESSION, "Total CPU time"), //$NON-NLS-1$
    SAMPLING_INTERVAL(30, EProfilerPropertyGroup.TRACE_SESSION, "Sampling interval"), //$NON-NLS-1$
    DATA_POOL_EMPTY(31, EProfilerPropertyGroup.TRACE_SESSION, "Data pool empty"), //$NON-NLS-1$
    DATA_POOL_EMPTY_AFTER_FULL(32, EProfilerPropertyGroup.TRACE_SESSION, "Data pool empty after full"), //$NON-NLS-1$
    DATA_POOL_OVERFLOW(33, EProfilerPropertyGroup.TRACE_SESSION, "Data pool overflow"), //$NON-NLS-1$
    NO_SESSION_ACTIVE(34, EProfilerPropertyGroup.TRACE_SESSION, "No session active"), //$NON-NLS-1$
    NUMBER_OF_EVENTS(35, EProfilerPropertyGroup.DATA_PROCESSING, "Number of events"), //$NON-NLS-1$
    HIGHEST_EVENT_NUMBER(36, EProfilerPropertyGroup.DATA_PROCESSING, "Highest event number"), //$NON-NLS-1$
    NUMBER_OF_DATA_BLOCKS(37, EProfilerPropertyGroup.DATA_PROCESSING, "Number of data blocks"), //$NON-NLS-1$
    UTILITY_BUFFER_SIZE(38, EProfilerPropertyGroup.DATA_PROCESSING, "Utility buffer size"), //$NON-NLS-1$
    DATA_BLOCK_SIZE(39, EProfilerPropertyGroup.DATA_PROCESSING, "Data block size"), //$NON-NLS-1$
    RDC_DATA_LENGTH(40, EProfilerPropertyGroup.DATA_PROCESSING, "RDC data length"), //$NON-NLS-1$
    UNCOMPRESSED_DATA_LENGTH(41, EProfilerPropertyGroup.DATA_PROCESSING, "Uncompressed data length"), //$NON-NLS-1$
    COMPRESSED_DATA_LENGTH(42, EProfilerPropertyGroup.DATA_PROCESSING, "Compressed data length"), //$NON-NLS-1$
    IDENTICAL_BYTES_TRIMMED_LEFT(43, EProfilerPropertyGroup.DATA_PROCESSING, "Identical bytes trimmed left"), //$NON-NLS-1$
    BLANKS_ZEROS_TRIMMED_RIGHT(44, EProfilerPropertyGroup.DATA_PROCESSING, "Blanks/zeros trimmed right"), //$NON-NLS-1$
    COMPRESSION_HEADER_LENGTH(45, EProfilerPropertyGroup.DATA_PROCESSING, "Compression header length"), //$NON-NLS-1$
    COMPRESSION_RATE(46, EProfilerPropertyGroup.DATA_PROCESSING, "Compression rate"), //$NON-NLS-1$
    EVENTS_PER_BLOCK(47, EProfilerPropertyGroup.DATA_PROCESSING, "Events/block"), //$NON-NLS-1$
    BYTES_PER_EVENT(48, EProfilerPropertyGroup.DATA_PROCESSING, "Bytes/event"), //$NON-NLS-1$
    /**
     * From here to MONITOR_FILTER the constants form the EVENT_TYPE_STATS group.
     * PROGRAM_INFORMATION (96) and RPC_WAIT_FOR_CLIENT (94) sit among them out of id order.
     */
    UNKNOWN_EVENT(49, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Unknown event"), //$NON-NLS-1$
    SESSION_INITIALIZATION(50, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Session initialization"), //$NON-NLS-1$
    SESSION_TERMINATION(51, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Session termination"), //$NON-NLS-1$
    PROGRAM_LOAD(52, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Program load"), //$NON-NLS-1$
    PROGRAM_START(53, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Program start"), //$NON-NLS-1$
    PROGRAM_TERMINATION(54, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Program termination"), //$NON-NLS-1$
    PROGRAM_RESUME(55, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Program resume"), //$NON-NLS-1$
    PROGRAM_INFORMATION(96, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Program information"), //$NON-NLS-1$
    BEFORE_DATABASE_CALL(56, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Before database call"), //$NON-NLS-1$
    AFTER_DATABASE_CALL(57, EProfilerPropertyGroup.EVENT_TYPE_STATS, "After database call"), //$NON-NLS-1$
    BEFORE_TERMINAL_IO(58, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Before terminal I/O"), //$NON-NLS-1$
    AFTER_TERMINAL_IO(59, EProfilerPropertyGroup.EVENT_TYPE_STATS, "After terminal I/O"), //$NON-NLS-1$
    BEFORE_EXTERNAL_PROGRAM_CALL(60, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Before external program call"), //$NON-NLS-1$
    AFTER_EXTERNAL_PROGRAM_CALL(61, EProfilerPropertyGroup.EVENT_TYPE_STATS, "After external program call"), //$NON-NLS-1$
    RUNTIME_ERROR(62, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Runtime error"), //$NON-NLS-1$
    NATURAL_STATEMENT(63, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Natural statement"), //$NON-NLS-1$
    OUTBOUND_RPC_MESSAGE(64, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Outbound RPC message"), //$NON-NLS-1$
    INBOUND_RPC_MESSAGE(65, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Inbound RPC message"), //$NON-NLS-1$
    START_RPC_REQUEST_EXECUTION(66, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Start RPC request execution"), //$NON-NLS-1$
    RPC_WAIT_FOR_CLIENT(94, EProfilerPropertyGroup.EVENT_TYPE_STATS, "RPC Wait for Client"), //$NON-NLS-1$
    USER_DEFINED_EVENT(67, EProfilerPropertyGroup.EVENT_TYPE_STATS, "User-defined event"), //$NON-NLS-1$
    MONITOR_PAUSE(68, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Monitor pause"), //$NON-NLS-1$
    MONITOR_FILTER(69, EProfilerPropertyGroup.EVENT_TYPE_STATS, "Monitor filter"), //$NON-NLS-1$
    /**
     * The pause statistics use the consecutive ids 70 to 74, and the filter statistics that follow
     * use 75 to 80.
     */
    PAUSE_UNKNOWN_TYPE(70, EProfilerPropertyGroup.MONITOR_PAUSE_STATS, "Pause - unknown type"), //$NON-NLS-1$
    PAUSE_REQUESTED(71, EProfilerPropertyGroup.MONITOR_PAUSE_STATS, "Pause - requested"), //$NON-NLS-1$
    PAUSE_START_BLOCK_FILTER(72, EProfilerPropertyGroup.MONITOR_PAUSE_STATS, "Pause - start block filter"), //$NON-NLS-1$
    PAUSE_DATA_POOL_FULL(73, EProfilerPropertyGroup.MONITOR_PAUSE_STATS, "Pause - data pool full"), //$NON-NLS-1$
    PAUSE_DATA_POOL_OVERFLOW(74, EProfilerPropertyGroup.MONITOR_PAUSE_STATS, "Pause - data pool overflow"), //$NON-NLS-1$
    FILTER_UNKNOWN(75, EProfilerPropertyGroup.FILTER_STATS, "Filter - unknown"), //$NON-NLS-1$
    FILTER_EVENT(76, EProfilerPropertyGroup.FILTER_STATS, "Filter - event"), //$NON-NLS-1$
    FILTER_PROGRAM(77, EProfilerPropertyGroup.FILTER_STATS, "Filter - program"), //$NON-NLS-1$
    FILTER_COUNT(78, EProfilerPropertyGroup.FILTER_STATS, "Filter - count"), //$NON-NLS-1$
    FILTER_TIME(79, EProfilerPropertyGroup.FILTER_STATS, "Filter - time"), //$NON-NLS-1$
    FILTER_SAMPLING(80, EProfilerPropertyGroup.FILTER_STATS, "Filter - sampling"), //$NON-NLS-1$
    /**
     * CONSOLIDATION has id 93 but leads the DATA_CONSOLIDATION group, whose other members use 83
     * to 87 and 95.
     */
    CONSOLIDATION(93, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidation"), //$NON-NLS-1$
    CONSOLIDATION_RECORDS(83, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidation records"), //$NON-NLS-1$
    CONSOLIDATION_ELAPSED_TIME(84, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidation elapsed time"), //$NON-NLS-1$
    CONSOLIDATION_FACTOR(85, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidation factor"), //$NON-NLS-1$
    CONSOLIDATION_RECORDS_PER_BLOCK(86, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidation records/block"), //$NON-NLS-1$
    BYTES_PER_CONSOLIDATION_RECORD(87, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Bytes/consolidation record"), //$NON-NLS-1$
    CONSOLIDATE_IO_TIME(95, EProfilerPropertyGroup.DATA_CONSOLIDATION, "Consolidate I/O time"), //$NON-NLS-1$
    /**
     * The COVERAGE group spans ids 97 to 108. PROGRAMS_NOC_ED (108) is placed before the statement
     * counts 104 to 107.
     */
    COVERAGE(97, EProfilerPropertyGroup.COVERAGE, "Coverage"), //$NON-NLS-1$
    MISSED_STATEMENTS_RECORDED(98, EProfilerPropertyGroup.COVERAGE, "Missed statements recorded"), //$NON-NLS-1$
    COVERAGE_RECORDS(99, EProfilerPropertyGroup.COVERAGE, "Coverage records"), //$NON-NLS-1$
    PROGRAM_INFORMATION_RECORDS(100, EProfilerPropertyGroup.COVERAGE, "Program information records"), //$NON-NLS-1$
    COVERAGE_RECORDS_PER_BLOCK(101, EProfilerPropertyGroup.COVERAGE, "Coverage records/block"), //$NON-NLS-1$
    BYTES_PER_COVERAGE_RECORD(102, EProfilerPropertyGroup.COVERAGE, "Bytes/coverage record"), //$NON-NLS-1$
    PROGRAMS_COVERED(103, EProfilerPropertyGroup.COVERAGE, "Programs covered"), //$NON-NLS-1$
    PROGRAMS_NOC_ED(108, EProfilerPropertyGroup.COVERAGE, "Programs NOC-ed"), //$NON-NLS-1$
    STATEMENT_COVERAGE(104, EProfilerPropertyGroup.COVERAGE, "Statement coverage"), //$NON-NLS-1$
    STATEMENTS_COVERED(105, EProfilerPropertyGroup.COVERAGE, "Statements covered"), //$NON-NLS-1$
    STATEMENTS_MISSED(106, EProfilerPropertyGroup.COVERAGE, "Statements missed"), //$NON-NLS-1$
    STATEMENTS_TOTAL(107, EProfilerPropertyGroup.COVERAGE, "Statements total"), //$NON-NLS-1$
    /**
     * The TRANSACTION group holds the highest ids, 109 to 114. The semicolon after the last
     * constant ends the constant list.
     */
    TRANSACTION(109, EProfilerPropertyGroup.TRANSACTION, "Transaction"), //$NON-NLS-1$
    NUMBER_OF_TRANSACTIONS(110, EProfilerPropertyGroup.TRANSACTION, "Number of transactions"), //$NON-NLS-1$
    TOTAL_RESPONSE_TIME(111, EProfilerPropertyGroup.TRANSACTION, "Total response time"), //$NON-NLS-1$
    AVERAGE_RESPONSE_TIME(112, EProfilerPropertyGroup.TRANSACTION, "Average response time"), //$NON-NLS-1$
    MAX_RESPONSE_TIME(113, EProfilerPropertyGroup.TRANSACTION, "Max response time"), //$NON-NLS-1$
    ID_MAX_RESPONSE_TIME(114, EProfilerPropertyGroup.TRANSACTION, "ID max response time"); //$NON-NLS-1$

    /**
     * Maps each id to its constant; it is filled once in the static block below and afterwards
     * only read by get.
     */
    private static Map<Integer, EProfilerProperty> lookup = new HashMap<Integer, EProfilerProperty>();

    /**
     * The map is filled here rather than in the constructor because enum constants are created
     * before the enum's later static fields are initialized, so lookup would still be null inside
     * the constructor. Integer.valueOf boxes each id as the map key.
     */
    static
    {
        for (EProfilerProperty property : EProfilerProperty.values())
        {
            lookup.put(Integer.valueOf(property.id), property);
        }
    }

    /**
     * Set only by the constructor and never changed afterwards, so each constant keeps the id,
     * group and label from its declaration.
     */
    private int id;

    private EProfilerPropertyGroup group;

    private String label;

    EProfilerProperty(int id, EProfilerPropertyGroup group, String label)
    {
        this.id = id;
        this.group = group;
        this.label = label;
    }

    /**
     * Returns the constant with the given id, or null when none has it, as HashMap.get does for a
     * missing key. For example, get(35) gives NUMBER_OF_EVENTS, while get(0) and get(115) give
     * null, which callers must handle.
     */
    public static EProfilerProperty get(int id)
    {
        return lookup.get(Integer.valueOf(id));
    }

    public int getId()
    {
        return id;
    }

    public EProfilerPropertyGroup getGroup()
    {
        return group;
    }

    /**
     * Returns the English text from the declaration, such as "Events/block" for EVENTS_PER_BLOCK.
     */
    public String getLabel()
    {
        return label;
    }
}
