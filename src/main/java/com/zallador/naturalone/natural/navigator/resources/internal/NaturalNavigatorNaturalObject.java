/*
 * Represents one Natural object file in the navigator together with its object type. The type is
 * fixed at construction. The parsed object is created lazily by getNaturalObject and then shared
 * by getObjectName and getLongName, which both return null when the file cannot be read.
 */
package com.zallador.naturalone.natural.navigator.resources.internal;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorContainer;
import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorNaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.navigator.resources.external.NaturalNavigatorResourceException;

import org.eclipse.core.resources.IFile;

/**
 * A Natural object (source, error message or resource) of a Natural project in the navigator.
 */
public class NaturalNavigatorNaturalObject extends NaturalNavigatorFile implements INaturalNavigatorNaturalObject {

    private final ENaturalObjectType objectType;
    /**
     * Cached once created; stays null for as long as creation fails.
     */
    private INaturalObject naturalObject;

    public NaturalNavigatorNaturalObject(INaturalNavigatorContainer parent, IFile file, ENaturalObjectType objectType)
            throws NaturalNavigatorResourceException {
        super(parent, file);
        this.objectType = objectType;
    }

    /**
     * Created on first use; null if the object cannot be read (logged).
     */
    @Override
    public INaturalObject getNaturalObject() {
        // A failed creation leaves the field null, so the next call tries again and logs the error
        // again.
        if (naturalObject == null) {
            try {
                naturalObject = NaturalObject.create(getFile());
            } catch (Exception e) {
                NaturalLog.logError(e);
            }
        }
        return naturalObject;
    }

    @Override
    public String getObjectName() {
        INaturalObject object = getNaturalObject();
        // An unreadable object gives a null name instead of an exception.
        return object == null ? null : object.getName();
    }

    @Override
    public String getLongName() {
        INaturalObject object = getNaturalObject();
        // Only sources can carry a long name. Other object kinds, sources without a long name and
        // unreadable files all give null.
        return (object instanceof INaturalSource && ((INaturalSource) object).hasLongName())
                ? ((INaturalSource) object).getLongName() : null;
    }

    @Override
    public ENaturalObjectType getObjectType() {
        return objectType;
    }
}
