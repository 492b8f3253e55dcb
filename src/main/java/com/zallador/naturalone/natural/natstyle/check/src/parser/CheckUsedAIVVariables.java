/*
 * Reports Natural AIV variables, meaning symbols whose name starts with '+', that are neither
 * listed in the okList parameter nor matched by the regEx parameter. run() stops early for an
 * invalid input file, a missing parser, parser errors, or non-parsable, area and DDM object types.
 * It then reads both parameters, walks the whole AST and the independent data definition roots to
 * fill the shared astNodes list, and checks each collected symbol name. DefineDataNode wraps each
 * collected node and works out the line an error is reported on.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterTesterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolBaseNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements a check which determines used Natural specific AIV
 * variables
 */
public class CheckUsedAIVVariables extends NATstyleCheckerParserImpl {
    
    /**
     * Parameter keys: OKPARM holds the accepted AIV names and REGEX holds a pattern for further
     * accepted names.
     */
    private static final String OKPARM    = "okList";
    private static final String REGEX     = "regEx";
    
    /**
     * Set in run() from the parameters before the final loop reads them, so they reflect only the
     * current run.
     */
    private String[] list;
    private String regEx;
    
    /**
     * Filled by the visitors in run() and read by its final loop; it is an instance field, so
     * run() clears it first.
     */
    private ArrayList<DefineDataNode> astNodes = new ArrayList<DefineDataNode>();

    /**
     * @see NATstyleCheckerParserImpl#initParameterList()
     */
    @Override
    public void initParameterList() {
        setParameterList(new NATstyleParameterImpl[]{
            new NATstyleParameterImpl(OKPARM,ENATstyleParameterType.STRINGARRAY, "Mark if AIV outside the given list is used", new NATstyleParameterTesterImpl(){
                @Override
                public boolean checkRangeOfValue(String value) {
                    // Each okList entry must be 2 to 32 non-blank characters: "+AB" passes, "+" is
                    // too short and "+MY VAR" fails because of the blank.
                    if   (!value.matches("[^ ]{2,32}")) {
                        this.setMessage("Not a valid name.");
                        return false;
                    } else {
                        return true;
                    }
                 }}),
            new NATstyleParameterImpl(REGEX, ENATstyleParameterType.REGEX, "Regular expression for valid AIV names")
        });
    }
    
    /**
     * @see NATstyleCheckerParserImpl#run()
     */
    @Override
    public String run() {

        StringBuffer result = new StringBuffer();

        // Without this, nodes collected in an earlier run on the same checker would be reported
        // again.
        astNodes.clear();

        if (!this.isInputFileValid()||(this.getNaturalParser()==null)) {
            result=this.setFatal(result, "No input file.");
            return result.toString();
        }

        // Non-parsable, area and DDM objects yield an empty result rather than a fatal one.
        if (  (!this.getNaturalObjectType().isParsable())
            ||(this.getNaturalObjectType().isAreaType())
            ||(this.getNaturalObjectType().isDDMType())
            ) return result.toString();

        // With parser errors the AST cannot be relied on, so the check returns silently with no
        // report.
        if (this.isNaturalParserError()) return ""; 
        
        // get lists of variables
        try {
            list=this.getStringArrayProperty(OKPARM);
        } 
        catch (NATstyleException e) {
            // Without an okList, only the regEx parameter can accept a name.
            list=new String[0];
        }
        
        // get regEx
        try {
            regEx=this.getStringProperty(REGEX);
        } 
        catch (NATstyleException e) {
            regEx="";
        }
        
        // determine array of used AIV variables
        this.getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor() {
            public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }

            @Override
            public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }
            
            public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }

            public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }
            
            // fillers are not collected
            public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
                return true;
            }

            public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }

            @Override
            public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }
            
            @Override
            public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode)); 
                return true;
            }
            
            // Operands are collected only when their reference resolves to a symbol whose name
            // starts with '+'.
            public boolean visit(INaturalASTOperandNode naturalASTNode) {
                INaturalASTReferenceNode astNode=naturalASTNode.getReference();
                if (astNode instanceof INaturalASTIdentifierReferenceNode) {
                    INaturalASTSymbolBaseNode feld= ((INaturalASTIdentifierReferenceNode)astNode).getSymbolNode();
                    if ((feld!=null)&&(feld.getSymbol().charAt(0)=='+')) {
                        astNodes.add(new DefineDataNode(naturalASTNode)); 
                    }
                }
                return true;
            }
        });
        
        // collect fields of independent data definitions
        List<INaturalASTNode> naturalASTNodeList = this.getNaturalParser().getNaturalDataDefinitionRootNodes();
        
        // Independent data definitions are walked separately, and only their field nodes are
        // collected.
        for(INaturalASTNode current : naturalASTNodeList)
        {
            if(current instanceof INaturalASTIndependentNode)
            {
                INaturalASTIndependentNode indepenentNode = (INaturalASTIndependentNode) current;
                
                indepenentNode.accept(new NaturalASTVisitor() {
                    @Override
                    public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) {
                        astNodes.add(new DefineDataNode(naturalASTNode)); 
                        return true;
                    }
                });
            }
        }

        // Mark if there are variables not in define-list
        Iterator<DefineDataNode> iterator=astNodes.iterator();
        while (iterator.hasNext()) {
            DefineDataNode astNode = iterator.next();
            INode node=astNode.getNode();
            // Only symbol nodes carry a name to test; other wrapped nodes are passed over.
            if (node instanceof INaturalASTSymbolBaseNode) {
                INaturalASTSymbolBaseNode baseNode=(INaturalASTSymbolBaseNode)node;
                String name = baseNode.getSymbol(); 
                if ((name != null) && (name.charAt(0)=='+')) {
                    boolean found=false;
                    // Exact, case-sensitive comparison against the okList entries.
                    for (int i=0;i<list.length;i++) {
                        if (list[i].equals(name)) {
                            found=true;
                            break;
                        }
                    }
                    // The pattern is tested even after a list hit; if it fails to compile, a fatal
                    // entry is added and the list result alone decides.
                    try {
                        if (name.matches(regEx)) found=true;
                    } catch (Exception e) {
                        result=this.setFatal(result, e.getMessage());
                    }
                    if (!found) {
                        // The line comes from DefineDataNode.getLine(), so data-area symbols are
                        // reported at their using node.
                        result=this.setError(result,astNode.getLine(),"AIV variable: "+baseNode.getSymbol()+" used.");
                    }
                }
            }
            
        }
        
        return result.toString();
    }
    
    /** Wraps a collected AST node.
     */
    protected static class DefineDataNode {
        private INode astNode = null;
        private boolean referenced = false;
        private boolean inDataArea = false;
        
        public boolean equalsNode(INode aNode) {
            return astNode.equals(aNode);
        }
        
        /**
         * Wraps a node with referenced set to false.
         */
        public DefineDataNode(INode aNode) {
            this(aNode, false);
        }

        public DefineDataNode(INode aNode, boolean hasReference) {
            this.astNode = aNode;
            // The data-area flag is captured once at construction; non-symbol nodes keep false.
            if (this.astNode instanceof INaturalASTSymbolBaseNode) {
                this.inDataArea = ((INaturalASTSymbolBaseNode)this.astNode).isInDataArea();
            }
            this.referenced  = hasReference;
        }
        
        public INode getNode() {
            return astNode;
        }
        
        public void setReferenced(boolean hasReference) {
            this.referenced  = hasReference;
        }
        
        public boolean isReferenced() {
            return this.referenced;
        }

        public boolean isInDataArea() {
            return this.inDataArea;
        }
        
        /**
         * Uses the line of the using node for data-area symbols, falls back to the node's value
         * token line, and returns -2 when neither is available.
         */
        public int getLine() {
            if (this.isInDataArea()) {
                INaturalASTSymbolBaseNode using = this.getUsingNode();
                if (using != null) {
                    return using.getTokenForPosition().getLine();
                }
            }
            if (this.astNode instanceof INaturalASTNode) {
                ITokenForEditor valueToken = ((INaturalASTNode)this.astNode).getValueToken();
                if (valueToken != null) {
                    return valueToken.getLine();
                } 
            }
            return -2;
        }
        
        /**
         * Climbs symbol parents until one has no parent or has level number 0. For example, a
         * level 2 field under a level 1 group under a level 0 node returns the level 0 node.
         * Outside a data area, or when the climb ends on a non-symbol node, it returns null.
         */
        public INaturalASTSymbolBaseNode getUsingNode () {
            if (this.isInDataArea()) {
                INode parentNode = this.astNode.getParent();
                while (parentNode instanceof INaturalASTSymbolBaseNode) {
                    if (   (parentNode.getParent() == null)
                            || (((INaturalASTSymbolBaseNode)parentNode).getLevelNumber() == 0))
                        break;
                    parentNode = parentNode.getParent();
                }

                if (parentNode instanceof INaturalASTSymbolBaseNode) {
                    return (INaturalASTSymbolBaseNode)parentNode;
                }
            }
            return null;
        }
        
       
        /**
         * Prefers the value token image, falls back to the partition image, and returns null for
         * non-AST nodes or when both are missing.
         */
        public String getName() {
            if (this.astNode instanceof INaturalASTNode) {
                ITokenForEditor valueToken = ((INaturalASTNode)this.astNode).getValueToken();
                if (valueToken != null) {
                    return valueToken.getImage();
                } else {
                    IPartition partition = ((INaturalASTNode)this.astNode).getPartition();
                    if (partition != null)
                        return partition.getImage();
                }
            }
            return null;
        }
        
    }
}
