package com.zallador.naturalone.natural.common.server.external;

import com.zallador.naturalone.natural.common.server.NdvConnection;

/**
 * Each overload passes its arguments in order to the NdvConnection constructor with the same
 * shape. Several overloads differ only by trailing booleans or int pairs, so argument order is the
 * only thing that selects the right one.
 */
public final class NdvConnectionFactory {

	 /**
	 *  NdvConnectionFactory - Factory Class, not to be instantiated
	 */
	 private NdvConnectionFactory() {}

	 /**
	 *  Factory Method / Initializer
	 *
	 *     String host
	 *     int port
	 *     String environment
	 *     String uid
	 *     String pwd
	 *     String sessionParameter
	 *     boolean isPrivateMode
	 *     boolean isSslActive
	 *     boolean noSslAuthentication
	 */
	 public static INdvConnection newInstance( String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode,
			 boolean isSslActive, boolean noSslAuthentication) {
		 // Order is sessionParameter, isPrivateMode, then the two SSL flags; swapping positional
		 // booleans still compiles.
		 return new NdvConnection(host, port, environment,
				 uid, pwd, sessionParameter, isPrivateMode, isSslActive, noSslAuthentication);
	 }

	 /**
	 *  Factory Method / Initializer with FSEC data base id and file number
	 *
	 *     String host
	 *     int port
	 *     String environment
	 *     String uid
	 *     String pwd
	 *     String sessionParameter
	 *     boolean isPrivateMode
	 *     int fsecDbId
	 *     int fsecFnr
	 *     boolean isSslActive
	 *     boolean noSslAuthentication
	 */
	 public static INdvConnection newInstance(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, int fsecDbId, int fsecFnr,
			 boolean isSslActive, boolean noSslAuthentication) {
		 // fsecDbId and fsecFnr sit between isPrivateMode and the SSL flags, not at the end.
		 return new NdvConnection(host, port, environment,
				 uid, pwd, sessionParameter, isPrivateMode, fsecDbId, fsecFnr, isSslActive, noSslAuthentication);
	 }

	 /**
	 *  Factory Method / Initializer / to support Password Change
	 *
	 *     String host
	 *     int port
	 *     String environment
	 *     String uid
	 *     String pwd
	 *     String newPwd
	 *     String sessionParameter
	 *     boolean isPrivateMode
	 *     boolean isSslActive
	 *     boolean noSslAuthentication
	 */
	 public static INdvConnection newInstance(String host, int port, String environment, String uid, String pwd, String newPwd, String sessionParameter, boolean isPrivateMode,
			 boolean isSslActive, boolean noSslAuthentication) {
		 // Only this overload and the environment-only one turn a null environment into an empty
		 // string; the others pass null through as given.
		 if (environment == null) {
			 environment = "";
		 }

		 // newPwd directly follows pwd; this overload differs from the first one by that single
		 // extra String.
		 return new NdvConnection(host, port, environment,
				 uid, pwd, newPwd, sessionParameter, isPrivateMode, isSslActive, noSslAuthentication);
	 }

	 /**
	 *  Factory Method / Initializer with OIDC flag
	 *
	 *     String host
	 *     int port
	 *     String environment
	 *     String uid
	 *     String pwd
	 *     String sessionParameter
	 *     boolean isPrivateMode
	 *     boolean isSslActive
	 *     boolean noSslAuthentication
	 *     boolean isOIDCActive
	 */
	 public static INdvConnection newInstance( String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode,
			 boolean isSslActive, boolean noSslAuthentication, boolean isOIDCActive) {
		 // isOIDCActive is the last argument, after both SSL flags.
		 return new NdvConnection(host, port, environment,
				 uid, pwd, sessionParameter, isPrivateMode, isSslActive, noSslAuthentication, isOIDCActive);
	 }

	 /**
	 *  Factory Method / Initializer with FSEC data base id, file number and OIDC flag
	 *
	 *     String host
	 *     int port
	 *     String environment
	 *     String uid
	 *     String pwd
	 *     String sessionParameter
	 *     boolean isPrivateMode
	 *     int fsecDbId
	 *     int fsecFnr
	 *     boolean isSslActive
	 *     boolean noSslAuthentication
	 *     boolean isOIDCActive
	 */
	 public static INdvConnection newInstance(String host, int port, String environment, String uid, String pwd, String sessionParameter, boolean isPrivateMode, int fsecDbId, int fsecFnr,
			 boolean isSslActive, boolean noSslAuthentication, boolean isOIDCActive) {
		 return new NdvConnection(host, port, environment,
				 uid, pwd, sessionParameter, isPrivateMode, fsecDbId, fsecFnr, isSslActive, noSslAuthentication, isOIDCActive);
	 }

	 /**
	 *  Factory Method / Initializer with environment only
	 *
	 *     String environment
	 */
	 public static INdvConnection newInstance(String environment) {
		 if (environment == null) {
			 environment = "";
		 }

		 return new NdvConnection(environment);
	 }
}
