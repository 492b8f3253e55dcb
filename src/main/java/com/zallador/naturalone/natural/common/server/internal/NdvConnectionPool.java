package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.server.NdvConnection;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The Class NdvConnectionPool.
 */
public class NdvConnectionPool implements List<INdvConnection> {

    /**
     * The single shared pool. Each single list call is locked by Collections.synchronizedList.
     * Iterating through iterator() or listIterator() is not covered by that lock.
     */
    private static final NdvConnectionPool INSTANCE = new NdvConnectionPool(Collections.synchronizedList(new ArrayList<INdvConnection>()));
    private List<INdvConnection> pool = null;

    /**
     * Gets the single instance of NdvConnectionPool.
     *
     * @return single instance of NdvConnectionPool
     */
    public static NdvConnectionPool getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so INSTANCE is the only pool.
     */
    private NdvConnectionPool(List<INdvConnection> list) {
        pool = list;
    }

    /* (non-Javadoc)
     * @see java.util.List#add(java.lang.Object)
     */
    public boolean add(INdvConnection connection) {
        return pool.add(connection);
    }

    /* (non-Javadoc)
     * @see java.util.List#add(int, java.lang.Object)
     */
    public void add(int index, INdvConnection connection) {
        pool.add(index, connection);
    }

    /* (non-Javadoc)
     * @see java.util.List#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends INdvConnection> collection) {
        return pool.addAll(collection);
    }

    /* (non-Javadoc)
     * @see java.util.List#addAll(int, java.util.Collection)
     */
    public boolean addAll(int index, Collection<? extends INdvConnection> collection) {
        return pool.addAll(index, collection);
    }

    /* (non-Javadoc)
     * @see java.util.List#clear()
     */
    public void clear() {
        pool.clear();
    }

    /* (non-Javadoc)
     * @see java.util.List#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
        return pool.contains(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> collection) {
        return pool.containsAll(collection);
    }

    /* (non-Javadoc)
     * @see java.util.List#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Delegates to the list, so the pool equals any List holding the same connections in the
        // same order.
        return pool.equals(obj);
    }

    /* (non-Javadoc)
     * @see java.util.List#get(int)
     */
    public INdvConnection get(int index) {
        return pool.get(index);
    }

    /* (non-Javadoc)
     * @see java.util.List#hashCode()
     */
    public int hashCode() {
        // Delegates to the list to stay consistent with equals().
        return pool.hashCode();
    }

    /* (non-Javadoc)
     * @see java.util.List#indexOf(java.lang.Object)
     */
    public int indexOf(Object o) {
        return pool.indexOf(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#isEmpty()
     */
    public boolean isEmpty() {
        return pool.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.List#iterator()
     */
    public Iterator<INdvConnection> iterator() {
        return pool.iterator();
    }

    /* (non-Javadoc)
     * @see java.util.List#lastIndexOf(java.lang.Object)
     */
    public int lastIndexOf(Object o) {
        return pool.lastIndexOf(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#listIterator()
     */
    public ListIterator<INdvConnection> listIterator() {
        return pool.listIterator();
    }

    /* (non-Javadoc)
     * @see java.util.List#listIterator(int)
     */
    public ListIterator<INdvConnection> listIterator(int index) {
        return pool.listIterator(index);
    }

    /* (non-Javadoc)
     * @see java.util.List#remove(int)
     */
    public INdvConnection remove(int index) {
        return pool.remove(index);
    }

    /* (non-Javadoc)
     * @see java.util.List#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
        return pool.remove(o);
    }

    /* (non-Javadoc)
     * @see java.util.List#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> collection) {
        return pool.removeAll(collection);
    }

    /* (non-Javadoc)
     * @see java.util.List#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> collection) {
        return pool.retainAll(collection);
    }

    /* (non-Javadoc)
     * @see java.util.List#set(int, java.lang.Object)
     */
    public INdvConnection set(int index, INdvConnection connection) {
        return pool.set(index, connection);
    }

    /* (non-Javadoc)
     * @see java.util.List#size()
     */
    public int size() {
        return pool.size();
    }

    /* (non-Javadoc)
     * @see java.util.List#subList(int, int)
     */
    public List<INdvConnection> subList(int fromIndex, int toIndex) {
        return pool.subList(fromIndex, toIndex);
    }

    /* (non-Javadoc)
     * @see java.util.List#toArray()
     */
    public Object[] toArray() {
        return pool.toArray();
    }

    /* (non-Javadoc)
     * @see java.util.List#toArray(T[])
     */
    public <T> T[] toArray(T[] array) {
        return pool.toArray(array);
    }

    /**
     * Generate an unique environment name with increment.
     *
     * @param text
     *            base name
     * @return the generated name
     */
    public synchronized String generateEnvironment(String text) {
        // Returns text when no pooled connection matches it. Otherwise it returns text(1), text(2)
        // and so on, whichever comes first. For example, "Dev" with "Dev" and "Dev(1)" pooled
        // gives "Dev(2)". The loop ends because the pool is finite.
        boolean isavailable = true;
        int increment = 0;
        INdvConnection ndvTmp = null;
        StringBuilder lookuptext = null;

        while (isavailable) {
            // Create a new environment name
            lookuptext = new StringBuilder();
            lookuptext.append(text);
            if (increment > 0) {
                lookuptext.append("("); //$NON-NLS-1$
                lookuptext.append(Integer.toString(increment));
                lookuptext.append(")"); //$NON-NLS-1$
            }
            // The probe connection holds only the name. Whether a name counts as taken depends on
            // what NdvConnection.equals compares.
            ndvTmp = new NdvConnection(lookuptext.toString());
            if (!pool.contains(ndvTmp)) {
                isavailable = false; // found an unique environment name
                break;
            }
            increment++;
        }

        return lookuptext.toString();

    }

    /**
     * Checks for duplicate.
     *
     * @param passwordkey the passwordkey
     * @return true, if successful
     */
    public synchronized boolean hasDuplicate(String passwordkey) {
        // The key must be built the same way as in getPasswordKey() with host, FSEC database id
        // and file number, user id and port. Otherwise no entry ever matches.
        int count = 0;
        String currentPasswordKey = null;
        // Look in the server list for entries with the same host, FSEC database id and file number, user id and port
        for (INdvConnection current : pool) {
            currentPasswordKey = NaturalServer.getPasswordKey(current.getHost(), current.getFsecDbId(), current.getFsecFnr(), current.getUid(), current.getPort());
            // Entries whose key is null never match.
            if (currentPasswordKey != null && currentPasswordKey.equals(passwordkey)) {
                count++;
            }
        }
        // One occurrence is the current entry. If there is more than one occurrence, then is a duplicate.
        return count > 1;
    }

}
