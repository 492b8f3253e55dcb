package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.marker.internal.NaturalMarkerSupport;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.paltransactions.internal.PalTimeStamp;

/**
 * Reports time stamp conflicts between local Natural objects and the server on the builder console.
 */
public class NaturalBuilderConflictListener implements INaturalBuilderConflictListener
{
    private NaturalBuilderConsole console = null;

    /**
     * Get the console used by the Natural Builder.
     * 
     * @return console of the NaturalBuilder.
     */
    private NaturalBuilderConsole getConsole()
    {
        return console;
    }

    /**
     * Constructs a new NaturalBuilderConflictListener.
     * 
     * @param console
     *            the console of the NaturalBuilder.
     */
    public NaturalBuilderConflictListener(NaturalBuilderConsole console)
    {
        this.console = console;
    }

    /**
     * Process the conflict.
     * 
     * @param naturalObject
     *            the Natural object that had a conflict on the mainframe
     * @param serverTimeStamp
     *            the mainframe time stamp
     * @param data
     *            this can be some data set for processing the conflict
     */
    public void processConflict(INaturalObject naturalObject, PalTimeStamp serverTimeStamp, Object data)
    {
        // The marker is created before any console output, so it exists even when reading the
        // local time stamp fails.
        NaturalMarkerSupport.createConflictMarker(naturalObject, serverTimeStamp);

        PalTimeStamp localTimeStamp = null;
        try
        {
            localTimeStamp = naturalObject.getTimeStamp();
        }
        catch(NaturalObjectException e)
        {
            NaturalLog.logError(e);
        }
        // Without a readable local time stamp only the short message is printed; otherwise the
        // local and server stamps follow on separate lines.
        if(localTimeStamp == null)
        {
            getConsole().errorOutLn(
                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_time_stamp_conflict1, naturalObject.getType().getDesc(),
                    naturalObject.getNaturalLibrary().getName(), "/",
                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                        : naturalObject.getName()));
        }
        else
        {
            getConsole().errorOutLn(
                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_time_stamp_conflict2, naturalObject.getType().getDesc(),
                    naturalObject.getNaturalLibrary().getName(), "/",
                    naturalObject.getType() == ENaturalObjectType.RESOURCE ? naturalObject.getFileName()
                        : naturalObject.getName()));
            getConsole().errorOutLn(
                String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_time_stamp_conflict3, localTimeStamp == null ? "" : localTimeStamp
                    .getDisplayString()));
            // The server stamp shows as empty when absent, and the user part is added only when
            // the stamp exists and names a non-empty user.
            getConsole()
                .errorOutLn(
                    String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_time_stamp_conflict4, serverTimeStamp == null ? ""
                        : serverTimeStamp.getDisplayString())
                        + (serverTimeStamp != null && serverTimeStamp.getUser().length() > 0
                            ? String.format(NaturalBuilderMessages.NaturalBuilder_Formatter_time_stamp_conflict5,
                            serverTimeStamp.getUser()) : ""));
        }
    }
}
