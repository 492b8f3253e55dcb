package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.project.internal.ENaturalBuilderHistoryFileLocation;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectLoggingProperties;
import com.zallador.naturalone.natural.common.project.internal.INaturalProjectLoggingPropertiesChangedListener;
import com.zallador.naturalone.natural.common.project.internal.NaturalProjectLoggingProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Collects builder actions per Natural object in memory and writes them to a history log, either
 * appended as plain history or merged into one line per object. Entries reach the file only when
 * flushProjects runs for logs that recorded something.
 */
public class NaturalBuilderHistoryLog implements INaturalProjectLoggingPropertiesChangedListener {

    /** Defines builder actions */
    private enum EBuilderAction {
        /** used only as init value */
        _NONE("<none>"),
        /** upload action */
        SAVE("SAVE"),
        /** catalog action */
        CAT("CAT"),
        /** upload/catalog action */
        STOW("STOW"),
        /** undo all actions */
        SCRATCH("SCRATCH");

        /** Name of the build action  */
        private String name;

        /** default private constructor */
        private EBuilderAction() {
        }

        /**
        * Constructor
        * @param name Name of the build action
        */
        private EBuilderAction(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
        * returns the string-representation of the object
        * @return Name of the build action
        */
        public String toString() {
            return name;
        }

        /**
         * Gets the {@link EBuilderAction} by action name
         * @param actionName action name
         * @return {@link EBuilderAction}
         */
        public static EBuilderAction getBuilderActionByName(String actionName) {
            // Unknown or null names give _NONE rather than an exception, so a line with an
            // unrecognised action field still loads.
            for (EBuilderAction type : EBuilderAction.values())
                if (type.getName().equals(actionName))
                    return type;
            return EBuilderAction._NONE;
        }
    }

    /** Constant - log file name */
    private static final String LOGFILENAME_PROJECT = "builderHistory.log";

    /** Helper class for Natural builder history info */
    private class NaturalHistoryInfo {
        /**
         * time stamp
         */
        private String timeStamp;
        /**
         *  action
         */
        private EBuilderAction action;
        /**
         * sequence number
         */
        private int SequenceNumber;

        /**
         * Constructor
         * @param timeStamp time stamp
         * @param action action
         */
        public NaturalHistoryInfo(String timeStamp, EBuilderAction action) {
            this.timeStamp = timeStamp;
            this.action = action;
            // Takes the next value of the outer log's counter, so creating an instance changes the
            // counter. The first value is 1.
            this.SequenceNumber = getCounter();
        }

        /**
         * Gets the time stamp
         * @return time stamp
         */
        private String getTimeStamp() {
            return this.timeStamp;
        }

        /**
         * Sets the time stamp
         * @param timeStamp timeStamp
         */
        private void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        /**
         * Gets the action
         * @return action
         */
        private EBuilderAction getAction() {
            return this.action;
        }

        /**
         * Sets the action
         * @param action action
         */
        private void setAction(EBuilderAction action) {
            this.action = action;
        }

        /**
         * Gets the sequence number
         * @return sequence number
         */
        private int getSequenceNumber() {
            return this.SequenceNumber;
        }
    }

    /** Helper class for Natural object info */
    private class NaturalObjectInfo {

        /**
         * Library
         */
        private String library;
        /**
         * Name of the object
         */
        private String name;
        /**
         * Object type
         */
        private String type;

        /**
         * Constructor
         * @param library Library
         * @param name Name of the object
         * @param type Object type
         */
        public NaturalObjectInfo(String library, String name, String type) {
            this.library = library;
            this.name = name;
            this.type = type;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Includes the enclosing log, so infos from different logs are never equal. Within one
            // log, the same library, name and type give one entry in the unique merge map.
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((this.library == null) ? 0 : this.library.hashCode());
            result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
            result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            NaturalObjectInfo other = (NaturalObjectInfo) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (this.library == null) {
                if (other.library != null) {
                    return false;
                }
            }
            else if (!this.library.equals(other.library)) {
                return false;
            }
            if (this.name == null) {
                if (other.name != null) {
                    return false;
                }
            }
            else if (!this.name.equals(other.name)) {
                return false;
            }
            if (this.type == null) {
                if (other.type != null) {
                    return false;
                }
            }
            else if (!this.type.equals(other.type)) {
                return false;
            }
            return true;
        }

        private NaturalBuilderHistoryLog getOuterType() {
            return NaturalBuilderHistoryLog.this;
        }

        /**
         * Gets the library
         * @return library
         */
        public String getLibrary() {
            return this.library;
        }

        /**
         * Gets the name of the object
         * @return name of the object
         */
        public String getName() {
            return this.name;
        }

        /**
         * Gets the object type
         * @return object type
         */
        public String getType() {
            return this.type;
        }
    }

    /** time format */
    private static final SimpleDateFormat TIMEFORMATTER = new SimpleDateFormat("[yyyy/MM/dd][HH:mm:ss.SSS]");
    /** the newline separator */
    private static String newLine = System.getProperty("line.separator");
    /** Constant - naturalone user data path */
    private final static String USERDATA_PATH = ".naturalone";
    /** Constant - naturalone log path */
    private final static String LOG_PATH = "log";
    /** History logs with pending entries to be flushed */
    private static HashMap<NaturalBuilderHistoryLog, NaturalBuilderHistoryLog> historyLogsToFlush;
    /** .naturalone/log */
    private final String NATURALONE_LOG_PATH;

    private final String LOGFILENAME_LOG_FOLDER; // naturalProject + "_builderHistory.log"

    /** Natural builder Manager */
    private NaturalBuilderManager naturalBuilderManager;
    /** always write one unique entry per object irrespective of the action */
    private boolean uniqueLog;
    /** If changes should be recorded */
    private boolean logChanges;
    /** log file location project or log folder*/
    private ENaturalBuilderHistoryFileLocation fileLocation;

    /** sequence number for logging */
    private int counter = 0;

    /**
     * Increment (!) the Sequence number
     * @return Sequence number
     */
    private int getCounter() {
        // Pre-increment: the first call returns 1 and every call advances the counter.
        return ++counter;
    }

    /**
     * the HashMap which contains data for unique or nonunique logfile entries
     */
    private HashMap<INaturalObject, NaturalHistoryInfo> historyInfoMap = new HashMap<INaturalObject, NaturalBuilderHistoryLog.NaturalHistoryInfo>();

    /**
     * Gets {@link NaturalBuilderManager}
     * @return {@link NaturalBuilderManager}
     */
    private NaturalBuilderManager getNaturalBuilderManager() {
        return naturalBuilderManager;
    }

    /**
     * Sets {@link NaturalBuilderManager}
     * @param naturalBuilderManager natural builder manager
     */
    private void setNaturalBuilderManager(NaturalBuilderManager naturalBuilderManager) {
        this.naturalBuilderManager = naturalBuilderManager;
    }

    /**
     * @return the historyLogsToFlush
     */
    private static HashMap<NaturalBuilderHistoryLog, NaturalBuilderHistoryLog> getHistoryLogsToFlush() {
        // Created lazily on first use and shared by all logs.
        if (historyLogsToFlush == null)
            historyLogsToFlush = new HashMap<NaturalBuilderHistoryLog, NaturalBuilderHistoryLog>();
        return historyLogsToFlush;
    }

    /**
     * Is unique log
     * @return <code>true</code> if unique log
     */
    private boolean isUniqueLog() {
        return uniqueLog;
    }

    /**
     * Is log changes
     * @return <code>true</code> if log changes
     */
    private boolean isLogChanges() {
        return logChanges;
    }

    /**
     * Helper class for all Natural builder history informations
     */
    protected class NaturalBuilderHistoryInfoDataSet {

        /**
         * Natural object info
         */
        private NaturalObjectInfo objectinfo;
        /**
         * Natural history info
         */
        private NaturalHistoryInfo historyInfo;

        /**
         * Constructor
         * @param objectinfo
         *            the natural object info
         * @param historyInfo
         *            the natural object history info
         */
        public NaturalBuilderHistoryInfoDataSet(NaturalObjectInfo objectinfo, NaturalHistoryInfo historyInfo) {

            this.objectinfo = objectinfo;
            this.historyInfo = historyInfo;
        }

        public NaturalObjectInfo getObjectinfo() {
            return objectinfo;
        }

        public NaturalHistoryInfo getHistoryInfo() {
            return historyInfo;
        }
    }

    /**
     * Helper class for comparing Natural builder history informations
     * while sorting it in {@link List}s and this kind of collections
     */
    protected static class NaturalBuilderHistoryInfoComparator implements Comparator<NaturalBuilderHistoryInfoDataSet> {

        /**
         * array containing allowed object types
         */
        private static final String[] objectTypes = ENaturalObjectType.getTypeCharacters();
        /**
         * List of object types matching given array
         */
        private static final List<String> objectCollatingSequence = Arrays.asList(objectTypes);

        /**
         * Compare two objects for sorting Natural builder history informations
         * @param first
         *            NaturalBuilderHistoryInfoDataSet of the first object
         * @param second
         *            NaturalBuilderHistoryInfoDataSet of the second object
         */
        @Override
        public int compare(NaturalBuilderHistoryInfoDataSet first, NaturalBuilderHistoryInfoDataSet second) {

            // Order is library, then type by its position in the type character list, then name.
            // If the types differ and either is not in that list, the sort throws
            // IndexOutOfBoundsException. This can come from a type field read from the file.
            if (first.getObjectinfo().getLibrary().equals(second.getObjectinfo().getLibrary())) {
                if (first.getObjectinfo().getType().equals(second.getObjectinfo().getType())) {
                    return first.getObjectinfo().getName().compareTo(second.getObjectinfo().getName());
                }
                else if (objectCollatingSequence.indexOf(first.getObjectinfo().getType()) >= 0
                        && objectCollatingSequence.indexOf(second.getObjectinfo().getType()) >= 0) {
                    return objectCollatingSequence.indexOf(first.getObjectinfo().getType())
                            - objectCollatingSequence.indexOf(second.getObjectinfo().getType());
                }
                else
                    throw new IndexOutOfBoundsException();
            }

            return first.getObjectinfo().getLibrary().compareTo(second.getObjectinfo().getLibrary());
        }
    }

    /**
     * Gets a formatted representation of the actual time
     * @return the encoded representation of the actual time
     */
    private String getCurrentTime() {
        return TIMEFORMATTER.format(new Date());
    }

    /**
     * @return fileLocation
     */
    private ENaturalBuilderHistoryFileLocation getFileLocation() {
        return fileLocation;
    }

    /**
     * Sets uniqueLog
     * @param uniqueLog
     *            if one entry per object should be generated
     */
    private void setUniqueLog(boolean uniqueLog) {
        // Switching between unique and plain mode empties the file at the current location, so it
        // never holds lines written under both modes.
        if (uniqueLog != this.uniqueLog) {
            clearContents();
        }
        this.uniqueLog = uniqueLog;
    }

    private void initUniqueLog(boolean uniqueLog) {
        this.uniqueLog = uniqueLog;
    }

    /**
     * Sets logChanges
     * @param logChanges
     *            If changes should be recorded
     */
    private synchronized void setLogChanges(boolean logChanges) {
        // Switching logging off drops all pending entries. Switching it on only sets the flag.
        if (logChanges != this.logChanges && !logChanges) {
            this.logChanges = logChanges;
            historyInfoMap.clear();
        }
        else
            this.logChanges = logChanges;

    }

    /**
     * Sets fileLocation
     * @param fileLocation
     *            log to project or log folder
     */
    private void setFileLocation(ENaturalBuilderHistoryFileLocation fileLocation) {
        // Assigned first so that clearContents empties the file at the new location. This happens
        // only in unique mode, so the next merge does not start from entries already there.
        this.fileLocation = fileLocation;
        if (isUniqueLog())
            clearContents();
    }

    /**
     * Generates the outputBuffer without filtering the objects
     * @param historyInfoMap hash map of internal history
     * @return output buffer containing coded data
     */
    private String generateHistoryOutputBuffer(HashMap<INaturalObject, NaturalHistoryInfo> historyInfoMap) {

        // Output lines hold time stamp, library, name, type character and action. They are ordered
        // by the sequence number of each object's latest pending entry.
        List<String> sortLogData = new ArrayList<String>();

        for (Map.Entry<INaturalObject, NaturalHistoryInfo> naturalHistoryInfoEntry : historyInfoMap.entrySet()) {
            StringBuffer loggedData = new StringBuffer();

            // The sequence number is zero-padded to ten digits so that sorting the lines as
            // strings keeps the order the entries were created in. For example 7 becomes
            // "0000000007" and sorts before 12 as "0000000012". Ten digits hold every non-negative
            // int.
            loggedData.append(String.format("%010d", naturalHistoryInfoEntry.getValue().getSequenceNumber()));
            loggedData.append(",");
            loggedData.append(naturalHistoryInfoEntry.getValue().getTimeStamp());
            loggedData.append(",");
            loggedData.append(naturalHistoryInfoEntry.getKey().getNaturalLibrary().getName());
            loggedData.append(",");
            loggedData.append(naturalHistoryInfoEntry.getKey().getName());
            loggedData.append(",");
            loggedData.append(naturalHistoryInfoEntry.getKey().getType().getChar());
            loggedData.append(",");
            loggedData.append(naturalHistoryInfoEntry.getValue().getAction().getName());
            loggedData.append(newLine);
            sortLogData.add(loggedData.toString());

        }

        String[] sortLogDataArray = sortLogData.toArray(new String[0]);
        Arrays.sort(sortLogDataArray);

        StringBuffer logData = new StringBuffer();
        // Each line starts with ten digits and a comma, 11 characters in all, which is why 11 is
        // passed below.
        for (String line : sortLogDataArray) {
            // strip the leading sequence number used for sorting
            logData.append(NaturalStringHelper.xsubstring(line, 11));
        }

        return logData.toString();
    }

    /**
     * Generate output-buffer with unique-log feature
     * First, the existing log-file will be scanned and transformed into internal data. Latest changes will be added
     * Then, the new entries will be analyzed whether they already exist in the internal data
     * If this could be confirmed, the existing will be overwritten, the action will be set depending on the previous action
     *
     * @param historyInfoMap internal hash for new action
     * @param logFile history file
     * @return string builder containing application data determined from history file, updated with current action taken
     */
    private String generateUniqueOutputBuffer(HashMap<INaturalObject, NaturalHistoryInfo> historyInfoMap, File logFile) {

        List<NaturalBuilderHistoryInfoDataSet> sortLogData = new ArrayList<NaturalBuilderHistoryInfoDataSet>();

        // Taken once, so every entry merged in this flush carries the same time stamp. Entries
        // only read from the file keep their old one.
        String currentTime = getCurrentTime();

        HashMap<NaturalObjectInfo, NaturalHistoryInfo> historyUniqueLogInfoMap = new HashMap<NaturalObjectInfo, NaturalHistoryInfo>();

        // start read existing info from logfile
        if (logFile.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(logFile);

                while (scanner.hasNextLine()) {
                    // Fields are time stamp, library, name, type and action. The time format
                    // contains no comma, so the time stamp stays a single token.
                    StringTokenizer tokenizer = new StringTokenizer(scanner.nextLine(), ",");
                    if (tokenizer.hasMoreTokens()) {
                        // A line with fewer than five fields throws on nextToken and is logged and
                        // skipped. Blank lines yield no token and are passed over. A later line
                        // for the same object replaces an earlier one.
                        try {
                            String timeStamp = tokenizer.nextToken();
                            NaturalObjectInfo naturalObjectInfo = new NaturalObjectInfo(tokenizer.nextToken(), tokenizer.nextToken(), tokenizer.nextToken());
                            EBuilderAction action = EBuilderAction.getBuilderActionByName(tokenizer.nextToken());
                            // Each parsed line also consumes a sequence number from this log's
                            // counter.
                            NaturalHistoryInfo naturalHistoryInfo = new NaturalHistoryInfo(timeStamp, action);
                            historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
                        }
                        catch (Exception e) {
                            NaturalLog.logError("Invalid line format", e);
                        }
                    }
                }

            }
            catch (FileNotFoundException e) {
                NaturalLog.logError(e);
            }
            finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
        }
        // end read existing info from logfile

        for (Map.Entry<INaturalObject, NaturalHistoryInfo> naturalBuilderHistoryInfoEntry : historyInfoMap.entrySet()) {

            // The key is rebuilt from library, name and type so that it matches the entries parsed
            // from the file.
            NaturalObjectInfo naturalObjectInfo =
                new NaturalObjectInfo(naturalBuilderHistoryInfoEntry.getKey().getNaturalLibrary().getName(), naturalBuilderHistoryInfoEntry.getKey().getName(),
                    naturalBuilderHistoryInfoEntry.getKey().getType().getChar());

            // Merge rule against the entry read from the file. No entry or a previous SCRATCH
            // takes the new action. The same action is kept with the new time. A new SCRATCH wins.
            // Any other pair becomes STOW, so a file entry CAT followed by a new SAVE is written
            // as STOW.
            NaturalHistoryInfo historyUniqueInfoLogEntry = historyUniqueLogInfoMap.get(naturalObjectInfo);
            NaturalHistoryInfo naturalHistoryInfo = new NaturalHistoryInfo(currentTime, naturalBuilderHistoryInfoEntry.getValue().getAction());

            if (historyUniqueInfoLogEntry == null) {
                historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
            }
            else {
                if (historyUniqueInfoLogEntry.getAction() == EBuilderAction.SCRATCH) {
                    // previously scratched object: take the new action
                    historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
                }
                else if (historyUniqueInfoLogEntry.getAction() == naturalBuilderHistoryInfoEntry.getValue().getAction()) {
                    // overwrite with same action
                    historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
                }
                else {
                    if (naturalBuilderHistoryInfoEntry.getValue().getAction() == EBuilderAction.SCRATCH) {
                        naturalHistoryInfo.setAction(EBuilderAction.SCRATCH);
                        historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
                    }
                    else {
                        naturalHistoryInfo.setAction(EBuilderAction.STOW);
                        historyUniqueLogInfoMap.put(naturalObjectInfo, naturalHistoryInfo);
                    }
                }
            }
        }

        for (Map.Entry<NaturalObjectInfo, NaturalHistoryInfo> naturalHistoryInfoEntry : historyUniqueLogInfoMap.entrySet()) {
            NaturalBuilderHistoryInfoDataSet historyInfoEntry = new NaturalBuilderHistoryInfoDataSet(naturalHistoryInfoEntry.getKey(), naturalHistoryInfoEntry.getValue());
            sortLogData.add(historyInfoEntry);
        }

        Comparator<NaturalBuilderHistoryInfoDataSet> comparator = new NaturalBuilderHistoryInfoComparator();
        Collections.sort(sortLogData, comparator);

        StringBuffer logData = new StringBuffer();
        for (NaturalBuilderHistoryInfoDataSet naturalHistoryInfoEntry : sortLogData) {
            logData.append(naturalHistoryInfoEntry.getHistoryInfo().getTimeStamp());
            logData.append(",");
            logData.append(naturalHistoryInfoEntry.getObjectinfo().getLibrary());
            logData.append(",");
            logData.append(naturalHistoryInfoEntry.getObjectinfo().getName());
            logData.append(",");
            logData.append(naturalHistoryInfoEntry.getObjectinfo().getType());
            logData.append(",");
            logData.append(naturalHistoryInfoEntry.getHistoryInfo().getAction());
            logData.append(newLine);
        }
        return logData.toString();
    }

    /**
     * Create the .naturalone/log folder if it does not exist
     */
    private void checkNaturalLogFolder() {
        File logFolder = Path.fromOSString(NATURALONE_LOG_PATH).toFile();

        if (!logFolder.exists()) {
            try {
                logFolder.mkdirs();
            }
            catch (Exception e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Write the output buffer containing all history informations to file
     * @param historyLogFile history log file
     * @param outputBuffer output buffer
     * @param append content will be appended if set to <code> true </code>
     */
    private void writeOutputBufferToFile(File historyLogFile, String outputBuffer, boolean append) {

        BufferedWriter bufferedWriter = null;
        try {
            // Only the log folder location creates its directory before writing.
            if (getFileLocation().equals(ENaturalBuilderHistoryFileLocation.LOG_FOLDER))
                checkNaturalLogFolder();

            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(historyLogFile, append), "UTF-8"));
            bufferedWriter.write(outputBuffer);
        }
        catch (IOException e) {
            NaturalLog.logError(e);
        }
        finally {
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
                if (getFileLocation().equals(ENaturalBuilderHistoryFileLocation.PROJECT)) {
                    try {
                        // Depth 0 refreshes only the file itself, so the workspace sees its new
                        // content.
                        getIFile(fileLocation).refreshLocal(IResource.DEPTH_ZERO, null);
                    }
                    catch (CoreException e) {
                        NaturalLog.logError(e);
                    }
                }
            }
            catch (IOException e) {
                NaturalLog.logError(e);
            }
        }
    }

    /**
     * Write buffered contents to file
     */
    private void flush() {

        if (!isLogChanges())
            return;

        // Writing happens in a background system job. flush returns at once, and the entries are
        // written later on another thread.
        Job flushJob = new Job("Flush history file") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                // The pending entries are taken over under the lock, so entries logged while the
                // file is written wait for the next flush. The file is written outside the lock,
                // as its refresh waits for a running build that may be logging.
                HashMap<INaturalObject, NaturalHistoryInfo> pendingInfoMap;
                synchronized (NaturalBuilderHistoryLog.this) {
                    // Nothing is written when the entries were already cleared before the job ran, for
                    // example by switching logging off or clearing the file.
                    if (historyInfoMap.size() == 0)
                        return Status.OK_STATUS;
                    pendingInfoMap = new HashMap<INaturalObject, NaturalHistoryInfo>(historyInfoMap);
                    historyInfoMap.clear();
                }

                String outputBuffer;

                // In unique mode the file is read before it is written, because the new buffer
                // merges the entries already in it.
                if (isUniqueLog())
                    outputBuffer = generateUniqueOutputBuffer(pendingInfoMap, getFile(fileLocation));
                else
                    outputBuffer = generateHistoryOutputBuffer(pendingInfoMap);

                // Unique mode rewrites the whole file with the merged content, so append is false.
                // Plain history mode only appends the new lines.
                writeOutputBufferToFile(getFile(fileLocation), outputBuffer, !isUniqueLog());

                return Status.OK_STATUS;
            }
        };

        flushJob.setSystem(true);
        flushJob.schedule();
    }

    /**
     * Constructor
     * @param naturalBuilderManager Natural Builder Manager
     */
    public NaturalBuilderHistoryLog(NaturalBuilderManager naturalBuilderManager) {

        setNaturalBuilderManager(naturalBuilderManager);
        if(naturalBuilderManager != null) {
            INaturalProjectLoggingProperties loggingProperties = naturalBuilderManager.getNaturalProject().getProperties().getLoggingProperties();
            loggingProperties.addPropertiesChangedListener(this);
            setLogChanges(loggingProperties.isWriteBuilderHistoryLogFile());
            // uniqueLog is still false at this point, so setFileLocation does not clear the file.
            setFileLocation(loggingProperties.getBuilderHistoryFileLocation());
            // initUniqueLog sets the flag without the clearing that setUniqueLog would do.
            initUniqueLog(loggingProperties.isWriteUniqueObjectBuilderHistory());
        }
        else {
            setLogChanges(false);
            setFileLocation(ENaturalBuilderHistoryFileLocation.LOG_FOLDER);
            initUniqueLog(false);
        }
        // NATURALONE_LOG_PATH is assigned only after the settings above, so nothing before this
        // line may resolve a log folder file.
        this.NATURALONE_LOG_PATH = getNaturalLogFolder();
        // For a project named P1 this gives "P1_builderHistory.log".
        this.LOGFILENAME_LOG_FOLDER = naturalBuilderManager != null ? naturalBuilderManager.getNaturalProject().getName() + "_" + LOGFILENAME_PROJECT : LOGFILENAME_PROJECT;
    }

    /**
     * Unregister this as property change listener
     */
    public void cleanUp() {
        // Unregisters the listener that the constructor added for the same project.
        if (naturalBuilderManager != null) {
            naturalBuilderManager.getNaturalProject().getProperties().getLoggingProperties().removePropertiesChangedListener(this);
        }
    }

    /**
     *Log upload
     * @param naturalObject Not null Natural object
     */
    public synchronized void logUpload(INaturalObject naturalObject) {

        if (!isLogChanges())
            return;

        // Within one pending batch, an upload after a catalog of the same object becomes STOW. Any
        // other earlier action is replaced by a new SAVE with a new sequence number.
        NaturalHistoryInfo historyInfoLogEntry = historyInfoMap.get(naturalObject);

        // new upload
        if (historyInfoLogEntry == null) {
            NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.SAVE);
            historyInfoMap.put(naturalObject, historyInfo);
        }
        // existing entry
        else {
            historyInfoMap.remove(naturalObject);

            // previous entry has been cat
            if (historyInfoLogEntry.getAction().equals(EBuilderAction.CAT)) {
                // create a stow entry
                NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.STOW);
                historyInfoMap.put(naturalObject, historyInfo);
            }
            else {
                // create a (new) save entry
                NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.SAVE);
                historyInfoMap.put(naturalObject, historyInfo);
            }
        }
        // The map is used as a set. Putting the same log again keeps one entry, so each log is
        // flushed once per flushProjects call. Keys compare by identity, since this class does not
        // override equals or hashCode.
        getHistoryLogsToFlush().put(this, this);
    }

    /**
     *Log catalog
     * @param naturalObject Not null Natural object
     */
    public synchronized void logCatalog(INaturalObject naturalObject) {

        if (!isLogChanges())
            return;

        // Within one pending batch, a catalog after an upload of the same object becomes STOW. Any
        // other earlier action is replaced by a new CAT with a new sequence number.
        NaturalHistoryInfo historyInfoLogEntry = historyInfoMap.get(naturalObject);

        // new catalog
        if (historyInfoLogEntry == null) {
            NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.CAT);
            historyInfoMap.put(naturalObject, historyInfo);
        }
        // existing entry
        else {
            historyInfoMap.remove(naturalObject);
            // previous entry was SAVE
            if (historyInfoLogEntry.getAction().equals(EBuilderAction.SAVE)) {
                // create a stow entry
                NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.STOW);
                historyInfoMap.put(naturalObject, historyInfo);
            }
            else {
                // create a (new) cat entry
                NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.CAT);
                historyInfoMap.put(naturalObject, historyInfo);
            }
        }

        getHistoryLogsToFlush().put(this, this);
    }

    /**
     *Log scratch
     * @param naturalObject Not null Natural object
     */
    public synchronized void logScratch(INaturalObject naturalObject) {

        if (!isLogChanges())
            return;

        // Scratch always replaces the pending entry, whatever action it had.
        NaturalHistoryInfo historyInfo = new NaturalHistoryInfo(getCurrentTime(), EBuilderAction.SCRATCH);
        historyInfoMap.put(naturalObject, historyInfo);

        getHistoryLogsToFlush().put(this, this);
    }

    /**
     * @param fileLocation Log file location
     * @return history file
     */
    public File getFile(ENaturalBuilderHistoryFileLocation fileLocation) {
        // For LOG_FOLDER the file is <workspace>/.naturalone/log/<project>_builderHistory.log. For
        // PROJECT it is builderHistory.log in the builder's project.
        switch (fileLocation) {
        case PROJECT:
            return getIFile(fileLocation).getLocation().toFile();
        case LOG_FOLDER:
        default:
            return Path.fromOSString(this.NATURALONE_LOG_PATH  + File.separator + LOGFILENAME_LOG_FOLDER).toFile();
        }
    }

    /**
     * Only PROJECT has a workspace resource. LOG_FOLDER and any other value give null.
     */
    public IFile getIFile(ENaturalBuilderHistoryFileLocation fileLocation) {
        switch (fileLocation) {
        case PROJECT:
            return getNaturalBuilderManager().getNaturalBuilder().getProject().getFile(LOGFILENAME_PROJECT);
        case LOG_FOLDER:
            return null;
        default:
            return null;
        }
    }

    /**
     * Flush all history logs
     */
   public static void flushProjects() {
       // Each flush only schedules a job. The set is therefore cleared right after scheduling,
       // before the entries have been written.
       for (NaturalBuilderHistoryLog historyLog : getHistoryLogsToFlush().keySet()) {
           historyLog.flush();
       }
       getHistoryLogsToFlush().clear();
    }

   /**
    * Clear project history log file content
    */
   public void clearContents() {
       clearContents(fileLocation);
   }

   /**
    * Clear project history log file content
    * @param fileLocation project or log folder
    */
   public void clearContents(ENaturalBuilderHistoryFileLocation fileLocation) {
       File logFile = getFile(fileLocation);
       if (logFile.exists()) {
           // Writing without append truncates an existing file. A missing file is left missing
           // rather than created.
           String emptyString = "";
           writeOutputBufferToFile(logFile, emptyString, false);
           // Clearing the file also discards the pending entries.
           synchronized (this) {
               historyInfoMap.clear();
           }
       }
   }

    /**
     * Remove currently used log file
     */
    public void removeLogFile() {
        removeLogFile(fileLocation);
    }

    /**
     * Remove log file
     * @param fileLocation project or log folder
     */
    public void removeLogFile(ENaturalBuilderHistoryFileLocation fileLocation) {
        getFile(fileLocation).delete();
    }

    /**
     * Gets the path of the .naturalone log folder
     * @return path
     */
    public String getNaturalLogFolder() {
        String naturalLogFolder = "";
        try {
            // Failures while resolving the workspace location are logged and the initial value is
            // returned.
            naturalLogFolder = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(USERDATA_PATH).append(LOG_PATH).toOSString();
        }
        catch (Exception e) {
            NaturalLog.logError(e);
        }
        return naturalLogFolder;
    }

    /**
     * Property changed event
     */
    public void propertyChanged(INaturalProject naturalProject, QualifiedName propertyName) {
        if (naturalBuilderManager == null)
            return;

        // Events for other projects are ignored. Only the three builder history properties are
        // acted on.
        if (naturalBuilderManager.getNaturalProject() != null && naturalBuilderManager.getNaturalProject().equals(naturalProject)) {
            INaturalProjectLoggingProperties loggingProperties = naturalProject.getProperties().getLoggingProperties();
            if (propertyName.equals(NaturalProjectLoggingProperties.WRITE_BUILDER_HISTORY_LOG_FILE))
                setLogChanges(loggingProperties.isWriteBuilderHistoryLogFile());
            else if (propertyName.equals(NaturalProjectLoggingProperties.BUILDER_HISTORY_FILE_LOCATION))
                setFileLocation(loggingProperties.getBuilderHistoryFileLocation());
            else if (propertyName.equals(NaturalProjectLoggingProperties.STORE_ONE_LOG_ENTRY_FOR_EACH_OBJECT))
                setUniqueLog(loggingProperties.isWriteUniqueObjectBuilderHistory());
        }
    }
}
