/*
 * Base for workbench property pages that read and cache directory data about the object their
 * element adapts to. setElement must run first: it stores the object and its utilities helper in
 * static fields, which getListDirProperties then uses to probe the connection, fetch the directory
 * data once and take the mainframe flag and source code page from it. Connection errors and
 * warnings are left in errorMessage and errorMessageType for subclasses to show. A nonzero error
 * number in the data is shown at once in an error dialog.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.views.ndvserver.external.NdvViewObjectNode;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * All state is static and so shared by every page; it is cleared on OK, Cancel and when a
 * different object is selected.
 */
public abstract class AbstractObjectPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
    /**
     * Null until a read has been attempted after a good connection probe; once set, every later
     * call to getListDirProperties returns it unchanged until a reset.
     */
    private static IListDir listDirProperties   = null;
    private static INdvObject ndvObject;
    private static INdvObjectUtilities ndvObjectUtilities;

    private static String sourceCodePage = null;
    /**
     * Only updated by getListDirProperties when the directory data is initialized, so it stays
     * false after a failed or uninitialized read.
     */
    protected static boolean isMainframe = false;
    protected static String errorMessage;
    /**
     * Starts as ERROR, but each reset sets it to NONE; getListDirProperties sets ERROR or WARNING
     * together with errorMessage.
     */
    protected static int errorMessageType = ERROR;

    protected void setSourceCodePage(String codePage)
    {
        sourceCodePage = codePage;
    }

    protected String getSourceCodePage()
    {
        return sourceCodePage;
    }

    protected static INdvObject getNdvObject()
    {
        return ndvObject;
    }


    /**
     * Returns the cached value once it is non-null. On a ConnectionException it leaves
     * errorMessage set and returns null. Expects connection exceptions to carry a cause.
     */
    protected static IListDir getListDirProperties()
    {
        if (listDirProperties != null)
        {
            return listDirProperties;
        }
        boolean isSuccess = true;
        boolean origConnected = false;
        try
        {
            // Only a failure of this call matters: a ConnectionException skips the read below, so
            // the method returns null and the next call probes again.
            ndvObject.getPalProperties();
        }
        catch (ConnectionException e)
        {
            errorMessage = e.getMessage() + " " + e.getCause().getMessage();
            errorMessageType = ERROR;
            isSuccess = false;
        }
        finally
        {
            if (isSuccess)
            {
                // Requires the selected object to be an NdvViewObjectNode; a connection warning is
                // reported as WARNING but does not stop the read.
                ConnectionException exception = (((NdvViewObjectNode) getNdvObject()).getConnectionWarningException());
                if (exception != null)
                {
                    errorMessage = exception.getMessage() + " " + exception.getCause().getMessage();
                    errorMessageType = WARNING;
                }
                origConnected = true;
            }
        }
        if (origConnected)
        {
            // The result is cached even when it is uninitialized or carries an error number, so
            // later calls return it without repeating the checks below.
            listDirProperties = ndvObjectUtilities.getListDir(getNdvObject());
            if (listDirProperties != null && listDirProperties.isInitialized())
            {
                isMainframe = listDirProperties.isMainframe();
                {
                    if (listDirProperties != null)
                    {
                        sourceCodePage = listDirProperties.getSrcCodepage();
                    }
                    if (listDirProperties.getNatError() != 0)
                    {
                        IStatus status = null;
                        int errorNum = listDirProperties.getNatError();
                        // Negative Natural error numbers are shown without the sign, e.g. -3 is
                        // shown as 3.
                        if (errorNum < 0)
                        {
                            errorNum = errorNum * (-1);
                        }
                        // The server's short error text goes into the status shown as dialog
                        // detail, while the main text names only the unsigned error number.
                        status = FeedBack.getErrorStatus(listDirProperties.getNatShortErrorText(), new Exception());
                        String shortText = Messages.SysProfPropertyPage_ErrorText_NaturalRuntimeError + " " + errorNum + " " + Messages.SysProfPropertyPage_ErrorText_OnServer;
                        FeedBack.displayError(Messages.SysProfPropertyPage_ErrorTitle_Error_ReadServerData, shortText, status);
                        origConnected = false;
                     }
                }
            }
            else
            {
                origConnected = false;
            }
        }
        return listDirProperties;
    }

    private void resetValues()
    {
        listDirProperties = null;
        ndvObject = null;
        ndvObjectUtilities = null;
        isMainframe = false;
        sourceCodePage = null;
        errorMessage = null;
        errorMessageType = NONE;
    }
    
    @Override
    public void setElement(IAdaptable element)
    {
        // The element must adapt to INdvObject. Reselecting the same object keeps the cached
        // state.
        INdvObject newNdvObject = element.getAdapter(INdvObject.class);
        // On first use ndvObject is null, so the comparison fails and the state is set up for the
        // new object.
        if (!newNdvObject.equals(ndvObject))
        {
            resetValues();
            ndvObject = newNdvObject;
            // The utilities helper is only fetched when the object changes, so it always belongs
            // to the cached ndvObject.
            ndvObjectUtilities = element.getAdapter(INdvObjectUtilities.class);
        }
        super.setElement(element);
    }

    @Override
    public boolean performCancel()
    {
        // Returning true lets the dialog close; the reset makes the next opened page read the
        // server data again.
        resetValues();
        return true;
    }

    @Override
    public boolean performOk()
    {
        // Same as Cancel: the page saves nothing here, it only drops the shared cache and errors
        // and allows the dialog to close.
        resetValues();
        return true;
    }

}
