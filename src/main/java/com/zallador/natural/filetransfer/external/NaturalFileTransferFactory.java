package com.zallador.natural.filetransfer.external;

import com.zallador.natural.filetransfer.misc.FileTransfer;
import com.zallador.natural.filetransfer.misc.UnixFileTransfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory to create a file transfer to process the FTPForm Natural function
 *  
 */
public class NaturalFileTransferFactory
{
    /**
     * Instances are never created; callers use only the static newInstance methods.
     */
    private NaturalFileTransferFactory()
    {
    }

    /**
     * Keys are the only translation names accepted. The lookup is an exact, case-sensitive string
     * match, so "latin" is rejected. The map is filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, String> sessions = new HashMap<String, String>();
    static 
    {
        // different session names available
        sessions.put("Latin"         , "NATURAL");
        sessions.put("Cyrillic"      , "NATURAL-CYR");
        sessions.put("Danish"        , "NATURAL-DAN");
        sessions.put("German"        , "NATURAL-GER");
        sessions.put("Hebrew"        , "NATURAL-HEB");
        sessions.put("United States" , "NATURAL-US");
        sessions.put("United Kingdom", "NATURAL-UK");
        sessions.put("French"        , "NATURAL-FRE");
        sessions.put("User1"         , "NATURAL-USER1");
        sessions.put("User2"         , "NATURAL-USER2");
        sessions.put("User3"         , "NATURAL-USER3");
        sessions.put("User4"         , "NATURAL-USER4");
    }
    
    
    /**
     * @param fileTransferBridge the bridge between the distributor (the FileTransfer module) and the outer world ( .e.g. a PC file system)
     * @param fileTransferIO the class to retrieve the PC file location
     * @param translation the translation name. See above the supported values
     * @param isMainframe true to create a mainframe file transfer, false to create one for another system
     * @param fromExternal a boolean with the following values:
     *      <ul><li>true: FileTransfer is called from CP language files must be opened and closed locally.
     *      <li>false: FileTransfer is called from the FTPForm. Files are opened and closed by FTPForm.
     *      </ul>
     * @return an instance of the file transfer to process the FTPForm Natural function
     */ 
    public static INaturalFileTransfer newInstance(INaturalFileTransferBridge fileTransferBridge, INaturalFileTransferIO fileTransferIO, String translation, boolean isMainframe, boolean fromExternal)
    {
        if (fileTransferBridge == null)
        {
            throw new IllegalArgumentException("fileTransferBridge value must not be null");
        }
        if (fileTransferIO == null)
        {
            throw new IllegalArgumentException("fileTransferIO value must not be null");
        }
        if (translation == null)
        {
            throw new IllegalArgumentException("translation value must not be null");
        }
        // A translation that is not a key above throws rather than falling back to "Latin".
        String ncsSessionName = sessions.get(translation);
        if (ncsSessionName == null)
        {
            String message = "the translation value '" + translation + "' is invalid";
            throw new IllegalArgumentException(message);
        }
    
        // Both variants receive the same session name and fromExternal flag. Only the concrete
        // class depends on isMainframe.
        return isMainframe ? new FileTransfer(fileTransferBridge, fileTransferIO, ncsSessionName, fromExternal)
                           : new UnixFileTransfer(fileTransferBridge, fileTransferIO, ncsSessionName, fromExternal );
    }

    
    /**
     * This method is overload to use "Latin" (NATURAL) as session name.
     * @param fileTransferBridge the bridge between the distributor (the FileTransfer module) and the outer world ( .e.g. a PC file system)
     * @param fileTransferIO the class to retrieve the PC file location
     * @return an instance of the file transfer to process the FTPForm Natural function
     */ 
    public static INaturalFileTransfer newInstance(INaturalFileTransferBridge fileTransferBridge, INaturalFileTransferIO fileTransferIO)
    {
        if (fileTransferBridge == null)
        {
            throw new IllegalArgumentException("fileTransferBridge value must not be null");
        }
        if (fileTransferIO == null)
        {
            throw new IllegalArgumentException("fileTransferIO value must not be null");
        }
    
        // "Latin" is always in the map, so this lookup never returns null.
        String ncsSessionName = sessions.get("Latin");
    
        // This overload always builds a mainframe transfer, with fromExternal set to false.
        return new FileTransfer(fileTransferBridge, fileTransferIO, ncsSessionName, false);
    }

    
    /**
     * Create a mainframe 'FileTransfer' for the given translation.
     * @param fileTransferBridge the bridge between the distributor (the FileTransfer module) and the outer world ( .e.g. a PC file system)
     * @param fileTransferIO the class to retrieve the PC file location
     * @param translation the translation name. See above the supported values
     * @return an instance of the file transfer to process the FTPForm Natural function
     */ 
    public static INaturalFileTransfer newInstance(INaturalFileTransferBridge fileTransferBridge, INaturalFileTransferIO fileTransferIO, String translation)
    {
        if (fileTransferBridge == null)
        {
            throw new IllegalArgumentException("fileTransferBridge value must not be null");
        }
        if (fileTransferIO == null)
        {
            throw new IllegalArgumentException("fileTransferIO value must not be null");
        }
        if (translation == null)
        {
            throw new IllegalArgumentException("translation value must not be null");
        }
        // Same validation as the five-argument form. The result equals that form with isMainframe
        // true and fromExternal false.
        String ncsSessionName = sessions.get(translation);
        if (ncsSessionName == null)
        {
            String message = "the translation value '" + translation + "' is invalid";
            throw new IllegalArgumentException(message);
        }
    
        return new FileTransfer(fileTransferBridge, fileTransferIO, ncsSessionName, false);
    }
}
