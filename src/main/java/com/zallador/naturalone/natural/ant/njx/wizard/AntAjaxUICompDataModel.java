package com.zallador.naturalone.natural.ant.njx.wizard;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/* =============================================================================================
 * O B S E R V A B L E   L I S T   C O N T A I N I N G   D A T A   F O R   A N T   U I C O M P S      
 * ============================================================================================= */

public class AntAjaxUICompDataModel extends Observable implements Observer {
	
    // members    
    // is modified
    private boolean modified = false;
    // list of data
    private List<AntAjaxUICompData> uicompDataList = new ArrayList<AntAjaxUICompData>();
    
    
    /* =============================================================================================
     *  P U B L I C    M E T H O D S      I N T E R F A C E 
     *  =============================================================================================
     *
     *      isModified ()
     *      setModified (boolean modified)
     * 
     *      addUicompData (AntAjaxUICompData uicompData) 
     *      removeUicompData (AntAjaxUICompData uicompData)
     *      removeAll ()
     *      
     *      toString ()
     *      fromString (String fromString)
     *      
     *      addDefaultStringList (String[] list)
     *      getMaxNr ()
     *      
     *      toArray ()
     *      size ()
     * =============================================================================================
     * @See:	Observable, Observer
     * 
     * O B S E R V E R 
     * =====================================================  
     * 		update (Observable o, Object arg)
     * 
     *  =============================================================================================
     *  P R I V A T E    M E T H O D S 
     *  =============================================================================================
     *      containsUicomp (String uicomp)
     *      fireEvent ()
     *
     * =============================================================================================*/

    /* =============================================================================================
     * P U B L I C    M E T H O D S      I N T E R F A C E 
     * ============================================================================================= */

    /**
     * Check is modified 
     * @return boolean modified
     */
    public boolean isModified () {
        return modified;
    }

    /**
     * Set is modified by argument modified
     * @param modified
     */
    public void setModified (boolean modified) {
        this.modified = modified;
    }
    
    /**
     * Observable list of AntAjaxUICompData. It observes each element and re-notifies its own
     * observers when an element or the list changes. Every change sets modified.
     */
    public void addUicompData (AntAjaxUICompData uicompData) {
        // Null is ignored. Duplicates are not checked here; addDefaultStringList does that check.
        if (uicompData != null) {
            // observe element
            uicompData.addObserver(this);
            // add element
            uicompDataList.add(uicompData);
            // fire events
            setModified(true);
            fireEvent();
        }
    }
    
    public void removeUicompData (AntAjaxUICompData uicompData) {
        // Removes the first equal occurrence. It still marks the model modified and fires even
        // when the element was not in the list.
        if (uicompData != null) {
            // remove observer
            uicompData.deleteObserver(this);
            // remove element
            uicompDataList.remove(uicompData);
            // fire events
            setModified(true);
            fireEvent();
        }
    }

    /**
     * Removes all elements from the list
     */
    public void removeAll () {
        // remove observer for each element
        for (AntAjaxUICompData uicompData: uicompDataList) {
            // Observers are detached before clearing so removed elements no longer notify this
            // model.
            uicompData.deleteObserver(this);
        }
        // remove all list members
        uicompDataList.clear();
        // fire events
        setModified(true);
        fireEvent();
    }
    
    /**
     * Each non-empty element is followed by ";", e.g. "a;b;". Element numbers are not written out.
     */
    public String toString () {
        StringBuilder sb = new StringBuilder("");
        
        for (AntAjaxUICompData uicompData: uicompDataList) {
            String s = uicompData.toString();
            if(! s.equals("")) {
                sb.append(s);
                sb.append(";");
            }
        }

        return sb.toString();
    }

    /**
     * Appends to the current list rather than replacing it, firing once per element. Numbers come
     * from position: "a;b;" gives 1 "a" and 2 "b". split drops trailing empties, but "a;;b" yields
     * an empty element numbered 2. Null or blank input adds nothing.
     */
    public void fromString (String fromString) {
        if ((fromString != null) && (! fromString.trim().equals(""))) {
            String[] splitted = fromString.split(";");
            for (int i = 0; i < splitted.length; i++) {
                addUicompData(new AntAjaxUICompData(i + 1, splitted[i]));   
            }
        }
    }
    
    /**
     * A name already present, ignoring case, is skipped. New ones are numbered after the current
     * maximum, e.g. with numbers 1 and 3 the next is 4.
     */
    public void addDefaultStringList (String[] list) {
        for (String uicomp : list) {
            if (! containsUicomp(uicomp)) {
                addUicompData(new AntAjaxUICompData(getMaxNr() + 1, uicomp, true)); 
            }
        }
    }
    
    private boolean containsUicomp (String uicomp) {
        boolean rc = false;
        
        for (AntAjaxUICompData uicompData : uicompDataList) {
            if (uicomp.equalsIgnoreCase(uicompData.getUicompName())) {
                rc = true;
                break;
            }
        }
        
        return rc;
    }
    
    public int getMaxNr () {
        // Starts at 0, so on an empty list the first added default gets number 1.
        int max = 0;
        for (AntAjaxUICompData uicompData : uicompDataList) {
            if (uicompData.getNr() > max) {
                max = uicompData.getNr(); 
            }
        }
        return max;
    }

    public Object[] toArray () {
        return uicompDataList.toArray();
    }
    
    public int size () {
        return uicompDataList.size();
    }
    
    /* =============================================================================================
     * O B S E R V E R 
     * ============================================================================================= */    
    /**
     * Implements interface Observer
     * when update activated by observable, fire event
     * @param o
     * @param arg 
     */
    public void update (Observable o, Object arg) {
        // fire events
        fireEvent();
    }

    /* =============================================================================================
     * P R I V A T E    M E T H O D S 
     * ============================================================================================= */
    /**
     * Marks the model as changed and notifies all registered observers
     */
    private void fireEvent () {
        setModified(true);
        // notifyObservers does nothing unless the changed flag is set. Observable clears the flag
        // again after notifying.
        setChanged();
        notifyObservers();       
    }

}
