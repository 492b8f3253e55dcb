/*
 * Holds one coupling line of an Adabas DDM. fromSource parses the current source line into the two
 * short names, the file number and the file name, and toSource writes the same line back in the
 * same layout. The fields stay empty or zero until fromSource succeeds.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMModelInvalidInputException;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IAdabasFileCoupling;

import java.io.Serializable;

/**
 * A coupling of the Adabas file to another file, written before the fields:
 * 
 * <pre>
 * Coupled by Field AA to Field AB of File 12 VEHICLES
 * </pre>
 */
public class AdabasFileCoupling implements IAdabasFileCoupling, Serializable {

    private static final long serialVersionUID = 1L;

    private int fileNumber;
    private String fileName = ""; //$NON-NLS-1$
    private String from = ""; //$NON-NLS-1$
    private String to = ""; //$NON-NLS-1$

    @Override
    public int getFileNumber() {
        return fileNumber;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    /**
     * Reads the coupling from the current line of the source.
     */
    public boolean fromSource(DDMSource ddmSource) throws DDMModelInvalidInputException {
        // Splits at runs of blanks into at most 11 words, so a file name with blanks stays whole
        // in the last word. "Coupled by Field AA to Field AB of File 12 VEHICLES" gives AA at
        // index 3, AB at 6, 12 at 9 and VEHICLES at 10.
        String[] words = ddmSource.getLine(true).trim().split("\\s+", 11); //$NON-NLS-1$
        // Coupled by Field <from> to Field <to> of File <number> <name>
        if (words.length < 10 || !words[2].equals("Field") || !words[5].equals("Field") //$NON-NLS-1$ //$NON-NLS-2$
                || !words[8].equals("File")) { //$NON-NLS-1$
            // Fewer than 10 words or a missing keyword throws before any field is changed.
            throw new DDMModelInvalidInputException(Messages.getString("AdabasFileCoupling.InvalidCoupling")); //$NON-NLS-1$
        }
        from = words[3];
        to = words[6];
        fileNumber = Header.parseNumber(words[9]);
        // The file name is optional; when it is missing the name becomes empty.
        fileName = words.length > 10 ? words[10] : ""; //$NON-NLS-1$
        return true;
    }

    public String toSource() {
        // %n ends the line with the platform line separator.
        return String.format("Coupled by Field %s to Field %s of File %d %s%n", from, to, fileNumber, fileName); //$NON-NLS-1$
    }
}
