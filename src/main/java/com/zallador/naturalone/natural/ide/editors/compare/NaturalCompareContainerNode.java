/*
 * Represents a workspace folder in a compare tree and expands it into child nodes on request. Each
 * call to getChildren lists the folder's members again. Subfolders become further container nodes,
 * and files that NaturalSource.validate accepts become file nodes. All children carry this node's
 * contents origin, so a whole tree is compared against one source.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.object.external.NaturalSource;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Class for representing Natural compare nodes which are resources,
 * and are of class IContainer
 */
public class NaturalCompareContainerNode extends NaturalCompareNode
{
	protected final IContainer getContainer()
    {
    	return (IContainer)getResource();
    }
    
    /**
     * Create a new compare container node
     * @param container
     * @param contentsOrigin
     */
    public NaturalCompareContainerNode(IContainer container, ENaturalCompareContentsOrigin contentsOrigin)
    {
        super(container, contentsOrigin);
    }
    
    /**
     * @see org.eclipse.compare.structuremergeviewer.ICompareInput#getChildren()
     * @return NaturalCompareNode[]
     */
    public NaturalCompareNode[] getChildren()
    {
        List<NaturalCompareNode> children = new ArrayList<NaturalCompareNode>();

        try
        {
        	// If listing the members throws CoreException, the nodes gathered so far are returned,
        	// possibly none.
        	for (IResource resource : getContainer().members())
            {
        	    if (resource instanceof IContainer)
                {
                    children.add(new NaturalCompareContainerNode((IContainer)resource, getContentsOrigin()));
                }
                else
                {
                	try
                	{
                		// A file that fails validation throws and is left out of the children with
                		// no log entry.
                		NaturalSource.validate((IFile)resource);

                    	children.add(new NaturalCompareFileNode((IFile)resource, getContentsOrigin()));
                	}
                	catch (Exception exception)
                	{
                	}
                }
            }
        }
        catch (CoreException exception)
        {
        }   

        return children.toArray(new NaturalCompareNode[children.size()]);
    }
    
    /**
     * @see org.eclipse.compare.structuremergeviewer.ICompareInput#getType()
     * @return string
     */
    @Override
	public String getType()
    {
    	// Marks the node as a folder for the compare viewers, unlike file nodes, which report
    	// "txt".
    	return "FOLDER";
    }
}
