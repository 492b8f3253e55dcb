package com.zallador.naturalone.natural.ide.editors.compare;

/**
 * Class for representing Natural compare nodes which represent a multi selection,
 * and are an inherited class of <code>NaturalCompareContainerNode</code>
 */
public class NaturalCompareMultiSelectionNode extends NaturalCompareContainerNode
{
	private NaturalCompareContainerNode containerNode = null;
    
    protected final NaturalCompareContainerNode getContainerNode()
    {
    	return containerNode;
    }
    
    /**
     * Create a new compare multi selection node
     * @param containerNode instance of NaturalCompareContainerNode
     */
    public NaturalCompareMultiSelectionNode(NaturalCompareContainerNode containerNode)
    {
        // Takes the wrapped node's container and origin, so this node reads from the same side.
        super(containerNode.getContainer(), containerNode.getContentsOrigin());
        
        this.containerNode = containerNode;
    }

    /**
	 * @return NaturalCompareNode[]
     */
    @Override
	public NaturalCompareNode[] getChildren()
    {
        // The wrapped container is the only child, which adds one level above it in the compare
        // tree.
        return new NaturalCompareNode[] {getContainerNode()};
    }
}
