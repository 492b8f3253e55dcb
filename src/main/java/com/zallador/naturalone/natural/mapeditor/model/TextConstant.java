package com.zallador.naturalone.natural.mapeditor.model;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicReshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiArabicUnshaping;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.BidiSegmentParser;
import com.zallador.naturalone.natural.auxiliary.bidi.internal.ETextDirection;
import com.zallador.naturalone.natural.mapeditor.model.internal.IColorDefinition;
import com.zallador.naturalone.natural.mapeditor.model.internal.IFieldAttributes;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.ITextConstant;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Map text constant whose label is stored without trailing filler characters and is fitted to the
 * field width only when read back or emitted as source.
 */
public class TextConstant extends Field implements ITextConstant
{
    private static final long       serialVersionUID          = 1L;

    private String                  label                     = ""; //$NON-NLS-1$
    private ColorDefinition         cd                        = new ColorDefinition(this);
    private FieldAttributes         att                       = new FieldAttributes(this);

    private static final String     DEFAULT_LABEL             = Messages.TextConstant_DefaultLabel;

    public static final char        LABEL_TRAILING_CHAR       = '_';

    protected static final int      LINE_MAX_LABEL            = 60;

    protected static final String   APOSTROPHE                = "'"; // 27 //$NON-NLS-1$

    private boolean isJapaneseCodePage()
    {
    	IMapModel model = getModel();
    	return (model != null ? model.isJapaneseCodePage() : false);
    }

    /**
      * Returns <code>true</code> if the character occupies two spaces on a map display
      * (CJK or Hangul symbol), else <code>false</code>.
      *
      * @param ch the character to consider.
      * @return <code>true</code> if the character occupies two spaces on a map display
      * (CJK or Hangul symbol), else <code>false</code>.
      */
     protected static boolean isDoubleWidthCharacter(char ch)
     {
    	// Fullwidth and wide characters take two display columns; all others take one. Each char
    	// is tested alone, so surrogate halves are counted separately.
    	final int X_WIDTH = UCharacter.getIntPropertyValue(ch, UProperty.EAST_ASIAN_WIDTH);
    	return (X_WIDTH == UCharacter.EastAsianWidth.FULLWIDTH || X_WIDTH == UCharacter.EastAsianWidth.WIDE);
     }

    /**
     * Calculates the number of spaces the text occupies in a map display.
     *
     * @return the display width of the text.
     */
    public static int displayWidth(String text, boolean isJapaneseCodePage, ETextDirection textDirection)
    {
    	int width = 0;
    	// With a Japanese code page the width includes the separator spaces from
    	// getLabelForJapanese, e.g. "abXY" with X and Y wide becomes "ab XY " and measures 8.
    	String shaped = getShapedString(isJapaneseCodePage ? getLabelForJapanese(text) : text, textDirection);
        for (int i = 0; i < shaped.length(); i++)
        {
        	width += isDoubleWidthCharacter(shaped.charAt(i)) ? 2 : 1;
        }
        return width;
    }

    /**
     * Returns a copy of the original input string that is shortened or padded
     * with the label filler to the width of the <code>TextConstant</code>.
     *
     * @param text the input string.
     * @return the fitted <code>String</code> of this <code>TextConstant</code>.
     */
    private String fitToWidth(String text)
    {
    	IMapModel model = getModel();
        // Width is measured on the shaped form so Arabic glyphs are counted as displayed; the
        // result is unshaped again before returning.
        StringBuffer sb = new StringBuffer(getShapedString(text, model.getTextDirection()));
        char labelFiller = getLabelFiller();
        int width = getWidth();
        int totalWidth = 0;
        int i;
        for (i = 0; i < sb.length(); i++)
        {
        	int charWidth = (isDoubleWidthCharacter(sb.charAt(i)) ? 2 : 1);
        	// A double-width character that would overrun the last column is dropped rather than
        	// split; e.g. width 5 with "abcX" (X wide) keeps "abc" and pads two fillers.
        	if ((totalWidth + charWidth) > width)
        	{
        		break;
        	}
        	totalWidth += charWidth;
        }
        // Truncate to the characters that fit, then pad with the profile's filler up to exactly
        // the width.
        sb.setLength(i);
        while (totalWidth++ < width)
        {
        	sb.append(labelFiller);
        }
        return getUnshapedString(sb.toString(), model.getTextDirection());
    }

    TextConstant()
    {
        this(0);
    }

    TextConstant(int width)
    {
        super(width);
        setLabel(DEFAULT_LABEL);
        resetFieldAttributes();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // Re-attach the attribute and color objects to this instance after deserialization.
        in.defaultReadObject();
        if (att != null)
            att.setParentImmediate(this);
        if (cd != null)
            cd.setParentImmediate(this);
    }

    /**
     * Returns the unadjusted label for the text constant.
     *
     * @return the unadjusted label for the text constant.
     */
    @Override
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the label for the text constant.
     *
     * @param adjust <code>true</code> means the label should be returned with any adjustments
     * that might need to be made to make it work with different code pages or input codes.
     * <code>false</code> means return the unadjusted label.
     *
     * @return the label for the text constant.
     */
    @Override
    public String getLabel(boolean adjust)
    {
    	StringBuffer label = new StringBuffer();
    	// Japanese labels are spaced before fitting, so the separators use up columns of the
    	// width.
    	String fittedLabel = fitToWidth(isJapaneseCodePage() ? getLabelForJapanese(getLabel()) : getLabel());
    	if (adjust)
    	{
        	IMapModel model = getModel();
    		label.append(BidiSegmentParser.reorderText(fittedLabel, model.getTextDirection()));
    		if (isJapaneseCodePage())
    		{
    			boolean wasWideCharacter = false;
    			// Removes one narrow character at every narrow/wide boundary: the one before a
    			// wide run and the one after it, i.e. the separators added by getLabelForJapanese.
    			// The index steps back so no character is skipped after a deletion.
    			for (int i = 0; i < label.length(); i++)
    			{
    				char ch = label.charAt(i);
    				if (wasWideCharacter != isDoubleWidthCharacter(ch))
    				{
    					label.deleteCharAt(wasWideCharacter ? i : i - 1);
    					i--;
    					wasWideCharacter = !wasWideCharacter;
    				}
    			}
    		}
    	}
    	else
    	{
    		label.append(fittedLabel);
    	}
        return label.toString();
    }

    /**
     * Returns a <code>String</code> containing text that is space separated with
     * the expectation that there will only be single and double character code
     * points, no mixing allowed.
     *
     * @param label the text to return.
     * @return the text that has been space separated.
     */
    private static String getLabelForJapanese(String label)
    {
    	// Inserts a space at every switch between single- and double-width characters and one
    	// after a trailing wide run, e.g. "aX" becomes "a X ". A label starting with a wide
    	// character therefore starts with a space.
    	StringBuffer sb = new StringBuffer();
    	int length = label.length();
		boolean wasWideCharacter = false;
		for (int i = 0; i < length; i++)
    	{
    		char ch = label.charAt(i);
    		if (wasWideCharacter != isDoubleWidthCharacter(ch))
    		{
    			sb.append(' ');
    			wasWideCharacter = !wasWideCharacter;
    		}
    		sb.append(ch);
    	}
		if (wasWideCharacter)
		{
			sb.append(' ');
		}
		return sb.toString();
    }

    /**
     * Removes Arabic joiners from the text.
     *
     * @param text
     * @param textDirection
     * @return the unshapedString of <code>text</code> based on <code>textDirection</code>.
     */
    private static String getUnshapedString(String text, ETextDirection textDirection)
    {
		return BidiArabicUnshaping.getUnshapedString(text, textDirection);
	}

    /**
     * Adds Arabic joiners to the text.
     *
     * @param text
     * @param textDirection
     * @return the shapedString of <code>text</code> based on <code>textDirection</code>.
     */
	private static String getShapedString(String text, ETextDirection textDirection)
    {
		return BidiArabicReshaping.getShapedString(text, textDirection);
	}

	/**
     * Changes the label for this text constant.
     *
     * @param label the new value for the label.
     */
	@Override
	public void setLabel(String label)
    {
        String oldLabel = this.label;
        int len = label.length();
        char labelFiller = getLabelFiller();
        // Trailing filler characters are stripped so padding added by fitToWidth is never stored,
        // e.g. "ABC__" is stored as "ABC" with '_' as filler.
        while (len > 0 && label.charAt(len - 1) == labelFiller)
        {
            len--;
        }
        label = label.substring(0, len);
        // Change events fire only when the stripped label differs from the current one.
        if (!label.equals(oldLabel))
        {
            firePrePropertyChange("LABEL", oldLabel, label); //$NON-NLS-1$
            this.label = label;
            firePropertyChange("LABEL", oldLabel, label); //$NON-NLS-1$
            firePostPropertyChange("LABEL", oldLabel, label); //$NON-NLS-1$
        }
    }

    @Override
    public IFieldAttributes getAtt()
    {
        return att;
    }

    @Override
    public void setAtt(IFieldAttributes att)
    {
        this.att = (FieldAttributes) att;
    }

    @Override
    public ColorDefinition getCd()
    {
        return cd;
    }

    @Override
    public void setColor(IColorDefinition cd)
    {
        this.cd = (ColorDefinition) cd;
    }

    @Override
    public boolean isGUIField()
    {
        return false;
    }

    @Override
    public String toSource()
    {
        StringBuffer textConstant = new StringBuffer();
        StringBuffer label = new StringBuffer(getLabel(true));

        // escape all the apostrophes
        int pos = -1;
        int start = 0;
        // The column is printed with three digits, e.g. column 5 gives " 005T ".
        textConstant.append(String.format(" %03dT ", getCol())); //$NON-NLS-1$
        // Each apostrophe is doubled; start skips past both copies so the inserted one is not
        // found again, e.g. it's becomes it''s.
        do
        {
            pos = label.indexOf(APOSTROPHE, start);
            if (pos >= 0)
            {
                label.insert(pos, APOSTROPHE);
                start = pos + APOSTROPHE.length() + 1;
            }
        }
        while (pos >= 0);

        // A label of 16 or more identical characters is written as one character with a count,
        // e.g. 20 dashes give '-' (020). The count is taken after apostrophes are doubled.
        if (generateRepetitionFactor(label.toString(), true))
        {
            char c = (label.length() > 0 ? label.charAt(0) : ' ');
            int repetitionFactor = label.length();
            label.setLength(0);
            label.append(c);
            textConstant.append(String.format("'%s' (%03d)", label, repetitionFactor)); //$NON-NLS-1$
        }
        else
        {
            // Longer labels are split into literals of at most 60 characters joined by '-' and a
            // line break indented six spaces.
            while (label.length() > 0)
            {
                int chunk = LINE_MAX_LABEL;
                if (label.length() > LINE_MAX_LABEL)
                {
                    // A doubled apostrophe pair is kept together in one literal.
                    int run = 0;
                    while (run < chunk && label.charAt(chunk - 1 - run) == APOSTROPHE.charAt(0))
                    {
                        run++;
                    }
                    if (run % 2 != 0)
                    {
                        chunk--;
                    }
                    textConstant.append(String.format("'%s'-%n      ", label.substring(0, chunk)));//$NON-NLS-1$
                }
                else
                {
                    textConstant.append(String.format("'%s'", label));//$NON-NLS-1$
                }
                label.delete(0, chunk);
            }
        }
        textConstant.append(generateAttributes());
        return textConstant.toString();
    }

    protected String generateAttributes()
    {
        StringBuffer attributes = new StringBuffer();
        IColorDefinition cd = getCd();
        char ad = getAtt().getRepresentation();
        // Attributes are emitted only when the representation is not 'D' or a non-default color is
        // set; the representation character follows the color source.
        if (ad != 'D' || (cd != null && cd.getCd() != ColorDefinition.Color.CD_DEFAULT))
        {
            attributes.append(String.format("(%s%s)", getCd().toSource(), ad != 'D' ? Character.valueOf(ad) : "")); //$NON-NLS-1$
        }
        return attributes.toString();
    }

    @Override
    public void setParent(IHierarchyObject parent) throws MapModelInvalidInputException
    {
        Map oldParent = getMap();
        super.setParent(parent);
        Map newParent = getMap();
        // Only a label still equal to the default gets the new map's serial appended, and only
        // when the constant moves into a different map.
        if (newParent != null && newParent != oldParent && label != null && label.equals(DEFAULT_LABEL))
            setLabel(DEFAULT_LABEL + newParent.getSerialForLabel());
    }

    @Override
    public String toString()
    {
        StringBuffer textConstant = new StringBuffer();
        textConstant.append(String.format("'%s'", getLabel())); //$NON-NLS-1$
        return textConstant.toString();
    }

    protected boolean generateRepetitionFactor(String label, boolean checkLength)
    {
        boolean generate = true;

        int length = label.length();
        char firstChar = length > 0 ? label.charAt(0) : ' ';

        // No repetition factor for a single character, for 15 or fewer when checkLength is set, or
        // when the first character is double-width; otherwise every character must equal the
        // first.
        if (length == 1 || (checkLength && length <= 15) || isDoubleWidthCharacter(firstChar))
            generate = false;
        else
        {
	        for (int i = 0; i < length; i++)
	        {
	            if (firstChar != label.charAt(i))
	            {
	                generate = false;
	                break;
	            }
	        }
        }
        return generate;
    }

    private void resetFieldAttributes()
    {
        IFieldAttributes attributes = getAtt();
        try
        {
            // Set the default values for field attributes.
            attributes.setIoCharacteristics(' ');
            attributes.setLengthCharacteristics(' ');
            attributes.setMandatory(' ');
            attributes.setUpperLowerCase(' ');
        }
        catch (MapModelInvalidInputException e)
        {
            assert (false);
        }
    }

    @Override
    public List<IHierarchyObject> getChildren()
    {
        // The attribute and color objects are listed after the superclass's children.
        List<IHierarchyObject> children = super.getChildren();
        children.add(att);
        children.add(cd);
        return children;
    }

    private char getLabelFiller()
    {
    	// Outside a map the filler falls back to '_'.
    	char labelFiller = LABEL_TRAILING_CHAR;
    	IMapProfile profile = null;
    	IMap map = find(IMap.class);
    	if (map != null)
    	{
    		profile = map.getProfile();
    		labelFiller = profile.getLabelFiller();
    	}
        return labelFiller;
    }
}
