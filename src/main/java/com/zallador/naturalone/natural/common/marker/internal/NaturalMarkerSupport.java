package com.zallador.naturalone.natural.common.marker.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilder;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderMessages;
import com.zallador.naturalone.natural.common.builder.internal.NaturalBuilderObject;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.paltransactions.external.ILastMsgRecord;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Support for marker handling in the IDE for Natural files.
 */
public class NaturalMarkerSupport {

    private NaturalMarkerSupport() {}

    /**
     * Removes all markers including markers on copycodes for a Natural object.
     * 
     * @param naturalObject naturalObject
     * @param markerId marker ID
     */
    public static void removeMarkers(INaturalObject naturalObject, String markerId) {

        removeServerMarkers(naturalObject, markerId);
        // A fresh visited map for each call. It stops recursion through copycodes that include
        // each other and clears each copycode only once.
        LinkedHashMap<INaturalObject, INaturalObject> copycodes = new LinkedHashMap<>();
        removeCopycodeMarkers(naturalObject, copycodes);
    }

    /**
     * Returns the error-message from a given {@link PalResultException}. If the error number is 0
     * or the short text already starts with the formatted error number, the short text is returned
     * unchanged; otherwise the formatted error number is put in front of the short text.
     * 
     * @param palException The pal-exception with the error-number.
     * @return The formatted error-message. For example "NAT0028 The program must be cataloged
     *         before using X".
     */
    public static String getErrorMessageFromPalException(PalResultException palException) {

        // Error number 0 means there is no NAT prefix to add, so the short text is returned as is.
        if (palException.getErrorNumber() == 0)
        {
            return palException.getShortText();
        }
        // For example, 28 becomes "NAT0028". Numbers above 9999 keep all their digits.
        String errorNumber = String.format("NAT%04d", palException.getErrorNumber()); //$NON-NLS-1$

        // the case when the result of the palexception shorttext which is er.getShortText()
        // already contains the errorNumber.
        if (palException.getShortText().startsWith(errorNumber))
        {
            return palException.getShortText();
        }

        return String.format("NAT%04d %s", palException.getErrorNumber(), //$NON-NLS-1$
                palException.getShortText());
    }

    /**
     * Creates a natural-marker.
     * 
     * @param file file
     * @param markerId marker ID
     * @param severity severity
     * @param message message
     * @param line if equal to 0 it is considered that the natural object has no line information.
     */
    public static void createMarker(IFile file, String markerId, int severity, String message,
            int line) {

        createMarker(file, markerId, severity, message, line, ""); //$NON-NLS-1$
    }

    /**
     * Creates a Natural marker.
     * 
     * @param file file
     * @param markerId marker-id
     * @param severity severity
     * @param message message
     * @param line if equal to 0 it is considered that the natural object has no line information.
     * @param sourceID source ID
     */
    public static void createMarker(IFile file, String markerId, int severity, String message,
            int line, String sourceID) {

        try {
            if (file == null || !file.exists())
            {
                return;
            }

            // Only markers on the file itself, with exactly this id and no subtypes, are compared.
            IMarker[] markers = file.findMarkers(markerId, false, IResource.DEPTH_ZERO);
            for (IMarker marker : markers) {
                /*
                 * check only against severity, source-id and problem-text
                 */

                Object value = marker.getAttribute(IMarker.SEVERITY);
                // Precondition: every marker of this id on the file carries an Integer severity
                // and String sourceId and message attributes. A missing attribute ends in an
                // exception, not in a new marker.
                if (((Integer) value).intValue() == severity)
                {
                    value = marker.getAttribute("sourceId"); //$NON-NLS-1$
                    if (((String) value).equals(sourceID))
                    {
                        value = marker.getAttribute(IMarker.MESSAGE);
                        if (((String) value).equals(message))
                        {
                            try
                            {
                                // A positive line is compared with the stored LINE_NUMBER.
                                // Otherwise a LOCATION that is missing or is not a number counts
                                // as "no line". Such a marker then matches only a call with line 0.
                                if (line == (line > 0
                                        ? marker.getAttribute(IMarker.LINE_NUMBER, 0)
                                        : Integer.valueOf((String) marker
                                        .getAttribute(IMarker.LOCATION)).intValue()))
                                {
                                    return; // already exists
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                if (line == 0)
                                {
                                    return; // already exists
                                }
                            }
                        }
                    }
                }
            }

            IMarker marker = file.createMarker(markerId);

            // The duplicate check above compares exactly these attributes: sourceId, severity,
            // message and line/location. Dropping one makes later calls add duplicates.
            marker.setAttribute("sourceId", sourceID); //$NON-NLS-1$
            marker.setAttribute(IMarker.SEVERITY, severity);
            marker.setAttribute(IMarker.MESSAGE, message);
            // A line of 0 or below stores LOCATION " " instead of a line number. That value does
            // not parse as a number, so the duplicate check above treats it as line 0.
            if (line > 0)
            {
                marker.setAttribute(IMarker.LINE_NUMBER, line);
            }
            else
            {
                marker.setAttribute(IMarker.LOCATION, " "); //$NON-NLS-1$
            }
        }
        catch (CoreException e)
        {
            // The file is not null here, because the null case returned before anything could
            // throw. Failures caused by a file deleted meanwhile are not logged.
            if (!file.exists())
            {
                return;
            }

            NaturalLog.logError(e);
        }
    }

    /**
     * @param lastMsgs list of last messages
     * @param naturalProject naturalProject
     */
    public static void createLastMsgMarker(List<ILastMsgRecord> lastMsgs,
            INaturalProject naturalProject) {

        // Each record gets its own marker; the resources they are attached to are not returned.
        for (ILastMsgRecord lastMsgRecord : lastMsgs) {
            doCreateLastMsgMarker(lastMsgRecord, naturalProject);
        }
    }

    /**
     * @param lastMsgRecord the last message records
     * @param naturalProject the natural project
     * @return marked resource
     */
    public static IResource createLastMsgMarker(ILastMsgRecord lastMsgRecord,
            INaturalProject naturalProject) {
        return doCreateLastMsgMarker(lastMsgRecord, naturalProject);
    }

    /**
     * @param lastMsgRecord the last message records
     * @param naturalProject the natural project
     * @return marked resource
     */
    private static IResource doCreateLastMsgMarker(ILastMsgRecord lastMsgRecord,
            INaturalProject naturalProject) {

        INaturalObject sourceToMark = null;

        /*
         * If the source to attach the marker to cannot be found, the marker is attached to the
         * workspace root.
         */

        if (!lastMsgRecord.getLibrary().isEmpty() && naturalProject != null)
        {
            sourceToMark = lookupLastMsgSource(naturalProject.getNaturalLibraries(), lastMsgRecord);
        }

        IResource resource = null;
        try
        {
            // Referenced projects are searched only when the project's own libraries gave no
            // match. This includes the case of an empty library name.
            if (sourceToMark == null && naturalProject != null)
            {
                // look at referenced projects since the error message was not resolved in the
                // actual project
                sourceToMark = lookupLastMsgSourceInReferencedProjects(naturalProject,
                        lastMsgRecord);
            }

            if (sourceToMark != null)
            {
                resource = sourceToMark.getFile();
            }
            else
            {
                // Nothing matched, so the marker goes on the workspace root. LastMsgProcessor
                // clears it from there on the next retrieval.
                IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
                resource = workspaceRoot;
            }

            IMarker marker = resource
                    .createMarker(INaturalMarkerSupport.LASTMSG_MARKER_ID);

            // Zero-padded to three digits: order 7 becomes "007". String comparison then matches
            // numeric order for 0 to 999.
            String strOrder = String.format("%03d", lastMsgRecord.getOrder()); //$NON-NLS-1$
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_ORDER, strOrder);

            if (sourceToMark != null)
            {
                System.getProperty("file.separator"); //$NON-NLS-1$
                // Only sources get a line number and a path location. Other matched objects get a
                // marker without either.
                if (sourceToMark instanceof INaturalSource)
                {
                    INaturalSource naturalSource = (INaturalSource) sourceToMark;
                    // Calculate the line in the file for attaching a marker
                    int linesHeader = naturalSource.getHeaderData().getNumberOfLines();
                    int lineIncrement = naturalSource.getHeaderData().getLineIncrement();

                    // Treat a line increment of 0 as 1.
                    if (lineIncrement == 0)
                    {
                        // This also keeps the division below from failing with a divide by zero.
                        lineIncrement = 1;
                    }

                    // the line in the file to attach the marker to
                    int lineInSource = lastMsgRecord.getLine() / lineIncrement + linesHeader;
                    // Backend line numbers step by the line increment and are shifted past the
                    // header lines. For example, line 40 with increment 10 and 3 header lines
                    // gives 40 / 10 + 3 = 7. Integer division drops the remainder, so line 45 also
                    // gives 7.
                    marker.setAttribute(IMarker.LINE_NUMBER, lineInSource);
                    String pathWithFile = sourceToMark.getFile().getFullPath().toString();

                    // get the position of the last path separator
                    // cut the source file name from path
                    int sep = pathWithFile.lastIndexOf("/"); //$NON-NLS-1$
                    // A workspace full path always starts with "/", so sep is at least 0. For
                    // example, "/P/L/X.NSP" gives "/P/L".
                    String path = pathWithFile.substring(0, sep);
                    marker.setAttribute(IMarker.LOCATION, path);
                }
            }
            else
            {
                String pathMessage;

                // The LOCATION text tells the two root cases apart. Either a project was given but
                // the source was not found, or there was no project at all.
                if (naturalProject != null)
                {
                    // existing natural project, but the source cannot be resolved; the marked
                    // resource is the workspace
                    pathMessage = INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_SOURCEPATH_NOTFOUND;
                }
                else
                {
                    pathMessage = INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_SOURCEPATH_RT;
                }
                marker.setAttribute(IMarker.LOCATION, pathMessage);
            }
            // Every value is stored as a String, numbers through String.valueOf. markerToString
            // reads them back with getAttribute(name, ""), which yields the default for values
            // that are not strings.
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_OBJECT,
                    lastMsgRecord.getProgram());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LIBRARY,
                    lastMsgRecord.getLibrary());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_NUMBER,
                    String.valueOf(lastMsgRecord.getNumber()));
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LINE,
                    String.valueOf(lastMsgRecord.getLine()));
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_MESSAGE,
                    lastMsgRecord.getMessage());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_MESSAGE,
                    lastMsgRecord.getMessage());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LEVEL,
                    String.valueOf(lastMsgRecord.getLevel()));
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_DBID,
                    String.valueOf(lastMsgRecord.getDbid()));
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_FNR,
                    String.valueOf(lastMsgRecord.getFnr()));
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_DATE,
                    lastMsgRecord.getDate());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_TIME,
                    lastMsgRecord.getTime());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_MESSAGECLASS,
                    lastMsgRecord.getMessageClass());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_ERRORCLASS,
                    lastMsgRecord.getErrorClass());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_ERRORTYPE,
                    lastMsgRecord.getErrorType());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_TYPE,
                    lastMsgRecord.getObjectType());
            marker.setAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LANG,
                    String.valueOf(lastMsgRecord.getLang()));
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }

        // Returns the marked file or the workspace root. It returns null when looking into
        // referenced projects fails with a CoreException before a resource was chosen.
        return resource;
    }

    /**
     * @param libraries the libraries to look for
     * @param lastMsgRecord the last message record
     * @return source specified in the message record - if it is not found it returns null
     */
    private static INaturalObject lookupLastMsgSource(INaturalLibrary[] libraries,
            ILastMsgRecord lastMsgRecord) {
        // Library and object names compare case-insensitively. In private mode a library is first
        // checked by its private name, then by its standard name while nothing is found. The outer
        // loop does not stop at a match, so a later private-mode library with a matching object
        // replaces an earlier result.
        INaturalObject sourceToMark = null;

        String libraryName = null;
        // Look for source with library name and program name
        for (INaturalLibrary currentLib : libraries) {

            // private library name
            if (currentLib.isPrivateMode())
            {
                libraryName = currentLib.getPrivateName();
                if (libraryName.equalsIgnoreCase(lastMsgRecord.getLibrary()))
                {
                    INaturalObject[] naturalObjects = currentLib.getNaturalObjects();
                    for (INaturalObject currentObj : naturalObjects) {
                        if (currentObj.getName().equalsIgnoreCase(lastMsgRecord.getProgram()))
                        {
                            sourceToMark = currentObj;
                            break;
                        }
                    }
                }
            }

            // standard library name
            if (sourceToMark == null)
            {
                libraryName = currentLib.getName();
                if (libraryName.equalsIgnoreCase(lastMsgRecord.getLibrary()))
                {
                    INaturalObject[] naturalObjects = currentLib.getNaturalObjects();
                    for (INaturalObject currentObj : naturalObjects) {
                        if (currentObj.getName().equalsIgnoreCase(lastMsgRecord.getProgram()))
                        {
                            sourceToMark = currentObj;
                            break;
                        }
                    }
                }
            }
        }

        return sourceToMark;
    }

    private static INaturalObject lookupLastMsgSourceInReferencedProjects(
            INaturalProject naturalProject, ILastMsgRecord lastMsgRecord) throws CoreException {
        INaturalObject sourceToMark = null;
        INaturalProject currNatProject;
        // Referenced projects are searched in the order returned. Closed projects are skipped, and
        // the first project with a match wins.
        IProject[] projects = naturalProject.getProject().getReferencedProjects();
        for (IProject project : projects) {
            if (project.isOpen())
            {
                currNatProject = NaturalProject.getNaturalProject(project);
                sourceToMark = lookupLastMsgSource(currNatProject.getNaturalLibraries(),
                        lastMsgRecord);
                if (sourceToMark != null)
                {
                    break;
                }
            }
        }
        return sourceToMark;
    }

    /**
     * Mapping from <code>IMarker</code> interface attributes to provided
     * <code>ILastMessageRecord</code> attributes.
     * 
     * @param marker the {@link IMarker}
     * @return the string representation of the passed <code>IMarker</code>.
     */
    public static String markerToString(IMarker marker) {

        // Markers of any other type, and markers whose type cannot be read, give "".
        String stringMarker = ""; //$NON-NLS-1$
        try {
            if (marker.getType().equals(INaturalMarkerSupport.LASTMSG_MARKER_ID))
            {

                String message = marker.getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_MESSAGE, ""); //$NON-NLS-1$
                String number = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_NUMBER, ""); //$NON-NLS-1$
                String line = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LINE, ""); //$NON-NLS-1$
                String program = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_OBJECT, ""); //$NON-NLS-1$
                String objecttype = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_TYPE, ""); //$NON-NLS-1$
                String library = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LIBRARY, ""); //$NON-NLS-1$
                String dbid = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_DBID, ""); //$NON-NLS-1$
                String fnr = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_FNR, ""); //$NON-NLS-1$
                String level = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LEVEL, ""); //$NON-NLS-1$
                String date = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_DATE, ""); //$NON-NLS-1$
                String time = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_TIME, ""); //$NON-NLS-1$
                String messageclass = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_MESSAGECLASS, ""); //$NON-NLS-1$
                String errorclass = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_ERRORCLASS, ""); //$NON-NLS-1$
                String errortype = marker.getAttribute(
                        INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_ERRORTYPE, ""); //$NON-NLS-1$
                String lang = marker
                        .getAttribute(INaturalMarkerSupport.LASTMSG_MARKER_ATTRIBUTE_LANG, ""); //$NON-NLS-1$

                stringMarker = "message = '" + message + "' [objectType=" + objecttype + ", program=" + program + ", library=" + library + ", dbid=" + dbid + ", fnr=" + fnr + ", number=" + number + ", line=" + line + ", level=" + level + ", errorClass=" + errorclass + ", errorType=" + errortype + ", messageClass=" + messageclass + ", date=" + date + ", time=" + time + ", lang=" + lang + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$ //$NON-NLS-15$ //$NON-NLS-16$ //$NON-NLS-17$ //$NON-NLS-18$ //$NON-NLS-19$ //$NON-NLS-20$ //$NON-NLS-21$ //$NON-NLS-22$ //$NON-NLS-23$ //$NON-NLS-24$ //$NON-NLS-25$ //$NON-NLS-26$
            }
        } catch (CoreException e) {
        }
        return stringMarker;
    }

    /**
     * Creates a naturalBuilder-conflictmarker.
     * 
     * @param naturalObject naturalObject
     * @param serverTimeStamp server timestamp
     */
    public static void createConflictMarker(INaturalObject naturalObject, PalTimeStamp serverTimeStamp) {

        IFile file = naturalObject.getFile();

        try {
            if (file == null || !file.exists())
            {
                return;
            }

            // Existing conflict markers, including subtypes, are removed first, so a file holds at
            // most one.
            file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, //$NON-NLS-1$
                    IResource.DEPTH_INFINITE);

            IMarker marker = file.createMarker("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker"); //$NON-NLS-1$

            PalTimeStamp localTimeStamp = naturalObject.getTimeStamp();

            // A missing local timestamp is reported as a source mismatch rather than a timestamp
            // mismatch.
            if (localTimeStamp == null)
            {
                marker.setAttribute(IMarker.MESSAGE,
                        NaturalBuilderMessages.NaturalBuilderManager_Source_Mismatch);
            }
            else
            {
                marker.setAttribute(IMarker.MESSAGE,
                        NaturalBuilderMessages.NaturalBuilderManager_Timestamp_Mismatch);
            }
            marker.setAttribute(IMarker.LINE_NUMBER, 0);
            // Missing timestamps are stored as empty strings, so the attributes are always
            // present.
            marker.setAttribute("wstimestamp", //$NON-NLS-1$
                    (localTimeStamp == null) ? "" : localTimeStamp.getDisplayString()); //$NON-NLS-1$
            marker.setAttribute("svtimestamp", //$NON-NLS-1$
                    (serverTimeStamp == null) ? "" : serverTimeStamp.getDisplayString()); //$NON-NLS-1$
            marker.setAttribute("userid", //$NON-NLS-1$
                    (serverTimeStamp == null) ? "" : serverTimeStamp.getUser()); //$NON-NLS-1$
        }
        catch (NaturalObjectException e)
        {
            NaturalLog.logError(e);
        }
        catch (CoreException e)
        {
            // The file is not null here; failures on a file deleted meanwhile are not logged.
            if (!file.exists())
            {
                return;
            }

            NaturalLog.logError(e);
        }
    }

    /**
     * Removes a naturalBuilder-conflictmarker.
     * 
     * @param naturalObject naturalObject
     */
    public static void removeConflictMarker(INaturalObject naturalObject) {

        IFile file = naturalObject.getFile();

        try {
            if (file == null || !file.exists())
            {
                return;
            }

            file.deleteMarkers("com.zallador.naturalone.natural.ide.naturalBuilder.conflictmarker", true, //$NON-NLS-1$
                    IResource.DEPTH_INFINITE);
        }
        catch (CoreException e)
        {
            if (!file.exists())
            {
                return;
            }

            NaturalLog.logError(e);
        }
    }

    /**
     * Checks if the {@link IFile file} has a Natural marker with the given text on its problem
     * property (IMarker.MESSAGE).
     * 
     * @param file file
     * @param markerId marker ID
     * @param message message
     * @return <code>true</code> if the concerning {@link IFile} has a marker for the given problem
     */
    public static boolean hasMarker(IFile file, String markerId, String message) {

        // A severity of -1 means any severity matches.
        return hasMarker(file, markerId, message, -1);
    }

    /**
     * Checks if the {@link IFile file} has a Natural {@link IMarker marker} with the given text on
     * its problem property (IMarker.MESSAGE).
     * 
     * @param file file
     * @param markerId marker-id
     * @param message message
     * @param severity severity
     * @return whether the file has the requested marker
     */
    public static boolean hasMarker(IFile file, String markerId, String message, int severity) {

        try {
            IMarker[] markers = file.findMarkers(markerId, false, IResource.DEPTH_ZERO);
            for (IMarker marker : markers) {
                if (severity == -1)
                {
                    Object value = marker.getAttribute(IMarker.MESSAGE);
                    // Precondition: markers of this id carry a String message, and an Integer
                    // severity when one is requested.
                    if (((String) value).equals(message))
                    {
                        return true;
                    }
                }
                else
                {
                    Object value = marker.getAttribute(IMarker.SEVERITY);
                    if (((Integer) value).intValue() == severity)
                    {
                        value = marker.getAttribute(IMarker.MESSAGE);
                        if (((String) value).equals(message))
                        {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
        catch (CoreException e)
        {
            return false;
        }
    }

    /**
     * Checks if the {@link IFile file} has a Natural marker of the specified severity.
     * 
     * @param file file
     * @param markerId marker ID
     * @param severity severity
     * @return whether the file has marker of the specified severity
     */
    public static boolean hasMarkers(IFile file, String markerId, int severity) {

        try {
            IMarker[] markers = file.findMarkers(markerId, false, IResource.DEPTH_ZERO);
            // -1 asks whether any marker of this id exists, whatever its severity.
            if (severity == -1)
            {
                return markers.length > 0;
            }

            for (IMarker marker : markers) {
                Object value = marker.getAttribute(IMarker.SEVERITY);
                if (((Integer) value).intValue() == severity)
                {
                    return true;
                }
            }

            return false;
        }
        catch (CoreException e)
        {
            return false;
        }
    }

    /**
     * Removes a marker from the file with the given text as its problem text
     * (IMarker.MESSAGE-Attribute).
     * 
     * @param file file
     * @param markerId marker-id
     * @param message message
     * @return always <code>false</code>
     */
    public static boolean removeMarker(IFile file, String markerId, String message) {

        try {
            IMarker[] markers = file.findMarkers(markerId, false, IResource.DEPTH_ZERO);
            for (IMarker marker : markers) {
                // A failure on one marker does not stop the others from being checked and deleted.
                try {
                    Object value = marker.getAttribute(IMarker.MESSAGE);
                    if (((String) value).equals(message))
                    {
                        marker.delete();
                    }
                }
                catch (CoreException e)
                {
                    // OK
                }
            }
        }
        catch (CoreException e)
        {
            // OK
        }

        return false;
    }

    /**
     * Removes all markers of the given type for a specific file.
     * 
     * @param naturalObject naturalObject
     * @param markerId markerId
     */
    private static void removeServerMarkers(INaturalObject naturalObject, String markerId) {

        IFile file = naturalObject.getFile();

        try {
            if (file == null || !file.exists())
            {
                return;
            }

            // The boolean true includes subtypes of markerId in the deletion.
            file.deleteMarkers(markerId, true, IResource.DEPTH_ONE);
        }
        catch (CoreException e)
        {
            if (!file.exists())
            {
                return;
            }

            NaturalLog.logError(e);
        }
    }

    /**
     * @param naturalObject naturalObject
     * @param copycodes copycodes
     */
    private static void removeCopycodeMarkers(INaturalObject naturalObject,
            LinkedHashMap<INaturalObject, INaturalObject> copycodes) {

        try {
            // Only sources have callees to follow; any other object ends the recursion here.
            if (!(naturalObject instanceof INaturalSource))
            {
                return;
            }

            NaturalBuilderObject naturalBuilderObject = NaturalBuilderObject
                    .getBuilderObject(naturalObject);
            if (naturalBuilderObject == null)
            {
                return;
            }

            INaturalObject[] callees = naturalBuilderObject.getCallees();
            if (callees == null)
            {
                return;
            }

            for (INaturalObject callee : callees) {
                if (callee.getType() != ENaturalObjectType.COPYCODE)
                {
                    continue;
                }

                if (copycodes.get(callee) != null)
                {
                    continue;
                }

                // Recorded before recursing, so a cycle leading back to this copycode stops at the
                // check above.
                copycodes.put(callee, callee);

                // Copycodes always lose the builder server markers, whatever marker id the caller
                // passed for the top object.
                removeServerMarkers(callee, "com.zallador.naturalone.natural.ide.naturalBuilder.servermarker"); //$NON-NLS-1$
                removeCopycodeMarkers(callee, copycodes);

                INaturalBuilder naturalBuilder = NaturalBuilder.getNaturalBuilder(callee
                        .getNaturalProject());
                if (naturalBuilder != null)
                {
                    naturalBuilder.getNaturalBuilderManager().getProcessedFilesManager()
                            .listen(callee);
                }

            }
        }
        catch (NaturalObjectException e)
        {
            NaturalLog.logError(e);
        }
    }
}
