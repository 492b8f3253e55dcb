package com.zallador.naturalone.natural.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.naturalone.natural.ant.master.wizard.AntApplicationSelectData;
import com.zallador.naturalone.natural.ant.master.wizard.AntApplicationSelectDataModel;
import com.zallador.naturalone.natural.ant.tools.AntProperty;
import com.zallador.naturalone.natural.ant.wizard.AntMappingDataModel;
import com.zallador.naturalone.natural.ant.wizard.AntSteplibDataModel;

import org.junit.jupiter.api.Test;

/**
 * The settings of the Ant wizards as they are written into and read back from deploy files.
 */
class AntDeployDataTest {

    @Test
    void propertyLinesRoundTripWithXmlEscaping() {
        String line = new AntProperty("natural.ant.rootdir", "C:\\deploy & \"test\" <1>").toString();
        assertEquals("  <property name=\"natural.ant.rootdir\" value=\"C:\\deploy &amp; &quot;test&quot; &lt;1&gt;\"/>", line);
        AntProperty read = new AntProperty(line);
        assertEquals("natural.ant.rootdir", read.getKey());
        assertEquals("C:\\deploy & \"test\" <1>", read.getValue());
        assertNull(new AntProperty(AntProperty.getEnvironmentProperty()).getKey());
        assertNull(new AntProperty("<!-- ### ANT_DEPLOY_PROPERTIES_START ### -->").getKey());
    }

    @Test
    void steplibsRoundTripAndSkipInvalidEntries() {
        AntSteplibDataModel model = new AntSteplibDataModel(2);
        model.setSteplibNSV("SYSNSV");
        model.addSteplib("LIB1", 10, 20);
        model.addSteplib("LIB2", 11, 21);
        assertEquals(false, model.addSteplib("LIB3", 1, 1)); // only two rows
        assertEquals("SYSNSV;LIB1,10,20;LIB2,11,21", model.toString());

        AntSteplibDataModel read = new AntSteplibDataModel(8);
        read.fromString("SYSNSV;BAD,x,1;LIB1,10,20;LIB2,11,21");
        assertEquals("SYSNSV;LIB1,10,20;LIB2,11,21", read.toString());
        assertEquals(8, read.getSteplibCount());
    }

    @Test
    void mappingsKeepExistingEntriesWhenDefaultsAreAdded() {
        AntMappingDataModel model = new AntMappingDataModel();
        model.fromString("LIBA=TARGETA;LIBC=LIBC;");
        model.addDefaultStringList(new String[] { "liba", "LIBE" });
        assertEquals("LIBA=TARGETA;LIBC=LIBC;LIBE=LIBE;", model.toString());
        assertEquals(3, model.getMaxNr());
    }

    @Test
    void applicationsRoundTripAndIgnoreDuplicateDefaults() {
        AntApplicationSelectDataModel model = new AntApplicationSelectDataModel();
        model.fromString("P1,Natural,deploy.xml,true;P2,Java,javadeploy.xml,false;");
        model.addDefaultList(new AntApplicationSelectData[] {
            new AntApplicationSelectData(0, "p1", "natural", "deploy.xml", false),
            new AntApplicationSelectData(0, "P3", "Ajax", "wardeploy.xml", true) });
        assertEquals("P1,Natural,deploy.xml,true;P2,Java,javadeploy.xml,false;P3,Ajax,wardeploy.xml,true;", model.toString());
        assertEquals(3, model.get(2).getNr());
    }
}
