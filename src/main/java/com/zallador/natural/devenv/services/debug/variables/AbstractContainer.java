package com.zallador.natural.devenv.services.debug.variables;

import com.zallador.naturalone.natural.pal.external.IPalIndices;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgStackFrame;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgSyt;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarContainer;
import com.zallador.naturalone.natural.pal.external.IPalTypeDbgVarDesc;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgSytFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarContainerFactory;
import com.zallador.naturalone.natural.pal.external.PalTypeDbgVarDescFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Base for a debugger variable container. It holds a plain and a hex copy of the PAL container,
 * plus a symbol pool loaded on first use. Equality, hash code and string form all come from the
 * plain container.
 */
public abstract class AbstractContainer {

	public static final int LOOKUP_VAR_FLAGS_NONE = 0;
	public static final int LOOKUP_VAR_FLAGS_IGNORE_INDICES = 1;

	private IPalTypeDbgVarContainer palContainer = null;
	private IPalTypeDbgVarContainer palContainerHex = null;
	private IPalTypeDbgStackFrame palStackFrame = null;

	private SytPool symbolPool = new SytPool(new ArrayList<IPalTypeDbgSyt>());

	protected boolean sytLoadAttempt = false;
	protected int startLevel = 0;

	/**
	 * Builds up a container with the parameters taken from the given stack frame
	 * 
	 * @param palstack
	 *            Stack which holds all parameters of variable
	 * @param type
	 *            containerTpe of variable
	 */
	public AbstractContainer(IPalTypeDbgStackFrame palstack, int type) {
		// A null frame gives level 0, nattype 0, null object and library, and database ID and file
		// number 0.
		this(palstack, type, getLevel(palstack), getNatType(palstack), getObject(palstack, type),
				getLibrary(palstack, type), getDatabaseId(palstack, type), getFileNbr(palstack, type));
	}

	/**
	 * Builds up a container with all specified parameters
	 * 
	 * @param palstack
	 *            Stack frame of the container
	 * @param type
	 *            containerTpe of variable
	 * @param level
	 *            stack level
	 * @param nattype
	 *            nature type
	 * @param object
	 *            GDA object
	 * @param library
	 *            GDA library
	 * @param dbid
	 *            database ID
	 * @param fnr
	 *            file number
	 */
	public AbstractContainer(IPalTypeDbgStackFrame palstack, int type, int level, int nattype, String object,
			String library, int dbid, int fnr) {
		// Only types 1, 4 and 8 keep the frame. Type 2, and any other type, leaves palStackFrame
		// null, so getPalStackFrame returns null for them.
		switch (type) {
		case 1:
		case 4:
		case 8:
			this.palStackFrame = palstack;
			break;
		case 2:
			this.palStackFrame = null;
			break;
		}

		this.palContainer = createPalContainer(type, level, nattype, object, library, dbid, fnr);
		// The hex twin is copied from the finished plain container, so it must be built after it.
		// Both address the same variables and differ only in the hex flag set next.
		this.palContainerHex = createPalContainer(this.palContainer);
		this.palContainerHex.setHex(true);
	}

	/**
	 * Create a variable container. This container is needed to get variable information from the engine
	 * 
	 * @param type
	 *            containerTpe of variable
	 * @param level
	 *            stack level
	 * @param natType
	 *            nature type
	 * @param object
	 *            GDA object
	 * @param library
	 *            GDA library
	 * @param dbid
	 *            database ID
	 * @param fnr
	 *            file number
	 * @return The container with following properties
	 */
	public static IPalTypeDbgVarContainer createPalContainer(int type, int level, int natType, String object,
			String library, int dbid, int fnr) {
		IPalTypeDbgVarContainer palContainer = PalTypeDbgVarContainerFactory.newInstance(type);

		// Types 1 and 2 get every attribute, 4 and 8 get only the stack level, and other types get
		// nothing beyond what the factory sets.
		switch (type) {
		case 1:
		case 2:
			palContainer.setStackLevel(level);
			palContainer.setNatType(natType);
			palContainer.setObject(object);
			palContainer.setLibrary(library);
			palContainer.setDatabaseId(dbid);
			palContainer.setFileNumber(fnr);
			break;
		case 4:
		case 8:
			palContainer.setStackLevel(level);
			break;
		}

		return palContainer;
	}

	/**
	 * Create a variable container from another container
	 * 
	 * @param palContainer
	 *            Container to read the attributes from
	 * @return The container with following properties
	 */
	public static IPalTypeDbgVarContainer createPalContainer(IPalTypeDbgVarContainer palContainer) {
		// Copying goes through the seven-argument overload. Attributes it skips for the type are
		// not copied, and setHex is never called, so the copy's hex flag is not taken from the
		// source.
		return (createPalContainer(palContainer.getContainerType(), palContainer.getStackLevel(),
				palContainer.getNatType(), palContainer.getObject(), palContainer.getLibrary(),
				palContainer.getDatabaseId(), palContainer.getFileNumber()));
	}

	private static int getDatabaseId(IPalTypeDbgStackFrame palstack, int type) {
		int dbid = 0;

		if (palstack != null) {
			// Type 2 reads the frame's GDA values; every other type reads the frame's own values.
			// The same rule holds for the file number, library and object getters.
			if (type == 2) {
				dbid = palstack.getDatabaseIdGda();
			} else {
				dbid = palstack.getDatabaseId();
			}

		}
		return dbid;
	}

	private static int getFileNbr(IPalTypeDbgStackFrame palstack, int type) {
		int fnr = 0;

		if (palstack != null) {
			if (type == 2) {
				fnr = palstack.getFileNbrGda();
			} else {
				fnr = palstack.getFileNbr();
			}
		}
		return fnr;
	}

	private static int getLevel(IPalTypeDbgStackFrame palstack) {
		int level = 0;

		if (palstack != null) {

			level = palstack.getLevel();

		}
		return level;
	}

	private static String getLibrary(IPalTypeDbgStackFrame palstack, int type) {
		String library = null;

		if (palstack != null) {
			if (type == 2) {

				library = palstack.getGdaLibrary();

			} else {

				library = palstack.getLibrary();

			}
		}
		return library;
	}

	private static int getNatType(IPalTypeDbgStackFrame palstack) {
		int natType = 0;

		if (palstack != null) {

			natType = palstack.getNatType();

		}
		return natType;
	}

	private static String getObject(IPalTypeDbgStackFrame palstack, int type) {
		String object = null;

		if (palstack != null) {
			if (type == 2) {
				object = palstack.getGdaObject();
			} else {
				object = palstack.getObject();
			}
		}
		return object;
	}

	/**
	 * Creates a variable instance depending on the symbol
	 * 
	 * @param parent
	 *            Parent of the object
	 * @param lSybTableEntry
	 *            Symbol description
	 * @param lSytPool
	 *            Current symbol pool
	 * @param dbgVarDesc
	 *            Variable descriptor
	 * @return Object created
	 */
	protected Object createVariableInstance(AbstractContainer parent, IPalTypeDbgSyt lSybTableEntry, SytPool lSytPool,
			IPalTypeDbgVarDesc dbgVarDesc) {

		// Hook for subclasses. This version ignores its arguments and returns a new plain Object.
		return new Object();
	}

	protected int getBigDataLengthOfVirtualArray(IPalTypeDbgSyt lSybTableEntry, IPalIndices indexInfoOfElement)
			throws Exception {
		return 0;
	}

	/**
	 * Get APL objects for current stack index.
	 * 
	 * @param dispid
	 *            Command itself
	 * @param palContainer
	 *            Container holding parameter
	 * @return Structured data object
	 * @throws Exception
	 *             If any error occurs
	 */
	protected ArrayList<IPalTypeDbgSyt> getSytFromServer(int dispid, IPalTypeDbgVarContainer palContainer)
			throws Exception {

		// Hook for subclasses. This version returns null.
		return null;
	}

	protected boolean doAddSytPrefix() {
		return false;
	}

	protected boolean doAddSytNoSymbolic() {
		return false;
	}

	protected SytPool getSyt() throws Exception {

		this.startLevel = 0; // APL index begins with 0

		// Symbols are fetched once per instance. The flag is set before the fetch, so a fetch that
		// throws is not retried, and later calls return the pool held before.
		if (!this.sytLoadAttempt) {

			this.sytLoadAttempt = true;

			ArrayList<IPalTypeDbgSyt> sytPool = getSytFromServer(9, this.palContainer);
			this.symbolPool = new SytPool(sytPool);

			// Sorting runs before the prefix entries are inserted, so they stay at index 0 and are
			// not sorted in. Every name must be non-null, or compareTo throws.
			if (this.palContainer.isSystem()) {
				// symbols of system library should be listed
				// sorted
				Collections.sort(symbolPool, new Comparator() {
					@Override
					public int compare(Object arg0, Object arg1) {
						String name1 = ((IPalTypeDbgSyt) arg0).getName();
						String name2 = ((IPalTypeDbgSyt) arg1).getName();

						return name1.compareTo(name2);
					}
				});
			}

			// Both entries are inserted at index 0. When both apply, the no-symbolic entry ends up
			// first and the prefix entry second.
			if (doAddSytPrefix()) {
				addSytPrefix();
			}

			if (doAddSytNoSymbolic()) {
				addSytNoSymbolic();
			}
		}

		return this.symbolPool;
	}

	protected String modifyLibraryName(String name) {
		return "";
	}

	private void addSytNoSymbolic() {
		IPalTypeDbgSyt SytNoSymbolic = PalTypeDbgSytFactory.newInstance();
		SytNoSymbolic.setLevel(0);
		SytNoSymbolic.setFlags(1073741824);
		SytNoSymbolic.setName(modifyLibraryName(this.toString()));
		this.symbolPool.add(0, SytNoSymbolic);
		startLevel = -1; // start at level -1, as the prefix symbol will get level 0
	}

	private void addSytPrefix() {
		IPalTypeDbgSyt libStackFrame = PalTypeDbgSytFactory.newInstance();
		libStackFrame.setLevel(0);
		libStackFrame.setFlags(1);
		libStackFrame.setName(this.toString());
		this.symbolPool.add(0, libStackFrame);
		startLevel = -1; // start at level -1, as the prefix symbol will get level 0
	}

	public final IPalTypeDbgVarContainer getPalContainer() {
		return this.palContainer;
	}

	public final IPalTypeDbgVarContainer getPalContainerHex() {
		return this.palContainerHex;
	}

	public IPalTypeDbgStackFrame getPalStackFrame() {
		return this.palStackFrame;
	}

	public final SytPool getSymbolPool() {
		return this.symbolPool;
	}

	/**
	 * Any exception becomes a null return, so callers must check for null.
	 */
	public SytPool loadSyt() {
		SytPool pool = null;
		try {
			pool = getSyt();
		} catch (Exception e) {
			pool = null;
		}
		return pool;
	}

	/**
	 * Looks for specified variable in the current variable container and returns the corresponding object or null if
	 * not found
	 * 
	 * @param label
	 *            NamedChild to be found, e.g. #MUNTE or label if Natural program variable
	 * @param variable
	 *            Variable to be found, e.g. FELD or org-structure if structured Natural object
	 * @param indexInfo
	 *            Indices of the variable or null
	 * @param cursorLinePosition
	 *            Position of your cursor if requesting a Natural program variable. Else int.MAX_VALUE
	 * @param flags
	 *            Set of AbstractContainer#LOOKUP_VAR_FLAGS_*
	 * 
	 * @return The corresponding object or null
	 * 
	 * @throws Exception
	 *             Any error while looking for variable.
	 */
	public Object lookupVariable(String label, String variable, IPalIndices indexInfo, int cursorLinePosition, int flags)
			throws Exception {
		int index = -1;

		IPalTypeDbgSyt dbgSyt = null;
		IPalTypeDbgSyt sytEntry = null;
		int cursorLine = cursorLinePosition;

		// An empty pool skips the search, which leaves dbgSyt null and makes the method return
		// null.
		SytPool lSytPool = getSyt();
		if (lSytPool.size() > 0) {
			sytEntry = PalTypeDbgSytFactory.newInstance();

			if (label != null) {
				sytEntry.setName(label);
				// The label's position is passed to indexOfVariable as the search start. Without a
				// label it stays -1.
				index = this.symbolPool.indexOfLabel(sytEntry);
				cursorLine = 0; // set cursor to very beginning to get all labels that might contain variable "feld"
				if (index == -1) {
					return null;
				}
			}

			// IGNORE_INDICES overrides indexInfo. A complete-range indexInfo is also searched
			// without indices. A null indexInfo leaves the probe's indices as the factory set
			// them.
			if ((flags & LOOKUP_VAR_FLAGS_IGNORE_INDICES) == LOOKUP_VAR_FLAGS_IGNORE_INDICES) {
				sytEntry.setIndices(null);
			} else {
				if (indexInfo != null) {
					if (indexInfo.hasCompleteRange()) {
						sytEntry.setIndices(null);
					} else {
						sytEntry.setIndices(indexInfo);
					}
				}
			}

			sytEntry.setName(variable);
			sytEntry.setLineReference(cursorLine);

			index = this.symbolPool.indexOfVariable(sytEntry, index);
			if (index == -1) {
				return null;
			}
			dbgSyt = this.symbolPool.get(index);
		}

		if (dbgSyt != null) {
			IPalTypeDbgVarDesc dbgVarDesc = null;

			// An X- or V-array given no indices, or a complete range, gets its descriptor from the
			// symbol entry alone.
			if ((indexInfo == null) && (dbgSyt.isXarray() || dbgSyt.isVarray())) {
				// get dummy description entry from symbol table entry
				dbgVarDesc = PalTypeDbgVarDescFactory.newInstance().getInstance(dbgSyt);
			} else {
				if ((indexInfo != null) && indexInfo.hasCompleteRange()) {

					if (dbgSyt.isXarray() || dbgSyt.isVarray()) {
						// get dummy description entry from symbol table entry
						dbgVarDesc = PalTypeDbgVarDescFactory.newInstance().getInstance(dbgSyt);
					} else {
						// A complete range on any other array must have the symbol's dimension
						// count, otherwise the lookup yields null.
						if (indexInfo.getNumberDimensions() != dbgSyt.getIndices().getNumberDimensions()) {
							return null;
						}

						indexInfo.resolveCompleteFlags(dbgSyt.getIndices());
						dbgVarDesc = PalTypeDbgVarDescFactory.newInstance(dbgSyt, indexInfo);
					}
				} else {
					// bigDataLength stays 0 unless the element is a virtual array element. The
					// hook in this class also returns 0.
					int bigDataLength = 0;
					if ((indexInfo != null) && indexInfo.isVirtualArrayElement()) {
						bigDataLength = getBigDataLengthOfVirtualArray(dbgSyt, indexInfo);
					}
					dbgVarDesc = PalTypeDbgVarDescFactory.newInstance(dbgSyt, indexInfo, bigDataLength);
				}
			}

			return createVariableInstance(this, dbgSyt, this.symbolPool, dbgVarDesc);
		}
		return null;
	}

	/**
	 * Sets the palStackFrame variable to the given stack frame object.
	 * 
	 * @param palStackFrame
	 *            Stack frame to be set.
	 */
	public void setPalStackFrame(IPalTypeDbgStackFrame palStackFrame) {
		this.palStackFrame = palStackFrame;
	}

	/**
	 * Compares the specified object with this container for equality.
	 * 
	 * @param obj
	 *            Object to be compared for equality with this container.
	 * 
	 * @return <code>true</code> if the specified object is equal to this container, <code>false</code> otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;

		if (!(obj instanceof AbstractContainer)) {
			return false;
		}

		// Stack frame and loaded symbols play no part in equality. hashCode uses the same field,
		// so equal containers hash alike.
		return this.palContainer.equals(((AbstractContainer) obj).getPalContainer());
	}

	@Override
	public int hashCode() {
		return this.palContainer.hashCode();
	}

	@Override
	public String toString() {
		// This string also becomes the name of the prefix symbol entries, so changing it renames
		// them.
		return this.palContainer.toString();
	}

	/**
	 * Get APL objects for current stack index.
	 * 
	 * @return Structured data objects
	 * @throws Exception
	 *             If any error occurs
	 */
	public Object[] getVariables() throws Exception {
		return new Object[0];
	}

	public void resetVariables() throws Exception {
	}

}
