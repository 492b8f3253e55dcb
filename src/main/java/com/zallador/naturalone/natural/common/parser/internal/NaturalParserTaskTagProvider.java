package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.parser.internal.ICommentToken;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class processes all source for task tags, and keeps track of the tasks contained in processed comment tokens.
 */
public class NaturalParserTaskTagProvider implements ITaskTagsProvider
{
    /**
     * The defined task tags.
     */
    private String[] taskTagDefinitions = NaturalTaskTagDefinitions.getDefinitions().getTaskTags();

    /**
     * Is true, if task tag definitions are case sensitive.
     */
    private boolean caseSensitive = NaturalTaskTagDefinitions.getDefinitions().isCaseSensitive();

    /**
     * The pattern for the task tag scanner. It matches any of the defined task tags when surrounded by non 'word
     * characters'.
     */
    private Pattern compiledTaskTagPattern = null;

    /**
     * The generic task tag format.
     */
    private String taskTagFormat = "\\W%s\\W";

    /**
     * List of parsed comments (as provided by processTaskTags method).
     */
    private List<ICommentToken> commentTokens = null;

    public static final String STR_NATURAL_TASK = "Natural Task";

    /**
     * Lazy initialization of commentTokens
     * @return List of comment tokens
     */
    private List<ICommentToken> getCommentTokenList()
    {
        // Created lazily, so start() and getCommentTokens() work before any token has been added.
        if (this.commentTokens == null)
        {
            this.commentTokens = new ArrayList<ICommentToken>();
        }
        return this.commentTokens;
    }

    /**
     * Getter for task tag definitions
     * @return Task tag definitions
     */
    private String[] getTaskTagDefinitions()
    {
        return this.taskTagDefinitions;
    }

    /**
     * Checks whether the task tags are case sensitive or not.
     * @return True if task tags are case sensitive, otherwise false
     */
    private boolean isCaseSensitive()
    {
        return this.caseSensitive;
    }

    /**
     * Compiles the task tag pattern
     * @return Compiled task tag pattern
     */
    private Pattern getCompiledTaskTagPattern()
    {
        // Definitions and case sensitivity are captured when the provider is created. The pattern
        // built here reflects that snapshot, so later definition changes need a new provider.
        if (this.compiledTaskTagPattern == null)
        {
            if (getTaskTagDefinitions() == null || getTaskTagDefinitions().length == 0)
            {
                return null;
            }

            // build search expression: '(?i)(\WtaskTag1\W|\WtaskTag2\W|..)'
            StringBuilder expression = new StringBuilder((isCaseSensitive() ? "" : "(?i)") + "(");
            for (String taskTag : getTaskTagDefinitions())
            {
                expression.append(String.format(this.taskTagFormat, taskTag) + "|");
            }
            // Drops the trailing "|" after the last alternative.
            expression.setLength(expression.length() - 1);
            expression.append(")");

            // set pattern
            this.compiledTaskTagPattern = Pattern.compile(expression.toString());
        }
        return this.compiledTaskTagPattern;
    }

    /**
     * Wrapper class for task tag information. This class makes the provider information retrievable from outside the provider class. Task tags are instantiated by using the 'create' method.
     */
    public static class TaskTagInfo implements ITaskTagInfo
    {
        private INaturalTaskTagDefinition taskTagDefinition;
        private String taskTagText;
        private int line;
        private int start;
        private int length;

        /**
         * Creates a new instance
         * @param taskTag Task tag string
         * @param taskTagText Task tag text
         * @param line Line number
         * @param start Start of the task tag
         * @param length length of the task tag
         * @return The created task tag
         */
        public static ITaskTagInfo create(String taskTag, String taskTagText, int line, int start, int length)
        {
            return new TaskTagInfo(taskTag, taskTagText, line, start, length);
        }

        private TaskTagInfo(String taskTag, String taskTagText, int line, int start, int length)
        {
            // Resolved from the global definitions at creation time, not from the provider's
            // snapshot. The result is null when the tag is not defined there.
            this.taskTagDefinition = NaturalTaskTagDefinitions.getDefinitions().findTaskTagDefinition(taskTag);
            this.taskTagText = taskTagText;
            this.line = line;
            this.start = start;
            this.length = length;
        }

        @Override
        public INaturalTaskTagDefinition getTaskTagDefinition()
        {
            return this.taskTagDefinition;
        }

        @Override
        public String getTaskTagText()
        {
            return this.taskTagText;
        }

        @Override
        public int getLine()
        {
            return this.line;
        }

        @Override
        public int getStart()
        {
            return this.start;
        }

        @Override
        public int getLength()
        {
            return this.length;
        }

        @Override
        public String toString()
        {
            return getTaskTagText() + " (" + getLine() + "/" + getStart() + "/" + getLength() + ")";
        }
    }

    /**
     * Initialize the task tag scanner by clearing the processed comment tokens.
     */
    @Override
    public void start()
    {
        // Only the per-parse comment list is cleared. Definitions and the compiled pattern are
        // kept.
        getCommentTokenList().clear();
    }

    /**
     * Stops the task tag processor.
     */
    @Override
    public void stop()
    {
    }

    /**
     * Adds a token to the comment list for processing
     * @param token The comment token for processing
     */
    @Override
    public void add(ITokenForEditor token)
    {
        // only comment tokens are processed
        if (!(token instanceof ICommentToken))
        {
            return;
        }

        // process task tags in comment token
        ITaskTagInfo[] taskTagInfo = this.processTaskTags((ICommentToken) token);
        // Only comments containing at least one tag get the tag array attached and are recorded.
        if (taskTagInfo.length == 0)
        {
            return;
        }
        ((ICommentToken) token).setObjects(taskTagInfo);

        // add to comment list
        this.getCommentTokenList().add((ICommentToken) token);
    }

    /**
     * Scans comment text for task tags.
     *
     * @param commentToken
     *            The comment token to scan
     * @return The task tags found in the comment
     */
    private ITaskTagInfo[] processTaskTags(ICommentToken commentToken)
    {
        List<ITaskTagInfo> taskTagInfoList = new ArrayList<ITaskTagInfo>();

        // process task tags in comment
        try
        {
            // compile pattern, if not already done
            Pattern compiledTaskTagPattern = this.getCompiledTaskTagPattern();
            if (compiledTaskTagPattern == null)
            {
                return new ITaskTagInfo[0];
            }

            // add task tags
            String comment = commentToken.getImage();
            Matcher matcher = compiledTaskTagPattern.matcher(comment);
            List<MatchResult> matchResults = new ArrayList<MatchResult>();
            for (MatchResult lastMatchResult = null; matcher.find((lastMatchResult == null ? 0 : lastMatchResult.end() - 1));)
            {
                // The snapshot is needed because the next find(int) resets the matcher.
                matchResults.add(lastMatchResult = matcher.toMatchResult());
            }

            String resultText;
            String taskTagDefinition;
            for (int index = 0; index < matchResults.size(); index++)
            {
                resultText = "";
                if (index < matchResults.size() - 1)
                {
                    // match length of current to begin of next
                    resultText = comment.substring((matchResults.get(index).start() + 1), matchResults.get(index + 1).start());
                }
                else
                {
                    // last match of current comment
                    resultText = comment.substring((matchResults.get(index).start() + 1), comment.length()).replaceAll("(\\r|\\n)", "");
                }
                taskTagDefinition = "";
                for (String currentTaskTag : this.getTaskTagDefinitions())
                {
                    // Finds which defined tag the text starts with. If several match, for example
                    // when one tag is a prefix of another, the last in definition order wins. The
                    // value stays empty if none matches.
                    if (resultText.length() >= currentTaskTag.length() && (this.isCaseSensitive() ? resultText.substring(0, currentTaskTag.length()).equals(currentTaskTag) : resultText.substring(0, currentTaskTag.length())
                        .equalsIgnoreCase(currentTaskTag)))
                    {
                        taskTagDefinition = currentTaskTag;
                    }
                }
                // The start is an offset inside the comment image, not the document. The length
                // covers the whole text, not just the tag.
                taskTagInfoList.add(TaskTagInfo.create(taskTagDefinition, resultText, commentToken.getLine(), (matchResults.get(index).start() + 1), resultText.length()));
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a pattern that does not compile, is logged, and the tags
            // collected so far are returned.
            NaturalLog.logError(e);
        }

        return taskTagInfoList.toArray(new ITaskTagInfo[0]);
    }

    /**
     * Get the task tags associated with a comment token. Is empty if there are no task tags defined, or if there are no
     * comments processed.
     */
    @Override
    public ITaskTagInfo[] getTaskTags(ICommentToken commentToken)
    {
        if (commentToken == null)
        {
            return new ITaskTagInfo[0];
        }
        // Returns the array that add attached, or an empty array if the token's objects are not
        // an ITaskTagInfo array.
        Object objects = commentToken.getObjects();
        if (!(objects instanceof ITaskTagInfo[]))
        {
            return new ITaskTagInfo[0];
        }
        return (ITaskTagInfo[]) objects;
    }

    /**
     * Get the processed comment tokens. Initially the collection is empty.
     */
    @Override
    public ICommentToken[] getCommentTokens()
    {
        // Returns a fresh array, so callers cannot change the recorded list.
        return this.getCommentTokenList().toArray(new ICommentToken[0]);
    }
}
