/*
 * Builds a lookup from field name to maximum occurrence counts, using Predict field information
 * fetched remotely for a DDM source. The constructor does all the work: it fetches the field list,
 * then walks it once, keeping the current periodic-group and multiple-value counts as running
 * state. DDMObject passes each Adabas field's name to getOccurrences and hands the result to
 * setPredictOccurrences.
 */
package com.zallador.naturalone.natural.databrowser.model.ddm;

import com.zallador.naturalone.natural.auxiliary.ddm.external.DDMSourceManager;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDMRemoteAccess;
import com.zallador.naturalone.natural.auxiliary.ddm.external.IField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.PredictField;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.ddmeditor.wizards.DDMRemoteAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used to get the occurrences for each Adabas field using Predict information
 */
public class PredictFile
{
    /**
     * The value is {occ1, occ2} as decimal strings. An entry is stored only when at least one
     * count is above zero and the last Predict type seen is not 'P'.
     */
    private HashMap<String, String[]> fieldOccurrences;

    public PredictFile(INaturalSource ddmSource)
    {
        this.fieldOccurrences = new HashMap<String, String[]>();
        List<IField> ddmLines = getPredictDdm(ddmSource);
        buildFieldOccurrences(ddmLines);
    }

    /**
     * Returns null for any name that was never stored.
     */
    public String[] getOccurrences(String name)
    {
        return fieldOccurrences.get(name);
    }

    /**
     * Returns a list of Predict field information for the DDM.
     * 
     * @param ddmSource
     *            DDM source
     * @return a list of Predict field information, empty on failure
     */
    private List<IField> getPredictDdm(INaturalSource ddmSource)
    {
        // Starts empty so that a failure before the remote call leaves the map empty rather than
        // failing construction.
        List<IField> ddmLines = new ArrayList<IField>();
        try
        {
            String[] ddmSourceLines = ddmSource.getSourceLines();
            IDDM ddm = DDMSourceManager.sourceToModel(ddmSourceLines);

            IDDMRemoteAccess ddmRemoteAccess = new DDMRemoteAccess(ddmSource.getNaturalProject());
            ddmLines = ddmRemoteAccess.getFields(ddm, true, true);
        }
        catch (Exception e)
        {
            // Every exception is only printed. The list returned is whatever was assigned before
            // the failure.
            e.printStackTrace();
        }

        return ddmLines;
    }

    /**
     * Build field occurrence map using the Predict information
     */
    private void buildFieldOccurrences(List<IField> ddmLines)
    {
        // These values carry across iterations, so counts set by a group entry apply to the
        // following member entries until a level-1 Predict entry resets them.
        String name = "";
        char type = ' ';
        int occ1 = 0;
        int occ2 = 0;
        for (int i = 0; i < ddmLines.size(); i++)
        {
            IField field = ddmLines.get(i);

            if (field instanceof AdabasField)
            {
                AdabasField adabasField = (AdabasField) field;
                name = adabasField.getName();
                // Adabas entries for which isIndicator returns false are skipped before any state
                // changes and are never stored.
                if (!adabasField.isIndicator(name))
                {
                    continue;
                }

                if (adabasField.getType() == 'M')
                {
                    // For an Adabas 'M' field, the count comes from the next entry if that is a
                    // PredictField. It fills occ1 first, or occ2 when occ1 is already set.
                    int next = i + 1;
                    if (next < ddmLines.size())
                    {
                        IField nextField = ddmLines.get(next);
                        if (nextField instanceof PredictField)
                        {
                            PredictField predictField = (PredictField) nextField;
                            int occ = predictField.getOccurrences();
                            if (occ1 > 0)
                            {
                                occ2 = occ;
                            }
                            else
                            {
                                occ1 = occ;
                            }
                        }
                    }
                }
            }

            if (field instanceof PredictField)
            {
                PredictField predictField = (PredictField) field;
                int occ = predictField.getOccurrences();
                name = predictField.getName();

                type = predictField.getType();
                // 'M' fills the first free slot. 'P' sets occ1 and clears occ2. Any other type
                // resets both counts only at level 1 or below, so deeper members keep the counts
                // of their group.
                switch (type)
                {
                    case 'M':
                        if (occ1 > 0)
                        {
                            occ2 = occ;
                        }
                        else
                        {
                            occ1 = occ;
                        }
                        break;
                    case 'P':
                        occ1 = occ;
                        occ2 = 0;
                        break;
                    default:
                        if (predictField.getLevel() <= 1)
                        {
                            occ1 = 0;
                            occ2 = 0;
                        }
                }
            }

            // Example: Predict 'P' with 10 sets occ1=10, occ2=0, but is not stored because its
            // type is 'P'. A following 'M' with 5 sets occ2=5, so it stores {"10","5"}.
            if (((occ1 > 0) || (occ2 > 0)) && (type != 'P'))
            {
                String[] occArray = new String[2];
                occArray[0] = Integer.toString(occ1);
                occArray[1] = Integer.toString(occ2);
                fieldOccurrences.put(name, occArray);
            }
        }
    }
}
