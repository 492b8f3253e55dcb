/*
 * Runs a text or file-name search on an NDV server and feeds what it finds into an Eclipse search
 * result. `run` looks up a connection for the environment, connects, completes the requested
 * system files with data from the server, and then starts the server search, passing this object
 * as the reply callback. The server reports progress through `deliverSearchStatus`, where a
 * cancelled monitor marks the query as aborted. It sends batches of hits through
 * `deliverSearchResult`, which builds a fresh view-node chain (root, system file, library, group,
 * object) for each hit. Each node goes to the inner collector, which caches matches per node in a
 * concurrent map and moves them into the result when flushed at the end of a batch and at
 * `endReporting`. The labels are assembled from the search options, and the aborted flag adds a
 * prefix to them.
 */
package com.zallador.naturalone.natural.ide.views.ndvserver.search;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.interfaces.external.INdvBase;
import com.zallador.naturalone.natural.common.interfaces.external.INdvGroup;
import com.zallador.naturalone.natural.common.interfaces.external.INdvLibrary;
import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.interfaces.external.INdvSystemFile;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NaturalServerFactory;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;
import com.zallador.naturalone.natural.common.server.internal.NdvConnectionPool;
import com.zallador.naturalone.natural.ide.views.ndvserver.NdvViewResourceUtil;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.IdeMessages;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewGroupNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewLibraryNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileDdmNode;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewSystemFileNode;
import com.zallador.naturalone.natural.pal.external.IPalTypeLibId;
import com.zallador.naturalone.natural.pal.external.IPalTypeObjDesc2;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchInfo;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchResult;
import com.zallador.naturalone.natural.pal.external.IPalTypeSearchStatus;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;
import com.zallador.naturalone.natural.paltransactions.external.ISearchReplyCallback;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.search.internal.ui.Messages;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements a search query for NDV
 * 
 */
@SuppressWarnings("restriction")
public class NdvSearchQuery implements ISearchQuery, ISearchReplyCallback
{
    /**
     * Environment name; used to find the pooled connection, to name the root node and as the first
     * word of the search-data label.
     */
    private String ndvEnvironment;
    /**
     * Only element 0 decides the system-file kind for nodes and labels, while
     * `addDbIdFnrToSearchSysFiles` completes every element in place.
     */
    private IPalTypeSystemFile[] systemFiles;
    private IPalTypeLibId[] libraries;
    private IPalTypeObjDesc2 objects;
    private IPalTypeSearchInfo searchInfo;
    private INaturalServer naturalServer;
    private ISearchResult ndvSearchResult;
    private Shell shell;
    /**
     * Set by `deliverSearchStatus` once the progress monitor is cancelled; `getPref` then prefixes
     * every result label with the aborted text.
     */
    private boolean isAborted;
    private IPalTypeSearchStatus[] palSearchStatus;
    private IProgressMonitor fProgressMonitor;
    /**
     * Decided once from the first result batch and not reset afterwards, so it holds for the
     * lifetime of this query instance.
     */
    private boolean isLineOffsetSupport;
    private boolean isLineOffsetSupportEvaluated;
    /**
     * Object nodes built during the current result batch; their cached matches are flushed and the
     * set is cleared before `deliverSearchResult` returns.
     */
    private HashSet<INdvObject> ndvObjectsTobeFlushed = new HashSet<>();
    private INaturalCommonConsole fSearchConsole;
    /**
     * Total number of result records received in one run; reset before each search and printed in
     * the console stop line.
     */
    private int numberOfSearchRecords = 0;
    /**
     * Used only for the timestamps of the console start and stop lines.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");

    /**
     * Caption passed to the error handler for connection and server failures.
     */
    private static final String NDVERRORCAPTION = IdeMessages.NdvSearch_Error;

    /**
     * Created anew in each `run` once the connection is up; before that it is null.
     */
    NdvTextSearchResultCollector collector;

    /**
     * Collects matches for the Eclipse result: file-name hits are added at once, pattern hits are
     * cached per object and added when flushed.
     */
    private static final class NdvTextSearchResultCollector extends NdvTextSearchRequestor
    {

        private final AbstractTextSearchResult fResult;
        private final boolean fIsFileSearchOnly;
        private final boolean fSearchInBinaries;
        /**
         * Grouping per object relies on how the node types define equality, because a new node is
         * built for every server result.
         */
        private final ConcurrentHashMap<INdvBase, ArrayList<NdvFileMatch>> fCachedMatches;
        /**
         * Volatile because `endReporting` sets it and `acceptPatternMatch` reads it, possibly from
         * different threads.
         */
        private volatile boolean stop;

        private NdvTextSearchResultCollector(AbstractTextSearchResult result, boolean isFileSearchOnly, boolean searchInBinaries) {
            fResult= result;
            fIsFileSearchOnly= isFileSearchOnly;
            fSearchInBinaries = searchInBinaries;
            fCachedMatches = new ConcurrentHashMap<>();
        }

        @Override
        public boolean canRunInParallel() {
            return true;
        }

        @Override
        public boolean acceptFile(INdvBase ndvFile) {
            // A null file is rejected and nothing is added.
            if (ndvFile == null)
                return false;

            // In a file-name-only search every accepted file is a match by itself and goes
            // straight to the result without caching.
            if (fIsFileSearchOnly) {
                Match match= new NdvFileMatch(ndvFile);
                fResult.addMatch(match);
            }
            return true;
        }

        @Override
        public boolean reportBinaryFile(INdvBase file) {
            return fSearchInBinaries;
        }

        @Override
        public boolean acceptPatternMatch(INdvObject ndvObject, IPalTypeSearchResult result, 
                                          String matchPos, int tokenLength) {
            // After `endReporting` further matches are refused and false is returned, so nothing
            // lands in a cache that was already flushed and cleared.
            if (stop)
                return false;
            
            // `compute` updates one object's list atomically; if no list exists yet and no line
            // element is returned, the lambda returns null and no entry is created.
            fCachedMatches.compute(ndvObject, (f, matches) -> {
                int lineOffset = 0;
                int matchOffset = 0;
                boolean isLineOffsetSupport = false;
                // A position of "-1" means the server sent no match positions: both offsets stay 0
                // and the match covers its line only.
                if (!matchPos.equals("-1")) {
                    // Example: line offset 120 at row 3 with a two-character separator gives 126,
                    // and a position "5" then gives a match offset of 131; an empty position keeps
                    // the match offset at 0.
                    lineOffset = getLineOffsetWithDelimiters(result.getLineOffset(),result.getRow());
                    if (!matchPos.isEmpty()) {
                        matchOffset = lineOffset+Integer.parseInt(matchPos);
                    }
                    isLineOffsetSupport = true;
                }
                // Yields the last element again when the match lies on it, null for a repeated
                // line without positions (the match is dropped), or a new element.
                NdvLineElement lineElement = getLineElement(ndvObject, result, lineOffset,matchOffset, matches,isLineOffsetSupport);
                if (lineElement != null)
                {
                    NdvFileMatch fileMatch = new NdvFileMatch(ndvObject, matchOffset, tokenLength, lineElement);
                    if (matches == null) {
                        matches = new ArrayList<>();
                    }
                    matches.add(fileMatch);
                }
                return matches;
            });
            return true;
        }
        
        

        /**
         * Get the line offset considering the line separator length depending on the actual line number (row)
         * 
         * @param lineOffset the line offset from the result (without line delimiters)
         * @param row the line number (row)
         * 
         * @return the line offset including the line delimiters
         */
        private int getLineOffsetWithDelimiters(int lineOffset, int row)
        {
            // Adds one local line-separator length per preceding row, e.g. offset 120 at row 3
            // with "\n" gives 123. The separator comes from the running JVM, not from the server.
            int offsetWithDelimiters = 0;
            offsetWithDelimiters = lineOffset;
            int lsLength = System.getProperty("line.separator").length();
            offsetWithDelimiters += row*lsLength;
            return offsetWithDelimiters;
        }

        /**
         * Retrieves the line element for the current result element
         * 
         * @param ndvObject the ndv object pointer
         * @param searchResult the search result from ndv server
         * @param lineOffset the line offset
         * @param matchOffset the matched offset
         * @param matches current matches
         * @param isLineSupport whether match positions are supported
         * 
         * @return the last line element if it contains the match, null if the line exists already
         *         without match position support, else a new line element
         */
        private NdvLineElement getLineElement(INdvObject ndvObject, IPalTypeSearchResult searchResult,
                                              int lineOffset, int matchOffset,
                                              ArrayList<NdvFileMatch> matches,
                                              boolean isLineSupport) {
            // A list in the map is never empty, because it is only created right before a match is
            // added, so its last element always exists.
            if (matches != null){
                NdvFileMatch last = matches.get(matches.size()-1);
                NdvLineElement lineElement = last.getLineElement();
                // Only the last match is compared, so a repeated line is merged only when its hits
                // arrive one after another.
                if (isLineSupport){
                    if (lineElement.contains(matchOffset))
                        return lineElement;                }
                else if (lineElement.containsLine(searchResult.getLineNumber()))
                    return null;
            }
            
            // The new source line (after replacement) is shown when it is not empty; otherwise the
            // old line is used.
            return new NdvLineElement(ndvObject,searchResult.getLineNumber(),
                    lineOffset,
                    searchResult.getSourceLineNew().isEmpty() ? searchResult.getSourceLineOld() : 
                                                           searchResult.getSourceLineNew());
        }
        
        @Override
        public void beginReporting() {
            // Re-opens the collector for matches after an earlier `endReporting`.
            stop = false;
        }

        @Override
        public void endReporting() {
            // Stops new matches first, then flushes everything still cached and empties the map.
            stop = true;
            flushMatches();
            fCachedMatches.clear();
        }

        @Override
        public void flushMatches(INdvBase file) {
            // Removed before being added, so the same matches cannot be added to the result twice.
            List<NdvFileMatch> matches = fCachedMatches.remove(file);
            if (matches != null && !matches.isEmpty()) {
                fResult.addMatches(matches.toArray(new Match[matches.size()]));
            }
        }
        
        /**
         * Flushes all cached matches.
         */
        private void flushMatches() {
            // Adds every non-empty cached list to the result and removes its entry; empty lists
            // stay until the `clear` in `endReporting`.
            fCachedMatches.values().removeIf(matches -> 
            {   
                if (matches!= null && !matches.isEmpty() )
                 {
                    fResult.addMatches(matches.toArray(new Match[matches.size()]));
                    return true;
                }
                else
                {
                    return false;
                }});
        }
    }

    /**
     * The constructor
     * 
     * @param ndvEnvironment the NDV environment
     * @param systemFiles one system file id as search tree element, holding a kind (db and file nr optional)
     * @param libraries one or more libraries to search
     * @param objects the search pattern of objects to consider
     * @param searchInfo misc search informations
     * @param shell Shell
     * 
     */
    public NdvSearchQuery(String ndvEnvironment, IPalTypeSystemFile[] systemFiles, IPalTypeLibId[] libraries,
            IPalTypeObjDesc2 objects, IPalTypeSearchInfo searchInfo, Shell shell) {
        // Only stores the arguments; the server is not contacted until `run`.
        this.ndvEnvironment = ndvEnvironment;
        this.systemFiles = systemFiles;
        this.libraries = libraries;
        this.objects = objects;
        this.searchInfo = searchInfo;
        this.shell = shell;
    }

    /**
     * Get the available system files and adds the db id and fnr to kind of selected system
     * 
     * @param searchSystemFiles the system file(s) that has been selected for search
     * 
     * @throws PalResultException This exception will be thrown when an error occurs in the server
     * @throws IOException thrown when reading the server system files
     * 
     */
    private void addDbIdFnrToSearchSysFiles(IPalTypeSystemFile[] searchSystemFiles)
            throws IOException,
            PalResultException
    {
        // The server list is fetched once. A requested kind 3 entry is matched by database id and
        // file number and gets only the location, any other kind is matched by kind and gets db
        // id, file number and location, the first match wins, and entries without a match stay as
        // they were.
        IPalTypeSystemFile[] serverSystemFiles = naturalServer.getSystemFiles();

        for (IPalTypeSystemFile currentSearch : searchSystemFiles)
        {
            for (IPalTypeSystemFile currentServer : serverSystemFiles)
            {
                if (currentSearch.getKind() != 3) // 3 == inactive, matched by db id and fnr
                {
                    if (currentSearch.getKind() == currentServer.getKind())
                    {
                        currentSearch.setDatabaseId(currentServer.getDatabaseId());
                        currentSearch.setFileNumber(currentServer.getFileNumber());
                        currentSearch.setLocation(currentServer.getLocation());
                        break;
                    }
                }
                else
                {
                    if (currentSearch.getDatabaseId() == currentServer.getDatabaseId()
                            && currentSearch.getFileNumber() == currentServer.getFileNumber())
                    {
                        currentSearch.setLocation(currentServer.getLocation());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Evaluates if the server supports line offset positioning
     * 
     * @param searchResult first part of search result
     */
    private void evaluateLineSupport(IPalTypeSearchResult[] searchResult) {
        // Reads only the first result, so it expects a non-empty array, and passes the decision to
        // the search result for its display.
        if (!isLineOffsetSupportEvaluated) {
            isLineOffsetSupport = searchResult[0].hasMatchPositions();
            isLineOffsetSupportEvaluated = true;
            ((NdvSearchResult) ndvSearchResult).setLineOffsetSupport(isLineOffsetSupport);
        }
    }

    /**
     * get preferences string
     * 
     * @param text string of label
     * 
     * @return prefix string + label
     */
    private String getPref(String text) {
        String resultPrefix = "";
        // Example: after a cancel the label becomes the aborted text followed by the normal label;
        // otherwise the label is unchanged.
        if (isAborted)
            resultPrefix = IdeMessages.NdvSearch_Aborted;
        return resultPrefix + text;
    }

    /**
     * Gets a description of the search data and searched Libraries/ with objects
     * 
     * @return the string containing description of the search data
     */
    private String getSearchData() {
        // The output has the form environment, then in brackets the libraries, name filter and
        // types; kind 6 (DDMs) shows the DDM text instead of libraries and object counts.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ndvEnvironment);
        stringBuffer.append(" ");
        stringBuffer.append("(");
        if (systemFiles[0].getKind() != 6)
        {
            stringBuffer.append(IdeMessages.NdvSearch_StatLibraries);
            stringBuffer.append(":");
            stringBuffer.append(" ");
            // Each library name is followed by a space, e.g. "A B " for libraries A and B.
            Arrays.stream(libraries).forEach(lib -> stringBuffer.append(lib.getLibrary() + " "));
            stringBuffer.append("-");
            stringBuffer.append(" ");
            stringBuffer.append(IdeMessages.NdvSearch_StatObjects);
        }
        else
        // for DDM
        {
            stringBuffer.append(IdeMessages.NdvSearch_Ddms);
        }
        stringBuffer.append(":");
        stringBuffer.append(" ");
        stringBuffer.append(objects.getNameFilter());
        stringBuffer.append(" ");
        stringBuffer.append("-");
        stringBuffer.append(" ");
        stringBuffer.append(IdeMessages.NdvSearch_ObjectTypes);
        stringBuffer.append(" ");
        stringBuffer.append(objects.getTypes());
        stringBuffer.append(" ");
        // The options part opens with "- " only when at least one of the options below is present.
        if (hasFileOptions())
        {
            stringBuffer.append("-");
            stringBuffer.append(" ");
        }
        if (searchInfo.isSearchLongNames())
        {
            stringBuffer.append("LN");
            stringBuffer.append(";");
        }

        String kind = objects.getKind();
        if (!kind.isEmpty())
        {
            stringBuffer.append(kind);
            stringBuffer.append(";");
        }

        if (searchInfo.isDateIdentical())
        {
            stringBuffer.append("M");
            stringBuffer.append(";");
        }

        String uid = searchInfo.getUserId();
        if (!uid.isEmpty())
        {
            stringBuffer.append(uid);
            stringBuffer.append(";");
        }

        if (searchInfo.isDateBetween())
        {
            stringBuffer.append(searchInfo.getDataFrom().toString());
            stringBuffer.append(" ");
            stringBuffer.append("-");
            stringBuffer.append(" ");
            stringBuffer.append(searchInfo.getDataTo().toString());
            stringBuffer.append(";");
        }

        // Each option above ends in ";", and `hasFileOptions` tests the same five conditions, so
        // this removes exactly the last ";". Example: long names and user U give "LN;U".
        if (hasFileOptions())
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        stringBuffer.append(")");

        return stringBuffer.toString();
    }

    /**
     * Gets the matching language name to the id of language number
     * 
     * @param languageCode language index
     * 
     * @return matching language name
     */
    private String getLanguageNameMsg(String languageCode) {
        // The code is a 1-based decimal string, so "3" selects index 2 of the language list; a
        // non-numeric code throws NumberFormatException.
        String languageName = ObjectType.getUnmodifiableLanguageList().get(
                Integer.valueOf(languageCode).intValue() - 1);
        return languageName;
    }

    /**
     * Gets the credentials for the given environment
     * 
     * @param environment the environment
     * 
     * @return credentials for the given environment
     */
    private INdvConnection getNdvCredentials(String environment) {
        // The first pooled connection whose environment equals the given name is used.
        INdvConnection ndvConnection =
                NdvConnectionPool
                        .getInstance().stream()
                        .filter(c -> c.getEnvironment().equals(environment))
                        .findFirst().orElse(null);
        // Example: "localhost-2700" gives host "localhost" and port 2700 with the operating-system
        // user. A name without "-" would throw ArrayIndexOutOfBoundsException, and any other
        // unknown name returns null.
        if (ndvConnection == null && environment.startsWith("localhost"))
        {
            String[] hostPort = environment.split("-");
            String user = System.getProperty("user.name");
            ndvConnection =
                    NdvConnectionFactory.newInstance(hostPort[0],
                            Integer.parseInt(hostPort[1]),
                            environment,
                            user,
                            "",
                            "",
                            false,
                            false,
                            false);
        }
        return ndvConnection;
    }

    /**
     * generates the up-linked tree path elements
     * 
     * @param searchResult one item result of server search result
     * 
     * @return the up-linked tree path elements
     */
    private INdvObject getNdvObjectWithParents(IPalTypeSearchResult searchResult) {
        // Builds a new chain of view nodes for each result, so the object can later be opened from
        // the search view with its full tree path.
        IPalTypeSystemFile systemFile = systemFiles[0];

        INdvRoot ndvRoot = new NdvViewRootNode(ndvEnvironment, naturalServer, true);
        String sfName = getSystemFileName(systemFile.getKind());
        INdvSystemFile ndvSystemFile;
        INdvObject ndvObject;

        int iSysFileKind = systemFile.getKind();
        // Kind 6 hangs the object directly under the DDM system-file node, with fixed type and
        // kind values and the system file's db id and file number.
        if (iSysFileKind == 6)
        {
            ndvSystemFile = new NdvViewSystemFileDdmNode(ndvRoot, sfName, systemFile, naturalServer);
            ndvObject =
                    new NdvViewObjectNode
                            .Builder(systemFile, searchResult.getLongName(), 8, 1, naturalServer)
                            .parent(ndvSystemFile).ddmDbId(systemFile.getDatabaseId()).ddmFnr(
                                    systemFile.getFileNumber()).shortName(searchResult.getObject())
                            .build();
        }
        else
        {
            ndvSystemFile = new NdvViewSystemFileNode(ndvRoot, sfName, systemFile, naturalServer);
            INdvLibrary ndvLibrary = new NdvViewLibraryNode(ndvSystemFile, systemFile,
                    searchResult.getLibrary(), naturalServer);
            // Unknown Natural types fall back to the group name "Unknown" rather than failing.
            String groupName = ObjectType.getInstanceIdGroupName().get(searchResult.getNatType());
            if (groupName == null)
            {
                groupName = "Unknown";
            }
            INdvGroup ndvGroup = new NdvViewGroupNode(ndvLibrary, systemFile,
                    groupName, searchResult.getLibrary(), "*", searchResult
                            .getNatType(), naturalServer, null);
            // For this type an extra group level is inserted below the type group, keyed by the
            // upper-cased file extension of the result name.
            if (searchResult.getNatType() == 0x10000)
            {
                String extension =
                        NdvViewResourceUtil.getExtensionFromName(searchResult.getName()
                                .toUpperCase());
                String resDescription = NdvViewResourceUtil.getResourceDescription(extension);

                ndvGroup =
                        new NdvViewGroupNode(ndvGroup, systemFile, resDescription, searchResult
                                .getLibrary(), extension, 0x10000, naturalServer, 1);
            }
            
            
            int natType = searchResult.getNatType();
            String name, shortName;
            // For this type the long name holds a language number, which is shown as its language
            // name while the number stays the short name.
            if (natType == 0x8000)
            {
                name = getLanguageNameMsg(searchResult.getLongName());
                shortName = searchResult.getLongName();
            }
            else if (isLongNameType(natType))
            {
                name = searchResult.getLongName();
                shortName = searchResult.getObject();
            }
            else
            {
                shortName = searchResult.getObject();
                name = searchResult.getName();
            }
            ndvObject =
                    new NdvViewObjectNode
                            .Builder(systemFile, name, searchResult.getNatType(),
                            searchResult.getNatKind(), naturalServer)
                                    .library(searchResult.getLibrary())
                            .shortName(shortName).parent(ndvGroup).build();
            // Search flags and the long-name setting are set only on non-DDM objects.
            ndvObject.setSearchFlags(searchResult.getFlags());
            ((NdvViewObjectNode) ndvObject).setSearchLongNames(searchInfo.isSearchLongNames());
        }
        // Recorded so `deliverSearchResult` can flush this object's cached matches at the end of
        // the batch.
        ndvObjectsTobeFlushed.add(ndvObject);
        return ndvObject;
    }

    /**
     * Get the system file name
     * 
     * @param iKind the kind of system file location
     * 
     * @return name of system file type
     */
    private String getSystemFileName(int iKind) {
        // Kinds other than 1, 2, 3 and 6 yield an empty name.
        String name = "";
        switch (iKind)
        {
        case 1:
            name = IdeMessages.NdvViewRootNode_SystemLibraries;
            break;
        case 2:
            name = IdeMessages.NdvViewRootNode_UserLibraries;
            break;
        case 3:
            name = IdeMessages.NdvViewRootNode_InactiveLibraries;
            break;
        case 6:
            name = IdeMessages.NdvViewRootNode_DDMs;
            break;
        }
        return name;
    }

    /**
     * Does text have containing text options
     * 
     * @returns true if text has containing options
     */
    private boolean hasContainingTextOptions() {
        // Tests the same five flags that `getSearchString` writes as codes, which its opening
        // bracket and final ";" removal depend on.
        return searchInfo.isCaseSensitive()
                || searchInfo.isWholeWord()
                || searchInfo.is1stOccurrence()
                || searchInfo.isDeleteText()
                || searchInfo.isConfirmReplace();
    }

    /**
     * Does text has file options
     * 
     * @returns if text has file options
     */
    private boolean hasFileOptions() {
        // Mirrors the conditions `getSearchData` appends options for; the two must stay in step.
        return searchInfo.isSearchLongNames()
                || searchInfo.isDateIdentical()
                || !objects.getKind().isEmpty()
                || !searchInfo.getUserId().isEmpty()
                || searchInfo.isDateBetween();
    }

    /**
     * Is line offset supported
     * 
     * @return if line offset is supported
     */
    private boolean isLineOffsetSupport() {
        return isLineOffsetSupport;
    }

    /**
     * The method true, if type is a long name type
     * 
     * @param iType the nat type
     * 
     * @return true if type is a long name type
     */
    private boolean isLongNameType(int iType) {
        // Only these three Natural types are shown by their long name with the object name as the
        // short name.
        if (iType == 0x100 || iType == 0x400 || iType == 0x80000)
            return true;
        else
            return false;
    }

    /**
     * Does NDV server profile have active console
     * 
     * @return console out true/false
     */
    private boolean isNdvConsoleActive() {
        // Read at each run, but `setSearchConsole` applies it only when the console is first
        // created.
        return NaturalPreferenceContext.getPreferenceStore().getBoolean(
                "ndv.server.console.output");
    }

    /**
     * Whether the result reports an empty system file.
     * 
     * @param palTypeSearchResult PalTypeSearchResult
     * 
     * @return true if the result has error 11 and no object, library or long name
     */
    private boolean isSystemFileIsEmpty(IPalTypeSearchResult palTypeSearchResult) {
        // Example: error 11 with an empty object, library and long name is taken as an empty
        // system file, and the whole batch is skipped.
        return palTypeSearchResult.getErrorNumber() == 11
                && palTypeSearchResult.getObject().isEmpty()
                && palTypeSearchResult.getLibrary().isEmpty()
                && palTypeSearchResult.getLongName().isEmpty();
    }

    /**
     * start search request on the server
     * 
     * @throws IOException thrown by the server communication
     * @throws PalResultException This exception will be thrown when an error occurs in the server
     *             
     */
    private void runNdvSearch() throws IOException, PalResultException {
        
        // Console lines go to the error stream, result records to the info stream.
        if (fSearchConsole.isConsoleOut()) {
            fSearchConsole.errorOutLn(dateFormat.format(new GregorianCalendar().getTime()) + " " 
                    + IdeMessages.NdvSearch_ConsoleStart);
        }
        
        IPalProperties properties = naturalServer.getPalProperties();

        if (properties.getNdvType() == 2)
        {
            searchInfo.setFlags(0x400);
        }

        // Must follow the connect, because it queries the server, and precede the search, which
        // sends these completed system files.
        addDbIdFnrToSearchSysFiles(systemFiles);
        
        
        numberOfSearchRecords = 0;
        if (fSearchConsole.isConsoleOut()) {
            fSearchConsole.errorOutLn(naturalServer.toString());
            fSearchConsole.errorOutLn(Arrays.toString(systemFiles)); // system files
            fSearchConsole.errorOutLn(Arrays.toString(libraries)); // library id
            fSearchConsole.errorOutLn(searchInfo.toString()); // search parameters
            fSearchConsole.errorOutLn(objects.toString()); // object description
        }
        
        // Opens the collector before the server starts delivering results through
        // `deliverSearchStatus` and `deliverSearchResult` on this object.
        collector.beginReporting();
        naturalServer.search(systemFiles, libraries, objects, searchInfo, this);
    }

    /**
     * Loads/opens a cmd console
     */
    private void setSearchConsole(boolean isConsoleOut) {
        // Created once per query instance, so the console-output flag of the first run stays for
        // later runs.
        if (fSearchConsole == null)
        {
            fSearchConsole =
                    NaturalCommonConsole.getConsole(IdeMessages.NdvSearch_ConsoleHeader);
            fSearchConsole.setConsoleOut(isConsoleOut);
            fSearchConsole.showConsole();
        }
    }

    @Override
    public IStatus run(IProgressMonitor monitor) throws OperationCanceledException {
        // The monitor is stored before connecting because the server callbacks report progress
        // through it. Without a connection nothing is searched and OK is returned.
        INdvConnection ndvConnection = getNdvCredentials(ndvEnvironment);
        setSearchConsole(isNdvConsoleActive());
        fProgressMonitor = monitor;
        if (ndvConnection != null)
        {
            if (fSearchConsole.isConsoleOut())
                fSearchConsole.clear();
            naturalServer = NaturalServerFactory.newInstance(ndvConnection);
            try
            {
                // With this option connection errors come back as exceptions, which the catch
                // below reports.
                naturalServer.connect(EnumSet.of(EConnect.THROW_ERROR_EXCEPTION));
                fProgressMonitor.beginTask(IdeMessages.NdvSearch_ProgressStart, IProgressMonitor.UNKNOWN);
                AbstractTextSearchResult textResult = (AbstractTextSearchResult) getSearchResult();
                // The result object is shared across runs, so earlier matches are removed first.
                textResult.removeAll();
                collector = new NdvTextSearchResultCollector(textResult, isFileNameSearch(), false);

                runNdvSearch();
            }
            catch (IOException | PalResultException | ConnectionException e)
            {
                // Errors are shown to the user and the run ends as cancelled; the finally block
                // still runs.
                NdvSearchStatusHandler.handleError(NDVERRORCAPTION, e, true);
                return Status.CANCEL_STATUS;
            }
            finally
            {
                // Cleanup runs only while still connected.
                if (naturalServer.isConnected()) 
                {
                    fProgressMonitor.done();
                    // Pushes any matches that were still cached into the result.
                    collector.endReporting();

                    try
                    {
                        // Close errors are reported, but the run still returns OK.
                        naturalServer.close();
                        if (fSearchConsole.isConsoleOut()) {
                            
                            fSearchConsole.errorOutLn(dateFormat.format(new GregorianCalendar().getTime()) + " " 
                                    + IdeMessages.NdvSearch_ConsoleStop1 + numberOfSearchRecords 
                                    + IdeMessages.NdvSearch_ConsoleStop2);
                        }
                    }
                    catch (IOException | PalResultException e)
                    {
                        NdvSearchStatusHandler.handleError(NDVERRORCAPTION, e, true);
                    }
                }
            }
        }
        return Status.OK_STATUS;
    }

    public boolean isFileNameSearch() {
        // Without containing text only object names are matched.
        return !searchInfo.hasContainingText();
    }

    public String getSearchString() {
        // Example: text FOO, replacement BAR, case-sensitive and whole word give "FOO -> BAR
        // (CS;HW)". With delete text set the replacement is left out.
        StringBuffer stringBuffer = new StringBuffer();
        String getContainingText = searchInfo.getContainingText();
        stringBuffer.append(getContainingText);
        stringBuffer.append(" ");

        String replaceText = searchInfo.getReplaceText();
        if (!replaceText.isEmpty() && !searchInfo.isDeleteText())
        {
            stringBuffer.append("->");
            stringBuffer.append(" ");
            stringBuffer.append(replaceText);
            stringBuffer.append(" ");
        }

        if (hasContainingTextOptions())
            stringBuffer.append("(");

        if (searchInfo.isCaseSensitive())
        {
            stringBuffer.append("CS");
            stringBuffer.append(";");
        }

        if (searchInfo.isWholeWord())
        {
            stringBuffer.append("HW");
            stringBuffer.append(";");
        }

        if (searchInfo.is1stOccurrence())
        {
            stringBuffer.append("FO");
            stringBuffer.append(";");
        }

        if (searchInfo.isConfirmReplace())
        {
            stringBuffer.append("CR");
            stringBuffer.append(";");
        }

        if (searchInfo.isDeleteText())
        {
            stringBuffer.append("DT");
            stringBuffer.append(";");
        }

        // Every option code ends in ";", so the last ";" is swapped for the closing bracket.
        if (hasContainingTextOptions())
        {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            stringBuffer.append(")");
        }

        return stringBuffer.toString();
    }

    @Override
    public String getLabel() {
        return IdeMessages.NdvSearch_ProgressStart;
    }

    @Override
    public boolean canRerun() {
        // Because the query cannot be rerun, a new search needs a new instance, which also starts
        // the line-offset decision afresh.
        return false;
    }

    @Override
    public boolean canRunInBackground() {
        return true;
    }

    @Override
    public ISearchResult getSearchResult() {
        // Created lazily and reused, so every run fills the same result object.
        if (ndvSearchResult == null)
            ndvSearchResult = new NdvSearchResult(this);
        return ndvSearchResult;
    }

    /**
     * Picks one of four Eclipse file-search label formats by search mode and by whether there is
     * one match or several. The search-data description is always appended, and the aborted prefix
     * is added by `getPref`.
     */
    public String getResultLabel(int nMatches) {
        if (!isFileNameSearch())
        {
            if (nMatches == 1)
            {
                Object[] args = new Object[] { getSearchString(), getSearchData() };
                return Messages.format(getPref(SearchMessages.FileSearchQuery_singularLabel), args);
            }
            else
            {
                Object[] args =
                        new Object[] { getSearchString(), Integer.valueOf(nMatches),
                                getSearchData() };
                return Messages.format(getPref(SearchMessages.FileSearchQuery_pluralPattern), args);
            }
        }
        else
        {
            if (nMatches == 1)
            {
                Object[] args = new Object[] { objects.getNameFilter(), getSearchData() };
                return Messages.format(getPref(SearchMessages.FileSearchQuery_singularLabel_fileNameSearch),
                        args);
            }
            else
            {
                Object[] args =
                        new Object[] { objects.getNameFilter(), Integer.valueOf(nMatches),
                                getSearchData() };
                return Messages.format(getPref(SearchMessages.FileSearchQuery_pluralPattern_fileNameSearch),
                        args);
            }
        }
    }

    @SuppressWarnings("nls")
    @Override
    public int deliverSearchStatus(IPalTypeSearchStatus[] searchStatus) {
        // Only the first status entry is read. The text becomes the monitor's subtask, e.g.
        // processed libraries and objects, occurrences and the number of objects they were found
        // in.
        palSearchStatus = searchStatus;
        StringBuffer stringBuffer = new StringBuffer();
        IPalTypeSearchStatus status = searchStatus[0];

        stringBuffer.append(IdeMessages.NdvSearch_Processing).append("(");

        if (systemFiles[0].getKind() != 6)
        {
            stringBuffer.append(IdeMessages.NdvSearch_StatLibraries);
            stringBuffer.append(":").append(" ");
            stringBuffer.append(status.getNumberOfLibraries()).append(" ");
            stringBuffer.append(IdeMessages.NdvSearch_StatObjects);
        }
        else
        {
            stringBuffer.append(IdeMessages.NdvSearch_Ddms);
        }
        stringBuffer.append(":").append(" ");
        stringBuffer.append(status.getNumberOfObjects()).append(" ");
        stringBuffer.append("-").append(" ");
        stringBuffer.append(status.getNumberOfOccurences()).append(" ");
        stringBuffer.append(IdeMessages.NdvSearch_StatOccs).append(" ");
        stringBuffer.append(IdeMessages.NdvSearch_StatFoundIn);
        stringBuffer.append(status.getNumberOfFoundObjects()).append(" ");
        stringBuffer.append(IdeMessages.NdvSearch_StatObjects);
        stringBuffer.append(")");

        fProgressMonitor.subTask(stringBuffer.toString());

        // A cancelled monitor is answered with 5, the same reply used for Cancel in the confirm
        // dialog, and marks the query as aborted; otherwise 4 is returned.
        if (fProgressMonitor.isCanceled())
        {
            isAborted = true;
            return 5;
        }
        else
        {
            return 4;
        }
    }

    @Override
    public int deliverSearchResult(IPalTypeSearchResult[] searchResult, int iNotify) {
        // 4 is the reply unless the confirm dialog changes it; an iRet of 0 means no dialog was
        // shown.
        int iNotifyReturn = 4;
        int iRet = 0;
        Display display = PlatformUI.getWorkbench().getDisplay();
        NdvSearchReplaceDialogRunnable searchReplaceDialog = null;
        // Counted before the empty-system-file check, so skipped batches still appear in the
        // console total.
        numberOfSearchRecords += searchResult.length;
        
        // Only the first record is checked; the whole batch is then skipped.
        if (isSystemFileIsEmpty(searchResult[0]))
            return iNotifyReturn;

        if (fSearchConsole.isConsoleOut()) {
            Arrays.stream(searchResult).forEach(e -> fSearchConsole.infoOutLn(e.toString()));
        }
        
        if (isFileNameSearch())
        {
            // Each name hit becomes a file match at once; the nodes added to the flush set have
            // nothing cached and the set is cleared at the end.
            Arrays.stream(searchResult).forEach(
                    singleResult -> 
                    {
                        collector.acceptFile(getNdvObjectWithParents(singleResult));
                    });
        }
        else
        {
            // confirm replace when iNotify == 10
            if (iNotify == 10)
            {
                // The dialog shows only the first result and runs on the UI thread with
                // `syncExec`, which blocks this callback until the user answers.
                searchReplaceDialog =
                        new NdvSearchReplaceDialogRunnable(shell, searchResult[0], systemFiles[0],
                                searchInfo);
                display.syncExec(searchReplaceDialog);

                iRet = searchReplaceDialog.retVal();
                // map the dialog result to the reply code for the server
                switch (iRet)
                {
                // Cancel gives reply 5, Yes 10, No 2 and Yes to All 3. Any other value keeps 4.
                case IDialogConstants.CANCEL_ID:
                    iNotifyReturn = 5;
                    break;
                case IDialogConstants.YES_ID:
                    iNotifyReturn = 10;
                    break;
                case IDialogConstants.NO_ID:
                    iNotifyReturn = 2;
                    break;
                case IDialogConstants.YES_TO_ALL_ID:
                    iNotifyReturn = 3;
                }
            }

            // first call to this method and evaluate if line offsets can be used
            evaluateLineSupport(searchResult);

            // Matches are collected when no dialog was shown. After Yes or Yes to All they are
            // collected only when the server sends no match positions.
            if (iRet == 0
                    || ((iRet == IDialogConstants.YES_ID 
                                || iRet == IDialogConstants.YES_TO_ALL_ID) 
                            && !isLineOffsetSupport()))
            {
                if (isLineOffsetSupport()) {
                    // Example: containing text "ABC" with no replacement gives length 3;
                    // replacement "XY" gives 2.
                    int tokenLength = searchInfo.getReplaceText().isEmpty()
                            ? searchInfo.getContainingText().length()
                            : searchInfo.getReplaceText().length();
                    // The position buffer is split at commas, so "4,17" yields two matches on the
                    // same line, each with a freshly built object node.
                    Arrays.stream(searchResult).forEach(
                            singleResult -> Arrays.stream(singleResult.getMatchPosBuffer().split(","))
                                    .forEach(
                                            matchPos -> {
                                                collector.acceptPatternMatch(
                                                        getNdvObjectWithParents(
                                                                singleResult),
                                                        singleResult, matchPos,
                                                        tokenLength);
                                            }));
                } else {

                    // Without positions each result is one line-level match, and its length is
                    // that of the old or new source line.
                    Arrays.stream(searchResult).forEach(
                            singleResult -> {
                                collector.acceptPatternMatch(getNdvObjectWithParents(singleResult),
                                        singleResult,
                                        "-1",
                                        searchInfo.getReplaceText().isEmpty()
                                                ? singleResult.getSourceLineOld().length()
                                                : singleResult.getSourceLineNew().length());
                            });
                }
                // Flushing every object built in this batch makes its matches appear in the view
                // as each batch arrives instead of only at the end.
                Arrays.stream(ndvObjectsTobeFlushed.toArray())
                        .forEach(ndvObject -> collector.flushMatches((INdvObject) ndvObject));
            }
        }
        // Cleared even when nothing was collected (file-name search, dialog No or Cancel), so the
        // set never carries nodes into the next batch.
        ndvObjectsTobeFlushed.clear();
        return iNotifyReturn;
    }

    /**
     * Server errors reported through this callback are ignored.
     */
    @Override
    public void error(PalResultException exception) {}
}
