package com.zallador.naturalone.natural.ide.workspace;

/**
 * Attribute key names for label decoration. Changing a value changes which attribute is read or
 * written, not just the constant.
 */
public class NaturalLabelDecoratorConfiguration {
	
	/** No of source lines */
	public static final String SRC_LINES = "src_lines"; //$NON-NLS-1$
	
	/** Size of the source */
	public static final String SRC_SIZE = "size"; //$NON-NLS-1$
	
	/** The flag if an object was copied */
	public static final String UPLOAD_FLAG = "upload_flag"; //$NON-NLS-1$
	
	/** The flag if an object was compiled */
	public static final String COMPILE_FLAG = "compile_flag"; //$NON-NLS-1$

	/** The flag if an object was cataloged */
	public static final String CATALOG_FLAG = "catalog_flag"; //$NON-NLS-1$

	/** The flag if an object was stowed */
	public static final String STOW_FLAG = "stow_flag"; //$NON-NLS-1$

	/** The flag if an object was checked out by the current user */
	public static final String SCRATCH_FLAG = "scratch_flag"; //$NON-NLS-1$

	/** The flag if an object was excluded */
	public static final String EXCLUDE_FLAG = "exclude_flag"; //$NON-NLS-1$

	/** The flag if an object was not copied and compiled */
	public static final String UPDATE_FLAG = "update_flag"; //$NON-NLS-1$

	/** The flag if an object is in private mode */
	public static final String PRIVATE_MODE_FLAG = "private_mode_flag"; //$NON-NLS-1$
	
	/** The flag if an object source was consolidated or expanded */
	public static final String CONSOLIDATE_FLAG = "consolidate_flag"; //$NON-NLS-1$
	/**FROM file: $NAME: Object name */
	public static final String NAME = "name"; //$NON-NLS-1$

	/** PROMPT file: $LONG_NAME: Long object name, ~: Same as */	
	public static final String LONG_NAME = "long_name"; //$NON-NLS-1$

	/** FROM file: $OBJECT_NAME: Internal name of the object */
	public static final String OBJECT_NAME = "object_name"; //$NON-NLS-1$

	/** FROM file: $LIBRARY_NAME: Name of library */
	public static final String LIBRARY_NAME = "library_name"; //$NON-NLS-1$

	/** FROM file: $TYPE: Object type */
	public static final String TYPE = "type"; //$NON-NLS-1$

	/** FROM file: $TARGET_NAME: Name of the object on the target Natural Server. */
	public static final String TARGET_NAME = "target_name"; //$NON-NLS-1$

	/** FROM file: $HOST_NAME: Name of Natural Objectserver host */
	public static final String HOST_NAME = "host_name"; //$NON-NLS-1$

	/** Port number of the host */
	public static final String PORT_NUMBER = "port_num"; //$NON-NLS-1$

    /**
     * Key for the number of files.
     */
    public static final String FILES_NUM = "files_num"; //$NON-NLS-1$
    
    /**
     * The key value is mixed case, unlike the other keys.
     */
    public static final String SM_MODE = "SM_mode"; //$NON-NLS-1$
    
    public static final String CODE_PAGE = "code_page"; //$NON-NLS-1$
    
    /**
     * The value "private_name" differs from the constant name, like "size" for SRC_SIZE and
     * "port_num" for PORT_NUMBER.
     */
    public static final String PRIVATE_MODE_NAME = "private_name"; //$NON-NLS-1$
    
    public static final String DDM_DBID_FNR = "ddm_dbid_fnr"; //$NON-NLS-1$
    
	
}
