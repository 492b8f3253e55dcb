package com.zallador.naturalone.natural.common.server.internal;

/**
 * Access to the unlock functions of the server.
 */

public interface IUnlock {
	/**
	 * Read all unlock data from server
	 * 
	 * @param uid
	 *            user id
	 * @param pwd
	 *            password
	 * @param library
	 *            library name
	 */
	public int readUnlockData(String uid, String pwd, String library,
			String fdicsCalled, String fnatspool, String concatFdic,
			String catalog, String sysf, String osys);

	/**
	 * Get number of objects to unlock that are found on the server
	 */
	public int getNumberLockedObjects();

	/**
	 * Get locked object
	 * 
	 * @return data of the locked object at the given index
	 */
	public String[] getLockedObject(int index);

	/**
	 * Get the locks interpretation.
	 * 
	 * @return the locks interpretation
	 */
	public String checkIfObjectIsLocked(String uid, String pwd, String library,
			String fdicsCalled, String fnatspool, String concatFdic,
			String catalog, String sysf, String osys);

	/**
	 * Gets the last SLock-parameter received while unlocking objects.
	 * 
	 * @return SLOCK-parameter
	 */
	public String getSlockParm();

	public int getUnlockNSC();

	/**
	 * Unlocks the given objects.
	 */
	public int unlockNatObj(String uid, String pwd, String library,
			String lockObjectsConcat, String sLock);

	/**
	 * @return the machine class of the server
	 */
	public String getMachineClass();

	/**
	 * Gets the version of the given product.
	 * 
	 * @param product
	 *            to check
	 * @return the product version
	 */
	public String getProductVersion(String product);

	/**
	 * @return Get a server specific error code for the last interface call. Allows to interpret that error.
	 */
	public int getNatError();

	/**
	 * @return Get a server specific error code in short text form for the last interface call. Allows to interpret that
	 *         error.
	 */
	public String getNatShortErrorText();

	/**
	 * @return Is FDIC data set present?
	 */
	public boolean fdicExistsOnServer();
}
