package com.zallador.naturalone.natural.common.marker.internal;

/**
 * Interface defining all constants needed by the Natural marker support.
 * 
 */
public interface INaturalMarkerSupport {

    /** Marker id for last message marker. */
    String LASTMSG_MARKER_ID = "com.zallador.naturalone.natural.common.lastmsgmarker"; //$NON-NLS-1$
    /** Last message marker attribute for message text. */
    String LASTMSG_MARKER_ATTRIBUTE_MESSAGE = "message"; //$NON-NLS-1$
    /** Last message marker attribute for message number. */
    String LASTMSG_MARKER_ATTRIBUTE_NUMBER = "number"; //$NON-NLS-1$
    /**
     * this is both the name a Natural object at the time of an error, and the
     * file name of the Natural file in the IDE containing that object
     */
    String LASTMSG_MARKER_ATTRIBUTE_OBJECT = "object"; //$NON-NLS-1$
    /** Last message marker attribute for lib of the file associated to marker. */
    String LASTMSG_MARKER_ATTRIBUTE_LIBRARY = "library"; //$NON-NLS-1$
    /** Last message marker attribute for location of the file associated to marker. */
    String LASTMSG_MARKER_ATTRIBUTE_LOCATION = "location"; //$NON-NLS-1$
    /** Last message marker attribute for order of errors. */
    String LASTMSG_MARKER_ATTRIBUTE_ORDER = "order"; //$NON-NLS-1$
    /** Last message marker attribute for level of error. */
    String LASTMSG_MARKER_ATTRIBUTE_LEVEL = "level"; //$NON-NLS-1$
    /** Last message marker attribute for the DBID. */
    String LASTMSG_MARKER_ATTRIBUTE_DBID = "dbid"; //$NON-NLS-1$
    /** Last message marker attribute for the FNR. */
    String LASTMSG_MARKER_ATTRIBUTE_FNR = "fnr"; //$NON-NLS-1$
    /** Last message marker attribute for line number. */
    String LASTMSG_MARKER_ATTRIBUTE_LINE = "line"; //$NON-NLS-1$
    /** Last message marker attribute for date of the error. */
    String LASTMSG_MARKER_ATTRIBUTE_DATE = "date"; //$NON-NLS-1$
    /** Last message marker attribute for time of the error. */
    String LASTMSG_MARKER_ATTRIBUTE_TIME = "time"; //$NON-NLS-1$
    /** Last message marker attribute for the error class. */
    String LASTMSG_MARKER_ATTRIBUTE_ERRORCLASS = "errorclass"; //$NON-NLS-1$
    /** Last message marker attribute for the message class. */
    String LASTMSG_MARKER_ATTRIBUTE_MESSAGECLASS = "messageclass"; //$NON-NLS-1$
    /** Last message marker attribute for the error type. */
    String LASTMSG_MARKER_ATTRIBUTE_ERRORTYPE = "errortype"; //$NON-NLS-1$
    /** Last message marker attribute for the type name. */
    String LASTMSG_MARKER_ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
    /** Last message marker attribute for the language ID. */
    String LASTMSG_MARKER_ATTRIBUTE_LANG = "lang"; //$NON-NLS-1$

    /** Last message marker attribute for the source location if not found in workspace. */
    String LASTMSG_MARKER_ATTRIBUTE_SOURCEPATH_NOTFOUND = "not found in workspace!"; //$NON-NLS-1$

    /** Last message marker attribute for the source location if in runtime environment. */
    String LASTMSG_MARKER_ATTRIBUTE_SOURCEPATH_RT = "runtime environment!"; //$NON-NLS-1$
}
