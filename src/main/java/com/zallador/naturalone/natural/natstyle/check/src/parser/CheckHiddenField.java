/*
 * Reports variables whose name matches a database view (DDM) field, because such a variable may
 * shadow that view field. run clears both lists, then walks the parsed AST with a visitor that
 * wraps every symbol declaration into astNodes and every LOCAL, GLOBAL, PARAMETER or CONTEXT node
 * that has a value token into astUsingNodes. A nested loop then compares each DDM field with every
 * other symbol of the same name. Findings are appended to a StringBuffer through setError and
 * returned as text, which is empty when nothing is found.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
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

public class CheckHiddenField extends NATstyleCheckerParserImpl {

  /**
   * Every symbol declaration is stored here in visit order, DDM fields and ordinary variables
   * alike, so the pairwise scan can compare them.
   */
  private ArrayList<DefineDataNode> astNodes
      = new ArrayList<DefineDataNode>();
  /**
   * Holds the data area include nodes that carry a value token.
   */
  private ArrayList<DefineDataNode> astUsingNodes
      = new ArrayList<DefineDataNode>();

  public void initParameterList() {
    // The check has no configurable options, so the parameter list is an empty array.
    setParameterList(new NATstyleParameterImpl[0]);
  }

  public String run() {
    StringBuffer result = new StringBuffer();

    // The lists are instance fields that persist between calls, so they are emptied first to keep
    // results from an earlier run from mixing in.
    astNodes.clear();
    astUsingNodes.clear();
    
    if (isInputFileValid()) {
      // Data areas and DDMs are not checked at all and produce an empty result.
      if (!getNaturalObjectType().isAreaType() && !getNaturalObjectType().isDDMType()) {

        // When parsing failed, an empty string is returned instead of findings from a partial
        // tree.
        if (isNaturalParserError()) {
          return "";
        }

        getNaturalParser().getNaturalASTRoot().accept(
            new NaturalASTVisitor() {

              // Include nodes without a value token are ignored.
              public boolean visit(INaturalASTLocalNode naturalASTNode) {
                if (naturalASTNode.getValueToken() != null) {
                  astUsingNodes.add(new DefineDataNode(naturalASTNode));
                }
                
                // Returning true lets the traversal continue into the node's children, so nested
                // declarations are reached as well.
                return true;
              }
              public boolean visit(INaturalASTGlobalNode naturalASTNode) {
                if (naturalASTNode.getValueToken() != null) {
                  astUsingNodes.add(new DefineDataNode(naturalASTNode));
                }
                
                return true;
              }
              public boolean visit(INaturalASTParameterNode naturalASTNode) {
                if (naturalASTNode.getValueToken() != null) {
                  astUsingNodes.add(new DefineDataNode(naturalASTNode));
                }
                
                return true;
              }
              public boolean visit(INaturalASTContextNode naturalASTNode) {
                if (naturalASTNode.getValueToken() != null) {
                  astUsingNodes.add(new DefineDataNode(naturalASTNode));
                }
                
                return true;
              }

              public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
                // Symbols are recorded with no filtering, so the list holds both sides of the
                // later comparison.
                astNodes.add(new DefineDataNode(naturalASTNode));
                return true;
              }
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
              public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode));
                return true;
              }
              public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode));
                return true;
              }
              public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode));
                return true;
              }
              public boolean visit(INaturalASTSymbolDDMGroupNode naturalASTNode) {
                astNodes.add(new DefineDataNode(naturalASTNode));
                return true;
              }

            }
        );
        
        // The scan is quadratic: with 3 DDM fields and 10 other symbols, each of the 3 fields is
        // compared against all 13 entries, giving 39 comparisons.
        for (Iterator<DefineDataNode> iterator = astNodes.iterator(); iterator.hasNext(); ) {
          DefineDataNode astNode = iterator.next();

          if (astNode.getNode() instanceof INaturalASTSymbolDDMFieldNode) {
            for (Iterator<DefineDataNode> iterator2 = astNodes.iterator(); iterator2.hasNext(); ) {
              DefineDataNode astNode2 = iterator2.next();
  
              // The pair is skipped when it is the same wrapper (DefineDataNode does not override
              // equals, so this is identity), when the partner is also a DDM field (so two views
              // sharing a field name are not reported), or when the partner is a redefinition.
              if (!astNode.equals(astNode2)
                  && !(astNode2.getNode() instanceof INaturalASTSymbolDDMFieldNode)
                  && !((INaturalASTSymbolBaseNode) astNode2.getNode()).isRedefine()) {
                // Names are compared exactly and case-sensitively, using the image that getName
                // returns.
                if (astNode.getName().equals(astNode2.getName())) {
                  // For a variable declared inside an included data area, the error is placed on
                  // the line of the top-level include node in this source. The area-internal name
                  // and line are passed as extra details.
                  if (astNode2.isInDataArea()) {
                    INaturalASTSymbolBaseNode baseParent = astNode2.getUsingNode();
                    result = setError(result,
                          astNode2.getLine(baseParent),
                          "Variable: " + getGroupName(astNode2)
                          + " may shadow view field " + getViewName(astNode) + ".",
                          astNode2.getName(baseParent), astNode2.getLine());
                  } else {
                    // For a variable declared inline, the error points at its own declaration
                    // line.
                    result = setError(result,
                        astNode2.getLine(),
                        "Variable: " + getGroupName(astNode2)
                        + " may shadow view field " + getViewName(astNode) + ".");
                  }
                }
              }
            }
          }
        }
      }
    } else {
      // Without a valid input file, only a fatal message is produced and no checks run.
      result = setFatal(result, "No input file.");
    }

    return result.toString();
  }
  
  /**
   * Climbs from a DDM field toward the root and stops at the first view, at a level-0 node, at the
   * root or at a non-symbol node. It returns VIEW.FIELD when a view was reached, and the bare name
   * otherwise. Example: field NAME under view EMPLOYEES gives "EMPLOYEES.NAME".
   */
  private String getViewName(DefineDataNode astNode) {
    if (astNode.getNode() instanceof INaturalASTSymbolBaseNode
        && ((INaturalASTSymbolBaseNode) astNode.getNode()).isDDMField()) {
      INode parentNode = astNode.getNode().getParent();
      
      while (parentNode instanceof INaturalASTSymbolBaseNode
            && parentNode.getParent() != null
            && !(parentNode instanceof INaturalASTSymbolViewNode)
            && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0) {
        parentNode = parentNode.getParent();
      }
      
      if (parentNode instanceof INaturalASTSymbolViewNode) {
        return ((INaturalASTSymbolViewNode) parentNode).getSymbol()
        + "." + astNode.getName();
      }
    }
    
    return astNode.getName();
  }
  
  /**
   * Uses the same upward walk but stops at the first group, so only the nearest enclosing group is
   * prefixed. For example, #NAME inside #INNER inside #OUTER gives "#INNER.#NAME", not the full
   * path.
   */
  private String getGroupName(DefineDataNode astNode) {
    if (astNode.getNode() instanceof INaturalASTSymbolBaseNode) {
      INode parentNode = astNode.getNode().getParent();
      
      while (parentNode instanceof INaturalASTSymbolBaseNode
            && parentNode.getParent() != null
            && !(parentNode instanceof INaturalASTSymbolGroupNode)
            && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0) {
        parentNode = parentNode.getParent();
      }
      
      if (parentNode instanceof INaturalASTSymbolGroupNode) {
        return ((INaturalASTSymbolGroupNode) parentNode).getSymbol()
        + "." + astNode.getName();
      }
    }
    
    return astNode.getName();
  }
  
  /**
   * Wraps one AST node and caches its data area flag when constructed; instances are compared by
   * identity.
   */
  protected static class DefineDataNode {
    
    private INode astNode = null;
    private boolean inDataArea = false;
    
    /**
     * Delegates to the wrapped node's own equals.
     */
    public boolean equalsNode(INode aNode) {
      return astNode.equals(aNode);
    }
    
    public DefineDataNode(INode aNode) {
      this.astNode = aNode;
      
      if (astNode instanceof INaturalASTSymbolBaseNode) {
        // Only symbol nodes can be flagged as coming from a data area. Any other node keeps false.
        inDataArea = ((INaturalASTSymbolBaseNode) astNode).isInDataArea();
      }
    }
    
    public INode getNode() {
      return astNode;
    }

    public boolean isInDataArea() {
      return inDataArea;
    }
    
    /**
     * Returns -2 as a marker when the node has no value token, so callers receive no real line for
     * it.
     */
    public int getLine(INaturalASTNode aBaseNode) {
      ITokenForEditor valueToken = aBaseNode.getValueToken();
      
      if (valueToken != null) {
        return valueToken.getLine();
      }

      return -2;
    }
    
    public int getLine() {
      if (astNode instanceof INaturalASTNode) {
        return getLine((INaturalASTNode) astNode);
      }

      return -2;
    }
    
    /**
     * Climbs to the nearest level-0 symbol or the topmost symbol ancestor, which is the node whose
     * line and name locate the include in the current source. It returns null when the symbol is
     * not in a data area or when the walk ends on a non-symbol node.
     */
    public INaturalASTSymbolBaseNode getUsingNode() {
      if (isInDataArea()) {
        INode parentNode = astNode.getParent();
        
        while (parentNode instanceof INaturalASTSymbolBaseNode
            && parentNode.getParent() != null
            && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0) {
          parentNode = parentNode.getParent();
        }
        
        if (parentNode instanceof INaturalASTSymbolBaseNode) {
          return (INaturalASTSymbolBaseNode) parentNode;
        }
      }
      
      return null;
    }
    
    /**
     * Returns null for nodes that are not AST nodes, because no token or partition can be read
     * from them.
     */
    public String getName() {
      if (astNode instanceof INaturalASTNode) {
        return getName((INaturalASTNode) astNode);
      }
      
      return null;
    }
      
    /**
     * Prefers the value token's image and falls back to the partition image. It returns null only
     * when neither is present.
     */
    public String getName(INaturalASTNode aBaseNode) {
      ITokenForEditor valueToken = aBaseNode.getValueToken();
      
      if (valueToken != null) {
        return valueToken.getImage();
      }

      IPartition partition = aBaseNode.getPartition();
      
      if (partition != null) {
        return partition.getImage();
      }
      
      return null;
    }
  }
}
