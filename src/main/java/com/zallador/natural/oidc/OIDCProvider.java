/*
 * Runs an OpenID Connect authorization-code login with PKCE and tracks its progress in a status
 * field that other threads can poll. authorize checks the config and builds the authentication
 * URI. It then starts the local callback server and hands the URI to openAuthUrlCallback. The
 * server passes the returned code to exchangeCodeForToken, which swaps it for tokens through
 * IdpRequest, stores the ID token and stops the server. Every status change goes through
 * setStatus, so loginCallback sees each step. Static helpers split a compact JWT, Base64url-decode
 * its payload with Jackson and read the exp and user claims. authorize must run before a code
 * arrives, because it creates the verifier the exchange needs.
 */
package com.zallador.natural.oidc;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nimbusds.oauth2.sdk.ResponseType;
import com.nimbusds.oauth2.sdk.Scope;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.id.State;
import com.nimbusds.oauth2.sdk.pkce.CodeChallenge;
import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;
import com.nimbusds.oauth2.sdk.pkce.CodeVerifier;
import com.nimbusds.openid.connect.sdk.AuthenticationRequest;
import com.nimbusds.openid.connect.sdk.Nonce;
import com.nimbusds.openid.connect.sdk.token.OIDCTokens;

import java.net.URI;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * 
 * This class is responsible for OpenID Connect authentication handling.
 *
 */
public class OIDCProvider {
	/**
	 * Volatile so that the polling loop in waitForStatus sees changes made from other threads
	 * without extra locking.
	 */
	private volatile OIDCStatus status = OIDCStatus.STANDBY;
	/**
	 * Set only by setStatusError and never cleared by setStatus, so a message from an earlier
	 * failure can still be read after a later successful status.
	 */
	private String statusErrorMessage = ""; 
	private OIDCConfig config;
	/**
	 * Created only in the constructor and only when config is non-null. Otherwise it stays null,
	 * as does callbackServerAdapter.
	 */
	private ITokenStorage tokenStorage;
	private IOIDCCallbackServerAdapter callbackServerAdapter;
	/**
	 * These defaults are no-ops, but the constructor overwrites them with whatever is passed,
	 * including null. That is why setStatus and showAuthDialog check for null before calling.
	 */
	private Consumer<OIDCStatus> loginCallback = (stat) -> {};
	private Consumer<URI> openAuthUrlCallback = (uri) -> {};
	private Predicate<OIDCAuthDialogSetup> openAuthDialog = (setup) -> { return false; } ;
	private Map<String, Object> jwtClaims;
	/**
	 * One-shot flag: isAutoConfirmEnabled returns it once and resets it to false.
	 */
	private boolean autoConfirmNextAuthDialog = false;
	/**
	 * Replaced on every authorize call, so an exchange always uses the verifier of the most recent
	 * authorization request.
	 */
	private CodeVerifier codeVerifier;
	/**
	 * Stays a no-op unless setAuthLog replaces it. Every status error and each exchange step is
	 * reported here.
	 */
	private Consumer<String> authLog = (str) -> {};


	
	/**
	 * To initialize the provider, the OIDC config and callback functions except for authLog must be set.
	 */
	public OIDCProvider(OIDCConfig config, Consumer<OIDCStatus> loginCallback, Consumer<URI> openAuthUrlCallback, Predicate<OIDCAuthDialogSetup> openAuthDialog) {		
		// Callbacks are assigned before the config check, so a null config can still be reported
		// through loginCallback as ERROR.
		this.config = config;
		this.loginCallback = loginCallback;
		this.openAuthUrlCallback = openAuthUrlCallback;
		this.openAuthDialog = openAuthDialog;
		
		if (config == null) {
			setStatusError("OIDCProvider Constructor: OIDCConfig is null");
			return;
		}

		// The lambda captures this provider. It logs the status at the moment the code arrives and
		// then runs the exchange.
		Consumer<String> authCodeCallback = (authCode) -> {
			authLog.accept("Received authentication code via callback (current status: " + status + ")");
			exchangeCodeForToken(authCode);
		};
		// The callback server listens on the port taken from the config; authorize starts it
		// later, not here.
		callbackServerAdapter = new DemoServerAdapter(authCodeCallback, config.getRedirectPort());
		tokenStorage = new SecureTokenStorage();		
	}
	
	/**
	 * Starts the OIDC authentication.
	 */
	public void authorize() {		
		// Each failed check calls setStatusError, which stops any running server, records the
		// message, sets ERROR and returns before any request is built.
		if (config == null) {
			setStatusError("OIDCProvider authorize: OIDCConfig is null");
			return;
		}
		
		if (config.getClientId() == null || config.getClientId().isBlank()) {
			setStatusError("OIDCProvider authorize: ClientId is null or empty");
			return;
		}			
		if (config.getAuthUrl() == null || config.getAuthUrl().isBlank()) {
			setStatusError("OIDCProvider authorize: AuthUrl is null or empty");
			return;			
		}			
		if (config.getRedirectUrl() == null || config.getRedirectUrl().isBlank()) {
			setStatusError("OIDCProvider authorize: RedirectUrl is null or empty");
			return;			
		}
		
		// Moves to NOT_AUTHENTICATED first, so listeners see a fresh attempt begin even when a
		// previous one ended in ERROR or TIMEOUT.
		setStatus(OIDCStatus.NOT_AUTHENTICATED);		
		authLog.accept("Starting OpenID Connect authentication process");
		
		State state = new State(); 
		Scope scope = new Scope("openid", "email", "profile");
		Nonce nonce = new Nonce();

		/* PKCE code verifier and challenge */
		codeVerifier = new CodeVerifier();
		CodeChallenge codeChallenge = CodeChallenge.compute(CodeChallengeMethod.S256, codeVerifier);
		
		// URI.create throws IllegalArgumentException for a malformed redirect or auth URL, and
		// that exception propagates out of authorize uncaught.
		AuthenticationRequest authorizationRequest = 
			new AuthenticationRequest.Builder(
			      new ResponseType("code"),
			      scope,
			      new ClientID(config.getClientId()),
			      URI.create(config.getRedirectUrl()))
			    .endpointURI(URI.create(config.getAuthUrl()))
			    .state(state)
			    .nonce(nonce)
			    .codeChallenge(codeChallenge, CodeChallengeMethod.S256)
			    .build();
		
		// The browser URL is handed out only if the server started. WAITING_FOR_AUTH_CODE is set
		// before the URI is passed on, so listeners already see the waiting state when the user is
		// sent to the login page.
		if ( callbackServerAdapter == null || (! callbackServerAdapter.startServer()) ) {
			setStatusError("Failed to start Callback-Server.");
		} else {
			setStatus(OIDCStatus.WAITING_FOR_AUTH_CODE);
			openAuthUrlCallback.accept(authorizationRequest.toURI());
		}
	}
	
	/**
	 * Waiting for a specific status. 
	 */
	public boolean waitForStatus(OIDCStatus expectedStatus, long timeoutMillis) {
	    // Checks the status every 50 ms until the deadline. With a timeout of 200 ms that means
	    // about four checks. With a timeout of zero or less, the loop body never runs and the
	    // result is false. An interrupt ends the wait with false, and catching the exception
	    // clears the thread's interrupt flag.
	    Instant endTime = Instant.now().plusMillis(timeoutMillis);
	    
	    while (Instant.now().isBefore(endTime)) {
	        if (status == expectedStatus) {
	            return true;
	        }
	        try {
	            Thread.sleep(50);
	        } catch (InterruptedException e) {
	            return false;
	        }
	    }
	    
		return false;
	}

	
	/**
	 * To wait until some auth dialog is opened and determine whether a response was returned. 
	 * 
	 * @param pushAuthenticate true if Zero-Config OIDC authentication is used
	 * @return true if the user confirmed the dialog box (e.g. via push authentication)
	 */
	public boolean showAuthDialog(String serverName, String additionalMessage, boolean pushAuthenticate) {		
		// Returns whatever the openAuthDialog predicate decides, and false when no predicate was
		// supplied.
		OIDCAuthDialogSetup setup = new OIDCAuthDialogSetup(serverName, additionalMessage, pushAuthenticate);
		
		if (openAuthDialog != null) {
			return openAuthDialog.test(setup);		
		}
		return false;
	}

	/**
	 * Method to check if the ID token is valid and has not expired. 
	 */
	private boolean isTokenValid(String token) {
		return false;
	}	

	/**
	 * Method to process refreshing of tokens. 
	 */	
	private void processRefreshToken(String refreshToken) {
	}

	
	/**
	 * Exchanges the authorization code received at the REDIRECT URL of this application for tokens.
	 */
	private void exchangeCodeForToken(String authCode) {

		// There are three outcomes. A blank code sets ERROR through setStatus, which leaves
		// statusErrorMessage unchanged. The literal "Timeout" sets TIMEOUT. Any other value is
		// exchanged for tokens.
		if (authCode == null || authCode.isBlank()) { 
			authLog.accept("OpenID Connect authorization code error");
			setStatus(OIDCStatus.ERROR);
		} else if ("Timeout".equals(authCode)) {
			authLog.accept("OpenID Connect authorization code timeout");
			setStatus(OIDCStatus.TIMEOUT);
		} else {
			authLog.accept("OpenID Connect authorization code received.");			
		
			setStatus(OIDCStatus.GETTING_TOKEN);			
			try {
				// Uses the codeVerifier created by the latest authorize call, so it only pairs
				// correctly with the code from that request.
				OIDCTokens tokens = IdpRequest.exchangeTokens(authCode, config, codeVerifier);	
				
				// Only the ID token is written to storage; other tokens in the response are not
				// kept here.
				tokenStorage.storeToken(OIDCTokenType.ID, tokens.getIDTokenString().toCharArray());		

				authLog.accept("OpenID Connect ID token received.");
				setStatus(OIDCStatus.AUTHENTICATED);			
				authLog.accept("OpenID Connect authentication complete.");
				
			} catch (Exception e) {
				// Any exchange or storage failure becomes ERROR with the exception message, and
				// the server is also stopped there.
				setStatusError("Process interrupted: " + e.getMessage());
			}
		}		
		// Runs on every branch, so the server stops after the first code delivery whatever the
		// outcome.
		callbackServerAdapter.stopServer();		
	}
	
	/**
	 * Returns a JSON Payload as String of an OIDC (JWS compact serialized) JWT Token.
	 */
	public static String getTokenPayload(char[] token) {
		// Takes the text between the first and second dots of a compact JWT. For "aaa.bbb.ccc",
		// startIndex is 4 and endIndex is 7, so the result is "bbb". An empty array, or one with
		// fewer than two dots, gives "". The input "a..c" also gives "". A null array throws
		// NullPointerException.
		char delimiter = '.';
		int startIndex = -1;
		int	endIndex = -1;
		
		if (token.length <= 0) {
			return "";
		}
		
		for (int i = 0; i<token.length; i++) {
			if (token[i] == delimiter) {
				if (startIndex >= 0) {
					endIndex = i;
					break;
				} else {
					startIndex = i + 1;
				}		
			}		
		}
		
		if (startIndex < 0 || endIndex < 0) {
			return ""; // not found
		}
		
		int length = endIndex - startIndex;		
		String payload = new String(token, startIndex, length);

		return payload;
	}	

	private static Map<String, Object> getPayloadAsMap(String payload) throws JsonMappingException, JsonProcessingException {
		// Uses the URL-safe alphabet that JWT segments use. Invalid characters throw
		// IllegalArgumentException, which callers catching RuntimeException absorb.
		byte[] decodedBytes = Base64.getUrlDecoder().decode(payload);
		String payloadJson = new String(decodedBytes);
		
		ObjectMapper objectMapper = new ObjectMapper();

		return objectMapper.readValue(payloadJson, new TypeReference<Map<String, Object>>() {});
	}
	
	/**
	 * Reads exp as seconds since the epoch and converts it to milliseconds. An exp of 60 becomes a
	 * Date 60000 ms after the epoch. A missing exp throws RuntimeException. A non-numeric exp
	 * throws ClassCastException when cast to Number.
	 */
	public static Date getExperationDate(String payload) throws RuntimeException, JsonMappingException, JsonProcessingException {
		Date expirationDate = new Date();
		
		Map<String, Object> payloadMap = getPayloadAsMap(payload);
		
		if (payloadMap.containsKey("exp")) {
			long exp = ((Number) payloadMap.get("exp")).longValue();
			expirationDate = new Date(exp * 1000L);
		} else {
			throw new RuntimeException("No expiration date in paylaod");
		}
		
		return expirationDate;
	}
	
	/**
	 * Both arguments must be non-blank. The claim value is cast to String, so a non-string claim
	 * throws ClassCastException. A claim present with a JSON null returns null.
	 */
	public static String getUserNameFromPayload(String payload, String userClaim) throws RuntimeException, JsonMappingException, JsonProcessingException {
		if (userClaim == null || userClaim.isBlank()) {
			throw new RuntimeException("User claim not valid");
		}
		if (payload == null || payload.isBlank()) {
			throw new RuntimeException("Payload not valid");
		}		
				
		Map<String, Object> payloadMap = getPayloadAsMap(payload);
		
		String userName = "";
		
		if (payloadMap.containsKey(userClaim)) {
			userName = (String) payloadMap.get(userClaim);
		} else {
			throw new RuntimeException("User field " + userClaim + " does not exists");			
		}
		return userName;
	}
	
	/**
	 * Treats every failure as expired: an unsplittable token, a parse error, an undecodable
	 * payload or a missing exp all return true. Otherwise the result is true only when the current
	 * time is after exp.
	 */
	public static boolean isTokenExpired(char[] token) {
		String payload = getTokenPayload(token);
		if (payload == null || payload.isBlank()) {
			return true;
		}
		
		Date expDate;
		try {
			expDate = getExperationDate(payload);
			return (new Date()).after(expDate);			
		} catch (JsonProcessingException | RuntimeException e) {
			return true;
		}
	}

	/**
	 * Method to logout users.
	 */
	public void logout() {
	}

	/**
	 * This method uses the Regex pattern provided by the user to transform the claim.
	 */
	private String useUserNameRegex(String userClaimContent) {
		// Reads the userClaimRegex field of the config directly and passes it to
		// UserClaimRegex.transform together with the claim text.
		return UserClaimRegex.transform(userClaimContent, config.userClaimRegex); 
	}
	
	/**
	 * Method to get the user name got from OIDC, this can be provided to the 
	 * login Adapter for performing user authentication.
	 */
	public String getUsername(char[] token) {
		// Always returns a value rather than throwing for bad tokens. Claim errors give
		// "Username_OIDC_Process_Error" and an empty or null claim gives "User_Empty". Every
		// result is upper-cased with the default locale. The error placeholder is non-empty, so it
		// also passes through the regex transform.
		String tmpUsername = "";
		
		if (token == null || token.length < 1) {
			setStatusError("OidcProvider getUsername: Token is null or empty");
			return tmpUsername;
		}
		if ( config == null ) {
			setStatusError("OidcProvider getUsername: Config is null");
			return tmpUsername;
		}
		
		// A malformed token yields "", which getUserNameFromPayload rejects as an invalid payload.
		// The catch below turns that into the error placeholder.
		String payload = getTokenPayload(token);

		try {
			tmpUsername = getUserNameFromPayload(payload, config.getUserClaim());
		} catch (JsonProcessingException | RuntimeException e) {
			tmpUsername = "Username_OIDC_Process_Error";
		}

		if (tmpUsername == null || tmpUsername.isEmpty()) {
			tmpUsername = "User_Empty";
		} else {
			tmpUsername = useUserNameRegex(tmpUsername);			
		}
		
		return tmpUsername.toUpperCase();
	}
	
	/**
	 * Method to retrieve current OIDC status
	 */
	public OIDCStatus getStatus() {
		return status;
	}

	/**
	 * Method to set OIDC status and inform GUI when status gets changed.
	 */
	private void setStatus(OIDCStatus status) {
		// Notifies loginCallback on every call, even when the status does not change.
		this.status = status;
		if (loginCallback != null) {
			loginCallback.accept(status);
		}
	}
	
	public String getStatusError() {
		return this.statusErrorMessage;
	}
	
	private void setStatusError(String message) {
		// Stops the callback server first, so an error during authorization never leaves it
		// listening. Then it records the message, sets ERROR and logs.
		if (callbackServerAdapter != null) {
			callbackServerAdapter.stopServer();
		}
		this.statusErrorMessage = message;
		setStatus(OIDCStatus.ERROR);
		authLog.accept("OpenID Connect Error: " + message);
	}

	public OIDCConfig getConfig() {
		return config;
	}

	public void setConfig(OIDCConfig config) {
		this.config = config;
	}

	/**
	 * Method to get JWT claims.
	 */
	public Map<String, Object> getJWTClaims(String token) {
		return null;
	}

	/**
	 * Method to fetch RSA public key from IDP.
	 */
	private boolean retrieveRSAPublicKeyFromIssuer () {
		return false;
	}
	
	public ITokenStorage getTokenStorage() {
		return tokenStorage;
	}
	
	/**
	 * Stops the server and returns to NOT_AUTHENTICATED. The stored error message and code
	 * verifier are left as they are.
	 */
	public void abortAuthentication() {
		if (callbackServerAdapter!=null) {
			callbackServerAdapter.stopServer();
		}
		resetState();
	}

	public void resetState() {
		setStatus(OIDCStatus.NOT_AUTHENTICATED);	
	}

	public boolean isAutoConfirmEnabled() {
		// Read-and-clear: after setAutoConfirmNextDialog(true), the first call returns true and
		// every later call returns false.
		if (autoConfirmNextAuthDialog) {
			autoConfirmNextAuthDialog = false;
			return true;
		}
		return false;
	}

	public void setAutoConfirmNextDialog(boolean state) {
		this.autoConfirmNextAuthDialog = state;
	}

	public void setAuthLog(Consumer<String> authLog) {
		this.authLog = authLog;
	}	
}
