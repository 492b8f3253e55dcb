/*
 * Checks three parts of the Ajax developer. The log viewer reads only text added since its last
 * call and starts over when the file is replaced. Tag attributes decode from and re-encode to a
 * URL-style string. Component names are validated.
 */
package com.zallador.cis.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.cis.ide.editors.properties.AttributesSelection;
import com.zallador.cis.ide.logviewer.models.LogFilter;
import com.zallador.cis.ide.logviewer.models.LogViewer;
import com.zallador.cis.ide.utils.CISApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Log console, Layout Painter attributes and component names of the Ajax developer.
 */
class AjaxDeveloperTest {

    @TempDir
    Path dir;

    @Test
    void logViewerFollowsTheFileAndRestartsWhenItIsReplaced() throws IOException {
        Path log = dir.resolve("serverLog_20261214.log");
        LogViewer viewer = new LogViewer(log.toFile());
        assertEquals("", viewer.readNewText()); // not written yet
        Files.writeString(log, "INFO start\n");
        assertEquals("INFO start\n", viewer.readNewText());
        Files.writeString(log, "ERROR failed\n", StandardOpenOption.APPEND);
        assertEquals("ERROR failed\n", viewer.readNewText());
        // Nothing was appended since the last read, so the viewer returns empty text rather than
        // repeating old lines.
        assertEquals("", viewer.readNewText());
        Files.writeString(log, "new\n"); // rotated: shorter than before
        // Because the file is now shorter than the position already read, the viewer reads it
        // again from the start and returns all of the new content.
        assertEquals("new\n", viewer.readNewText());
        // The pattern is case-insensitive and bounded by word breaks, so it matches "ERROR" in the
        // line. The second argument is what getApplyStyle reports on the next line.
        assertTrue(new LogFilter("(?i)\\berror\\b", true, null, null).matches("ERROR failed"));
        assertFalse(new LogFilter("(?i)\\berror\\b", false, null, null).getApplyStyle());
    }

    @Test
    void tagAttributesRoundTripWithEncoding() {
        AttributesSelection selection = new AttributesSelection(null, null);
        // The value "Save+%26+exit" decodes "+" to a space and "%26" to "&". The cistag pair
        // supplies the tag name.
        selection.initSerializedAttributes("cistag=button&name=Save+%26+exit&method=onSave&empty=");
        assertEquals("button", selection.getTagName());
        assertEquals("Save & exit", selection.getPropertyValue("name"));
        // Only name, method and empty become properties, so cistag is not counted among the three.
        assertEquals(3, selection.getPropertyDescriptors().length);
        // Serializing without changes restores the same encoding and order, and keeps the empty
        // value.
        assertEquals("cistag=button&name=Save+%26+exit&method=onSave&empty=", selection.getSerializedModifiedAttributes());
    }

    @Test
    void componentNamesAreChecked() {
        assertTrue(CISApplication.isValidName("orders"));
        // A space, hyphens and a non-ASCII letter each make these names invalid.
        assertFalse(CISApplication.isValidName("order entry"));
        assertFalse(CISApplication.isValidName("user-interface-components"));
        assertFalse(CISApplication.isValidName("straße"));
    }
}
