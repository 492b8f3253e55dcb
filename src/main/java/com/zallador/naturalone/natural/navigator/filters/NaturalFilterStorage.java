/*
 * Loads the filter list and the assignment map from the file on the first get or set and then
 * works on them in memory. flush writes both back with Java serialization. Each setter first
 * triggers the load, so the other of the two fields is read from the file and is not left null.
 * Without that, a later get would reload and overwrite the value just set.
 */
package com.zallador.naturalone.natural.navigator.filters;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * Keeps the filters in a file of the navigator plug-in's state location. The list and the map are
 * written as one object graph, so a filter assigned to resources stays the same filter as in the
 * list when it is read again.
 */
public class NaturalFilterStorage implements INaturalFilterStorage {

    private static final String FILE_NAME = "naturalFilters.ser"; //$NON-NLS-1$

    /**
     * The file that both read and flush use; the no-argument constructor places it in the bundle's
     * state location.
     */
    private final File file;
    private List<INaturalFilter> filterList;
    private Map<String, List<INaturalFilter>> resourceFilterMap;

    public NaturalFilterStorage() {
        this(new File(Platform.getStateLocation(FrameworkUtil.getBundle(NaturalFilterStorage.class)).toFile(),
                FILE_NAME));
    }

    public NaturalFilterStorage(File file) {
        this.file = file;
    }

    /**
     * Reads both from the file, empty if there is none or it cannot be read (logged).
     */
    @SuppressWarnings("unchecked")
    private void read() {
        // Both fields start empty, so a missing or unreadable file still leaves usable, empty
        // state.
        filterList = new ArrayList<INaturalFilter>();
        resourceFilterMap = new HashMap<String, List<INaturalFilter>>();
        if (!file.isFile()) {
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The file holds one Object[] with the list first and the map second, the layout flush
            // writes.
            Object[] contents = (Object[]) in.readObject();
            filterList = (List<INaturalFilter>) contents[0];
            resourceFilterMap = (Map<String, List<INaturalFilter>>) contents[1];
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            NaturalLog.logError("The Natural navigator filters could not be read from " + file, e); //$NON-NLS-1$
        }
    }

    @Override
    public List<INaturalFilter> getFilterList() {
        // Loads once; after that both fields stay non-null unless a setter is given null.
        if (filterList == null || resourceFilterMap == null) {
            read();
        }
        return filterList;
    }

    @Override
    public void setFilterList(List<INaturalFilter> filterList) {
        // The load happens first so that a later get does not read the file over the list set
        // here.
        getFilterList();
        this.filterList = filterList;
    }

    @Override
    public Map<String, List<INaturalFilter>> getResourceFilterMap() {
        if (filterList == null || resourceFilterMap == null) {
            read();
        }
        return resourceFilterMap;
    }

    @Override
    public void setResourceFilterMap(Map<String, List<INaturalFilter>> resourceFilterMap) {
        getResourceFilterMap();
        this.resourceFilterMap = resourceFilterMap;
    }

    @Override
    public void flush() {
        // Creates the state directory if it is missing. mkdirs' result is not checked; a failure
        // shows up as the IOException below.
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // The list and map are copied into ArrayList and HashMap before writing. The filters
            // and the lists held in the map are written as they are and must be serializable.
            out.writeObject(new Object[] { new ArrayList<INaturalFilter>(getFilterList()),
                    new HashMap<String, List<INaturalFilter>>(getResourceFilterMap()) });
        } catch (IOException e) {
            // A failed write is only logged; the state in memory stays as it was.
            NaturalLog.logError("The Natural navigator filters could not be written to " + file, e); //$NON-NLS-1$
        }
    }
}
