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
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Reports comment lines containing TODO markers.
 * 
 */
public class CheckTodoComment extends NATstyleCheckerParserImpl {

    /**
     * Recreated at the start of each run and appended to by every branch, including the anonymous
     * visitor, so messages from one run never leak into the next.
     */
    private StringBuffer result = null;

    // configuration
    // property identifier
    private static final String EXCLUDE = "exclude";
    /**
     * The only value offered for the exclude parameter is the text object type.
     */
    private static final String[] EXCLUDE_NATTYPE_ENUM = { ENaturalObjectType.TEXT.getChar() };

    /**
     * set plugins parameters
     */
    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[] {

                new NATstyleParameterImpl(EXCLUDE, ENATstyleParameterType.NATTYPE, EXCLUDE_NATTYPE_ENUM,
                        "Exclude Natural object types from check") });
    }

    /**
     * Result string representation for checking.
     * 
     * @return String
     */
    @Override
    public String run() {
        result = new StringBuffer();

        if (!isInputFileValid()) {
            result = setFatal(result, "No input file.");
            return result.toString();
        }

        // handle property
        String exclude = null;
        // If reading fails, the fallback value below is used instead. An excluded type returns an
        // empty result, not an error.
        try {
            exclude = getStringProperty(EXCLUDE);
        } catch (NATstyleException e) {
            // Fallback exclude value used when the property cannot be read.
            exclude = "T8";
        }
        // compare selected natural type with property
        if (isNaturalTypeExcluded(exclude)) {
            return result.toString();
        }

        // Non-parsable objects skip all checks and give an empty result.
        if (getNaturalObjectType().isParsable()) {

            if (getNaturalObjectType() == ENaturalObjectType.DDM) {
                try {
                    // The DDM is rebuilt from the raw source lines. Invalid input ends in a fatal
                    // message carrying the exception and its stack trace.
                    DDM ddm = DDMSourceManager.sourceToModel(getSourcelines());
                    List<IField> ddmLines = ddm.getFields();
                    int line = 0;
                    Iterator<IField> iterator = ddmLines.iterator();
                    while (iterator.hasNext()) {
                        Field field = (Field) iterator.next();
                        line++;
                        if (field.getType() == '*') {
                            // "* " is prepended so the remarks text fits the asterisk required by
                            // isTodoLine. line is the field's 1-based position in the field list.
                            String returnLine = "* " + field.getRemarks();
                            if (isTodoLine(returnLine))
                                result = setError(result, line, getTodoText(returnLine.trim()));
                        }
                    }
                } catch (DDMModelInvalidInputException e) {
                    result = setFatal(result, "Error: DDM parser " + e.toString() + " "
                            + Arrays.toString(e.getStackTrace()));
                }
            } else if (getNaturalObjectType() == ENaturalObjectType.COPYCODE) {
                String[] sourcelines = getSourcelines();
                // Copycode is scanned as plain text. The reported line is the array index i, which
                // starts at 0, unlike the 1-based count in the DDM branch.
                for (int i = 0; i < sourcelines.length; i++) {
                    if (sourcelines[i].startsWith("* ") || sourcelines[i].startsWith("/*")
                            || sourcelines[i].startsWith("**")) {
                        if (isTodoLine(sourcelines[i]))
                            result = setError(result, i, getTodoText(sourcelines[i]));
                    } else {
                        String returnLine = sourcelines[i].trim();
                        if (returnLine.startsWith("/*")) {
                            if (isTodoLine(sourcelines[i].trim()))
                                result = setError(result, i, getTodoText(sourcelines[i].trim()));
                        } else if (returnLine.contains("/*")) {
                            returnLine = removeTextConstants(returnLine);
                            if (returnLine.contains("/*")) {
                                returnLine = returnLine.substring(returnLine.indexOf("/*"));
                                if (isTodoLine(returnLine))
                                    result = setError(result, i, getTodoText(returnLine.trim()));
                            }
                        }
                    }
                }
            } else {
                // A parser error gives an empty result, not a fatal message.
                if (isNaturalParserError()) {
                    return "";
                }

                // Each comment node found by the walk is handled by the first visit method below.
                getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {
                    @Override
                    public boolean visit(INaturalASTCommentNode naturalASTNode) {
                        String source = getSource();
                        if (source != null) {
                            int offset = naturalASTNode.getPartition().getOffset();
                            int length = naturalASTNode.getPartition().getLength();
                            int lines = 0;
                            // Counts separators before the comment to get its starting line.
                            // Comparing only the first separator character counts a two-character
                            // separator once.
                            for (int i = 0; i < offset; i++) {
                                if (source.charAt(i) == LINE_SEPARATOR.charAt(0)) {
                                    lines++;
                                }
                            }
                            // A multi-line comment node is split so each line gets its own line
                            // number, lines + i.
                            String[] commentLines = source.substring(offset, (offset + length)).split(
                                                            LINE_SEPARATOR);
                            for (int i = 0; i < commentLines.length; i++) {
                                if (isTodoLine(commentLines[i]))
                                    result = setError(result, lines + i, getTodoText(commentLines[i]));
                            }
                        }
                        // Children of a comment node are not visited.
                        return false;
                    }

                    public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
                        // Returning true descends into comment roots so their comment nodes reach
                        // the visitor above.
                        return true;
                    }
                });
            }
        }

        return result.toString();
    }

    /**
     * Removes any textblocks as this might contain any comments.
     * 
     * @param returnLine
     * @return the cleared String
     */
    private String removeTextConstants(String returnLine) {
        StringBuffer returnLineBuffer = new StringBuffer(returnLine);
        char commentstart = ' ';
        for (int j = 0; j < returnLineBuffer.length(); j++) {
            // Only the same quote character closes the text, so the other quote kind inside it is
            // blanked too.
            if (commentstart != ' ' && returnLineBuffer.charAt(j) == commentstart) {
                returnLineBuffer.setCharAt(j, ' ');
                commentstart = ' ';
            } else {
                if (commentstart == ' ' && (returnLineBuffer.charAt(j) == '\'' || returnLineBuffer.charAt(j) == '"')) {
                    commentstart = returnLineBuffer.charAt(j);
                }
                if (commentstart != ' ') {
                    returnLineBuffer.setCharAt(j, ' ');
                } else if (j < returnLineBuffer.length() - 1 && returnLineBuffer.charAt(j) == '/'
                        && returnLineBuffer.charAt(j + 1) == '*')
                    break;
            }
        }
        return returnLineBuffer.toString();
    }

    protected String getTodoText(String string) {
        String line = string.trim();
        line = line.substring(line.indexOf("TODO"));
        return line;
    }

    protected boolean isTodoLine(String string) {
        return string.matches(".?\\*\\s*TODO.*");
    }
}
