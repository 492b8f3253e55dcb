/*
 * A queue of sources waiting for a syntax parse, built on the inherited catalog manager. Each
 * public operation passes through a single synchronized dispatch, so add, remove, clear, next and
 * count run one at a time under this object's lock. This matters because the background parse job
 * and the caller walk use the queue from different threads.
 */
package com.zallador.naturalone.natural.common.builder.internal;

import com.zallador.naturalone.natural.common.builder.external.INaturalBuilder;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;

public class NaturalBuilderParseSyntaxManager extends NaturalBuilderCatalogManager
{
    private static final int ADD = 1;
    private static final int REMOVE = 2;
    private static final int REMOVEALL = 3;
    private static final int GETNEXT = 4;
    private static final int COUNT = 5;

    private Object dispatch(int what)
    {
        return dispatch(what, null);
    }

    private synchronized Object dispatch(int what, INaturalSource naturalSource)
    {
        switch (what)
        {
            case ADD:
                super.add(naturalSource);
                break;

            case REMOVE:
                super.remove(naturalSource);
                break;

            case REMOVEALL:
                super.removeAll();
                break;

            // Returns null when the catalog is empty, which ends the parse job's loop.
            case GETNEXT:
                INaturalObject naturalObject = super.getNextNaturalObject();
                if (naturalObject == null)
                    return null;
                return naturalObject;

            // The count comes back as a boxed Integer, which getCount unboxes.
            case COUNT:
                return super.getNumberOfObjects();

        }
        // Reached by ADD, REMOVE and REMOVEALL, and by any unknown code; getNext and getCount rely
        // on their own cases returning a value instead.
        return null;
    }

    protected boolean isNotify()
    {
        return false;
    }

    public NaturalBuilderParseSyntaxManager(INaturalBuilder naturalBuilder)
    {
        super(naturalBuilder);
    }

    public void add(INaturalSource naturalSource)
    {
        dispatch(ADD, naturalSource);
    }

    public void remove(INaturalSource naturalSource)
    {
        dispatch(REMOVE, naturalSource);
    }

    public void reset()
    {
        dispatch(REMOVEALL);
    }

    public INaturalSource getNext()
    {
        return (INaturalSource) dispatch(GETNEXT);
    }

    public int getCount()
    {
        return (Integer) dispatch(COUNT);
    }
}
