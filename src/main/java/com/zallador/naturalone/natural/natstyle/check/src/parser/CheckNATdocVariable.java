/*
 * Checks Natural source objects for NATdoc tags on data definitions and reports each definition
 * that lacks a required :in, :out, :inout or :redef tag. run reads the properties, then calls
 * collectNATdocComments, which fills three shared fields. comments maps line numbers to comment
 * text. dataParameter is an ordered list of InOutTags entries, one per data definition, plus start
 * and end markers. topTags holds the header tags. DDM sources are read through DDMSourceManager,
 * copycode by scanning raw lines, and every other type by a visitor over the parser's AST. Each
 * entry then takes the NATdoc tags found between its own line and the next entry's line, and run
 * checks those tags against the redefine and BY VALUE rules.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.natstyle.parser.NATstyleNaturalParserObjectProvider;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTBlockStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalBlockNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.external.IDimension;
import com.zallador.naturalone.natural.parser.internal.EStatement;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Checks if parameters and data area members have a NATdoc field tag
 * (<i>:in</i>, <i>:out</i> or <i>:inout</i>).<BR>
 * <h3>Properties:</h3>
 * <ul>
 * <li><i>exclude</I>: excluded natural types;</li>
 * <li><i>testRedef</i>: <code>true</code> / <code>false</code> (default is
 * <code>true</code>)</li>
 * <li><i>useTags</i>: NATdoc tags looked up at the top of the source (default is *none*)</li>
 * </ul>
 * <i>testRedef</i> Checks option for redefines: If true, redefines without a
 * <i>:redef</i> tag and redefinition members without a <i>:in</i>,
 * <i>:out</i> or <i>:inout</i> tag will be marked as an error.<BR>
 * Fields passed BY VALUE with a <i>:out</i> or <i>:inout</i> tag are marked as
 * an error.
 **/
public class CheckNATdocVariable extends NATstyleCheckerParserImpl {

    /**
     * Property key for the excluded Natural object types; run reads it first and stops early when
     * the current type is excluded.
     */
    private static final String EXCLUDE = "exclude";

    /**
     * Property key for the list of tag names that run looks for among the header tags.
     */
    private static final String USETAGS = "useTags";

    /**
     * Property key for the switch that decides whether redefines and their members are checked.
     */
    private static final String TESTREDEF = "testRedef";

    /**
     * Value list passed to the exclude parameter definition in initParameterList.
     */
    private static final String[] EXCLUDE_NATTYPE_ENUM = {ENaturalObjectType.TEXT.getChar()};

    /**
     * Message buffer. run creates it on each call, and the fatal paths in collectNATdocComments
     * append to this same buffer.
     */
    private StringBuffer result = null;

    /**
     * Last line that still belongs to the header region scanned for topTags; -1 until a statement,
     * field or data-area level is found.
     */
    private int firstStatement;

    /**
     * Line at which the DEFINE DATA statement ends, counted by the statement visitor. The final
     * "(end)" marker is placed here.
     */
    private int defineDataParameterEnd;

    /**
     * Ordered entries. Order matters, because each entry's tag range stops at the next entry's
     * line, and markers such as "(start)" and "(end)" exist only to bound those ranges.
     */
    private ArrayList<InOutTags> dataParameter;

    /**
     * Line number to comment text. It is filled by the DDM, copycode or AST comment paths, and
     * read by the header scan and the per-entry scan.
     */
    private HashMap<Integer, String> comments;

    /**
     * Header tags found up to firstStatement. Untagged text is stored under key ":", and field
     * tags (:in, :out, :inout, :redef) are left out.
     */
    private ArrayList<Tag> topTags;

    /**
     * When false, missing tags inside a redefine are not reported; run sets it to true if the
     * property cannot be read.
     */
    private boolean testRedef;

    /**
     * Tag names from the useTags property, compared in run against the keys of topTags.
     */
    private String[] useTags;

    /**
     * Last object name seen. The DDM header, a top-level function or subroutine definition, and
     * each view's DDM symbol all overwrite it, so the last writer wins.
     */
    private String longName;

    /**
     * The constructor starts firstStatement at -1, which means no statement has been found yet.
     * defineDataParameterEnd and longName keep whatever they are given here until a collection
     * pass overwrites them.
     */
    public CheckNATdocVariable() {
        super();
        result = null;
        defineDataParameterEnd = 0;
        dataParameter = new ArrayList<>();
        comments = new HashMap<>();
        topTags = new ArrayList<>();
        firstStatement = -1;
        longName = null;
    }

    /**
     * initialize parameters.
     */
    @Override
    public void initParameterList() {
        // Registers the three parameters. Only useTags gets a tester, which checks each entered
        // tag name before it is accepted.
        setParameterList(new NATstyleParameterImpl[]{new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE,
                EXCLUDE_NATTYPE_ENUM, "Exclude Natural object types from check"), new NATstyleParameterImpl(TESTREDEF,
                ENATstyleParameterType.BOOLEAN, "Mark redefine parameters if NATdoc field tag is not specified"),
                new NATstyleParameterImpl(USETAGS, ENATstyleParameterType.STRINGARRAY,
                        "Mark if NATdoc field tag is not specified", new NATstyleParameterTesterImpl() {

                    // Accepts null. Otherwise the value must start with ":" and be followed by 1
                    // to 16 non-space characters. For example, ":abc" passes; ":" fails the second
                    // test; "abc" and ":a b" fail.
                    public boolean checkRangeOfValue(String value) {
                        if (value != null) {
                            if (((value.length() == 0) || (!value.startsWith(":")))) {
                                setMessage("NATdoc field tag name has to start with an :");
                                return false;
                            }
                            if (!value.matches(":[^ ]{1,16}")) {
                                setMessage("Not a valid NATdoc field tag name.");
                                return false;
                            }
                        }
                        return true;
                    }
                })});
    }


    /**
     * Process checker.
     * @return error message
     */
    public String run() {
        // A fresh buffer on each call, so messages from an earlier run never carry over.
        result = new StringBuffer();
        if (isInputFileValid()) {
            String exclude = null;
            // If a property cannot be read, its fallback is used instead. Exclude falls back to
            // "T8", useTags to an empty list and testRedef to true.
            try {
                exclude = getStringProperty(EXCLUDE);
            } catch (NATstyleException e) {
                exclude = "T8";
            }
            // For an excluded object type, the empty buffer is returned and no comments are
            // collected.
            if (isNaturalTypeExcluded(exclude)) {
                return result.toString();
            }
            try {
                useTags = getStringArrayProperty(USETAGS);
            } catch (NATstyleException e) {
                useTags = new String[0];
            }
            try {
                testRedef = getBooleanProperty(TESTREDEF);
            } catch (NATstyleException e) {
                testRedef = true;
            }
            // This must run before the loops below, because they read topTags and dataParameter,
            // which this call rebuilds.
            collectNATdocComments();
            // missingFound[j] ends true when some header tag's key equals useTags[j].
            boolean[] missingFound = new boolean[useTags.length];
            Tag aTag = null;
            for (int i = 0; i < topTags.size(); i++) {
                aTag = topTags.get(i);
                for (int j = 0; j < useTags.length; j++) {
                    // Exact, case-sensitive match against the tag name with its leading ":". For
                    // example, useTags {":abc", ":def"} and header tags ":abc" and ":" give {true,
                    // false}.
                    if (aTag.getKey().equals(useTags[j])) {
                        missingFound[j] = true;
                    }
                }
            }
            InOutTags aTag1 = null;
            ArrayList<Tag> tags = null;
            // 999 is the sentinel for "no redefine open". It is higher than any level, so the
            // level test below resets only while a redefine is active, or for entries whose level
            // cannot be parsed.
            int isRedefine = 999;
            for (int i = 0; i < dataParameter.size(); i++) {
                aTag1 = dataParameter.get(i);
                tags = dataParameter.get(i).getTags();
                // Entries without a numeric level report -1, so they always end redefine mode.
                // That covers range markers and USING or VIEW OF references. A level at or below
                // the recorded REDEFINE level also ends it.
                if (aTag1.getIntLevel() <= isRedefine) {
                    isRedefine = 999;
                }
                // A REDEFINE met while another is still open does not move the recorded level. It
                // is checked as a redefine inside the open one.
                if ((isRedefine == 999) && (aTag1.getNatType().equals("REDEFINE"))) {
                    isRedefine = aTag1.getIntLevel();
                }
                // The counters restart for each entry: tagTypeCount outside redefines,
                // tagredefCount inside them.
                int tagTypeCount = 0;
                int tagredefCount = 0;
                String key = null;
                for (int j = 0; j < tags.size(); j++) {
                    key = tags.get(j).getKey();
                    // Outside a redefine, only :in, :out and :inout count. Other tags such as
                    // :redef or the untagged ":" text are ignored.
                    if (isRedefine == 999) {
                        if ((key.equals(":in")) || (key.equals(":out")) || (key.equals(":inout"))) {
                            tagTypeCount++;
                        }
                    } else {
                        // Inside a redefine, the REDEFINE entry itself needs :redef, and its
                        // members need :in, :out or :inout.
                        if (aTag1.getNatType().equals("REDEFINE")) {
                            if (key.equals(":redef")) {
                                tagredefCount++;
                            }
                        } else {
                            if ((key.equals(":in")) || (key.equals(":out")) || (key.equals(":inout"))) {
                                tagredefCount++;
                            }
                        }
                    }
                    // This test runs for every tag, independent of redefine mode, so an entry with
                    // both :out and :inout gets two messages.
                    if (aTag1.isByValue()) {
                        if ((key.equals(":out") || key.equals(":inout"))) {
                            result = setError(result, aTag1.getLine() - 1, "NATdoc field tag :out or :inout for " + aTag1.getName()
                                    + " not valid for input only field (BY VALUE).");
                        }

                    }
                }
                // Example: level 1 #A with :in passes. Level 2 REDEFINE #A sets isRedefine to 2
                // and needs :redef. Level 3 #A1 (3 > 2) stays in redefine mode and needs :in, :out
                // or :inout. A following level 2 entry (2 <= 2) ends the mode.
                if (isRedefine == 999) {
                    if (tagTypeCount == 0) {
                        result = setError(result, aTag1.getLine() - 1, "NATdoc field tag :in, :out or :inout for " + aTag1.getName() + " missing.");
                    }
                } else {
                    // Redefine findings are reported only when testRedef is on; findings outside a
                    // redefine are always reported.
                    if ((tagredefCount == 0) && (testRedef)) {
                        if (aTag1.getNatType().equals("REDEFINE")) {
                            result = setError(result, aTag1.getLine() - 1, "NATdoc field tag :redef for " + aTag1.getName() + " missing.");
                        } else {
                            result = setError(result, aTag1.getLine() - 1, "NATdoc field tag :in, :out or :inout for redefinition " + aTag1.getName()
                                    + " missing.");
                        }
                    }
                }
            }
            // Joins the text of the untagged header entries (key ":") and remembers the line of
            // the first one.
            StringBuffer headerComment = new StringBuffer();
            int topComment = -1;
            for (int i = 0; i < topTags.size(); i++) {
                aTag = topTags.get(i);
                if (aTag.getKey().equals(":")) {
                    if (topComment == -1) {
                        topComment = aTag.getLine();
                    }
                    headerComment.append(aTag.getValue());
                }
            }
            // Returns the collected messages. The buffer stays empty when neither setError nor
            // setFatal was called.
            return result.toString();
        } else {
            // An invalid input file yields one fatal message and no collection pass.
            result = setFatal(result, "No input file.");
            return result.toString();
        }
    }

    /**
     * retrieve and categorize all comments
     */
    public void collectNATdocComments() {
        // The three collections and firstStatement are cleared, but longName and
        // defineDataParameterEnd are not; the latter keeps its value until a DEFINE DATA visit
        // sets it again.
        dataParameter.clear();
        comments.clear();
        topTags.clear();
        firstStatement = -1;
        // A DDM adds no per-field entries, so for DDMs only header tags are gathered and run finds
        // no field to check.
        if (getNaturalObjectType() == ENaturalObjectType.DDM) {
            DDM ddm;
            try {
                ddm = DDMSourceManager.sourceToModel(getSourcelines());
                longName = ddm.getHeader().getName();
                List<IField> ddmLines = ddm.getFields();
                Field field;
                int line = 0;
                Iterator<IField> iterator = ddmLines.iterator();
                while (iterator.hasNext()) {
                    field = (Field) iterator.next();
                    // Counts DDM fields from 1, so comment keys here are field positions rather
                    // than source line numbers.
                    line++;
                    // Fields of type '*' are comments; they are kept only while no real field has
                    // been seen, so they form the header.
                    if ((field.getType() == '*') && (firstStatement <= 0)) {
                        comments.put(line, field.getName() + field.getRemarks());
                    }
                    // The first non-comment field with a non-blank name ends the header, and later
                    // comment fields are no longer stored.
                    if ((field.getType() != '*') && (field.getName().trim().length() > 0) && (firstStatement <= 0)) {
                        firstStatement = line;
                    }
                }
            } catch (DDMModelInvalidInputException e1) {
                // The parse failure is appended to the run's buffer, and the scans below still run
                // on whatever was collected before it.
                result = setFatal(result, "Error: DDM parser " + e1.toString() + " " + Arrays.toString(e1.getStackTrace()));
            }
        } else {
            // Copycode is scanned as raw text: comments are detected line by line, and parameters
            // come from &n& markers in NATdoc tag comments.
            if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
                String[] sourcelines = this.getSourcelines();
                String returnLine = null;
                for (int i = 0; i < sourcelines.length; i++) {
                    // Full-line comment forms at column one are stored untrimmed under their
                    // 1-based line number.
                    if ((sourcelines[i].startsWith("* ")) || (sourcelines[i].equals("*")) || (sourcelines[i].startsWith("/*"))
                            || (sourcelines[i].startsWith("**"))) {
                        comments.put(i + 1, sourcelines[i]);
                    } else {
                        returnLine = sourcelines[i].trim();
                        if (returnLine.startsWith("/*")) {
                            comments.put(i + 1, sourcelines[i].trim());
                        } else {
                            if (returnLine.contains("/*")) {
                                returnLine = removeTextConstants(returnLine);
                                if (returnLine.contains("/*")) {
                                    returnLine = returnLine.substring(returnLine.indexOf("/*"));
                                    comments.put(i + 1, returnLine.trim());
                                }
                            } else {
                                // A line that is empty after trimming never counts as code.
                                if (returnLine.length() > 0 && firstStatement == -1) {
                                    // Only the first non-blank code line sets this, so
                                    // firstStatement ends as the 1-based number of the first code
                                    // line, and the scan below covers the comments up to it.
                                    firstStatement = i + 1;
                                }
                            }
                        }
                    }

                }
                dataParameter.add(0, new InOutTags(' ', 0, "(start)"));
                int isp = 0;
                int ic = 0;
                int jc = 0;
                // The placeholder name is reset on every line; only a valid &n& or &nn& match
                // replaces it.
                String aParmName = "&x&";
                String aComment = null;
                String tagName = null;
                // The next insert index, so parameters found later land after earlier ones, right
                // behind the start marker.
                int insertPosition = 1;
                for (jc = 0; jc <= firstStatement; jc++) {
                    aComment = comments.get(jc);
                    aParmName = "&x&";
                    if (aComment != null) {
                        if (aComment.startsWith("/*")) {
                            ic = aComment.indexOf("/**");
                            if (ic > 0) {
                                aComment = aComment.substring(ic);
                            }
                        }
                        if (aComment.startsWith("/**")) {
                            aComment = aComment.substring(3).trim();
                            if (aComment.startsWith(":")) {
                                isp = aComment.indexOf(' ');
                                if (isp > 0) {
                                    tagName = aComment.substring(0, isp);
                                    aComment = aComment.substring(isp).trim();
                                } else {
                                    tagName = aComment;
                                    aComment = "";
                                }
                                // Only these four tags can declare a copycode parameter. :local is
                                // accepted here, although run later counts only :in, :out and
                                // :inout.
                                if ((tagName.equals(":inout")) || (tagName.equals(":in")) || (tagName.equals(":out")) || (tagName.equals(":local"))) {
                                    if ((aComment.startsWith("&")) && (aComment.length() >= 3)
                                            && (aComment.substring(0, 3).matches("&[0-9]&"))) {
                                        aParmName = aComment.substring(0, 3);
                                        aComment = aComment.substring(3).trim();
                                        dataParameter.add(insertPosition++, new InOutTags('P', jc, aParmName));
                                        // The &n& marker is removed from the stored comment, so
                                        // the per-entry scan later sees the plain tag followed by
                                        // its text.
                                        comments.put(jc, "/** " + tagName + " " + aComment);
                                    }
                                    // Two-digit markers such as &12& are tested on the remaining
                                    // text. This test runs after the one-digit test, on whatever
                                    // text that test left.
                                    if ((aComment.startsWith("&")) && (aComment.length() >= 4)
                                            && (aComment.substring(0, 4).matches("&[0-9][0-9]&"))) {
                                        aParmName = aComment.substring(0, 4);
                                        aComment = aComment.substring(4).trim();
                                        dataParameter.add(insertPosition++, new InOutTags('P', jc, aParmName));
                                        comments.put(jc, "/** " + tagName + " " + aComment);
                                    }
                                }
                            }
                        }
                    }
                }
                // An end marker bounds the last copycode parameter. Its line is
                // defineDataParameterEnd, so the lastLine rule in the per-entry scan decides how
                // far that parameter's range reaches.
                dataParameter.add(new InOutTags('P', defineDataParameterEnd, "(end)"));
            } else {
                try {
                    // After a parser error, the method returns before the final marker and the tag
                    // scans, so all three collections stay empty and run reports no tag findings.
                    if (isNaturalParserError()) {
                        return;
                    }
                    // In the visitor, returning true descends into a node's children and returning
                    // false skips them. The reference nodes return false, so their contents add no
                    // entries.
                    getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {
                        // Only a DEFINE FUNCTION or DEFINE SUBROUTINE directly under the root sets
                        // longName, and only when the object type matches.
                        public boolean visit(INaturalASTBlockStatementNode naturalASTNode) {
                            if ((getNaturalObjectType() == ENaturalObjectType.FUNCTION) && (naturalASTNode.getParent() instanceof INaturalASTRootNode)
                                    && (naturalASTNode.getStatement() == EStatement.DEFINE_FUNCTION)) {
                                longName = naturalASTNode.getTokenForPosition().getImage();
                            }
                            if ((getNaturalObjectType() == ENaturalObjectType.SUBROUTINE) && (naturalASTNode.getParent() instanceof INaturalASTRootNode)
                                    && (naturalASTNode.getStatement() == EStatement.DEFINE_SUBROUTINE)) {
                                longName = naturalASTNode.getTokenForPosition().getImage();
                            }
                            return true;
                        }

                        // Statement nodes set firstStatement from the first statement token line
                        // and measure the DEFINE DATA extent.
                        public boolean visit(INaturalASTStatementNode naturalASTNode) {
                            int startLines = 0;
                            int endLines = 0;
                            int startToken = naturalASTNode.getPartition().getOffset();
                            int endToken = naturalASTNode.getPartition().getLength();
                            if (naturalASTNode.getTokenForPosition() != null) {
                                startLines = naturalASTNode.getTokenForPosition().getLine();
                                // Uses the raw token line without the +1 applied to entries, and
                                // only the first statement with a token sets it.
                                if (firstStatement == -1) {
                                    firstStatement = startLines;
                                }
                            }
                            // Counts occurrences of the separator's first character up to the end
                            // of the statement. For example, 10 such characters give endLines 10
                            // and defineDataParameterEnd 11.
                            if (naturalASTNode.getStatement() == EStatement.DEFINE_DATA) {
                                String source = getSource();
                                for (int i = 0; i < (startToken + endToken); i++) {
                                    if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
                                        if (i < startToken) {
                                            startLines++;
                                        }
                                        endLines++;
                                    }
                                }
                                defineDataParameterEnd = endLines + 1;
                            }
                            return true;
                        }
                        // Comment nodes are converted to line-keyed text. The line number comes
                        // from counting separators before the comment's offset.
                        public boolean visit(INaturalASTCommentNode naturalASTNode) {
                            String source = getSource();
                            int startLines = 0;
                            if (source != null) {
                                int startToken = naturalASTNode.getPartition().getOffset();
                                int endToken = naturalASTNode.getPartition().getLength();
                                for (int i = 0; i < startToken; i++) {
                                    if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
                                        startLines++;
                                    }
                                }
                                // A multi-line comment is split so that each line lands under its
                                // own key.
                                String[] commentLines = source.substring(startToken, startToken + endToken).split(LINE_SEPARATOR);
                                for (int i = 0; i < commentLines.length; i++) {
                                    // Key = separators before the comment + line index + 1. For
                                    // example, a comment after 4 separators with two lines fills
                                    // keys 5 and 6.
                                    comments.put((startLines + i + 1), commentLines[i].trim());
                                }
                            }
                            // Returns false, so the comment's children are not visited again.
                            return false;
                        }

                        public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
                            return true;
                        }

                        // A LOCAL section adds a "(start)" marker at its line, so the last
                        // parameter's tag range cannot run into local definitions. The marker is
                        // removed after the scans.
                        public boolean visit(INaturalASTLocalNode naturalASTNode) {
                            if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags(' ', startLines + 1, "(start)"));
                            }
                            return true;
                        }

                        public boolean visit(INaturalASTTokenNode naturalASTNode) {
                            return true;
                        }

                        public boolean visit(INaturalASTNode naturalASTNode) {
                            return true;
                        }

                        // This uses the four-argument constructor, so the level becomes "USING"
                        // and the name becomes "<:link X>". The name is what appears in run's
                        // messages, and the non-numeric level ends redefine mode.
                        public boolean visit(INaturalASTParameterNode naturalASTNode) {
                            if (naturalASTNode.getValueToken() != null) {
                                ITokenForEditor valueToken = naturalASTNode.getValueToken();
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                EToken tmp = valueToken.getId();
                                // Only an R_OBJECT value token makes a USING entry; other value
                                // tokens fall through to normal descent.
                                if (tmp == EToken.R_OBJECT) {
                                    dataParameter.add(new InOutTags('P', startLines + 1, "USING", "<:link " + valueToken.getImage()
                                            + ">"));
                                    return false;
                                } else {
                                    return true;
                                }
                            } else if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('P', startLines + 1, "(end)"));
                            }
                            return true;
                        }

                        // Object sections follow the parameter pattern with type 'O': a value
                        // token yields a USING entry and skips children, otherwise the header line
                        // becomes a boundary.
                        public boolean visit(INaturalASTObjectNode naturalASTNode) {
                            if (naturalASTNode.getValueToken() != null) {
                                ITokenForEditor valueToken = naturalASTNode.getValueToken();
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('O', startLines + 1, "USING", "<:link " + valueToken.getImage()
                                        + ">"));
                                return false;
                            } else if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('O', startLines + 1, "(end)"));
                            }
                            return true;
                        }

                        // Context sections follow the same pattern with type 'C'.
                        public boolean visit(INaturalASTContextNode naturalASTNode) {
                            if (naturalASTNode.getValueToken() != null) {
                                ITokenForEditor valueToken = naturalASTNode.getValueToken();
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('C', startLines + 1, "USING", "<:link " + valueToken.getImage()
                                        + ">"));
                                return false;
                            } else if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('C', startLines + 1, "(end)"));
                            }
                            return true;
                        }

                        // Independent sections only add a boundary at their line; their fields are
                        // added by the symbol visitors.
                        public boolean visit(INaturalASTIndependentNode naturalASTNode) {
                            if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('I', startLines + 1, "(end)"));
                            }
                            return true;
                        }

                        // Global sections follow the pattern with type 'G'.
                        public boolean visit(INaturalASTGlobalNode naturalASTNode) {
                            if (naturalASTNode.getValueToken() != null) {
                                ITokenForEditor valueToken = naturalASTNode.getValueToken();
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('G', startLines + 1, "USING", "<:link " + valueToken.getImage()
                                        + ">"));
                                return false;
                            } else if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('G', startLines + 1, "(end)"));
                            }
                            return true;
                        }

                        // A global block adds a USING entry at its line and skips its children.
                        public boolean visit(INaturalASTGlobalBlockNode naturalASTNode) {
                            if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                dataParameter.add(new InOutTags('G', startLines + 1, "USING", "<:link "
                                        + naturalASTNode.getValueToken().getImage() + ">"));
                                return false;
                            }
                            return true;
                        }

                        public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
                            return true;
                        }

                        // Each test below checks the whole ancestor chain on its own. A symbol
                        // that has ancestors of several section kinds therefore gets one entry per
                        // kind.
                        public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
                            int startToken = 0;
                            int startLines = 0;
                            if (naturalASTNode.getTokenForPosition() != null) {
                                startLines = naturalASTNode.getTokenForPosition().getLine();
                                if (isParameterNode(naturalASTNode.getParent())) {
                                    boolean byValue = false;
                                    String source = getSource();
                                    // The text right after the field's own partition decides BY
                                    // VALUE, case-insensitively. BY VALUE RESULT is not input-only
                                    // and leaves byValue false. Whitespace is replaced so "." in
                                    // the pattern also runs across line breaks; the group visitor
                                    // uses the DOTALL flag for the same effect.
                                    startToken = naturalASTNode.getPartition().getOffset() + naturalASTNode.getPartition().getLength();
                                    source = source.substring(startToken).replaceAll("\\s", " ");
                                    // For example, text after the field of " BY VALUE" sets
                                    // byValue, while " BY VALUE RESULT" leaves it false.
                                    if (source.matches("(?i)\\s*BY\\s*VALUE.*")) {
                                        if(!source.matches("(?i)\\s*BY\\s*VALUE\\s*RESULT.*")) {
                                            byValue = true;
                                        }
                                    }
                                    // Parameter entries carry the BY VALUE flag that run uses to
                                    // reject :out and :inout tags.
                                    dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode.getLevelNumber(),
                                        naturalASTNode.getSymbol(), toNatType(naturalASTNode), byValue));
                                }
                                // Entries outside parameters use the five-argument constructor, so
                                // byValue stays false for them.
                                if (isIndependentNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isContextNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isViewNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isObjectNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isGlobalNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                            }
                            return true;
                        }

                        // Groups get the same per-section entries as fields. Their natType holds
                        // only the group's dimensions, if any.
                        public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
                            int startToken = 0;
                            int startLines = 0;
                            if (naturalASTNode.getTokenForPosition() != null) {
                                startLines = naturalASTNode.getTokenForPosition().getLine();
                                if (isParameterNode(naturalASTNode.getParent())) {
                                    boolean byValue = false;
                                    startToken = naturalASTNode.getPartition().getOffset() + naturalASTNode.getPartition().getLength();
                                    String source = getSource();
                                    // The "s" flag lets "." cross line breaks in the unmodified
                                    // source text.
                                    if (source.substring(startToken).matches("(?is)\\s*BY\\s*VALUE.*")) {
                                        if (!source.substring(startToken).matches("(?is)\\s*BY\\s*VALUE\\s*RESULT.*")) {
                                            byValue = true;
                                        }
                                    }
                                    dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode), byValue));
                                }
                                if (isIndependentNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isContextNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isViewNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isObjectNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                                if (isGlobalNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), toNatType(naturalASTNode)));
                                }
                            }
                            return true;
                        }

                        // natType "REDEFINE" is the exact string run compares against to open
                        // redefine mode and require :redef.
                        public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
                            int startLines = 0;
                            if (naturalASTNode.getTokenForPosition() != null) {
                                startLines = naturalASTNode.getTokenForPosition().getLine();
                                if (isParameterNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('P', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                                if (isIndependentNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('I', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                                if (isContextNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('C', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                                if (isViewNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('V', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                                if (isObjectNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('O', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                                if (isGlobalNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('G', startLines + 1, naturalASTNode.getLevelNumber(),
                                            naturalASTNode.getSymbol(), "REDEFINE"));
                                }
                            }
                            return true;
                        }

                        public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
                            return true;
                        }

                        // longName takes the view's DDM symbol, and the displayed link tries to
                        // add the file that holds that DDM.
                        public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
                            if (naturalASTNode.getTokenForPosition() != null) {
                                int startLines = naturalASTNode.getTokenForPosition().getLine();
                                longName = naturalASTNode.getDdmSymbol();
                                String ddmFileName = longName;
                                IObjectProvider myObjectProvider = getNaturalParser().getObjectProvider();
                                // The file lookup is available only through this provider type;
                                // otherwise the link shows the long name twice.
                                if (myObjectProvider instanceof NATstyleNaturalParserObjectProvider) {
                                    try {
                                        ddmFileName = ((NATstyleNaturalParserObjectProvider) myObjectProvider).findFileForLongname(longName,
                                                ENaturalObjectType.DDM);
                                        // Keeps the text before the first dot. For example,
                                        // "ABC.ext" becomes "ABC".
                                        if (ddmFileName.contains(".")) {
                                            ddmFileName = ddmFileName.split("\\.")[0];
                                        }
                                    } catch (FileNotFoundException e) {
                                        ddmFileName = longName;
                                    }
                                }
                                // The four-argument constructor puts "VIEW OF" in the level, so
                                // view entries, like USING entries, end redefine mode and need
                                // their own :in, :out or :inout tag.
                                if (isParameterNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('P', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                                if (isIndependentNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('I', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                                if (isContextNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('C', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                                if (isViewNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('V', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                                if (isObjectNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('O', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                                if (isGlobalNode(naturalASTNode.getParent())) {
                                    dataParameter.add(new InOutTags('G', startLines + 1, "VIEW OF", "<:link " + ddmFileName + " "
                                            + longName + ">"));
                                }
                            }
                            return true;
                        }

                        public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
                            return true;
                        }

                        // Builds a format text for natType. For example, an A field of length 10
                        // gives " (A10)"; N 7 with 2 decimals gives " (N7", the decimal char and
                        // "2)"; an array adds "/1:10" before ")".
                        private String toNatType(INaturalASTNode iNaturalASTNode) {
                            String fieldFormat = "";
                            // Redefines never come here through a symbol visitor; their visitor
                            // passes "REDEFINE" directly.
                            if (iNaturalASTNode instanceof INaturalASTSymbolRedefineNode) {
                                return "";
                            } else if (iNaturalASTNode instanceof INaturalASTSymbolFillerNode) {
                                INaturalASTSymbolFillerNode fillerNode = (INaturalASTSymbolFillerNode) iNaturalASTNode;
                                // For example, a filler of 5 bytes gives "5X".
                                return fillerNode.getBytes() + "X";
                            } else if (iNaturalASTNode instanceof INaturalASTSymbolGroupNode) {
                                // A group has no format of its own, so only " (dims)" is produced,
                                // and only when the group is an array with printable dimensions.
                                INaturalASTSymbolGroupNode groupNode = (INaturalASTSymbolGroupNode) iNaturalASTNode;
                                if (groupNode.isArray()) {
                                    String dimension = getAdditionalDimensions(groupNode.getArrayDimensionDefinition().getDimensionList());
                                    if (dimension.length() > 0) {
                                        fieldFormat += " (" + dimension + ")";
                                    }
                                }
                                return fieldFormat;
                            } else if (iNaturalASTNode instanceof INaturalASTSymbolFieldNode) {
                                INaturalASTSymbolFieldNode fieldNode = (INaturalASTSymbolFieldNode) iNaturalASTNode;
                                // Handles are described without the bracketed format.
                                if (fieldNode.getFormat().equals(EFormat.GUI_HANDLE)) {
                                    return fieldFormat + " HANDLE OF GUI";
                                }
                                if (fieldNode.getFormat().equals(EFormat.OBJECT_HANDLE)) {
                                    return fieldFormat + " HANDLE OF OBJECT";
                                }
                                fieldFormat += " (";
                                // Length 0 with no decimals shows the format char alone, as in "
                                // (A) DYNAMIC" for a dynamic alpha field.
                                if (fieldNode.getLengthAfterDC() == 0) {
                                    if (fieldNode.getLength() == 0) {
                                        fieldFormat += fieldNode.getFormat().getFormatChar().toUpperCase();
                                    } else {
                                        fieldFormat += fieldNode.getFormat().getFormatChar().toUpperCase() + fieldNode.getLength();
                                    }
                                } else {
                                    // The decimal character comes from the parser properties
                                    // rather than a fixed '.'.
                                    fieldFormat += fieldNode.getFormat().getFormatChar().toUpperCase() + fieldNode.getLength()
                                            + getNaturalParser().getNaturalParserPropertiesInternal().getDc() + fieldNode.getLengthAfterDC();
                                }
                                if (fieldNode.isArray()) {
                                    String dimension = getAdditionalDimensions(fieldNode.getArrayDimensionDefinition().getDimensionList());
                                    if (dimension.length() > 0) {
                                        fieldFormat += "/" + dimension;
                                    }
                                }
                                if (fieldNode.isDynamic()) {
                                    return fieldFormat + ") DYNAMIC";
                                } else {
                                    return fieldFormat + ")";
                                }
                            } else if (iNaturalASTNode instanceof INaturalASTSymbolConstNode) {
                                // Constants use the same format rules as fields, ending in "CONST
                                // <>" or "DYNAMIC CONST <>".
                                INaturalASTSymbolConstNode constNode = (INaturalASTSymbolConstNode) iNaturalASTNode;
                                fieldFormat += " (";
                                if (constNode.getLengthAfterDC() == 0) {
                                    if (constNode.getLength() == 0) {
                                        fieldFormat += constNode.getFormat().getFormatChar().toUpperCase();
                                    } else {
                                        fieldFormat += constNode.getFormat().getFormatChar().toUpperCase() + constNode.getLength();
                                    }
                                } else {
                                    fieldFormat += constNode.getFormat().getFormatChar().toUpperCase() + constNode.getLength()
                                            + getNaturalParser().getNaturalParserPropertiesInternal().getDc() + constNode.getLengthAfterDC();
                                }
                                if (constNode.isArray()) {
                                    String dimension = getAdditionalDimensions(constNode.getArrayDimensionDefinition().getDimensionList());
                                    if (dimension.length() > 0) {
                                        fieldFormat += "/" + dimension;
                                    }
                                }
                                if (constNode.isDynamic()) {
                                    return fieldFormat + ") DYNAMIC CONST <>";
                                } else {
                                    return fieldFormat + ") CONST <>";
                                }
                            }

                            else if (iNaturalASTNode instanceof INaturalASTSymbolViewNode) {
                                // A view symbol is described by the DDM it is based on.
                                INaturalASTSymbolViewNode viewNode = (INaturalASTSymbolViewNode) iNaturalASTNode;
                                return " VIEW OF " + viewNode.getDdmSymbol();
                            }

                            else if (iNaturalASTNode instanceof INaturalASTSymbolDDMFieldNode) {
                                // DDM fields follow the field rules, without handle handling.
                                INaturalASTSymbolDDMFieldNode ddmFieldNode = (INaturalASTSymbolDDMFieldNode) iNaturalASTNode;
                                fieldFormat += " (";
                                if (ddmFieldNode.getLengthAfterDC() == 0) {
                                    if (ddmFieldNode.getLength() == 0) {
                                        fieldFormat += ddmFieldNode.getFormat().getFormatChar().toUpperCase();
                                    } else {
                                        fieldFormat += ddmFieldNode.getFormat().getFormatChar().toUpperCase() + ddmFieldNode.getLength();
                                    }
                                } else {
                                    fieldFormat += ddmFieldNode.getFormat().getFormatChar().toUpperCase() + ddmFieldNode.getLength()
                                            + getNaturalParser().getNaturalParserPropertiesInternal().getDc() + ddmFieldNode.getLengthAfterDC();
                                }
                                if (ddmFieldNode.isArray()) {
                                    String dimension = getAdditionalDimensions(ddmFieldNode.getArrayDimensionDefinition().getDimensionList());
                                    if (dimension.length() > 0) {
                                        fieldFormat += "/" + dimension;
                                    }
                                }
                                if (ddmFieldNode.isDynamic()) {
                                    return fieldFormat + ") DYNAMIC";
                                } else {
                                    return fieldFormat + ")";
                                }
                            }
                            // Any other node type gets an empty format.
                            return "";
                        }

                        // Joins the dimensions as "lower:upper" with commas, and "*" for a dynamic
                        // bound. For example, 1..10 and 1..dynamic give "1:10,1:*". A null list
                        // gives "".
                        private String getAdditionalDimensions(ArrayList<IDimension> dimensionList) {
                            StringBuffer fieldFormat = new StringBuffer();
                            if (dimensionList != null) {
                                String lower;
                                String upper;
                                String nextDimension = "";
                                IDimension dimensionDefinition;
                                Iterator<IDimension> iterator = dimensionList.iterator();
                                while (iterator.hasNext()) {
                                    dimensionDefinition = iterator.next();
                                    // Inherited dimensions are skipped, so only the node's own
                                    // bounds are shown.
                                    if (!dimensionDefinition.isInherited()) {
                                        lower = String.valueOf(dimensionDefinition.getLowerBound());
                                        if (dimensionDefinition.isLowerBoundDynamic()) {
                                            lower = "*";
                                        }
                                        upper = String.valueOf(dimensionDefinition.getUpperBound());
                                        if (dimensionDefinition.isUpperBoundDynamic()) {
                                            upper = "*";
                                        }
                                        fieldFormat.append(nextDimension);
                                        fieldFormat.append(lower);
                                        fieldFormat.append(':');
                                        fieldFormat.append(upper);
                                        nextDimension = ",";
                                    }
                                }
                            }
                            return fieldFormat.toString();
                        }

                    });
                } catch (Exception e1) {
                    result = setFatal(result, "Parser error: " + e1.toString() + " " + Arrays.toString(e1.getStackTrace()));
                }
            }
        }
        // Every path that reaches here ends the list with a '-' "(end)" entry. This guarantees
        // that each earlier entry has a following entry when the per-entry scan reads index i + 1.
        dataParameter.add(new InOutTags('-', defineDataParameterEnd, "(end)"));
        // For data areas and dialogs, the header ends at the first level-1 entry. For an LDA with
        // no level-1 entry, it ends at the final marker's line.
        if (!dataParameter.isEmpty()
                && ((getNaturalObjectType() == ENaturalObjectType.PDA) || (getNaturalObjectType() == ENaturalObjectType.GDA)
                        || (getNaturalObjectType() == ENaturalObjectType.LDA) || (getNaturalObjectType() == ENaturalObjectType.DIALOG))) {
            for (int i = 0; i < dataParameter.size(); i++) {
                InOutTags parmInOut = dataParameter.get(i);
                if ((getNaturalObjectType() == ENaturalObjectType.LDA) && (parmInOut.getName().equals("(end)")) && (parmInOut.getType() == '-')) {
                    firstStatement = parmInOut.getLine();
                    break;
                } else {
                    // The level is compared as text, so only entries built with a numeric level of
                    // 1 match.
                    if (parmInOut.getLevel().equals("1")) {
                        firstStatement = parmInOut.getLine();
                        break;
                    }
                }
            }
        }
        StringBuffer stopComments = new StringBuffer();
        int stopLine = -1;
        String aComment = null;
        int ic = 0;
        int isp = 0;
        // With no statement found, the header extends to the highest comment line, so every
        // comment is a header candidate. With no comments, firstStatement stays -1 and the scan
        // below does nothing.
        if (firstStatement < 0) {
            Set<Integer> keyset = comments.keySet();
            Iterator<Integer> iterator = keyset.iterator();
            while (iterator.hasNext()) {
                Integer integer = iterator.next();
                if (integer.intValue() > firstStatement) {
                    firstStatement = integer;
                }
            }
        }
        String tagName = null;
        // The header scan includes firstStatement itself, so a NATdoc comment on the first code
        // line still counts as a header tag.
        for (int j = 0; j <= firstStatement; j++) {
            aComment = comments.get(j);
            if (aComment != null) {
                if (aComment.startsWith("/**")) {
                    if (getNaturalObjectType() != null) {
                        if (getNaturalObjectType().isDlgType()) {
                            if (aComment.startsWith("/**")) {
                                aComment = aComment.substring(3).trim();
                            }
                        } else {
                            if (getNaturalObjectType() == ENaturalObjectType.CLASS) {
                                if (aComment.startsWith("/**[C")) {
                                    int ii = aComment.indexOf(']') + 1;
                                    if (ii > 5) {
                                        aComment = aComment.substring(ii).trim();
                                    }
                                } else {
                                    aComment = aComment.replace("/**", "/*");
                                }
                            }
                        }
                    }
                }
                if (aComment.startsWith("/*")) {
                    ic = aComment.indexOf("/**");
                    if (ic > 0) {
                        aComment = aComment.substring(ic);
                    }
                }
                // stopLine records the first line that contributes to the current tag, so every
                // stored Tag points at where its text starts.
                if (aComment.startsWith("/**")) {
                    if (stopLine == -1) {
                        stopLine = j;
                    }
                    aComment = aComment.substring(3).trim();
                    if (aComment.startsWith(":")) {
                        // A new tag closes the previous one. Field tags are dropped from the
                        // header along with their text, because they belong to data entries.
                        if (tagName != null) {
                            if (!((tagName.equals(":inout")) || (tagName.equals(":in")) || (tagName.equals(":out")) || (tagName.equals(":redef")))) {
                                topTags.add(new Tag(stopLine, tagName, stopComments.toString()));
                            }
                        } else {
                            topTags.add(new Tag(stopLine, ":", stopComments.toString()));
                        }
                        stopComments = new StringBuffer();
                        stopLine = -1;
                        isp = aComment.indexOf(' ');
                        if (isp > 0) {
                            tagName = aComment.substring(0, isp);
                            aComment = aComment.substring(isp).trim();
                        } else {
                            tagName = aComment;
                            aComment = "";
                        }
                    }
                    // Continuation lines are joined with a space and the line separator. A tag
                    // line with no text adds nothing, which keeps stopLine unset.
                    if (aComment.length() > 0) {
                        if (stopComments.length() > 0) {
                            stopComments.append(' ');
                            stopComments.append(LINE_SEPARATOR);
                        }
                        stopComments.append(aComment);
                        if (stopLine == -1) {
                            stopLine = j;
                        }
                    }
                }
            }
        }
        // Flushes the last open tag. Untagged text alone is stored only when some line contributed
        // to it.
        if (tagName != null) {
            if (!((tagName.equals(":inout")) || (tagName.equals(":in")) || (tagName.equals(":out")) || (tagName.equals(":redef")))) {
                topTags.add(new Tag(stopLine, tagName, stopComments.toString()));
            }
        } else {
            if (stopLine >= 0) {
                topTags.add(new Tag(stopLine, ":", stopComments.toString()));
            }
        }
        InOutTags parmInOut = null;
        // Each entry collects the tags on its own line and on the following lines up to the next
        // entry. A full-line NATdoc comment above a field therefore belongs to the entry before
        // it.
        for (int i = 0; i < dataParameter.size(); i++) {
            parmInOut = dataParameter.get(i);
            if (!parmInOut.getName().equals("(end)")) {
                // Always exists, because the list ends with an "(end)" entry and "(end)" entries
                // never reach this branch.
                InOutTags parmInOutNext = dataParameter.get(i + 1);
                ArrayList<Tag> tags = new ArrayList<>();
                stopComments = new StringBuffer();
                stopLine = -1;
                tagName = null;
                int lastLine = parmInOut.getLine() + 1;
                if (lastLine < parmInOutNext.getLine()) {
                    lastLine = parmInOutNext.getLine();
                }
                for (int j = parmInOut.getLine(); j < lastLine; j++) {
                    aComment = comments.get(j);
                    if (aComment != null) {
                        if (aComment.startsWith("/*")) {
                            ic = aComment.indexOf("/**");
                            if (ic > 0) {
                                aComment = aComment.substring(ic);
                            }
                        }
                        if (aComment.startsWith("/**")) {
                            if (stopLine == -1) {
                                stopLine = j;
                            }
                            aComment = aComment.substring(3).trim();
                            if (aComment.startsWith(":")) {
                                // As in the header scan, a new tag closes the previous one. Here
                                // field tags are kept, because run counts them.
                                if (tagName != null) {
                                    tags.add(new Tag(stopLine, tagName, stopComments.toString()));
                                } else {
                                    // This ":" entry can be empty, for example when the first
                                    // NATdoc line already starts with a tag. run ignores ":" keys
                                    // when counting.
                                    tags.add(new Tag(stopLine, ":", stopComments.toString()));
                                }
                                stopComments = new StringBuffer();
                                stopLine = -1;
                                isp = aComment.indexOf(' ');
                                if (isp > 0) {
                                    tagName = aComment.substring(0, isp);
                                    aComment = aComment.substring(isp).trim();
                                } else {
                                    tagName = aComment;
                                    aComment = "";
                                }
                            }
                            if (aComment.length() > 0) {
                                if (stopComments.length() > 0) {
                                    stopComments.append(' ');
                                    stopComments.append(LINE_SEPARATOR);
                                }
                                stopComments.append(aComment);
                                if (stopLine == -1) {
                                    stopLine = j;
                                }
                            }
                        }
                    }
                }
                if (tagName != null) {
                    tags.add(new Tag(stopLine, tagName, stopComments.toString()));
                } else {
                    if (stopLine >= 0) {
                        tags.add(new Tag(stopLine, ":", stopComments.toString()));
                    }
                }
                dataParameter.get(i).setTags(tags);
            } else {
                // "(end)" markers are removed only when reached, after earlier entries have
                // already used them as range limits. i-- re-checks the entry that shifted into
                // this index.
                dataParameter.remove(i--);
            }
        }
        // "(start)" markers are removed in a separate pass after all ranges are built, so run
        // never sees a marker.
        int i = 0;
        while (i < dataParameter.size()) {
            parmInOut = dataParameter.get(i);
            if (parmInOut.getName().equals("(start)")) {
                dataParameter.remove(i);
            } else {
                i++;
            }
        }
    }

    /**
     * remove all text constants from one line.
     *
     * @param returnLine the line with text
     * @return the cleaned line without text
     */
    private String removeTextConstants(String returnLine) {
        StringBuffer returnLineBuffer = new StringBuffer(returnLine);
        char commentstart = ' ';
        for (int j = 0; j < returnLineBuffer.length(); j++) {
            // A closing quote equal to the opening one is blanked and ends the constant; the other
            // quote kind inside a constant is just blanked.
            if ((commentstart != ' ') && (returnLineBuffer.charAt(j) == commentstart)) {
                returnLineBuffer.setCharAt(j, ' ');
                commentstart = ' ';
            } else {
                // Either quote kind opens a constant. Every character from the opening quote on is
                // blanked until the matching quote, so an unterminated constant blanks the rest of
                // the line.
                if ((commentstart == ' ') && ((returnLineBuffer.charAt(j) == '\'') || (returnLineBuffer.charAt(j) == '"'))) {
                    commentstart = returnLineBuffer.charAt(j);
                }
                if (commentstart != ' ') {
                    returnLineBuffer.setCharAt(j, ' ');
                } else {
                    if ((j < (returnLineBuffer.length() - 1)) && (returnLineBuffer.charAt(j) == '/') && (returnLineBuffer.charAt(j + 1) == '*')) {
                        break;
                    }
                }
            }
        }
        return returnLineBuffer.toString();
    }

    /**
     * One NATdoc tag: its key (":" for untagged text), its joined text, and the line where that
     * text starts.
     */
    private static class Tag {
        private String key;

        private String value;

        private int line;

        protected Tag(int aLine, String aKey, String aValue) {
            line = -1;
            line = aLine;
            key = aKey;
            value = aValue;
        }

        public int getLine() {
            return line;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("Line: ");
            result.append(line);
            result.append(" /Key: ");
            result.append(key);
            result.append(" /Value: ");
            result.append(value);
            return result.toString();
        }
    }

    /**
     * One entry in dataParameter: a data definition, a USING or VIEW OF reference, or a range
     * marker, together with the tags later collected for it.
     */
    private static class InOutTags {
        private int line;

        private String name;

        /**
         * The section kind: 'P', 'I', 'C', 'V', 'O', 'G', ' ' for start markers, or '-' for the
         * final end marker.
         */
        private char type;

        private String natType;

        /**
         * A numeric level for symbols, "USING" or "VIEW OF" for references, and "" for markers.
         */
        private String level;

        /**
         * Replaced by setTags during the per-entry scan; entries that get no tags keep this empty
         * list.
         */
        private ArrayList<Tag> tags = new ArrayList<>();

        private boolean byValue =false;

        /**
         * Used for markers, with an empty level and natType, which makes getIntLevel return -1.
         */
        protected InOutTags(char aType, int aLine, String aName) {
            type = aType;
            line = aLine;
            name = aName;
            level = "";
            natType = "";
        }

        /**
         * The only constructor that sets byValue; the other constructors leave it false.
         */
        protected InOutTags(char aType, int aLine, int aLevel, String aName, String aNatType, boolean aByValue) {
            type = aType;
            line = aLine;
            level = Integer.toString(aLevel);
            name = aName;
            natType = aNatType;
            byValue = aByValue;
        }
        protected InOutTags(char aType, int aLine, int aLevel, String aName, String aNatType) {
            type = aType;
            line = aLine;
            level = Integer.toString(aLevel);
            name = aName;
            natType = aNatType;
        }

        /**
         * Used for references: the text passed as level is "USING" or "VIEW OF", and the name is
         * the "<:link ...>" text.
         */
        protected InOutTags(char aType, int aLine, String aLevel, String aName) {
            type = aType;
            line = aLine;
            level = aLevel;
            name = aName;
            natType = "";
        }

        public boolean isByValue() {
            return byValue;
        }

        public int getLine() {
            return line;
        }

        public String getName() {
            return name;
        }

        public char getType() {
            return type;
        }

        public String getNatType() {
            return natType;
        }

        public ArrayList<Tag> getTags() {
            return tags;
        }

        public void setTags(ArrayList<Tag> aTags) {
            tags = aTags;
        }

        public String getLevel() {
            return level;
        }

        /**
         * Non-numeric levels (markers, references) return -1, which run uses to end redefine mode.
         */
        public int getIntLevel() {
            try {
                return Integer.parseInt(level);
            } catch (NumberFormatException e) {
                return -1;
            }

        }

        @Override
        public String toString() {
            StringBuffer result = new StringBuffer();
            result.append("Line: ");
            result.append(line);
            result.append(" /Type: ");
            result.append(type);
            result.append(" /Level: ");
            result.append(level);
            result.append(" /Name: ");
            result.append(name);
            result.append(" /NATtype: ");
            result.append(natType);
            return result.toString();
        }
    }

    /**
     * Walks up the parent chain and is true when the node or any ancestor is a parameter node. The
     * visitors pass the symbol's parent.
     */
    public boolean isParameterNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTParameterNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isParameterNode(naturalASTNode.getParent());
        }
        return false;
    }

    /**
     * The same upward walk, for independent sections.
     */
    public boolean isIndependentNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTIndependentNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isIndependentNode(naturalASTNode.getParent());
        }
        return false;
    }

    /**
     * The same upward walk, for context sections.
     */
    public boolean isContextNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTContextNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isContextNode(naturalASTNode.getParent());
        }
        return false;
    }

    /**
     * The same upward walk, for view definitions.
     */
    public boolean isViewNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTViewNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isViewNode(naturalASTNode.getParent());
        }
        return false;
    }

    /**
     * The same upward walk, for object sections.
     */
    public boolean isObjectNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTObjectNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isObjectNode(naturalASTNode.getParent());
        }
        return false;
    }

    /**
     * The same upward walk, for global sections.
     */
    public boolean isGlobalNode(INode naturalASTNode) {
        if (naturalASTNode == null) {
            return false;
        }
        if (naturalASTNode instanceof INaturalASTGlobalNode) {
            return true;
        }
        if (naturalASTNode.getParent() != null) {
            return isGlobalNode(naturalASTNode.getParent());
        }
        return false;
    }
}
