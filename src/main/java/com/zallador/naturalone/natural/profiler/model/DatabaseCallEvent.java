/*
 * Holds the database-call details shared by trace events of that kind: database type, command code
 * and ID, database ID and file number. Each field starts with a default and carries an
 * @ExternalName key for serialization. Every setter compares the new value with the stored one,
 * and only when they differ does it store the value and call firePropertyChange with the old and
 * new values. It then returns this so calls can be chained. equals extends the inherited
 * comparison with these five fields.
 */
package com.zallador.naturalone.natural.profiler.model;

import com.zallador.naturalone.natural.profiler.model.internal.EDatabaseType;
import com.zallador.naturalone.natural.profiler.model.internal.IDatabaseCallEvent;
import com.zallador.naturalone.natural.profiler.model.serialization.ExternalName;

public abstract class DatabaseCallEvent extends TraceEvent implements IDatabaseCallEvent
{
    private static final long serialVersionUID = 1L;

    @ExternalName(name = "databaseType")
    private EDatabaseType databaseType = EDatabaseType.UNKNOWN;

    @ExternalName(name = "commandcode")
    private String commandCode = ""; //$NON-NLS-1$

    @ExternalName(name = "commandid")
    private String commandID = ""; //$NON-NLS-1$

    @ExternalName(name = "databaseid")
    private int databaseID = 0;

    @ExternalName(name = "filenumber")
    protected int fileNumber = 0;

    @Override
    public IDatabaseCallEvent setDatabaseType(EDatabaseType databaseType)
    {
        EDatabaseType oldDatabaseType = this.databaseType;
        // Enum constants are singletons, so != compares identity and is enough here; setting the
        // same type again fires nothing.
        if (databaseType != oldDatabaseType)
        {
            this.databaseType = databaseType;
            firePropertyChange("DATABASE_TYPE", oldDatabaseType, databaseType); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public EDatabaseType getDatabaseType()
    {
        return databaseType;
    }

    @Override
    public IDatabaseCallEvent setCommandCode(String commandCode)
    {
        String oldCommandCode = this.commandCode;
        // equals is called on the argument, so a null command code throws NullPointerException.
        // Setting "L3" twice in a row fires a change only on the first call.
        if (!commandCode.equals(oldCommandCode))
        {
            this.commandCode = commandCode;
            firePropertyChange("COMMAND_CODE", oldCommandCode, commandCode); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public String getCommandCode()
    {
        return commandCode;
    }

    @Override
    public IDatabaseCallEvent setCommandID(String commandID)
    {
        String oldCommandID = this.commandID;
        if (!commandID.equals(oldCommandID))
        {
            this.commandID = commandID;
            firePropertyChange("COMMAND_ID", oldCommandID, commandID); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public String getCommandID()
    {
        return commandID;
    }

    @Override
    public IDatabaseCallEvent setDatabaseID(int databaseID)
    {
        int oldDatabaseID = this.databaseID;
        if (databaseID != oldDatabaseID)
        {
            this.databaseID = databaseID;
            firePropertyChange("DATABASE_ID", oldDatabaseID, databaseID); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public int getDatabaseID()
    {
        return databaseID;
    }

    @Override
    public IDatabaseCallEvent setFileNumber(int fileNumber)
    {
        int oldFileNumber = this.fileNumber;
        if (fileNumber != oldFileNumber)
        {
            this.fileNumber = fileNumber;
            firePropertyChange("FILE_NUMBER", oldFileNumber, fileNumber); //$NON-NLS-1$
        }
        return this;
    }

    @Override
    public int getFileNumber()
    {
        return fileNumber;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Requires the exact same class, so events of two different subclasses are never equal
        // even with identical fields, and the comparison stays symmetric.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Inherited fields are compared first; only then are the five fields here checked,
        // returning false at the first difference.
        if (!super.equals(obj))
        {
            return false;
        }
        DatabaseCallEvent other = (DatabaseCallEvent) obj;
        if (getDatabaseType() != other.getDatabaseType())
        {
            return false;
        }
        if (!getCommandCode().equals(other.getCommandCode()))
        {
            return false;
        }
        if (!getCommandID().equals(other.getCommandID()))
        {
            return false;
        }
        if (getDatabaseID() != (other.getDatabaseID()))
        {
            return false;
        }
        if (getFileNumber() != (other.getFileNumber()))
        {
            return false;
        }
        return true;
    }
}
