/*
 * Wraps a java.net.http HttpClient for GET requests that return the body as a string or stream it
 * into a file. It adds an API-Key header and Basic authentication when those fields are set. The
 * TLS setup is fixed once in the constructor. With validation, one SSLContext trust manager is
 * built from an optional custom truststore, the JVM default trust anchors and an operating-system
 * store. Without validation, the SSLContext is initialised with platform defaults. The keystore
 * loaders return null for absent or empty stores, so only stores that exist feed the combined
 * manager. Any status outside 200–299 becomes an exception before the body is used.
 */
package com.zallador.natural.oidc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OneHttpRequest {
	private final HttpClient client;
	/**
	 * Empty by default, so no API-Key header is sent until setApiKey supplies a non-blank value.
	 */
	private String apiKey = "";  
	/**
	 * Basic authentication is added only when both user and password are non-blank.
	 */
	private String user;
	private String password;
	
    private static final String JKS_ID = "JKS";
    private static final String TLS_ID = "TLSv1.3";

    private static final String OS_NAME_PROPERTY = "os.name";
    private static final String WIN_OS_ID = "win";
    private static final String WIN_ROOT_KEYSTORE = "Windows-ROOT";
    
    private static final String LINUX_RHEL_TRUSTSTORE_PATH = "/etc/pki/java/cacerts";
    private static final String LINUX_RHEL_TRUSTSTORE_PATH_OLD = "/etc/pki/ca-trust/extracted/java/cacerts";
    private static final String LINUX_SUSE_TRUSTSTORE_PATH = "/var/lib/ca-certificates/java-cacerts";
    private static final String LINUX_UBUNTU_TRUSTSTORE_PATH = "/etc/ssl/certs/java/cacerts";
    /**
     * Passed to every candidate path in loadLinuxTrustStore; the custom truststore uses its own
     * password instead.
     */
    private static final String LINUX_TRUSTSTORE_PASSWORD = "changeit";	
	
	private static final String HTTP_HEADER_APIKEY_ID = "API-Key";
	private static final int HTTP_RETURN_OK_MIN = 200;
	/**
	 * Upper bound is exclusive: 200 through 299 count as success.
	 */
	private static final int HTTP_RETURN_OK_MAX = 300;

	/**
	 * With validation on, the blank path means no custom store is loaded, leaving only the JVM
	 * default and operating-system stores.
	 */
	public OneHttpRequest(boolean validateTLS) throws Exception {
		client = createHttpClient(validateTLS, "", "".toCharArray());
	}	

	/**
	 * Always validates certificates, with the given truststore added to the default and system
	 * ones.
	 */
	public OneHttpRequest(String trustStorePath, final char[] truststorePassword) throws Exception {
		client = createHttpClient(true, trustStorePath, truststorePassword);
	}
	
	private HttpClient createHttpClient(boolean validateTLS, String trustStorePath, final char[] truststorePassword) throws Exception {		
        if (!validateTLS) {
            return HttpClient
    				.newBuilder()
    				.sslContext(createInsecureSSLContext())
    				.build();
        } else {
    		SSLContext sslContext = createCombinedSSLContext(trustStorePath, truststorePassword);
    		return HttpClient
    				.newBuilder()
    				.sslContext(sslContext)
    				.build();
        }	
	}
		
    /**
     * Creates an SSLContext that combines the custom truststore with the Java default and system truststores.
     * @param customTrustStorePath Path to the custom truststore.
     * @param customPassword Password for the custom truststore.
     * @return Combined SSLContext.
     * @throws Exception If an error occurs during truststore loading.
     */
    public static SSLContext createCombinedSSLContext(final String customTrustStorePath, final char[] customPassword) throws Exception {
        // 1. Load Custom Truststore (if provided)
    	KeyStore customTrustStore = null;
    	// Skipped when the path is blank. A missing file or an empty store yields null, but a
    	// wrong password or a non-JKS file throws, so construction fails.
    	if (customTrustStorePath!=null && !customTrustStorePath.isBlank()) {
    		customTrustStore = loadKeyStore(customTrustStorePath, customPassword, JKS_ID); 
    	}

        // 2. Load Java Default Truststore
        KeyStore javaTrustStore = loadJavaTrustStore();

        // 3. Load System Trust Store
        KeyStore systemTrustStore;
        // The operating-system store is read from the Windows root store on Windows and from a
        // fixed list of file paths everywhere else.
        if (isWindows()) {
            systemTrustStore = loadWindowsTrustStore();
        } else {
            systemTrustStore = loadLinuxTrustStore();
        }

        // 4. Initialize TrustManagers
        X509TrustManager customTM = customTrustStore != null ? getTrustManager(customTrustStore) : null;
        X509TrustManager javaTM = javaTrustStore != null ? getTrustManager(javaTrustStore) : null;
        X509TrustManager systemTM = systemTrustStore != null ? getTrustManager(systemTrustStore) : null;

        // 5. Combine TrustManagers
        X509TrustManager combinedTrustManager = new CombinedX509TrustManager(customTM, javaTM, systemTM);

        // 6. Create SSLContext with Combined TrustManager
        SSLContext sslContext = SSLContext.getInstance(TLS_ID); 
        // No key managers are given, so the client presents no certificate of its own. The null
        // random source selects the default.
        sslContext.init(null, new TrustManager[]{combinedTrustManager}, null);

        return sslContext;
    }	
	
    /**
     * Determines if the OS is Windows.
     * @return true if Windows, false otherwise.
     */
    private static boolean isWindows() {
        // A case-insensitive substring test: an os.name of "Windows 11" becomes "windows 11",
        // which contains "win".
        String os = System.getProperty(OS_NAME_PROPERTY).toLowerCase();
        return os.contains(WIN_OS_ID);
    }

    /**
     * Loads the Windows Certificate Store using "Windows-ROOT".
     * @return KeyStore containing the Windows Root CAs, or null if loading fails.
     */
    private static KeyStore loadWindowsTrustStore() {
        try {
            // Reads the platform's root certificate store. On JVMs without this keystore type,
            // getInstance throws, and the exception is caught as null.
            KeyStore keyStore = KeyStore.getInstance(WIN_ROOT_KEYSTORE);
            keyStore.load(null, null); // Use default settings
            if (keyStore.size() >= 1) {
            	return keyStore;
            } else {
            	return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the Java default truststore.
     * @return KeyStore containing the Java default trusted certificates, or null if loading fails.
     */
    private static KeyStore loadJavaTrustStore() {
        try {
            // Initialising with a null KeyStore gives the JVM's default trust anchors. Their
            // accepted issuers are then copied into an empty in-memory store.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    for (X509Certificate cert : ((X509TrustManager) tm).getAcceptedIssuers()) {
                        // The current size is used as a counter for aliases, giving java-0, java-1
                        // and so on. Each certificate gets a distinct alias, even a repeated one.
                        keyStore.setCertificateEntry("java-" + keyStore.size(), cert);
                    }
                }
            }
            if (keyStore.size() >= 1) {
            	return keyStore;
            } else {
            	return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the Linux Certificate Store by checking multiple standard paths.
     * @return KeyStore containing the first found trusted certificates, or null if none found.
     */
    private static KeyStore loadLinuxTrustStore() {
    	// Paths are tried in this order, and the first one that loads a non-empty store wins;
    	// later paths are not read.
    	String[] possiblePaths = {LINUX_RHEL_TRUSTSTORE_PATH, LINUX_RHEL_TRUSTSTORE_PATH_OLD, LINUX_SUSE_TRUSTSTORE_PATH, LINUX_UBUNTU_TRUSTSTORE_PATH};

        for (String path : possiblePaths) {
            KeyStore ks = loadKeyStoreFromPath(path, LINUX_TRUSTSTORE_PASSWORD.toCharArray());
            if (ks != null) {
                return ks;
            }
        }
        return null;
    }

    /**
     * Helper method to load a KeyStore from a specific path with a given password.
     * @param path Path to the KeyStore.
     * @param password Password for the KeyStore.
     * @return Loaded KeyStore or null if loading fails.
     */
	private static KeyStore loadKeyStoreFromPath(final String path, final char[] password) {
        try {
            File trustStoreFile = new File(path);
            if (!trustStoreFile.exists()) {
                return null;
            }
            KeyStore keyStore = null;

            // Try default KeyStore type
            try {
                // Unlike the custom truststore path, load failures such as a wrong password or an
                // unknown format are swallowed here and reported as null.
                keyStore = loadKeyStore(path, password, KeyStore.getDefaultType());
                return keyStore;
            } catch (Exception ignored) {}

            return null;
        } catch (Exception e) {
            return null;
        }
    }
	
    /**
     * Generic method to load a KeyStore file.
     * @param path Path to the KeyStore file.
     * @param password Password for the KeyStore.
     * @param type KeyStore type (JKS, PKCS12, etc.).
     * @return Loaded KeyStore or null if loading fails.
     * @throws Exception If an error occurs during loading.
     */
    private static KeyStore loadKeyStore(final String path, final char[] password, String type) throws Exception {
        File trustStoreFile = new File(path);
        // Directories and missing paths return null instead of throwing, and so do stores with
        // zero entries.
        if (!trustStoreFile.exists() || !trustStoreFile.isFile()) {
            return null;
        }

        KeyStore keyStore = KeyStore.getInstance(type);
        try (InputStream is = new FileInputStream(path)) {
            keyStore.load(is, password);
        }
        if (keyStore.size() >= 1) {
        	return keyStore;
        } else {
        	return null;
        }
    }	
	
    /**
     * Retrieves a TrustManager for the given KeyStore.
     * @param keyStore The KeyStore containing the trusted certificates.
     * @return The corresponding X509TrustManager.
     * @throws NoSuchAlgorithmException If the default algorithm is not available.
     * @throws KeyStoreException If the KeyStore is not properly initialized.
     */
    private static X509TrustManager getTrustManager(final KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // Casts the factory's first trust manager to X509TrustManager; any other type would throw
        // ClassCastException.
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

	/**
	 * Creates an SSLContext that uses the platform's default trust managers.
	 */
    private static SSLContext createInsecureSSLContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance(TLS_ID);
        sslContext.init(null, null, new SecureRandom());

        return sslContext;
    }
	
	/**
	 * Creates a basic HTTP request builder.
	 */
	private HttpRequest createHttpRequest(String url) {
        // URI.create throws IllegalArgumentException for a malformed URL. The builder defaults to
        // GET.
        HttpRequest.Builder requestBuilder = HttpRequest.newBuilder().uri(URI.create(url));
        
        if (apiKey != null && !apiKey.isBlank()) {
        	requestBuilder.header(HTTP_HEADER_APIKEY_ID, apiKey);
        }
        if (user != null && !user.isBlank() && password != null && !password.isBlank()) {
        	// For user "a" and password "b", "a:b" is Base64-encoded with the platform default
        	// charset and sent as "Basic YTpi".
        	String auth = user + ":" + password;
            String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());        	
            requestBuilder.header("Authorization", "Basic " + encodedAuth);
        }
        
        return requestBuilder.build();
	}
	
	/**
	 * Execute HTTP request and return result as string.
	 */
    public String requestString(String url) throws Exception {
        HttpRequest request = createHttpRequest(url);
        // Blocks until the whole response body has been read into a string.
        HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

        // The status is checked after the body is received, and on failure the body is discarded
        // in favour of the exception.
        validateResponse(response);

        return response.body();
    }
    
    /**
     * Downloads a file and writes it to the destination path.
     */
    public void downloadFile(String url, String destinationPath) throws Exception {
        Path destination = Paths.get(destinationPath);
        HttpRequest request = createHttpRequest(url);
        // The body is requested as a stream, so large files are copied to disk without being held
        // in memory.
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());

        validateResponse(response);

        try (InputStream inputStream = response.body()) {
            // REPLACE_EXISTING overwrites any file already at the destination.
            Files.copy(inputStream, destination, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Throw exception if HTTP request failed.
     */
	private void validateResponse(HttpResponse<?> response) throws Exception {
        int statusCode = response.statusCode();

        // For example, 204 passes, while 301 and 404 both throw.
        if (statusCode >= HTTP_RETURN_OK_MIN && statusCode < HTTP_RETURN_OK_MAX) {
            return;
        }
        
        throw new Exception("HTTP/S request failed with status code: " + statusCode);
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
