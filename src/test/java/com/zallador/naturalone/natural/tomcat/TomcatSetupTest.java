/*
 * Checks how the Tomcat setup reads its two properties files and compares Tomcat versions.
 * NaturalOnePropertiesFile resolves its paths against the folder it is given, and
 * TomcatPropertiesFile falls back to defaults for missing or invalid values. TomcatVersionInfo
 * reads a version from catalina.jar of an installation and another from ServerInfo.txt of the
 * workspace copy, and the two are compared as TomcatVersion values.
 */
package com.zallador.naturalone.natural.tomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Locating and identifying the Tomcat installation and reading its settings.
 */
class TomcatSetupTest {

    @TempDir
    Path dir;

    @Test
    void readsSettingsWithDefaultsAndRelativePaths() throws IOException {
        Files.writeString(dir.resolve("naturalone.properties"), "tomcat.path=apache-tomcat-9.0.98\nnjx.path=" + dir.resolve("njx") + "\n");
        NaturalOnePropertiesFile naturalOne = new NaturalOnePropertiesFile("naturalone.properties", dir.toString());
        // The relative tomcat.path is resolved against the folder passed to the constructor, while
        // the absolute njx.path is kept as written.
        assertEquals(dir.resolve("apache-tomcat-9.0.98").toString(), naturalOne.getTomcatPath());
        assertEquals(dir.resolve("njx").toString(), naturalOne.getNjxPath());
        // The NatUIs path is not in the file, so it defaults to the folder plus NatUIs.
        assertEquals(dir.resolve("NatUIs").toString(), naturalOne.getNatUIsPath());

        Files.writeString(dir.resolve("tomcat.properties"), "minconnectorport=9080\nnumshutdownports=x\nwebcontext=njx \n");
        TomcatPropertiesFile tomcat = new TomcatPropertiesFile(dir.resolve("tomcat.properties").toString());
        assertEquals(9080, tomcat.getMinConnectorPort());
        assertEquals(20, tomcat.getNumshutdownports()); // invalid number gives the default
        // The trailing blank of "njx " is dropped.
        assertEquals("njx", tomcat.getwebContext());
        // No host name is in the file, so localhost is used.
        assertEquals("localhost", tomcat.getHostName());
    }

    @Test
    void comparesInstalledAndWorkspaceVersions() throws Exception {
        Path lib = Files.createDirectories(dir.resolve("tomcat/lib"));
        // This catalina.jar holds nothing but the ServerInfo.properties entry, which is enough for
        // readTomcatVersionFromInstallation.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(lib.resolve("catalina.jar").toFile()))) {
            zip.putNextEntry(new ZipEntry("org/apache/catalina/util/ServerInfo.properties"));
            zip.write("server.info=Apache Tomcat/9.0.98\nserver.number=9.0.98.0\nserver.built=Dec 2024\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        Path workspaceCopy = Files.createDirectories(dir.resolve("ws/apache-tomcat"));
        TomcatVersionInfo info = new TomcatVersionInfo(workspaceCopy.toString(), dir.resolve("tomcat").toString());
        info.readTomcatVersionFromInstallation();
        // Writing the installed server info into the workspace copy makes the two versions equal.
        Files.write(workspaceCopy.resolve("ServerInfo.txt"), info.getTomcatServerInfo());
        assertEquals(0, info.getWorkspaceVersionNumber().compareTo(info.getInstalledVersionNumber()));

        Files.write(workspaceCopy.resolve("ServerInfo.txt"), List.of("Server number: 9.0.9.0"));
        assertEquals(-1, info.getWorkspaceVersionNumber().compareTo(info.getInstalledVersionNumber()));
        assertEquals(1, new TomcatVersion("10.1").compareTo(new TomcatVersion("9.0.98.0")));

        TomcatVersionInfo missing = new TomcatVersionInfo(workspaceCopy.toString(), dir.resolve("nothing").toString());
        // An installation folder that does not exist fails with TomcatServerException.
        assertThrows(TomcatServerException.class, missing::readTomcatVersionFromInstallation);
    }
}
