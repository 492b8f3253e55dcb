package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTRuleTextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementRulevarNode;
import com.zallador.naturalone.natural.parser.internal.IPartition;

/**
 * Presents one rule. It records where that rule's text starts and where the next RULEVAR begins,
 * then lets through only problems inside that range.
 */
public class MapRulePresentationVisitor extends MapPresentationVisitor {
    IRule rule;
    /**
     * 0 means the rule was not found yet. Integer.MAX_VALUE means it was found but has no rule
     * text, so nearly every problem counts as lying before it.
     */
    int startOffset;
    /**
     * 0 means no following RULEVAR was seen, so the range has no upper bound.
     */
    int endOffset;
    
    /**
     * Constructor
     * @param rule of the Map that is being parsed
     */
    public  MapRulePresentationVisitor(IRule rule) {
        super(rule.getModel());
        this.rule = rule;
        MapParserTrace.write("Map rule presentation visitor created"); //$NON-NLS-1$
    }
    
    /**
     * Get rule associated with this rule visitor
     * @return this rule visitor's rule
     */
    public IRule getRule() {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("... get rule: %s", rule.toSource());
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        return rule;
    }
    
    /**
     * Initialize rule visitor before visiting.
     * Resets the start and end offsets of the rule.
     */
    @Override
    protected boolean init(INaturalASTRootNode node) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...initializing rule presentation visitor: %s", MapParserTrace.toSource(node));
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        // Reset for each parse so that offsets from an earlier visit never bound the new range.
        this.startOffset = 0;
        this.endOffset = 0;
        return super.init(node);
    }
    
    /**
     * Visit a rulevar node and record its offsets if
     * this is the rulevar node that specifies the
     * the rule being presented by this visitor.
     */
    @Override
    public boolean visit(INaturalASTStatementRulevarNode node) {
        boolean isRule = false;
        MapParserTrace.writeASTNode("...visiting RULEVAR node: %s", node); //$NON-NLS-1$

        // A node matches when its rank equals the rule's rank and its map field name matches the
        // rule's data field, ignoring case. A rule without a data field matches only the field
        // name "*PF-KEY".
        if (node.getRank() == getRule().getRank()) {
            IDataField field = getRule().find(IDataField.class);
            String fieldname = node.getMapFieldName();
            if (field != null) {
                isRule = field.getName().equalsIgnoreCase(fieldname);               
            } else {
                isRule = "*PF-KEY".equals(node.getMapFieldName());
            }
        }
        
        if (isRule) {
            INaturalASTRuleTextNode textNode = node.getRuleTextNode();
            if (textNode != null) {
                IPartition partition = textNode.getPartition();
                this.startOffset = partition.getOffset();
            } else {
                this.startOffset = Integer.MAX_VALUE;              // no rule text
            }
        } else if (this.startOffset > 0 && this.endOffset == 0) {
            IPartition partition = node.getPartition();
            this.endOffset = partition.getOffset();
        }

        // Returning false means the children of a RULEVAR node are not visited.
        return false;
    }

    /**
     * Returns true if specified problem should be reported to listeners (via reportProblem).
     * @param severity of the problem (severity & line & offset & length & message 
     *          are reported to listener using notifyProblem())
     * @param line where problem is located
     * @param offset where problem is located
     * @param length where problem is located
     * @param message problem description
     * @return <code>true</code>, if problem should be reported
     * @see #reportProblem(int, int, int, int, String)
     */
    @Override
    public boolean filterProblem(int severity, int line, int offset, int length, String message) {
        if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
            String trace = String.format("...filter problem: %d %d %d %s", severity, line, offset, length);
            NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", trace);
        }
        // Example with startOffset 100 and endOffset 200: a problem at offset 90 with length 5
        // ends at 95 and is dropped. Offset 98 with length 5 overlaps and is kept. Offset 200 is
        // kept and offset 201 is dropped.
        if (offset + length < this.startOffset) {
            return false;   // ignore problem before rule
        } else if (this.endOffset != 0 && offset > this.endOffset) {
            return false;   // ignore problem after rule
        } else {
            return super.filterProblem(severity, line, offset, length, message);
        }
    }

}
