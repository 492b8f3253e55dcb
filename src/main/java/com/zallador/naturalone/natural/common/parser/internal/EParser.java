package com.zallador.naturalone.natural.common.parser.internal;

/**
 * Defines the operation mode of the Natural parser library.
 * <ul>
 * <li>MESSAGES: Temporarily store errors and warnings.</li>
 * <li>TOKENS: Store all tokens (complete source).</li>
 * <li>CONTENTASSIST: Provide data for Natural content assist.</li>
 * <li>EDITORHOST: Running on behalf of a source editor.</li>
 * <li>CONSOLE: Write to console.</li>
 * <li>TERMINATE_AFTER_FIRST_ERROR: Terminate after first error.</li>
 * <li>TASK_TAGS: Enable task tag processing (use defined task tags, paint editor area).</li>
 * </ul>
 */
public enum EParser
{
    /**
     * Each constant is one operation mode from the list above. Keep that list in step when adding
     * a mode.
     */
    MESSAGES, TOKENS, CONTENTASSIST, EDITORHOST, CONSOLE, TERMINATE_AFTER_FIRST_ERROR, TASK_TAGS
}
