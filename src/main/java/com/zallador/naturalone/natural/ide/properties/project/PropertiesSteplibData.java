package com.zallador.naturalone.natural.ide.properties.project;

import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;

import java.util.Observable;

/**
 * Steplib entry for the table model. Observers are told about changes to name, private name, DBID
 * and FNR, but not about changes to nr or the FNAT fields.
 */
public class PropertiesSteplibData extends Observable {
    private Integer nr = 0;
    private String name = ""; //$NON-NLS-1$
    private String privateName = ""; //$NON-NLS-1$
    /**
     * -1 marks DBID and FNR as not set, as setToBlank restores. The FNAT pair defaults to 0
     * instead.
     */
    private Integer dbid = -1;
    private Integer fnr = -1;
    private Integer dbidFnat = 0;
    private Integer fnrFnat = 0;

    /**
     * Instantiates a new properties steplib data.
     * 
     * @param nr
     *            the nr
     * @param naturalLibrary
     *            the natural library
     */
    public PropertiesSteplibData(int nr, INaturalLibrary naturalLibrary) {
        // DBID and FNR are taken as the library reports them. The private name may be replaced
        // below.
        this(Integer.valueOf(nr), naturalLibrary.getName(), naturalLibrary.getPrivateName(), Integer.valueOf(naturalLibrary.getDatabaseID()), Integer.valueOf(naturalLibrary.getFileNumber()));

        // The FUSER check applies only when the library has a DBID or an FNR.
        if ( naturalLibrary.getFileNumber() != -1 || naturalLibrary.getDatabaseID() != -1 )
        {
            INaturalLibrary projectsLibrary = naturalLibrary;            
            // If no FUSER is set or the library lies in the FUSER, take the
            // private name from the project's library of the same name.
            int projectsLibraryFuserDbid = naturalLibrary.getNaturalProject().getEnvironmentProperties().getFuser().getDbid();
            int projectsLibraryFuserFnr = naturalLibrary.getNaturalProject().getEnvironmentProperties().getFuser().getFnr();
            // A FUSER of DBID 0 and FNR 0 counts as not set.
            if ( (projectsLibraryFuserDbid == 0 && projectsLibraryFuserFnr == 0 ) ||  ( projectsLibrary.getFileNumber() == projectsLibraryFuserFnr && projectsLibrary.getDatabaseID() == projectsLibraryFuserDbid) ) {
                projectsLibrary = naturalLibrary.getNaturalProject().getNaturalLibrary(naturalLibrary.getName());
                // If the project has no library of that name, the library's own private name
                // stays. No observer can be registered yet, so the event fired here reaches
                // nobody.
                if (projectsLibrary != null) setPrivateName(projectsLibrary.getPrivateName());
            }
        }
    }

    /**
     * Instantiates a new properties steplib data.
     * 
     * @param steplibData
     *            the steplib data to copy
     * 
     */
    public PropertiesSteplibData(PropertiesSteplibData steplibData) {
        // Copies only the five constructor values. The FNAT pair starts at 0 in the copy.
        this(steplibData.getNr(), steplibData.getName(), steplibData.getPrivateName(), steplibData.getDbid(), steplibData.getFnr());
    }

    /**
     * Instantiates a new properties steplib data.
     * 
     * @param nr
     *            the nr
     * @param name
     *            the name
     * @param privateName
     *            the private name
     * @param dbid
     *            the dbid
     * @param fnr
     *            the fnr
     */
    public PropertiesSteplibData(Integer nr, String name, String privateName, Integer dbid, Integer fnr) {
        this.nr = nr;
        this.name = name;
        this.privateName = privateName;
        this.dbid = dbid;
        this.fnr = fnr;
    }

    /**
     * Gets the nr.
     * 
     * @return the nr
     */
    public Integer getNr() {
        return nr;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Gets the private name.
     * 
     * @return the private name
     */
    public String getPrivateName() {
        return privateName;
    }

    /**
     * Gets the dbid.
     * 
     * @return the dbid
     */
    public Integer getDbid() {
        return dbid;
    }

    /**
     * Gets the fnr.
     * 
     * @return the fnr
     */
    public Integer getFnr() {
        return fnr;
    }

    /**
     * Gets the fnr from FNAT.
     * 
     * @return the fnr
     */
    public Integer getFnrFnat() {
        return fnrFnat;
    }

    /**
     * Gets the dbid from FNAT.
     * 
     * @return the dbid
     */
    public Integer getDbidFnat() {
        return dbidFnat;
    }

    /**
     * Copy from.
     * 
     * @param source
     *            the source
     */
    public void copyFrom(PropertiesSteplibData source) {
        // Unlike the copy constructor, this copies the FNAT pair and keeps this entry's nr. Each
        // setter notifies observers separately, so one copy causes four notifications.
        setName(source.getName());
        setPrivateName(source.getPrivateName());
        setFnr(source.getFnr());
        setDbid(source.getDbid());
        setFnrFnat(source.getFnrFnat());
        setDbidFnat(source.getDbidFnat());
    }

    /**
     * Sets the to blank.
     */
    public void setToBlank() {
        // Restores the same defaults as the field initialisers, except nr.
        setName(""); //$NON-NLS-1$
        setPrivateName(""); //$NON-NLS-1$
        setFnr(-1);
        setDbid(-1);
        setFnrFnat(0);
        setDbidFnat(0);
    }

    /**
     * Sets the nr.
     * 
     * @param nr
     *            the new nr
     */
    public void setNr(Integer nr) {
        this.nr = nr;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
        fireEvent();
    }

    /**
     * Sets the private name.
     * 
     * @param privateName
     *            the privateName to set
     */
    public void setPrivateName(String privateName) {
        this.privateName = privateName;
        fireEvent();
    }

    /**
     * Sets the dbid.
     * 
     * @param dbid
     *            the new dbid
     */
    public void setDbid(Integer dbid) {
        this.dbid = dbid;
        fireEvent();
    }

    /**
     * Sets the fnr.
     * 
     * @param fnr
     *            the new fnr
     */
    public void setFnr(Integer fnr) {
        this.fnr = fnr;
        fireEvent();
    }

    /**
     * Sets the dbid from FNAT.
     * 
     * @param dbidFnat
     *            the new dbid from FNAT
     */
    public void setDbidFnat(Integer dbidFnat) {
        this.dbidFnat = dbidFnat;
    }

    /**
     * Sets the fnr from FNAT.
     * 
     * @param fnrFnat
     *            the new fnr from FNAT
     */
    public void setFnrFnat(Integer fnrFnat) {
        this.fnrFnat = fnrFnat;
    }

    /**
     * Fire event.
     */
    private void fireEvent() {
        setChanged();
        notifyObservers();
    }
}
