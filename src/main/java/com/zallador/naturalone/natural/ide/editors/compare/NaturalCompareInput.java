package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Provides compare functionality between two different objects (editor and server, etc.)
 */
public class NaturalCompareInput extends CompareEditorInput
{
	/**
	 * The object must adapt to IResource. The title and prepareInput cast the adapter result
	 * without a check.
	 */
	private Object object = null;
    private NaturalCompareDifferencer differencer = null;
    private NaturalCompareConfiguration compareConfiguration = null;
    
    /**
     * @see org.eclipse.compare.CompareEditorInput#getCompareConfiguration()
     * @return NaturalCompareConfiguration
     */
    @Override
	public NaturalCompareConfiguration getCompareConfiguration()
    {
    	return compareConfiguration;
    }
    
    /**
     * Getter for Object
     * @return object
     */
    protected Object getObject()
    {
    	return object;
    }
    
    /**
     * Returns if a so-called three way compare is used.
     * Three way compare mean viewing the differences of two files of an editor
     * and a server (for example) considering the ancestor of the editor
     * @return boolean
     */
    protected boolean isThreeWay() 
    {
    	// Two-way by default; getAncestorNode returns null to match.
    	return false;
    }
    
    /**
     * Get the differencer
     * @param connection
     * @return NaturalCompareDifferencer
     */
    protected NaturalCompareDifferencer getDifferencer(INaturalProjectConnection connection)
    {
        // Created once with the first connection. Later calls reuse it and ignore their connection
        // argument.
        if (differencer == null)
        {
            differencer = new NaturalCompareDifferencer(connection);
        }
        
        return differencer;
    }
    
    /**
     * Get the left side node of a compare input
     * @param object
     * @return NaturalCompareNode
     */
    protected NaturalCompareNode getLeftSideNode(Object object)
    {
        // The left side is the editable workspace copy and the right side is the server copy.
        return NaturalCompareNodeFactory.createParentNode(object, ENaturalCompareContentsOrigin.EDITABLEWORKSPACE);
    }
    
    /**
     * Get the right side node of a compare input
     * @param object
     * @return NaturalCompareNode
     */
    protected NaturalCompareNode getRightSideNode(Object object)
    {
        return NaturalCompareNodeFactory.createParentNode(object, ENaturalCompareContentsOrigin.SERVER);
    }
    
    /**
     * Get the ancestor node of a compare input
     * @param object
     * @return NaturalCompareNode
     */
    protected NaturalCompareNode getAncestorNode(Object object)
    {
        return null;
    }
    
    /**
     * Get the title of the left side
     * @return string
     */
    protected String getLeftSideTitle()
    {
    	return Messages.CompareWithObjectsOnServerLeftSideTitle;
    }
    
    /**
     * Get the title of the right side
     * @return string
     */
    protected String getRightSideTitle()
    {
    	return Messages.CompareWithObjectsOnServerRightSideTitle;
    }
    
    /**
     * Create a new compare input
     * @param object
     */
    public NaturalCompareInput(Object object)
    {
        // Only this constructor sets a title; the two-argument constructor sets none.
        this(new NaturalCompareConfiguration(), object);

        setTitle(String.format(Messages.CompareWithObjectsOnServerTitle,
                ((IAdaptable)getObject()).getAdapter(IResource.class).getName(),
                getLeftSideTitle(),
                getRightSideTitle()));
        setHelpContextId("com.zallador.naturalone.natural.doc.core.90083");        
    }
    
    /**
     * Create a new compare input
     * @param compareConfiguration
     * @param object
     */
    public NaturalCompareInput(NaturalCompareConfiguration compareConfiguration, Object object)
    {
    	super(compareConfiguration);
    	
        this.compareConfiguration = compareConfiguration;
    	this.object = object;
           
        setHelpContextId("com.zallador.naturalone.natural.doc.core.90083");
    }
    
    /**
     * Prepare the compare model (do diff listing)
     * @param pm
     * @return object
     */
    @Override
	protected Object prepareInput(IProgressMonitor pm) throws InvocationTargetException, InterruptedException
    {
        try
        {        	
        	// The connection belongs to the project that contains the compared resource.
        	INaturalProjectConnection connection = 
        		NaturalProject.getNaturalProject(
        			(((IAdaptable)getObject()).getAdapter(
        				IResource.class)).getProject()).getConnection();
            
        	try
            {
            	// Nodes are created and compared while connected. The finally block disconnects
            	// even when comparing fails.
            	connection.connect();
            	
            	// Arguments go in the order ancestor, left, right. The ancestor is null unless a
            	// subclass supplies one.
            	return getDifferencer(connection).findDifferences(isThreeWay(),
                                                                  pm,
                                                                  null,
                                                                  getAncestorNode(getObject()),
                                                                  getLeftSideNode(getObject()),
                                                                  getRightSideNode(getObject()));
            }
            finally
            {
            	connection.disconnect();
            }            
        }
        catch (OperationCanceledException exception)
        {
            // A cancelled compare ends without a message, as the compare framework expects.
            throw new InterruptedException();
        }
        catch (Exception exception)
        {
            // Any failure, including a resource with no project connection, is logged and reported
            // as a failed compare, not as a compare without differences.
            NaturalLog.logError(exception);
            throw new InvocationTargetException(exception);
        }
    }
}
