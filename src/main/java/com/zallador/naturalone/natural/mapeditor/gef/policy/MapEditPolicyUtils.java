package com.zallador.naturalone.natural.mapeditor.gef.policy;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.osgi.framework.Bundle;

/**
 * Utility class to obtain the host of an edit policy independently
 * of the Eclipse platform version. 
 */
public class MapEditPolicyUtils {

	private static final String ECLIPSE_VERSION_4_34 = "4.34.0";
	/**
	 * The method name constant 
	 */
	private static final String METHOD_GET_HOST = "getHost";
	
	/**
	 * Cached result of the version check: {@code true} if the eclipse version 
	 * is greater or equal to the required version, {@code false} otherwise,
	 * {@code null} if not yet determined.
	 */
	private static Boolean isEclipseVersionAtLeast = null;
	
	/**
	 * Returns the {@link org.eclipse.gef.EditPart} which has this edit policy installed.
	 * @param <T> the type of the returned object   
     * @param obj the edit policy whose host is requested
     * @param clazz the target class of the return object instance
     * @return the {@link org.eclipse.gef.EditPart} which has this edit policy installed,
     *         with the return type from the {@code clazz}
     */
	public static <T>  T getHost(Object obj, Class <T> clazz) {
		
		// From 4.34 on, the host is read directly, and obj must be an AbstractEditPolicy or the
		// cast throws.
		if (isEclipseVersionAtLeast(ECLIPSE_VERSION_4_34)) {
			 return  clazz.cast(((AbstractEditPolicy)obj).getHost() );	
		} else {
			Method getHostMethod;
			try {
				// getMethod finds only public getHost methods, including inherited ones.
				getHostMethod = obj.getClass().getMethod(METHOD_GET_HOST);
				Object o = getHostMethod.invoke(obj);
				if (clazz.isInstance(o)) {
					return  clazz.cast(o);
				} else {
					// A null result is not an instance either, so it also ends here.
					throw new ClassCastException("Return value of " + METHOD_GET_HOST + "() is not of class " + clazz.getName());
				}
				
			} catch (Exception e) {
			   // Every failure, including the ClassCastException above, is rethrown wrapped in a
			   // RuntimeException.
			   throw new RuntimeException("Error calling method " + METHOD_GET_HOST + "(): " + e.getMessage(), e);
			}
		}
	}

    
    /**
     * Returns true if the eclipse platform version is 
     * equal or greater than the required version.
     * @param version as a digit string, whereby two digits are separated by "."
     * @return {@code true} if the platform version is equal or
     *         greater than the required version, {@code false} otherwise.
     */
    public static boolean isEclipseVersionAtLeast(String version) { 	        
    	// The first result is cached for all later calls whatever version is passed, so only one
    	// required version can be checked per run.
    	if (isEclipseVersionAtLeast != null) {
    		return isEclipseVersionAtLeast;
    	}
        // A missing org.eclipse.platform bundle counts as an older platform and selects the
        // reflective path.
        Bundle bundle = Platform.getBundle("org.eclipse.platform");
        if (bundle == null) 
        	return (isEclipseVersionAtLeast = false);

        String platformVersion = bundle.getVersion().toString();
        if (platformVersion == null || platformVersion.isEmpty()) 
        	return (isEclipseVersionAtLeast = false);

        String digitsPlatform[] = platformVersion.split("\\.");
        String digitsReq[] = version.split("\\.");


        // Segments are compared as numbers, only up to the shorter length. For example, "4.33.3.x"
        // against "4.34.0" stops at 33 < 34 and gives false.
        for (int i = 0; i < Math.min(digitsPlatform.length, digitsReq.length); i++) {
            // Non-digits are removed before parsing. A segment with no digits makes parseInt throw
            // NumberFormatException.
            int pos = Integer.parseInt(digitsPlatform[i].replaceAll("[^0-9]", ""));
            int req = Integer.parseInt(digitsReq[i].replaceAll("[^0-9]", ""));

            if (pos > req) 
            	return (isEclipseVersionAtLeast = true);
            if (pos < req) 
            	return (isEclipseVersionAtLeast = false);
        }

        // If all compared segments are equal, the platform counts as at least the required
        // version.
        return (isEclipseVersionAtLeast = true);
    }

}
