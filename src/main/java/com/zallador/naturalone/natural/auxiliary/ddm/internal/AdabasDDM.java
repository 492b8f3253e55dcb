/*
 * An Adabas DDM owns an AdabasHeader and becomes that header's parent in its constructor. It also
 * keeps the file couplings in a list.
 */
package com.zallador.naturalone.natural.auxiliary.ddm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A DDM of an Adabas file.
 */
public class AdabasDDM extends DDM {

    private static final long serialVersionUID = 1L;

    private final AdabasHeader header = new AdabasHeader();

    public AdabasDDM() {
        header.setParent(this);
    }

    @Override
    public AdabasHeader getHeader() {
        return header;
    }

    /**
     * Starts empty.
     */
    private final List<AdabasFileCoupling> fileCouplings = new ArrayList<AdabasFileCoupling>();

    /**
     * @return the couplings of the file to other files, in source order
     */
    public List<AdabasFileCoupling> getFileCouplings() {
        // Returns the list itself, so changes made through it change this DDM.
        return fileCouplings;
    }
}
