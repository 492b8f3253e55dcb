package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * This class provides a Document for Processing Rule's Source.
 */
public class RuleDocument extends AbstractMapEditorDocument {

    /***
     * Gets a text range for the ProcessingRule object.
     * 
     * @param procRule
     *            the processing rule
     * @return the IRegion for "ProcessingRule"
     */
    public IRegion getRuleTextRange(IRule procRule) {
        final String docContent = get();
        String key = null;
        try {
            if (procRule == null) {
                return null;
            }
            // %n is the platform line separator, so the key matches only if the document uses that
            // same separator after the rule text.
            key = String.format("%s%n", procRule.toSource()); //$NON-NLS-1$
            int ruleStart = docContent.indexOf(key);

            // The search for "CDI" starts at the rule's own position, so it finds the first
            // occurrence at or after the rule.
            int index = docContent.indexOf("CDI", ruleStart); //$NON-NLS-1$
            int rulEndLine = getLineOfOffset(index);
            // The range starts on the line following the CDI line
            int startLineOffset = getLineOffset(rulEndLine + 1);

            // Points just past the rule text, including its trailing line separator.
            int endOffset = ruleStart + key.length();

            // If the line after the CDI line starts beyond the rule's end, the region would have
            // negative length, so no range is returned.
            if (endOffset < startLineOffset) {
                return null;
            }

            return new Region(startLineOffset, endOffset - startLineOffset);

        } catch (BadLocationException e) {
            // Offsets or lines outside the document produce null instead of an exception.
            return null;
        }
    }

}
