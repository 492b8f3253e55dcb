/*
 * Declares the queries a Natural annotation answers: its type, text, severity flags, deletion
 * mark, persistence, arguments, numeric id and marker type.
 */
package com.zallador.naturalone.natural.sourceeditor.annotation;

public interface INaturalAnnotation
{


    public String getType();

    public boolean isPersistent();

    public boolean isMarkedDeleted();

    public String getText();

    public boolean isProblem();

    public boolean isError();

    public boolean isInformation();

    public boolean isWarning();

    public boolean isTask();

    public String[] getArguments();

    /**
     * NaturalMarkerAnnotation returns the marker's id attribute only for problems, and -1
     * otherwise.
     */
    public int getId();

    public String getMarkerType();

}
