/*
 * Runs builder actions over an array of workspace objects against one server connection, guarding
 * each action with a timestamp conflict check. process walks the objects in order. For each one it
 * clears the conflict marker, may compare workspace and server timestamps or contents first, then
 * hands the object to every action listener. When the connection checks timestamps itself, a
 * conflict instead shows up as a PalResultException, and the query provider decides whether to
 * retry with timestamps ignored. Conflicts that are not overridden go to the conflict listeners,
 * and the data object is passed unchanged to every listener and provider call.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.EQueryResult;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalStringHelper;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalErrorMessage;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IObjectHeader;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class NaturalBuilderObjectProcessor
{
    /**
     * Objects handled by process, in array order; they must be set before process runs, because
     * iterating a null array throws NullPointerException.
     */
    private INaturalObject[] objects = null;
    public void setObjects(INaturalObject[] objects)
    {
        this.objects = objects;
    }
    /**
     * Set only by process and read by the timestamp checks and content comparisons, so those
     * helpers depend on process storing the connection first.
     */
    private NaturalBuilderConnection connection = null;
    private NaturalBuilderConnection getConnection()
    {
        return connection;
    }
    private void setConnection(NaturalBuilderConnection connection)
    {
        this.connection = connection;
    }

    /**
     * Master switch for both timestamp checks; when false, isCheckTimeStamp and
     * isCheckTimeStampOnServer return false and actions run with no conflict handling.
     */
    private boolean checkTimpStamp = true;
    public void setCheckTimeStamp(boolean checkTimpStamp)
    {
    	this.checkTimpStamp = checkTimpStamp;
    }
    /**
     * Decides whether process compares timestamps on the client before the action. This applies
     * only when the project handles timestamp checks and the connection cannot check them itself,
     * and never to error or resource objects on a mainframe server. Without a timestamp provider
     * the answer is true; otherwise the provider decides for each object.
     */
    private boolean isCheckTimeStamp(INaturalObject naturalObject)
    {
        if (!checkTimpStamp)
        {
            return false;
        }
        INaturalProject naturalProject = naturalObject.getNaturalProject();
        if (naturalProject.handleTimeStampCheck()
                && !getConnection().supportsTimeStampCheck())
        {
            if ((naturalObject.getType().isErrType() || naturalObject.getType()
                    .isResType()) && getConnection().isMainframeServer())
            {
                return false;
            }
            if (checkTimeStampProvider == null)
            {
                return true;
            }
            else
            {
                return checkTimeStampProvider.checkObjectTimeStamp(
                        naturalObject, getData());
            }
        }
        else
        {
            return false;
        }
    }
    /**
     * Counterpart of isCheckTimeStamp for connections that check timestamps themselves: same
     * switch and exclusions, but true only when supportsTimeStampCheck is true. For one object at
     * most one of the two returns true, so a conflict is either queried up front or handled after
     * the action fails.
     */
    private boolean isCheckTimeStampOnServer(INaturalObject naturalObject)
    {
        if (!checkTimpStamp)
        {
            return false;
        }
        INaturalProject naturalProject = naturalObject.getNaturalProject();
        if (naturalProject.handleTimeStampCheck()
                && getConnection().supportsTimeStampCheck())
        {
            if ((naturalObject.getType().isErrType() || naturalObject.getType()
                    .isResType()) && getConnection().isMainframeServer())
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    private Object data = null;
    private Object getData()
    {
        return data;
    }
    public NaturalBuilderObjectProcessor(INaturalObject[] objects,
            INaturalBuilderQueryProvider provider, Object data)
    {
        setObjects(objects);
        setQueryProvider(provider);
        setData(data);
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    private List<INaturalBuilderActionListener> actionListeners = new ArrayList<INaturalBuilderActionListener>();
    public void addActionListener(INaturalBuilderActionListener listener)
    {
        actionListeners.add(listener);
    }
    public void removeActionListener(INaturalBuilderActionListener listener)
    {
        actionListeners.remove(listener);
    }

    private INaturalBuilderCheckObjectTimeStampProvider checkTimeStampProvider = null;
    public void setCheckObjectTimeStampProvider(
            INaturalBuilderCheckObjectTimeStampProvider checkTimeStampProvider)
    {
        this.checkTimeStampProvider = checkTimeStampProvider;
    }
    /**
     * Calls action listeners in registration order and stops at the first one returning false,
     * skipping the rest. With no listeners the object counts as processed, and a
     * PalResultException from a listener propagates to process.
     */
    private boolean processAction(INaturalObject object)
            throws PalResultException
    {
        for (INaturalBuilderActionListener listener : actionListeners)
        {
            if (!listener.processAction(object, getData()))
            {
                return false;
            }
        }
        return true;
    }

    private List<INaturalBuilderConflictListener> conflictListeners = new ArrayList<INaturalBuilderConflictListener>();
    public void addConflictListener(INaturalBuilderConflictListener listener)
    {
        conflictListeners.add(listener);
    }
    public void removeConflictListener(INaturalBuilderConflictListener listener)
    {
        conflictListeners.remove(listener);
    }
    /**
     * Notifies every conflict listener; from checkTimeStamp the timestamp is still null when
     * reading the server header threw NaturalObjectException.
     */
    private void processConflict(INaturalObject object, PalTimeStamp timeStamp)
    {
        for (INaturalBuilderConflictListener listener : conflictListeners)
        {
            listener.processConflict(object, timeStamp, getData());
        }
    }

    private INaturalBuilderQueryProvider queryProvider = null;
    public void setQueryProvider(INaturalBuilderQueryProvider provider)
    {
        queryProvider = provider;
    }
    private INaturalBuilderQueryProvider getQueryProvider()
    {
        return queryProvider;
    }

    /**
     * Returns false when a timestamp query is cancelled or a listener refuses an object,
     * otherwise true. Actions failing with other errors are only logged and the loop moves on.
     */
    public boolean process(NaturalBuilderConnection connection)
    {

        setConnection(connection);

        for (INaturalObject naturalObject : objects)
        {
            boolean processAction = true;

            // Any marker from an earlier run is removed before the object is checked again.
            NaturalMarkerSupport.removeConflictMarker(naturalObject);

            if (isCheckTimeStamp(naturalObject))
            {
                EQueryResult result = checkTimeStamp(naturalObject);
                // CANCEL ends the whole run with false and leaves later objects untouched; NO only
                // skips the action for this object.
                if (result == EQueryResult.CANCEL)
                {
                    return false;
                }
                if (result == EQueryResult.NO)
                {
                    processAction = false;
                }
            }

            try
            {
            	// A skipped object, or one the listeners accept, moves the loop on; only a
            	// listener returning false ends the run with false.
            	if (!processAction || processAction(naturalObject))
            	{
            		continue;
            	}
                return false;
            }
            catch (PalResultException e)
            {
                // A server-reported timestamp conflict is handled only when the connection does
                // the check itself; any other PalResultException is logged and the loop goes on
                // with the next object.
                if (isCheckTimeStampOnServer(naturalObject) && NaturalBuilder.isTimeStampConflictError(e.getErrorNumber()))
                {
                	EQueryResult result;
                    try
                    {
	                    // Without a query provider the conflict counts as NO: no retry, and the
	                    // conflict listeners are notified.
	                    if (getQueryProvider() == null)
	                    {
	                        result = EQueryResult.NO;
	                    }
	                    else
	                    {
	                        result = getQueryProvider().query(naturalObject,
	                                getConnection().getLastTimeStamp());
	                    }
	                    if (result == EQueryResult.YES)
	                    {
	                        // Ignoring timestamps lets the retried action proceed despite the
	                        // conflict; the finally block turns checking back on even if the retry
	                        // throws, so later objects are checked again.
	                        getConnection().ignoreTimeStamp(true);
	                        try
	                        {
	                        	if (processAction(naturalObject))
	                        	{
	                        		continue;
	                        	}
	                            return false;
	                        }
	                        finally
	                        {
	                            getConnection().ignoreTimeStamp(false);
	                        }
	                    }
	                    // Reached for NO and CANCEL; after NO the loop continues with the next
	                    // object.
	                    processConflict(naturalObject, getConnection()
	                            .getLastTimeStamp());
	                    if (result == EQueryResult.CANCEL)
	                    {
	                        return false;
	                    }
                    }
                    catch (PalResultException e1)
                    {
                        NaturalLog.logError(e);
                    }
                }
                else
                {
                    NaturalLog.logError(e);
                }
            }
        }

        return true;
    }

    /**
     * Returns YES when there is nothing to guard against: no server header, matching timestamps,
     * or identical content. Timestamps match when the server compact string equals the start of
     * the workspace compact string, cut by xsubstring to the server string's length. Otherwise, or
     * when reading the header throws, the query provider decides (NO without one), and any answer
     * but YES goes to the conflict listeners.
     */
    private EQueryResult checkTimeStamp(INaturalObject naturalObject)
    {
        IObjectHeader header;
        PalTimeStamp serverTimeStamp = null;
        try
        {
            header = naturalObject.downloadServerHeader(getConnection());
            if (header == null)
            {
                return EQueryResult.YES;
            }
            serverTimeStamp = PalTimeStamp.get(header.getSourceDate(),
                    header.getSourceUser());
            PalTimeStamp workspaceTimeStamp = naturalObject.getTimeStamp();
            if (workspaceTimeStamp != null && serverTimeStamp != null
                    && serverTimeStamp.getCompactString().equals(
                            NaturalStringHelper.xsubstring(workspaceTimeStamp.getCompactString(),
                                    0, serverTimeStamp.getCompactString()
                                            .length())))
            {
                return EQueryResult.YES;
            }
            if (equalsServerObject(naturalObject))
            {
                return EQueryResult.YES;
            }
        }
        catch (NaturalObjectException e)
        {
            // nothing to do
        }
        EQueryResult result;
        if (getQueryProvider() == null)
        {
            result = EQueryResult.NO;
        }
        else
        {
            result = getQueryProvider().query(naturalObject, serverTimeStamp);
        }
        if (result != EQueryResult.YES)
        {
            processConflict(naturalObject, serverTimeStamp);
        }
        return result;
    }

    /**
     * Reads the workspace copy first; if read returns false or throws, the result is true only
     * when the object has no file. Otherwise the comparison is chosen by object kind, and any kind
     * other than source, resource or error message returns false.
     */
    private boolean equalsServerObject(INaturalObject object)
    {
    	boolean isEqual = false;
    	try
    	{
	    	if (!object.read())
	    	{
	    		return object.getFile() == null;
	    	}
    	}
    	catch (NaturalObjectException e)
    	{
    		return object.getFile() == null;
    	}
    	catch (IOException e)
    	{
    		return object.getFile() == null;
    	}
    	if (object instanceof INaturalSource)
    	{
    		isEqual = equalsServerSource((INaturalSource) object);
    	}
    	else if (object instanceof INaturalResource)
    	{
    		isEqual = equalsServerResource((INaturalResource) object);
    	}
    	else if (object instanceof INaturalErrorMessage)
    	{
    		isEqual = equalsServerErrorMessage((INaturalErrorMessage) object);
    	}
    	return isEqual;
    }
    /**
     * Keeps the workspace text, downloads the server text into the same object and compares the
     * two. Any download failure leaves the result false, and the loaded source is released
     * afterwards.
     */
    private boolean equalsServerErrorMessage(INaturalErrorMessage errorMessage)
    {
    	boolean isEqual = false;
    	try
		{
			String workspaceErrorMessage = errorMessage.getSource();
			errorMessage.download(getConnection(), false, true);
			String serverErrorMessage = errorMessage.getSource();
			if (workspaceErrorMessage.length() == serverErrorMessage.length() && workspaceErrorMessage.equals(serverErrorMessage))
			{
				isEqual = true;
			}
		}
		catch (ConnectionException e)
		{
		}
		catch (NaturalObjectException e)
		{
		}
		catch (PalResultException e)
		{
		}
		catch (IOException e)
		{
		}
		errorMessage.releaseSource();
    	return isEqual;
    }
    private boolean equalsServerResource(INaturalResource resource)
    {
    	boolean isEqual = false;
    	try
		{
    		// The workspace bytes are wrapped before the download replaces the contents;
    		// ByteBuffer.equals compares the remaining bytes, so same length and bytes give true.
    		ByteBuffer workspaceContents =  ByteBuffer.wrap(resource.getContents());
			resource.download(getConnection(), false, true);
			ByteBuffer serverContents =  ByteBuffer.wrap(resource.getContents());
			if (workspaceContents.equals(serverContents))
			{
				isEqual = true;
			}
		}
		catch (ConnectionException e)
		{
		}
		catch (NaturalObjectException e)
		{
		}
		catch (PalResultException e)
		{
		}
		catch (IOException e)
		{
		}
    	resource.releaseContents();
    	return isEqual;
     }
    private boolean equalsServerSource(INaturalSource naturalSource)
    {
    	boolean isEqual = false;
    	try
		{
			String workspaceSource = naturalSource.getSource();
			// Source downloads run with timestamps ignored; the finally block turns checking back
			// on even on failure, and errors leave the result false.
			getConnection().ignoreTimeStamp(true);
			naturalSource.download(getConnection(), false, true);
			String serverSource = naturalSource.getSource();
			if (workspaceSource.length() == serverSource.length() && workspaceSource.equals(serverSource))
			{
				isEqual = true;
			}
		}
		catch (ConnectionException e)
		{
		}
		catch (NaturalObjectException e)
		{
		}
		catch (PalResultException e)
		{
		}
		catch (IOException e)
		{
		}
		finally
		{
			getConnection().ignoreTimeStamp(false);
		}
		naturalSource.releaseSource();
    	return isEqual;
    }
}
