/*
 * Supplies the text of one Natural source file for a compare, taken from the workspace, the server
 * or the private-mode library according to the node's contents origin, and saves edits back when
 * the node is editable. The Natural source object is created on first use. The fetched text is
 * kept in one cached field, so each node reads its origin at most once. Failures are logged and
 * cached as empty text. The compare framework reads the result through the two getContents
 * methods.
 */
package com.zallador.naturalone.natural.ide.editors.compare;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibrary;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalSource;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectConnection;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.compare.IEditableContent;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Class for representing Natural compare nodes which are resources,
 * and are of class IFile
 */
public class NaturalCompareFileNode extends NaturalCompareNode implements INaturalCompareStreamContentAccessor, IEditableContent
{
	/**
	 * Created lazily by getNaturalSource; it stays null after a failed creation, so the next call
	 * tries again.
	 */
	private INaturalSource naturalSource = null;
    /**
     * Shared by all origins and set once. After the first fetch, even one that failed and stored
     * empty text, every later read returns it until setContent replaces it.
     */
    private String contents = null;
    
    protected final INaturalSource getNaturalSource()
    {
    	if (naturalSource == null)
    	{
    		try
    		{
    			naturalSource = NaturalSource.create(getFile());
    		}
    		catch (Exception exception)
    		{
    			// The error is logged and null is returned; callers that use the result fail
    			// inside their own catch blocks and store empty text.
    			NaturalLog.logError(exception);
    		}
    	}

    	return naturalSource;
    }
	
	protected final IFile getFile()
    {
        return (IFile)getResource();
    }
    
    private String getWorkspaceContents()
    {
        if (contents == null)
        {
            try
            {                
                // If read reports false, the contents become empty text rather than null, so a
                // stream can still be built from them.
                if (getNaturalSource().read())
                {
                    contents = getNaturalSource().getSource();
                }
                else
                {
                	contents = "";
                }
            }
            catch (Exception exception)
            {
                NaturalLog.logError(exception);
                
                contents = "";
            }
        }
        
        return contents;
    }
    
    private String getServerContents(INaturalProjectConnection connection)
    {
        if (contents == null)
        {
        	try
            {
        		// Without a connection the source downloads by itself. With one, the given
        		// connection is used and the third argument is true, where the private-mode path
        		// passes false.
        		if (connection == null ?
        			getNaturalSource().download(false) :
        		   	getNaturalSource().download(connection, false, true))
            	{
            		contents = getNaturalSource().getSource();
            	}
            	else
	            {
            		contents = "";
	            }
        	}
            catch (Exception exception)
            {
                NaturalLog.logError(exception);
                
                contents = "";
            }
        }
        
        return contents;
    }
    
    private String getPrivateModeContents(INaturalProjectConnection connection)
    {
        if (contents == null)
        {
        	try
            {
        		String privateName = getNaturalSource().getNaturalLibrary().getPrivateName();
        		
        		// With no private library name, the private-mode side falls back to the workspace
        		// text.
        		if (privateName == null ||
        		    privateName.length() == 0)
        		{
        			contents = getWorkspaceContents();
        			return contents;
        		}
        		
        		INaturalLibrary privateLibrary = NaturalLibrary.create(getNaturalSource().getNaturalProject(), privateName);
        		// Replaces the library on the cached Natural source, so later calls on this node,
        		// including a save through setContent, work against the private library.
        		getNaturalSource().setNaturalLibrary(privateLibrary);

            	if (connection == null ?
            		getNaturalSource().download(false) :
            		getNaturalSource().download(connection, false, false))
            	{
            		contents = getNaturalSource().getSource();
            	}
            	else
            	{
            		contents = "";
            	}
        	}
            catch (Exception exception)
            {
                NaturalLog.logError(exception);
                
                contents = "";
            }
        }
        
        return contents;
    }

    /**
     * Create a new compare file node
     * @param file
     * @param contentsOrigin
     */
    public NaturalCompareFileNode(IFile file, ENaturalCompareContentsOrigin contentsOrigin)
    {
        super(file, contentsOrigin);
    }
    
    /**
     * @see org.eclipse.compare.structuremergeviewer.ICompareInput#getChildren()
     * @return object[]
     */
    public Object[] getChildren()
    {
        // A file node is a leaf and has no children.
        return new Object[0];
    }
    
    /**
     * @see org.eclipse.compare.structuremergeviewer.ICompareInput#getType()
     * @return string
     */
    @Override
	public String getType()
    {
        return "txt";
    }
    
    /**
     * Get the contents of the Natural resource
     * @param connection
     * @return string
     */
    public String getContentsString(INaturalProjectConnection connection)
    {
        // All four origins are handled; the null default is reached only by a further enum
        // constant.
        switch (getContentsOrigin())
        {
        case WORKSPACE:
        case EDITABLEWORKSPACE:
            return getWorkspaceContents();
            
        case SERVER:
            return getServerContents(connection);
            
        case PRIVATEMODE:
            return getPrivateModeContents(connection);
            
        default:
            return null;
        }
    }
    
	/**
     * @see org.eclipse.compare.IStreamContentAccessor#getContents()
     * @return InputStream
     * @throws CoreException
     */
	public InputStream getContents() throws CoreException
	{
		// Passes no connection, so the server and private-mode sides download on their own. The
		// bytes use the platform default charset.
		return new ByteArrayInputStream(getContentsString(null).getBytes());
	}
    
	/**
     * Use a given natural project connection to return the contents of the natural resource
     * @param connection
     * @return InputStream
     * @throws CoreException
     */
    public InputStream getContents(INaturalProjectConnection connection) throws CoreException
    {
        String contentsString = getContentsString(connection);

        // Null comes only from the default branch of getContentsString.
        if (contentsString == null)
        {
            return null;
        }

        return new ByteArrayInputStream(contentsString.getBytes());
    }
    
    /**
     * @see org.eclipse.compare.IEditableContent#isEditable()
     * @return boolean
     */
    public boolean isEditable()
    {
    	// Only the EDITABLEWORKSPACE origin accepts edits; the compare input gives this origin to
    	// the left side.
    	return getContentsOrigin() == ENaturalCompareContentsOrigin.EDITABLEWORKSPACE;
    }
    
    /**
     * @see org.eclipse.compare.IEditableContent#replace(org.eclipse.compare.ITypedElement, org.eclipse.compare.ITypedElement)
     * @param dest
     * @param src
     * @return ITypedElement
     */
    public ITypedElement replace(ITypedElement dest, ITypedElement src)
    {
        /*
         * don't replace this element
         */
        return dest;
    }
    
    /**
     * @see org.eclipse.compare.IEditableContent#setContent(byte[])
     * @param newContent
     */
    public void setContent(byte[] newContent)
    {
        try
        {
            // The new text is set and saved first, and the cache is updated only if the save does
            // not throw, so a failed save keeps the previous cached text. Decoding uses the
            // platform default charset, matching getBytes in getContents.
            getNaturalSource().setSource(new String(newContent));

            getNaturalSource().save(true);

            contents = new String(newContent);
        }
        catch (Exception exception)
        {
            NaturalLog.logError(exception);
        }           
    }
}
