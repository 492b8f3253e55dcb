package com.zallador.naturalone.natural.common.ui.internal;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.natural.oidc.OneHttpRequest;

import java.io.IOException;

/**
 * This class reads the NaturalOne Server configuration json file
 * and gets all relevant configuration settings.
 * <p>
 */
public class ConfigReader {


	private String configJsonUrl;
	private String oneConfigBaseUrl;
	private String apiKey;
	private String user;
	private String password;
	private boolean useTls = true;

	private OidcSrvConfig oidcConf;
	private TlsSrvConfig tlsConf;

	private static final String CONFIG_JSON_ENDPOINT = "/oneconfig.json";
	private static final String CONFIG_TRUSTSTORE_ENDPOINT = "/truststore.zip";
	private static final String URL_SEPERATOR = "/";

	/**
	 * Constructor
	 * @param url url of the json file to download
	 * @throws ConfigServerException if anything goes wrong
	 */
	public ConfigReader(String url) throws ConfigServerException {
		// The url is stripped before validation, so surrounding whitespace is accepted. Null and
		// blank values are rejected before the validator is called.
		if (url == null || url.isBlank() || !UrlValidator.isHttpOrHttpsUrl(url.strip())) {
			throw new ConfigServerException(url + " isn't a valid url.");
		}
		String rawUrl = url.strip();
		if (!rawUrl.endsWith(CONFIG_JSON_ENDPOINT)) {
			if (rawUrl.endsWith(URL_SEPERATOR)) {
				rawUrl = rawUrl.substring(0, rawUrl.length()-1);
			}
			oneConfigBaseUrl = rawUrl;
			configJsonUrl = oneConfigBaseUrl + CONFIG_JSON_ENDPOINT;
		} else {
			configJsonUrl = rawUrl;
			oneConfigBaseUrl = configJsonUrl.substring(0, configJsonUrl.lastIndexOf("/"));
		}
	}


	/**
	 * Request a http url
	 *
	 * @param url Url to request
	 * @return Response String
	 * @throws ConfigServerException if anything goes wrong
	 */
	public String requestHttp(String url) throws ConfigServerException {
		try {
			// A new request is built on every call, so it uses the credentials and TLS flag set
			// most recently through the setters.
			OneHttpRequest request = new OneHttpRequest(useTls);
			request.setApiKey(apiKey);
			request.setUser(user);
			request.setPassword(password);

			String result = request.requestString(url);

			return result;
		} catch (IOException | InterruptedException e) {
			// Both catch blocks report the same simple message and keep the cause's message as the
			// detailed message.
			throw new ConfigServerException("Request '" + url + "' failed", e.getMessage());
		} catch (Exception e) {
			throw new ConfigServerException("Request '" + url + "' failed", e.getMessage());
		}
	}

    /**
     * Read json file from server
     *
     * @return ConfigReader with read data
     * @throws ConfigServerException if anything goes wrong
     */
    public ConfigReader readConfig() throws ConfigServerException {
        String result = requestHttp(configJsonUrl);

        try {
            ObjectMapper mapper = new ObjectMapper();
            SrvConfig srvConfig = mapper.readValue(result, SrvConfig.class);

            // Until readConfig succeeds, these fields stay null and their getters return null.
            oidcConf = srvConfig.getOidc();
            tlsConf = srvConfig.getTls();

            return this;
        } catch (IOException e) {
            throw new ConfigServerException("Json from '" + configJsonUrl + "' could not been parsed", e.getMessage());
        }
    }

    /**
     * Get the Oidc Config Data
     *
     * @return OidcSrvConfig
     */
    public OidcSrvConfig getOidcConf() {
        return oidcConf;
    }

    /**
     * Get the Tls config Data
     *
     * @return TlsSrvConfig
     */
    public TlsSrvConfig getTlsConf() {
        return tlsConf;
    }

    /**
     * Get the API Url for Download truststore file
     *
     * @return String - url of the truststore file
     * @throws ConfigServerException if anything goes wrong
     */
    public String getTrustStoreUrl() throws ConfigServerException {
		String downloadEndPoint = CONFIG_TRUSTSTORE_ENDPOINT;
        if (downloadEndPoint == null || downloadEndPoint.isEmpty()) {
            throw new ConfigServerException("No truststore endpoint found");
        } else {
        	return oneConfigBaseUrl + downloadEndPoint;
		}
    }

    public boolean isUseTls() {
        return useTls;
    }

    public ConfigReader setUseTls(boolean useTls) {
        this.useTls = useTls;
        return this;
    }


    public String getUser() {
        return user;
    }

    public ConfigReader setUser(String user) {
        this.user = user;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ConfigReader setPassword(String password) {
        this.password = password;
        return this;
    }

    public ConfigReader setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }


}
