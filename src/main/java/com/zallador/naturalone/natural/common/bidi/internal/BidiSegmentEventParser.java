package com.zallador.naturalone.natural.common.bidi.internal;

import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentToken;

import org.eclipse.swt.custom.BidiSegmentEvent;

/**
 * Bidi segment parser that fills SWT BidiSegmentEvents.
 */
public class BidiSegmentEventParser
    extends BidiSegmentParser
{

    /**
     * Constructor
     */
    public BidiSegmentEventParser()
    {
        // Uses the default parser mode of BidiSegmentParser.
        super();
    }

    /**
     * Constructor
     * 
     * @param mode The parser mode to use
     */
    public BidiSegmentEventParser(int mode)
    {
        super();
        // The mode is set only after the superclass is constructed.
        setParserMode(mode);
    }

    /**
     * Tokenize and parse the source code line to bidi segments
     * 
     * @param line The source code line
     * @param e SWT BidiSegmentEvent which has to be filled with segmentation
     *            information
     */
    public void tokensToBidiSegments(String line, BidiSegmentEvent e)
    {
        lineToTokens(line);
        tokensToBidiSegments(e);
    }

    /**
     * Tokenizes the line and returns the segment offsets instead of filling an event.
     */
    public int[] tokensToBidiSegments(String line)
    {
        lineToTokens(line);
        return(tokensToBidiSegments());
    }

    /**
     * @param e SWT BidiSegmentEvent which has to be filled with segmentation
     *            information
     */
    public void tokensToBidiSegments(BidiSegmentEvent e)
    {
        // Stores null when the line produced no tokens.
        e.segments = tokensToBidiSegments();
    }

    /**
     * Parse the tokens to bidi segments
     * 
     * @see org.eclipse.swt.custom.BidiSegmentEvent#segments
     * @return array containing offsets of the start of each segment, or null
     *         if there are no tokens
     */
    public int[] tokensToBidiSegments()
    {
        int[] segments = null;
        if (getTokenList().size() > 0)
        {
            int j = 0;
            if (getTokenList().get(0).getStart() != 0)
            {
                // One extra slot holds the added leading 0.
                segments = new int[getTokenList().size() + 1];
                segments[0] = 0;
                j++;
            }
            else
            {
                segments = new int[getTokenList().size()];
            }

            for (BidiSegmentToken token : getTokenList())
            {
                segments[j] = token.getStart();
                j++;
            }
        }
        return(segments);
    }
}
