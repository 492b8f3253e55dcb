/*
 * Checks how the Ant wizard settings are written to and read back from deploy files. AntProperty
 * formats and parses one property line with XML escaping. Each deploy template from the bundle's
 * scripts folder gets a rootdir property inserted after its start marker and is parsed with Ant to
 * see which folder its deploy target creates. The steplib, mapping and application models
 * serialize to semicolon-separated strings and parse them back.
 */
package com.zallador.naturalone.natural.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.ant.master.wizard.AntApplicationSelectData;
import com.zallador.naturalone.natural.ant.master.wizard.AntApplicationSelectDataModel;
import com.zallador.naturalone.natural.ant.tools.AntProperty;
import com.zallador.naturalone.natural.ant.wizard.AntMappingDataModel;
import com.zallador.naturalone.natural.ant.wizard.AntSteplibDataModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings of the Ant wizards as they are written into and read back from deploy files.
 */
class AntDeployDataTest {

    @Test
    void propertyLinesRoundTripWithXmlEscaping() {
        String line = new AntProperty("natural.ant.rootdir", "C:\\deploy & \"test\" <1>").toString();
        // &, quotes, < and > are escaped, while the backslash is kept as it is.
        assertEquals("  <property name=\"natural.ant.rootdir\" value=\"C:\\deploy &amp; &quot;test&quot; &lt;1&gt;\"/>", line);
        AntProperty read = new AntProperty(line);
        assertEquals("natural.ant.rootdir", read.getKey());
        assertEquals("C:\\deploy & \"test\" <1>", read.getValue());
        // Lines that are not property lines, such as the environment property and the start
        // marker, parse with a null key.
        assertNull(new AntProperty(AntProperty.getEnvironmentProperty()).getKey());
        assertNull(new AntProperty("<!-- ### ANT_DEPLOY_PROPERTIES_START ### -->").getKey());
    }

    @Test
    void templatesDeployToTheirDefaultWhenTheRootDirectoryIsEmpty(@TempDir Path dir) throws Exception {
        // Each pair is a template file and the prefix of its rootdir property.
        String[][] templates = { { "deploy.xml", "natural" }, { "javadeploy.xml", "java" }, { "uideploy.xml", "njx" }, { "wardeploy.xml", "njx" } };
        for (String[] template : templates) {
            for (String rootdir : new String[] { "", "/srv/out" }) {
                // the wizard's script: the template with its properties after the start marker
                List<String> lines = new ArrayList<>();
                // The path is resolved against the working directory.
                for (String line : Files.readAllLines(Path.of("bundles/com.zallador.naturalone.natural.ant/scripts", template[0]))) {
                    lines.add(line);
                    if (line.contains("ANT_DEPLOY_PROPERTIES_START")) {
                        // The property is inserted right after the marker line, so it precedes
                        // every use of it in the script.
                        lines.add(new AntProperty(template[1] + ".ant.rootdir", rootdir).toString());
                    }
                }
                File script = Files.write(dir.resolve(template[0]), lines).toFile();
                Project project = new Project();
                project.init();
                // With the base directory set to the script's folder, a relative deploy folder
                // resolves inside the temporary folder.
                project.setBaseDir(dir.toFile()); // the script's folder, as the Ant launcher takes it
                // configureProject only parses the script; no target is executed.
                ProjectHelper.configureProject(project, script);
                // the folder that the deploy target makes and fills
                String made = null;
                for (Task task : project.getTargets().get("deploy").getTasks()) {
                    if (task.getTaskName().equals("mkdir")) {
                        // replaceProperties expands the properties in mkdir's dir attribute; when
                        // there are several mkdir tasks, the last one wins.
                        made = project.replaceProperties((String) task.getRuntimeConfigurableWrapper().getAttributeMap().get("dir"));
                    }
                }
                // An empty rootdir falls back to the deploy folder beside the script; otherwise
                // /srv/out is used as it is.
                assertEquals(rootdir.isEmpty() ? dir.resolve("deploy").toString() : rootdir, made, template[0]);
            }
        }
    }

    @Test
    void steplibsRoundTripAndSkipInvalidEntries() {
        AntSteplibDataModel model = new AntSteplibDataModel(2);
        model.setSteplibNSV("SYSNSV");
        model.addSteplib("LIB1", 10, 20);
        model.addSteplib("LIB2", 11, 21);
        // The model was created with room for two rows, so a third steplib is refused.
        assertEquals(false, model.addSteplib("LIB3", 1, 1)); // only two rows
        // The NSV steplib comes first, then each steplib as name and its two numbers, separated by
        // semicolons.
        assertEquals("SYSNSV;LIB1,10,20;LIB2,11,21", model.toString());

        AntSteplibDataModel read = new AntSteplibDataModel(8);
        read.fromString("SYSNSV;BAD,x,1;LIB1,10,20;LIB2,11,21");
        // The BAD entry, with x in a number field, is dropped while the valid ones are kept.
        assertEquals("SYSNSV;LIB1,10,20;LIB2,11,21", read.toString());
        // The count stays at the capacity of 8, not the two entries read.
        assertEquals(8, read.getSteplibCount());
    }

    @Test
    void mappingsKeepExistingEntriesWhenDefaultsAreAdded() {
        AntMappingDataModel model = new AntMappingDataModel();
        model.fromString("LIBA=TARGETA;LIBC=LIBC;");
        model.addDefaultStringList(new String[] { "liba", "LIBE" });
        // liba matches the existing LIBA regardless of case, so its target stays TARGETA. LIBE is
        // new and maps to itself, making three entries.
        assertEquals("LIBA=TARGETA;LIBC=LIBC;LIBE=LIBE;", model.toString());
        assertEquals(3, model.getMaxNr());
    }

    @Test
    void applicationsRoundTripAndIgnoreDuplicateDefaults() {
        AntApplicationSelectDataModel model = new AntApplicationSelectDataModel();
        // Each entry holds a name, type, script and flag.
        model.fromString("P1,Natural,deploy.xml,true;P2,Java,javadeploy.xml,false;");
        model.addDefaultList(new AntApplicationSelectData[] {
            new AntApplicationSelectData(0, "p1", "natural", "deploy.xml", false),
            new AntApplicationSelectData(0, "P3", "Ajax", "wardeploy.xml", true) });
        // p1 matches P1 regardless of case and does not replace it; only P3 is appended.
        assertEquals("P1,Natural,deploy.xml,true;P2,Java,javadeploy.xml,false;P3,Ajax,wardeploy.xml,true;", model.toString());
        // Entries are numbered from 1, so the third entry, P3, has number 3.
        assertEquals(3, model.get(2).getNr());
    }
}
