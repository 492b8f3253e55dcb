package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.paltransactions.external.PalConnectResultException;

import org.eclipse.core.runtime.IStatus;

/**
 * Unchecked exception carrying an IStatus and two flags. MapServer treats a warning or SSL warning
 * as something the user may accept, and anything else as an error.
 */
public class ConnectionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    private IStatus status;
    private boolean warning;
    private boolean sslwarning;

    public boolean isWarning()
    {
        return warning;
    }
    
    public boolean isSslWarning()
    {
        return sslwarning;
    }

    /**
     * Checks whether the currently logged on user needs to change the password
     * 
     * @return A value indicating whether the user needs to be prompted for a new password
     */
    public boolean isChangePassword()
    {
        // Only the direct cause is inspected, not the whole cause chain; no cause, or a cause of
        // another type, yields false.
        boolean isChangePassword = false;

        Throwable throwable = getCause();
        if (throwable != null && throwable instanceof PalConnectResultException)
        {
            PalConnectResultException connectResultException = (PalConnectResultException) throwable;

            // Only these four error numbers count; any other number yields false.
            int errorNumber = connectResultException.getErrorNumber();

            // Natural error numbers that require a password change
            isChangePassword = errorNumber == 838 || errorNumber == 829 || errorNumber == 876 || errorNumber == 855;
        }

        return isChangePassword;
    }

    public void setWarning(boolean warning)
    {
        this.warning = warning;
    }

    public void setsslWarning(boolean sslwarning)
    {
        this.sslwarning = sslwarning;
    }

    public IStatus getStatus()
    {
        return status;
    }

    public ConnectionException(String shortText,
                               Throwable cause,
                               IStatus status)
    {
        super(shortText, cause);
        this.status = status;
    }

}
