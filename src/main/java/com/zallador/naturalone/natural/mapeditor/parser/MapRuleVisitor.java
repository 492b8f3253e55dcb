package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.StringTrimmer;
import com.zallador.naturalone.natural.mapeditor.editor.MapEditorLog;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.InlineRule;
import com.zallador.naturalone.natural.mapeditor.model.Map;
import com.zallador.naturalone.natural.mapeditor.model.PredictRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.EErrorStatus;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapModel;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMapProfile;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

/**
 * Works on AST trees of a Natural Map with the purpose
 * to update the model with the parser results so that
 * the model reflects the parsed Map. 
 * <p>
 * Rules are parsed from the specified nodes belonging to a Map. 
 * If the update parameter is <code>true</code>, then 
 * the rule in the model is completed with the rule
 * attributes parsed. All rules in the specified nodes 
 * are add to the model. If the update parameter is <code>false</code>,
 * then rules are not updated from the specified nodes.
 * <p>
 * A rule is found or created by its rank from a
 * parsed statement <code>RULEVAR</code>.<p>
 */
public class MapRuleVisitor extends MapASTVisitor {

    /**
     * When true, parsed attributes are written into found or created rules. When false, rules are
     * still found or created and get their error status, but nothing else changes.
     */
    boolean update;

    /**
     * Constructor.
     * Visitor that updates rules in model.
     * 
     * @param model the model that owns this visitor
     * @see IMapModel
     */
    public MapRuleVisitor(IMapModel model) {
        this(model, true);
    }
    
    /**
     * Constructor.
     * Visitor that add all rules found to the model (always). Updates 
     * rules in model depending on update parameter value.
     * 
     * @param model the model that owns this visitor
     * @param update if <code>true</code>, then update the rules 
     *          in the model; if <code>false</code>, then do not
     *          update the rules in the model
     * @see IMapModel
     */
    public MapRuleVisitor(IMapModel model, boolean update) {
        // Passing false as the descend flag means nested nodes are not descended into.
        super(model, false);
        this.update = update;
        MapParserTrace.write("Map rule visitor created"); //$NON-NLS-1$
    }
    
    /**
     * Parses a statement rulevar node.
     * @param node the rulevar node to parse
     * @return false
     */
    @Override
    public boolean visit(INaturalASTStatementRulevarNode node) {
        MapParserTrace.writeASTNode("...visiting statement RULEVAR node: %s", node); //$NON-NLS-1$
        parseRule(node);
        return false;
    }
    
    private void parseRule(INaturalASTStatementRulevarNode node) {
        // Null when the rule type has no model class, or when the named data field is not in the
        // map. Such a node is skipped.
        IRule rule = getRule(node);
        if (rule != null) {
            if (this.update) {
                try {
                    rule.setType(getRuleType(node));
                    rule.setRank(node.getRank());
                    // A node without a rule name keeps the rule's existing name.
                    if (node.getRuleName() != null) {
                        rule.setName(node.getRuleName());
                    }
                    // Never null. Without a rule text node this is an empty string, which then
                    // replaces the rule's text.
                    String ruleText = getRuleText(node);
                    // A rule reused by rank may have been created for another type, so the DDM
                    // name is only set on PredictRule instances.
                    if (rule.getType() == EMapRuleType.AUTOMATIC_RULE && node.getDdmName() != null
                            && rule instanceof PredictRule) {
                        PredictRule predictRule = (PredictRule)rule;
                        predictRule.setDDMName(node.getDdmName());
                    }
                    if (ruleText != null) {
                        rule.setText(StringTrimmer.trimTrailingWhitespace(ruleText));
                    }
                } catch (MapModelInvalidInputException e) {
                    MapEditorLog.logException(e);
                }
            }
            
            // Runs even when update is false, so the error state always follows the latest parse.
            rule.setErrorStatus(node.isError() ? EErrorStatus.ERROR : EErrorStatus.NOERROR);
        }
        MapParserTrace.write("...rule parsed"); //$NON-NLS-1$
    }

    private EMapRuleType getRuleType(INaturalASTStatementRulevarNode node) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...get rule type: %s", node != null ? node.getType().toString() : "");
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        return node.getType();
    }
    
    private IRule getRule(INaturalASTStatementRulevarNode node) {
        IMap map = getMap();
        IRule rule = null;
        int rank = node.getRank();
        // PF-key rules belong to the map itself, and other rules belong to the data field named by
        // the node. Both are looked up by rank, so a rank already present reuses that rule instead
        // of adding a second one.
        if (node.isPfKeyRule()) {
            try {
                // try to find a PF Key rule with the specified rank,
                // otherwise create an new rule in the map
                rule = map.findRule(rank);
                if (rule == null) {
                    rule = createRule(getRuleType(node));
                    if (rule != null) {
                        rule.setModel(getModel());
                        map.add(rule);
                    } else {
                        // Thrown and caught right below, so an unsupported type is logged and the
                        // method returns null.
                        throw new MapModelInvalidInputException(Messages.MapRuleVisitor_InvalidRuleType);
                    }
                }
            } catch (MapModelInvalidInputException e) {
                MapEditorLog.logException(e);
            }
        } else {
            String name = node.getMapFieldName();
            // A missing field name or an unknown field yields null without logging.
            if (name != null) {
                IDataField field = map.findDataField(name);
                if (field != null) {
                    try {
                        // try to find a rule associated the data field for the specified rank
                        // and create a new rule otherwise
                        rule = field.findRule(rank);
                        if (rule == null) {
                            rule = createRule(getRuleType(node));
                            if (rule != null) {
                                rule.setModel(getModel());
                                field.add(rule);
                            } else {
                                throw new MapModelInvalidInputException(Messages.MapRuleVisitor_InvalidRuleType);
                            }
                        }
                    } catch (MapModelInvalidInputException e) {
                        MapEditorLog.logException(e);
                    }
                }
            }
        }

        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...get rule: %s", rule != null ? rule.toSource() : "");
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        return rule;
    }
    
    private IRule createRule(EMapRuleType type) {
        IRule rule = null;
        // INLINE_RULE maps to InlineRule, and AUTOMATIC_RULE and FREE_RULE map to PredictRule. Any
        // other type yields null.
        switch(type) {
            case INLINE_RULE:
                rule = createElement(InlineRule.class);
                break;
            case AUTOMATIC_RULE:
            case FREE_RULE:
                rule = createElement(PredictRule.class);
                break;
            default:
                break;
        }
        
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...create rule: %s", rule != null ? rule.toSource() : "");
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        return rule;
    }
    
    /**
     * Gets source from the rule text node of the specified rulevar.
     * Strips trailing newline.
     * @param node rulevar node
     * @return the source of the rule text
     */
    private String getRuleText(INaturalASTStatementRulevarNode node) {
        StringBuffer ruleBuffer = new StringBuffer();
        if (node.getRuleTextNode() != null) {
            int n;
            ruleBuffer.append(getSource(node.getRuleTextNode()));
            
            // eliminate map footer
            n = ruleBuffer.indexOf("* MAP2: END OF MAP *****************************************************");
            if (n >= 0) {
                int length = ruleBuffer.length();
                ruleBuffer.delete(n, length);
            }
            
            // eliminate field sensitive trailer
            IMap map = getMap();
            IMapProfile profile = map.getProfile();
            // Field-sensitive maps end rule blocks with a marker line. PF-key rules and field
            // rules use different markers, and the text is cut from the marker to the end.
            if (profile.isFieldSensitive()) {
                if (node.isPfKeyRule()) {
                    n = ruleBuffer.indexOf("* ****** END PF-KEY RULES ******");
                } else {
                    n = ruleBuffer.indexOf("* ****** END FS - RULE(S) - ");
                }
                if (n >= 0) {
                    int length = ruleBuffer.length();
                    ruleBuffer.delete(n, length);
                }
            }

            // parseRule trims trailing whitespace again before the text is stored.
            Map.removeLastNewLine(ruleBuffer);
        }
        
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...get rule text: %s", ruleBuffer.toString());
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        return ruleBuffer.toString();
    }

}
