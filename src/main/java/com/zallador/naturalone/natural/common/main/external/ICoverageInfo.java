package com.zallador.naturalone.natural.common.main.external;

import java.util.ArrayList;

/**
 * Coverage information for a source.
 */
public interface ICoverageInfo
{
    /**
     * Returns the lines covered inside the source.
     * 
     * @return a list holding the covered lines
     */
    ArrayList<Integer> getSourceLinesCovered();

    /**
     * Returns the lines that are not covered inside the source.
     * 
     * @return a list holding the not covered lines
     */
    ArrayList<Integer> getSourceLinesNotCovered();
}
