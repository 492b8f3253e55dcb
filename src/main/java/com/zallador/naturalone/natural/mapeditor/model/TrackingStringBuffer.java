package com.zallador.naturalone.natural.mapeditor.model;

/**
 * This is a helper class for a StringBuffer that keeps track of the current line size and if
 * the current line size exceeds the line space limit so that it can be broken into multiple lines.
 */
class TrackingStringBuffer
{
    private StringBuffer trackingStringBuffer = new StringBuffer();

    private int lineLimit;
    private int currentLineSize;
    private int newLineSize;
    private boolean lineSpaceExceeded;
    private static final String newLine = System.getProperty("line.separator"); //$NON-NLS-1$

    TrackingStringBuffer()
    {
        this(0);
    }

    /**
     * The character (code point) limit to which this TrackingStringBuffer should be limited.
     *
     * @param lineLimit the number of characters (code points) to which this TrackingStringBuffer should be limited.
     */
    TrackingStringBuffer(int lineLimit)
    {
        this.lineLimit = lineLimit;
    }

    /**
     * Appends the content of the String passed in.  If a <code>lineLimit</code> has been set
     * and the current line being used has exceeded that limit, then nothing is appended and
     * the value of <code>isLineSpaceExceeded()</code> changes to <code>true</code>.  The maximum
     * line size limit is a soft limit.  Keep appending until it is exceeded at which point
     * "<code>isLineSpaceExceeded()</code>" will return <code>true</code>.
     *
     * @param s The String to be appended
     */
    public StringBuffer append(String s)
    {
        int length = s.length();
        newLineSize = currentLineSize + length;
        // A limit of 0 disables the check. A string that would overflow the current line is
        // dropped whole, e.g. with limit 10 and line size 8, appending "abc" is rejected.
        if (lineLimit == 0 || newLineSize <= lineLimit)
        {
            lineSpaceExceeded = false;
            trackingStringBuffer.append(s);
            // Any contained line separator restarts the count at 0, ignoring text after it.
            currentLineSize = (s.contains(newLine) ? 0 : currentLineSize + length);
        }
        else
        {
            lineSpaceExceeded = true;
            // The count restarts after a rejection, so the next append is measured against an
            // empty line.
            currentLineSize = 0;
        }
        return trackingStringBuffer;
    }

    public boolean isLineSpaceExceeded()
    {
        return lineSpaceExceeded;
    }

    @Override
    public String toString()
    {
        return trackingStringBuffer.toString();
    }

    /**
     * Removes white space at the end of the String in the buffer.
     */
    public void trimt()
    {
        // Trailing line separators are removed too; the tracked line size is left unchanged.
        int index = trackingStringBuffer.length() - 1;
        while (index >= 0 && Character.isWhitespace(trackingStringBuffer.charAt(index)))
        {
            trackingStringBuffer.deleteCharAt(index);
            index--;
        }
    }
}
