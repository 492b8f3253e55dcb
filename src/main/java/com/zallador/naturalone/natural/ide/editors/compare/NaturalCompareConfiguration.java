/*
 * Configures compare editors so that the left side is editable and the right side read-only, and
 * builds each pane's label from the Natural object shown in it. For a DiffNode whose side is a
 * NaturalCompareFileNode with a Natural source, the label is the CompareWithObjectsOnServerLabel
 * format filled with the side text, the object type's description in lower case and the object
 * name. Every other input keeps the inherited label. The three side-text methods supply the first
 * format argument, so overriding them changes the labels without touching the label methods.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.internal.ICompareUIConstants;
import org.eclipse.compare.structuremergeviewer.DiffNode;

/**
 * Provides configuration data for compare
 */
public class NaturalCompareConfiguration extends CompareConfiguration
{
	/**
     * Returns the left side text used in the compare editor
     * @return string
     */
    protected String getLeftSideText()
    {
        // Used as the first argument of the left pane label.
        return Messages.CompareWithObjectsOnServerLeftSideText;
    }
    
    /**
     * Returns the right side text used in the compare editor
     * @return string
     */
    protected String getRightSideText()
    {
        return Messages.CompareWithObjectsOnServerRightSideText;
    }
    
    /**
     * Returns the ancestor text used in the compare editor
     * @return string
     */
    protected String getAncestorText()
    {
        // The ancestor label is formatted with an empty side text.
        return "";
    }
    
    /**
     * Create a new compare configuration
     */
    public NaturalCompareConfiguration()
    {
          // The left pane accepts edits and the right pane does not; this matches the editable
          // workspace origin the compare input gives the left side.
          setLeftEditable(true);
          setRightEditable(false);
    }

    /**
     * Set the ignore ancestor property
     * @param value
     */
    public void setIgnoreAncestorProperty(boolean value)
    {
        // The boolean is boxed and stored under the compare framework's ignore-ancestor key, where
        // viewers read it as a configuration property.
        setProperty(ICompareUIConstants.PROP_IGNORE_ANCESTOR, value);
    }
    
    /**
     * @see org.eclipse.compare.CompareConfiguration#getLeftLabel(java.lang.Object)
     * @param input instance of DiffNode
     * @return String
     */
    public String getLeftLabel(Object input)
    {
        if (! (input instanceof DiffNode))
        {
            return super.getLeftLabel(input);
        }

        // The side is cast before its type is tested. A null side passes the cast, fails the
        // instanceof check below and gets the inherited label.
        NaturalCompareNode compareNode = (NaturalCompareNode)((DiffNode)input).getLeft();

        if (! (compareNode instanceof NaturalCompareFileNode))
        {
            return super.getLeftLabel(input);
        }

        INaturalSource naturalSource = ((NaturalCompareFileNode)compareNode).getNaturalSource();

        // A file whose Natural source could not be created has a null source here and keeps the
        // inherited label.
        if (naturalSource == null)
        {
            return super.getLeftLabel(input);
        }

        // Example: for the side text "Local", a type description "Program" and the name "HELLO",
        // the format receives "Local", "program" and "HELLO".
        return String.format(Messages.CompareWithObjectsOnServerLabel,
                             getLeftSideText(),
                             naturalSource.getType().getDesc().toLowerCase(),
                             naturalSource.getName());
    }
    
    /**
     * @see org.eclipse.compare.CompareConfiguration#getRightLabel(java.lang.Object)
     * @param input instance of DiffNode
     * @return String
     */
    public String getRightLabel(Object input)
    {
        if (! (input instanceof DiffNode))
        {
            return super.getRightLabel(input);
        }

        // Same steps as getLeftLabel, applied to the right side with the right side text.
        NaturalCompareNode compareNode = (NaturalCompareNode)((DiffNode)input).getRight();

        if (! (compareNode instanceof NaturalCompareFileNode))
        {
            return super.getRightLabel(input);
        }

        INaturalSource naturalSource = ((NaturalCompareFileNode)compareNode).getNaturalSource();
        
        if (naturalSource == null)
        {
            return super.getRightLabel(input);
        }

        return String.format(Messages.CompareWithObjectsOnServerLabel,
                             getRightSideText(),
                             naturalSource.getType().getDesc().toLowerCase(),
                             naturalSource.getName());
    }
    
    /**
     * @see org.eclipse.compare.CompareConfiguration#getAncestorLabel(java.lang.Object)
     * @param input instance of DiffNode
     * @return String
     */
    public String getAncestorLabel(Object input)
    {
        if (! (input instanceof DiffNode))
        {
            return super.getAncestorLabel(input);
        }

        // Same steps for the ancestor; a null ancestor gets the inherited label.
        NaturalCompareNode compareNode = (NaturalCompareNode)((DiffNode)input).getAncestor();

        if (! (compareNode instanceof NaturalCompareFileNode))
        {
            return super.getAncestorLabel(input);
        }

        INaturalSource naturalSource = ((NaturalCompareFileNode)compareNode).getNaturalSource();
        
        if (naturalSource == null)
        {
            return super.getAncestorLabel(input);
        }

        return String.format(Messages.CompareWithObjectsOnServerLabel,
                             getAncestorText(),
                             naturalSource.getType().getDesc().toLowerCase(),
                             naturalSource.getName());
    }
}
