/*
 * Builds map models through the element factory of an IMapModel, turns them into Natural map
 * source with toSource and, in several tests, loads that source into a fresh model and compares.
 * Each test calls createMap first, which fills the shared fields model, map and field with a map
 * that has a profile and one data field #NAME at row 2, column 10, length 20. Rules are made
 * detached, get their rank when added to a field or the map, and appear in the source as RULEVAR
 * lines whose letter, two-digit rank and host name the tests spell out.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.mapeditor.editor.RuleDocument;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelFactory;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapModelLoaderFactory;
import com.zallador.naturalone.natural.parser.external.EFormat;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;
import com.zallador.naturalone.natural.parser.properties.internal.NaturalParserDefaultOptions;

import org.eclipse.jface.text.IRegion;
import org.junit.jupiter.api.Test;

/**
 * A map built as the new map wizard and the rule handlers build it, written as map source, read
 * back as the map editor loads it, and copied as the clipboard copies it.
 */
class MapModelTest {

    /**
     * Expected source text is built with the platform line separator, so the assertions need
     * toSource to end its lines with the same one.
     */
    private static final String NL = String.format("%n"); //$NON-NLS-1$

    private IMapModel model;
    private Map map;
    private DataField field;

    /**
     * The profile is set on the map before the map becomes the model root; the field length 20
     * shows in the source as (A020).
     */
    private void createMap() throws Exception {
        model = MapModelFactory.create();
        IMapModelElementFactory factory = model.getElementFactory();
        map = factory.createElement(Map.class);
        map.setProfile(factory.createElement(MapProfile.class));
        model.setRoot(map);
        field = factory.createElement(DataField.class);
        field.setName("#NAME"); //$NON-NLS-1$
        field.setRow(2);
        field.setCol(10);
        field.setLength(20);
        map.add(field);
    }

    /**
     * The rule is not attached to anything; adding it to a field or the map assigns its rank, 0
     * for a host's first rule and 1 for the next, as rulesKeepUniqueRanksInRankOrder shows.
     */
    private InlineRule newInlineRule(String text) throws Exception {
        InlineRule rule = model.getElementFactory().createElement(InlineRule.class);
        rule.setType(EMapRuleType.INLINE_RULE);
        rule.setText(text);
        return rule;
    }

    @Test
    void mapWithFieldAndRulesIsWrittenAndCopied() throws Exception {
        createMap();
        assertTrue(field.add(newInlineRule("IF #NAME = ' '" + NL + "  REINPUT 'Enter a name' MARK *#NAME" + NL + "END-IF"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // A map-level rule is written under *PF-KEY, so I00*PF-KEY below is rank 0 of the map,
        // apart from the field's own rank 0.
        assertTrue(map.add(newInlineRule("IF *PF-KEY = 'PF3' ESCAPE ROUTINE END-IF"))); //$NON-NLS-1$
        PredictRule free = model.getElementFactory().createElement(PredictRule.class);
        free.setType(EMapRuleType.FREE_RULE);
        free.setName("CHECK-NAME"); //$NON-NLS-1$
        assertTrue(field.add(free));
        // The text is set after the rule was added; the source must still leave it out, since a
        // free rule is written only as an INCDIR of its name.
        free.setText("IF #NAME = 'X' REINPUT 'No X' END-IF"); //$NON-NLS-1$

        String source = map.toSource();
        assertTrue(source.contains("1 #NAME (A020)"), source); //$NON-NLS-1$
        assertTrue(source.contains("RULEVAR I00*PF-KEY" + NL + "INCDIR *PF-KEY" + NL + "IF *PF-KEY = 'PF3' ESCAPE ROUTINE END-IF"), source); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(source.contains("RULEVAR I00#NAME" + NL + "INCDIR #NAME" + NL + "IF #NAME = ' '"), source); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // the map source names the Predict rule; its text is kept by the map for the rule editor
        assertTrue(source.contains("RULEVAR F01#NAME" + NL + "INCDIR CHECK-NAME" + NL), source); //$NON-NLS-1$ //$NON-NLS-2$
        assertFalse(source.contains("No X"), source); //$NON-NLS-1$
        assertEquals("IF #NAME = 'X' REINPUT 'No X' END-IF", free.getText()); //$NON-NLS-1$
        // Unlike the map source, generateRuleDocument puts the free rule's text right after its
        // INCDIR line.
        assertTrue(MapModel.generateRuleDocument(free).contains("INCDIR CHECK-NAME" + NL + "IF #NAME = 'X'")); //$NON-NLS-1$ //$NON-NLS-2$

        // clone copies the rules too, and each copied rule's host is the copy, not the original
        // field.
        DataField copy = (DataField) field.clone();
        assertEquals("#NAME", copy.getName()); //$NON-NLS-1$
        assertEquals(2, copy.getRules().size());
        assertSame(copy, ((Rule) copy.getRules().get(0)).getHost());
        assertEquals(field.getRules().get(0).getText(), copy.getRules().get(0).getText());
    }

    @Test
    void writtenMapIsReadBackWithItsFieldsAndRules() throws Exception {
        createMap();
        TextConstant label = model.getElementFactory().createElement(TextConstant.class);
        label.setLabel("Name:"); //$NON-NLS-1$
        label.setRow(2);
        label.setCol(2);
        map.add(label);
        field.add(newInlineRule("IF #NAME = ' '" + NL + "  REINPUT 'Enter a name'" + NL + "END-IF")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        map.add(newInlineRule("IF *PF-KEY = 'PF3' ESCAPE ROUTINE END-IF")); //$NON-NLS-1$
        String source = map.toSource();

        IMapModel loaded = MapModelFactory.create();
        // loadSource returns an array that the test requires to be empty; the identical second
        // toSource then shows that reading keeps everything the writer emits.
        assertEquals(0, MapModelLoaderFactory.create(loaded).loadSource(source).length);
        Map read = (Map) loaded.getRoot();
        assertEquals(source, read.toSource());
        IDataField name = read.findDataField("#NAME"); //$NON-NLS-1$
        assertEquals(2, name.getRow());
        assertEquals(10, name.getCol());
        assertEquals(20, name.getLength());
        assertEquals(field.getRules().get(0).getText(), name.getRules().get(0).getText());
        assertEquals("IF *PF-KEY = 'PF3' ESCAPE ROUTINE END-IF", read.getRules().get(0).getText()); //$NON-NLS-1$
        // The label was added after #NAME yet is expected as the first child, at column 2 ahead of
        // the field's column 10.
        assertEquals("Name:", ((TextConstant) read.getFieldList().getChildren().get(0)).getLabel()); //$NON-NLS-1$
    }

    @Test
    void rulePageShowsOnlyTheTextOfItsInlineRule() throws Exception {
        createMap();
        // Two inline rules on the field, and the document is generated for the second, so the
        // range must skip the first rule's part and cover this rule's text plus one line
        // separator.
        InlineRule rule = newInlineRule("IF #NAME = ' '" + NL + "  REINPUT 'Enter a name'" + NL + "END-IF"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        field.add(newInlineRule("* first")); //$NON-NLS-1$
        field.add(rule);
        RuleDocument document = new RuleDocument();
        document.set(MapModel.generateRuleDocument(rule));
        IRegion range = document.getRuleTextRange(rule);
        assertEquals(rule.getText() + NL, document.get(range.getOffset(), range.getLength()));
    }

    @Test
    void rulesKeepUniqueRanksInRankOrder() throws Exception {
        createMap();
        InlineRule first = newInlineRule("* first"); //$NON-NLS-1$
        InlineRule second = newInlineRule("* second"); //$NON-NLS-1$
        field.add(first);
        field.add(second);
        assertEquals(0, first.getRank());
        assertEquals(1, second.getRank());

        // A taken rank and the value 100 are both refused, and neither failed call changes the
        // rank.
        MapModelInvalidInputException taken = assertThrows(MapModelInvalidInputException.class, () -> first.setRank(1));
        assertEquals(Messages.Rule_RankAlreadyExists, taken.getMessage());
        assertThrows(MapModelInvalidInputException.class, () -> first.setRank(100));
        assertEquals(0, first.getRank());

        // Moving first to 5 reorders the rule list by rank, so second (rank 1) now leads,
        // findRule(5) finds first, and the source writes I01 before I05.
        first.setRank(5);
        IRule[] ordered = field.getRuleList().toArray(new IRule[0]);
        assertSame(second, ordered[0]);
        assertSame(first, ordered[1]);
        assertSame(first, field.findRule(5));
        String source = map.toSource();
        assertTrue(source.indexOf("RULEVAR I01#NAME") < source.indexOf("RULEVAR I05#NAME"), source); //$NON-NLS-1$ //$NON-NLS-2$

        // a rule whose rank is taken where it is added gets the lowest free one
        InlineRule third = newInlineRule("* third"); //$NON-NLS-1$
        // Once first has moved, ranks 1 and 5 are in use, so the preset 5 gives way to 0.
        third.setRank(5);
        field.add(third);
        assertEquals(0, third.getRank());
    }

    @Test
    void importedFieldsOfAGroupAndAViewAreReadBack() throws Exception {
        createMap();
        // Import Data Fields names a field of a group or view by its qualified name
        for (String name : new String[] { "#GRP.#CITY", "EMPLOYEES.CITY" }) { //$NON-NLS-1$ //$NON-NLS-2$
            DataField imported = model.getElementFactory().createElement(DataField.class);
            imported.setName(name);
            imported.setRow(4);
            // Columns 30 and 42, from the name lengths 10 and 14, keep the two fields on row 4
            // apart.
            imported.setCol(name.length() * 3);
            imported.setLength(15);
            map.add(imported);
            imported.add(newInlineRule("ESCAPE ROUTINE")); //$NON-NLS-1$
        }
        String source = map.toSource();
        assertTrue(source.contains("1 #GRP.#CITY (A015)" + NL), source); //$NON-NLS-1$

        IMapModel loaded = MapModelFactory.create();
        // Unlike the other load test, this one sets parser options naming the object type MAP on
        // the model before loading.
        NaturalParserDefaultOptions options = new NaturalParserDefaultOptions();
        options.setNaturalObjectType(ENaturalObjectType.MAP);
        loaded.setParserOptions(options);
        assertEquals(0, MapModelLoaderFactory.create(loaded).loadSource(source).length);
        Map read = (Map) loaded.getRoot();
        assertEquals(source, read.toSource());
        assertEquals(15, read.findDataField("EMPLOYEES.CITY").getLength()); //$NON-NLS-1$
    }

    @Test
    void longLabelKeepsEachDoubledApostropheInOneLiteral() throws Exception {
        createMap();
        TextConstant label = model.getElementFactory().createElement(TextConstant.class);
        // the apostrophe, doubled in the source, would take the 60th column of the first literal
        String x59 = "x".repeat(59); //$NON-NLS-1$
        // 59 x and 'ab make 62 characters, the label width. The doubled apostrophe is not split,
        // so the first literal ends after the x's and the next literal holds the opening quote,
        // the two apostrophes, ab and the closing quote.
        label.setLabel(x59 + "'ab"); //$NON-NLS-1$
        label.setWidth(62);
        label.setRow(1);
        label.setCol(2);
        map.add(label);
        String source = map.toSource();
        assertTrue(source.contains(" 002T '" + x59 + "'-" + NL + "      '''ab'" + NL), source); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @Test
    void aUnicodeFieldKeepsMapVersion620BesideAnAlphaField() throws Exception {
        createMap();
        DataField unicode = model.getElementFactory().createElement(DataField.class);
        unicode.setName("#A"); //$NON-NLS-1$
        unicode.setFormat(EFormat.UNICODE);
        unicode.setRow(4);
        unicode.setCol(10);
        map.add(unicode);
        String source = map.toSource();
        // The profile line must carry 620 after its fixed start and eight spaces when a unicode
        // field and the alpha #NAME share the map.
        assertTrue(source.contains(MapProfile.MAP_PROFILE_LINE1_C1 + "        620*"), source); //$NON-NLS-1$
    }

    @Test
    void aNumericFieldWithDecimalsChangedToFloatTakesAFloatLength() throws Exception {
        createMap();
        field.setFormat(EFormat.NUMERIC);
        // Numeric 7 with 2 decimals; switching to float replaces that with length 4 and precision
        // 0.
        field.setLength(7, 2);
        field.setFormat(EFormat.FLOAT);
        assertEquals(4, field.getLength());
        assertEquals(0, field.getPrecision());
    }

    @Test
    void renamingOneInstanceOfAFieldRenamesTheOthers() throws Exception {
        createMap();
        // a second instance of a name is kept beside an output field
        field.getAttributes().setIoCharacteristics('O');
        DataField instance = model.getElementFactory().createElement(DataField.class);
        instance.setName("#NAME"); //$NON-NLS-1$
        instance.setRow(5);
        instance.setCol(10);
        instance.setLength(20);
        map.add(instance);
        // Renaming the second instance renames #NAME as well, leaving two fields named #CITY.
        instance.setName("#CITY"); //$NON-NLS-1$
        assertEquals("#CITY", field.getName()); //$NON-NLS-1$
        assertEquals(2, map.findDataFields("#CITY").size()); //$NON-NLS-1$
    }

    @Test
    void aTallerFieldIsPulledUpAboveTheStandardKeys() throws Exception {
        createMap();
        map.getProfile().setStandardKeys(true);
        PushButton button = model.getElementFactory().createElement(PushButton.class);
        button.setRow(20);
        button.setCol(40);
        map.add(button);
        // page size 24 with standard keys leaves rows 1 to 22
        button.setHeight(6);
        // A button of height 6 at row 20 would end at row 25; it is moved to row 17, so that it
        // ends at 22, the last row left by the standard keys.
        assertEquals(17, button.getRow());
    }
}
