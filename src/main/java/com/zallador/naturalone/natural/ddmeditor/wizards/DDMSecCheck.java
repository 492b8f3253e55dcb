package com.zallador.naturalone.natural.ddmeditor.wizards;

import com.zallador.naturalone.natural.auxiliary.ddm.external.IDDMSecCheck;

/**
 * The Class DDMSecCheck implements the IDDMSecCheck interface.
 */
public class DDMSecCheck implements IDDMSecCheck
{
    /** 
     * True if it is allowed to modify the DDM.
     */
    boolean ddmModifiable = true;
    
    /** 
     * Set the permission to modify the DDM.
     */
    public void setDDMModifiable( boolean state )
    {
        ddmModifiable = state;
    }

    /** 
     * Check if it is allowed to modify the DDM.
     */
    public boolean isDdmModifiable()
    {
        // Starts out true, so modification is allowed unless setDDMModifiable(false) has been
        // called.
        return ddmModifiable;
    }
}
