package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.paltransactions.internal.UtilityProtocol;

public class Natr0007 {

	// Class to provide utilities for administration tasks
	private int	 errorNr = 0;
	private String thisClass = "Natr0007: ";
	
	// getSingleProductVersion for product parameter (first three characters are sent to the server)
	public String getSingleProductVersion(String pProduct, UtilityProtocol upi)	{
		int debugLevel = upi.getDebugLevel();
		if (debugLevel > 9000) {System.out.println(thisClass + "Start of getSingleProductVersion for product: " + pProduct); }
        // pProduct must have at least three characters, or substring throws; only the first three
        // are appended to the fixed request text.
        upi.initandfillUtilityBuffer("TPUPVERS00SP         0000   0000" + pProduct.substring(0, 3));
        short utilityId=99;
        errorNr = upi.utilityCall(utilityId);
        // A failure comes back as message text, not an exception, so callers must tell it apart
        // from a version by its content.
        if (errorNr != 0) {
			if (debugLevel > 0) {System.out.println(thisClass + "Error " + errorNr + " from Utility Call."); }
        	return "Error " + String.valueOf(errorNr) + " from server call";
        } else {
        	// The version is the fixed slice of characters 35 to 46 (12 characters) of the reply;
        	// a shorter reply throws.
        	String result =upi.getUtilityBufferStr().substring(35,47);
        	if (debugLevel > 9000) {System.out.println(thisClass + "End of getSingleProductVersion, value: " + result); }
        	return result;
        }
	} // --- end of getSingleProductVersion ---
	
}// --- end of class Natr0007 ---
