package com.zallador.naturalone.natural.common.ui.internal;

import com.zallador.natural.oidc.OneHttpRequest;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Download a file from the naturalOne server.
 * <p>
 */
public class DownloadConfigFile {

	private String url;
	private String apiKey;
	private String user;
	private String password;
	private boolean useTls = true;

	private String tmpZipFilePath;

	/**
	 * Every instance downloads to the same fixed file in the target folder, so a later download
	 * overwrites an earlier one.
	 */
	private static final String TMP_ZIP = "tmp.zip";
	private static final String PROPERTY_OS_NAME            = "os.name";
	private static final String PROPERTY_OS_HOME            = "user.home";
	private static final String OS_WIN_ID                   = "win";
	private static final String OS_WIN_LOCALAPPDATA_ENV     = "LOCALAPPDATA";
	private static final String OS_LINUX_CONFIG_FOLDER      = "/.config";
	private static final String FOLDER_NAME_COMPANY         = "Software AG";
	private static final String FOLDER_NAME_PRODUCT         = "NaturalONE";
	private static final String FOLDER_NAME_CONFIG          = "configuration";
	private static final String ZIP_EXTENSION          		= ".zip";

	/**
	 * Returns the base path based on OS
	 *
	 * @return Base path for local application data
	 */
	private String localAppDataPath() {
		String basePath;
		// The os.name check is case-insensitive. Windows uses LOCALAPPDATA; every other OS uses
		// "<user.home>/.config".
		if (System.getProperty(PROPERTY_OS_NAME).toLowerCase().contains(OS_WIN_ID)) {
			basePath = System.getenv(OS_WIN_LOCALAPPDATA_ENV);
		} else {
			basePath = System.getProperty(PROPERTY_OS_HOME) + OS_LINUX_CONFIG_FOLDER;
		}
		return basePath;
	}

	/**
	 * Returns the target config folder path for the unzipped config files
	 *
	 * @return Target folder
	 * @throws ConfigServerException if anything goes wrong
	 */
	public String getTargetFolderPath() throws ConfigServerException {

		// Each level is created separately, so the exception names the exact folder that failed.
		// An existing folder is not an error. On Linux the result is "<user.home>/.config/Software
		// AG/NaturalONE/configuration".
		Path sagAppDataLocalPath = Paths.get(localAppDataPath(), FOLDER_NAME_COMPANY);
		try {
			Files.createDirectories(sagAppDataLocalPath);

		} catch (IOException e) {
			throw new ConfigServerException(
					sagAppDataLocalPath + " could not be created",
					e.getMessage());
		}

		Path oneAppDataLocalPath = Paths.get(sagAppDataLocalPath.toString(), FOLDER_NAME_PRODUCT);
		try {
			Files.createDirectories(oneAppDataLocalPath);

		} catch (IOException e) {
			throw new ConfigServerException(
					oneAppDataLocalPath + " could not be created",
					e.getMessage());
		}

		Path oneConfFolderPath = Paths.get(oneAppDataLocalPath.toString(), FOLDER_NAME_CONFIG);
		try {
			Files.createDirectories(oneConfFolderPath);

		} catch (IOException e) {
			throw new ConfigServerException(
					oneConfFolderPath + " could not be created",
					e.getMessage());
		}
		return oneConfFolderPath.toString();

	}

	/**
	 * Constructor
	 * @param url url of the file to download
	 * @throws ConfigServerException if anything goes wrong
	 */
	public DownloadConfigFile(String url) throws ConfigServerException {
		this.url = url;
		// The folders are created before the url is checked, so they exist even when the url is
		// rejected below.
		this.tmpZipFilePath = Paths.get(getTargetFolderPath(), TMP_ZIP).toString();
		// The suffix check is case-sensitive: ".ZIP" is rejected, and so is a url that ends in a
		// query string.
		if (!url.endsWith(ZIP_EXTENSION)) {
			throw new ConfigServerException(url + " needs to be a ZIP");
		}
	}

	/**
	 * Download ZIP Archive File from the API Url
	 *
	 * @return current DownloadConfigFile instance
	 * @throws ConfigServerException if anything goes wrong
	 */
	public DownloadConfigFile download() throws ConfigServerException {

		try {
			// download() must run before unzip(), because unzip() reads this same temporary file.
			downloadFile(url, tmpZipFilePath);
			return this;
		} catch (IOException e) {
			throw new ConfigServerException("Download failed.", e.getMessage());
		} catch (InterruptedException e) {
			throw new ConfigServerException("Download failed.", e.getMessage());
		} catch (Exception e) {
			throw new ConfigServerException("Download failed.", e.getMessage());
		}
	}

	/**
	 * Extracts specified file from a ZIP file to a directory
	 *
	 * @param zipFilePath Path of the zip file
	 * @param destDir     Path to extract the files to
	 * @param needFile    Name of the entry to extract
	 * @return the full path of the unzipped file
	 * @throws IOException if anything goes wrong
	 * @throws ConfigServerException if the entry is not in the ZIP
	 */
	private String unzipFile(String zipFilePath, String destDir, String needFile) throws IOException, ConfigServerException {

		File dir = new File(destDir);
		boolean foundFile = false;
		String finalPath = "";

		if (!dir.exists()) {
			dir.mkdirs();
		}
		try (ZipFile zipFile = new ZipFile(zipFilePath)) {
			// Only the single entry whose name matches exactly, including any folder prefix inside
			// the archive, is extracted.
			ZipEntry entry = zipFile.getEntry(needFile);

			if (entry != null) {
				// The extracted file keeps the entry name, and an existing file at that path is
				// overwritten.
				String filePath = destDir + File.separator + entry.getName();
				_extractFile(zipFile, entry, filePath);
				foundFile = true;
				finalPath = filePath;
			}
		}
		// Thrown only after the ZipFile has been closed by try-with-resources.
		if (!foundFile) {
			throw new ConfigServerException(needFile + " not in ZIP");
		}
		return finalPath;
	}

	private static void _extractFile(ZipFile zipFile, ZipEntry entry, String filePath) throws IOException {

		try (InputStream is = zipFile.getInputStream(entry);
			 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {

			byte[] buffer = new byte[4096];
			int read;
			// Copies in chunks of up to 4096 bytes until read returns -1 at end of stream.
			while ((read = is.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
		}
	}

	/**
	 * Extracts one entry from the downloaded temporary ZIP into the target folder and returns its
	 * path. A missing entry and an I/O error both become "Unzip failed.", with the original
	 * message kept as the detail.
	 */
	public String unzip(String needFile) throws ConfigServerException {
		try {
			return unzipFile(tmpZipFilePath, getTargetFolderPath(), needFile);
		} catch (ConfigServerException e) {
			throw new ConfigServerException("Unzip failed.", e.getMessage());
		} catch (IOException e) {
			throw new ConfigServerException("Unzip failed.", e.getMessage());
		}
	}

    /**
     * Download a File
     *
     * @param fileUrl          Url of the File to download
     * @param destinationPath  Path to store the downloaded File
     *
     * @throws Exception if anything goes wrong
     */
    private void downloadFile(String fileUrl, String destinationPath) throws Exception {

        // A new request is built on every download, so the current credentials and TLS flag apply.
        OneHttpRequest request = new OneHttpRequest(useTls);
        request.setApiKey(apiKey);
        request.setUser(user);
        request.setPassword(password);

        request.downloadFile(fileUrl, destinationPath);
    }

    /**
	 * Getter useTls
	 *
	 * @return boolean value
	 */
    public boolean isUseTls() {
        return useTls;
    }

	/**
	 * Setter useTls
	 *
	 * @param useTlsValue boolean value
	 * @return current DownloadConfigFile instance
	 */
    public DownloadConfigFile setUseTls(boolean useTlsValue) {
        this.useTls = useTlsValue;
        return this;
    }

	/**
	 * Getter User
	 *
	 * @return String value
	 */
    public String getUser() {
        return user;
    }

	/**
	 * Setter User
	 *
	 * @param user String value
	 * @return current DownloadConfigFile instance
	 */
    public DownloadConfigFile setUser(String user) {
        this.user = user;
        return this;
    }

	/**
	 * Setter password
	 *
	 * @param password String value
	 * @return current DownloadConfigFile instance
	 */
    public DownloadConfigFile setPassword(String password) {
        this.password = password;
        return this;
    }

	/**
	 * Setter ApiKey
	 *
	 * @param apiKey String value
	 * @return current DownloadConfigFile instance
	 */
    public DownloadConfigFile setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }
}
