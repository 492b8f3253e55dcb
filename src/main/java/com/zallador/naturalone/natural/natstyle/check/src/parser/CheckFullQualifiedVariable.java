/*
 * Reports references to data fields that omit their qualifier in a Natural source: a field inside
 * a group or redefinition used without the group name, and, when the viewField parameter allows, a
 * DDM field inside a view used without the view name. run makes one pass over the parser's AST
 * with an anonymous visitor. The visitor records every define-data symbol as a DefineDataNode,
 * tracks the line of top-level INCLUDE statements, and checks each identifier operand as it is
 * reached. For an operand, the symbol's flags are set first by walking its parent chain; then its
 * DefineDataNode is looked up, and the flags decide whether a message goes into the shared result
 * buffer. Messages show the qualified form built by getGroupName or getViewName.
 */
package com.zallador.naturalone.natural.natstyle.check.src.parser;

import com.zallador.naturalone.natural.natstyle.NATstyleCheckerParserImpl;
import com.zallador.naturalone.natural.natstyle.NATstyleException;
import com.zallador.naturalone.natural.natstyle.NATstyleParameterImpl;
import com.zallador.naturalone.natural.natstyle.external.ENATstyleParameterType;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTArrayIndicesNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIdentifierReferenceNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTOperandNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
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
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IPartition;
import com.zallador.naturalone.natural.parser.internal.ITokenForEditor;
import com.zallador.naturalone.natural.parser.tokenizer.internal.ESrcType;
import com.zallador.naturalone.natural.parser.tokenizer.internal.EToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * run clears both lists and replaces result at its start, so entries left from an earlier run
 * never match nodes of the current one.
 */
public class CheckFullQualifiedVariable extends NATstyleCheckerParserImpl
{

  /**
   * Parameter name under which the boolean switch for view-field checking is read.
   */
  private static final String VIEWFIELD = "viewField";
  /**
   * Every define-data symbol met in the traversal, in visit order. getAstNode and the flag setters
   * search it linearly, so a symbol can only be found after its definition node has been visited.
   */
  private ArrayList<DefineDataNode> astNodes = new ArrayList<DefineDataNode>();
  /**
   * Local, global, parameter and context nodes that carry a value token; cleared on every run.
   */
  private ArrayList<DefineDataNode> astUsingNodes = new ArrayList<DefineDataNode>();

  /**
   * Accumulates the messages returned by run; setError and setFatal return the buffer that is used
   * from then on.
   */
  private StringBuffer result;
  /**
   * When false, the view-field message is suppressed while group qualification is still checked.
   */
  private boolean viewField;

  @Override
  public void initParameterList()
  {
    setParameterList(new NATstyleParameterImpl[] {
        new NATstyleParameterImpl(VIEWFIELD, ENATstyleParameterType.BOOLEAN, "Mark " + "view fields if not fully qualified") }
    );
  }

  @Override
  public String run()
  {
    result = new StringBuffer("");
    astNodes.clear();
    astUsingNodes.clear();
    if (isInputFileValid())
    {
      // Data areas and DDMs are skipped and return the empty result without traversing the AST.
      if (getNaturalObjectType().isAreaType() || getNaturalObjectType().isDDMType())
      {
        // no additional check
        return result.toString();
      }
      // Without a usable AST there is nothing to traverse, and an empty string means no findings.
      if (getNaturalParser() == null || isNaturalParserError()) { return ""; }
      // A configuration without the parameter still marks view fields.
      try
      {
        viewField = getBooleanProperty(VIEWFIELD);
      }
      catch (NATstyleException e)
      {
        viewField = true;
      }
      // Definitions are collected and operands are checked in this same traversal. For an operand
      // whose symbol has not been recorded yet, getAstNode returns null and no message is
      // produced.
      getNaturalParser().getNaturalASTRoot().accept(new NaturalASTVisitor()
      {
        // Set by an INCLUDE keyword token and cleared by the next object-name token, which pairs
        // the two tokens of one INCLUDE statement.
        private boolean lineInclude = false;
        // Line of the most recent INCLUDE whose object-name token is at nested level 0; it stays
        // -2 until one is seen. This is the line reported for findings inside included code.
        private int levelNullIncludeLine = -2;

        @Override
        public boolean visit(final INaturalASTTokenNode naturalASTNode)
        {
          if (naturalASTNode.getToken().getId() == EToken.SK_INCLUDE)
          {
            lineInclude = true;
          }
          if (lineInclude && naturalASTNode.getToken().getId() == EToken.R_OBJECT)
          {
            // INCLUDEs at a deeper nesting level leave the recorded line unchanged, so messages
            // keep pointing at the last level-0 INCLUDE.
            if (naturalASTNode.getToken().getSourceDescription().getNestedLevel() == 0)
            {
              levelNullIncludeLine = naturalASTNode.getToken().getLine();
            }

            lineInclude = false;
          }

          return true;
        }

        @Override
        public boolean visit(final INaturalASTLocalNode naturalASTNode)
        {
          if (naturalASTNode.getValueToken() != null)
          {
            astUsingNodes.add(new DefineDataNode(naturalASTNode));
          }
          return true;
        }

        @Override
        public boolean visit(final INaturalASTGlobalNode naturalASTNode)
        {
          if (naturalASTNode.getValueToken() != null)
          {
            astUsingNodes.add(new DefineDataNode(naturalASTNode));
          }
          return true;
        }

        @Override
        public boolean visit(final INaturalASTParameterNode naturalASTNode)
        {
          if (naturalASTNode.getValueToken() != null)
          {
            astUsingNodes.add(new DefineDataNode(naturalASTNode));
          }
          return true;
        }

        @Override
        public boolean visit(final INaturalASTContextNode naturalASTNode)
        {
          if (naturalASTNode.getValueToken() != null)
          {
            astUsingNodes.add(new DefineDataNode(naturalASTNode));
          }
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolConstNode naturalASTNode)
        {
          // Each symbol kind below is wrapped once per visit, and getAstNode later returns the
          // first entry equal to a node.
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolFieldNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolGroupNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolRedefineNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolFillerNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolViewNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolDDMFieldNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTSymbolDDMGroupNode naturalASTNode)
        {
          astNodes.add(new DefineDataNode(naturalASTNode));
          return true;
        }

        @Override
        public boolean visit(final INaturalASTOperandNode naturalASTNode)
        {
          // A non-null qualifier reference suppresses both messages below.
          final INaturalASTReferenceNode astNode = naturalASTNode.getReference();
          final INaturalASTReferenceNode qualifierReference = naturalASTNode.getQualifierReference();
          if (astNode instanceof INaturalASTIdentifierReferenceNode)
          {
            // Operands flagged as descriptors are skipped entirely.
            if (naturalASTNode.getDescriptor()) { return true; }
            // Symbol the identifier resolves to; a null symbol produces nothing.
            final INaturalASTSymbolBaseNode feld = ((INaturalASTIdentifierReferenceNode) astNode).getSymbolNode();
            if (feld != null)
            {
              // Flags are set here, when the field is referenced, not when it is defined. A DDM
              // field under a view is marked as view-referenced and then skips group marking.
              final boolean isViewRef = setViewReferenced(feld);
              if (!isViewRef)
              {
                setParentGroupsReferenced(feld);
              }
              String insideInclude = null;
              // Code from an include or parameter source keeps its source name, so the message can
              // carry both the main-source INCLUDE line and the line inside that source.
              if (ESrcType.Include == naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType()
                  || ESrcType.ParmSrc == naturalASTNode.getTokenForPosition().getSourceDescription().getSourceType())
              {
                insideInclude = naturalASTNode.getTokenForPosition().getSourceDescription().getSourceName();
              }
              // An operand whose direct parent is an array index list, such as a variable used as
              // a subscript, is not checked.
              if (!(naturalASTNode.getParent() instanceof INaturalASTArrayIndicesNode))
              {
                final DefineDataNode defineDataNode = getAstNode(feld);
                // Example: a level-2 field inside a level-1 group G, referenced without a
                // qualifier, is group-referenced and reported as not fully qualified as G.<field>.
                if (defineDataNode != null && qualifierReference == null && defineDataNode.isGroupReferenced())
                {
                  if (insideInclude != null)
                  {
                    // Passes the main-source line of the top-level INCLUDE first, then the include
                    // name and the operand's own line.
                    result = setError(result, levelNullIncludeLine,
                        "Variable " + defineDataNode.getName() + " not fully qualified as " + getGroupName(defineDataNode) + ".",
                        insideInclude, getLine(naturalASTNode));
                  }
                  else
                  {
                    result = setError(result, getLine(naturalASTNode), "Variable " + defineDataNode.getName()
                        + " not fully qualified as " + getGroupName(defineDataNode) + ".");
                  }
                }

                // A view field is reported with the view prefix built by getViewName; with
                // viewField false this branch never runs.
                if (viewField && defineDataNode != null && qualifierReference == null && defineDataNode.isViewReferenced())
                {
                  if (insideInclude != null)
                  {
                    result = setError(result, levelNullIncludeLine, "View field " + defineDataNode.getName()
                        + " not fully qualified as " + getViewName(defineDataNode) + ".", insideInclude,
                        getLine(naturalASTNode));
                  }
                  else
                  {
                    result = setError(result, getLine(naturalASTNode), "View field " + defineDataNode.getName()
                        + " not fully qualified as " + getViewName(defineDataNode) + ".");
                  }
                }
              }
            }
          }
          return true;
        }

      });
    }
    else
    {
      result = setFatal(result, "No input file.");
    }
    return result.toString();
  }

  /**
   * Builds view.field for a DDM field whose ancestor walk reaches a view node. The walk stops at a
   * level-0 node, at a node without a parent, or at a view. Any other node keeps its bare name.
   */
  private String getViewName(final DefineDataNode astNode)
  {
    if (astNode.getNode() instanceof INaturalASTSymbolBaseNode)
    {
      if (((INaturalASTSymbolBaseNode) astNode.getNode()).isDDMField())
      {
        INode parentNode = astNode.getNode().getParent();
        // Same walk as in setViewReferenced, so the name shown matches the view that set the flag.
        while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
            && !(parentNode instanceof INaturalASTSymbolViewNode)
            && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0)
        {
          parentNode = parentNode.getParent();
        }
        if (parentNode instanceof INaturalASTSymbolViewNode) { return ((INaturalASTSymbolViewNode) parentNode).getSymbol() + "."
            + astNode.getName(); }

      }
    }
    return astNode.getName();
  }

  /**
   * Returns the name prefixed by its level-1 ancestor when that ancestor is a group, redefinition
   * or view; otherwise it returns the bare name.
   */
  private String getGroupName(final DefineDataNode astNode)
  {
    if (astNode.getNode() instanceof INaturalASTSymbolBaseNode)
    {
      INode parentNode = astNode.getNode().getParent();
      while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null)
      {
        final int levelNumber = ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber();
        // Example: a level-3 field has a level-2 parent and a level-1 group G above it. The walk
        // steps from the level-2 parent up to G and stops there, giving G.<field>. A direct
        // level-1 parent stops the walk at once.
        if (levelNumber > 1)
        {
          parentNode = parentNode.getParent();
        }
        else
        {
          break;
        }
      }
      if (parentNode instanceof INaturalASTSymbolGroupNode || parentNode instanceof INaturalASTSymbolRedefineNode
          || parentNode instanceof INaturalASTSymbolViewNode) { return ((INaturalASTSymbolBaseNode) parentNode).getSymbol() + "."
          + astNode.getName(); }
    }
    return astNode.getName();
  }

  /**
   * Returns true, after flagging the matching DefineDataNode entries, only for a DDM field that
   * has a view node among its ancestors before a level-0 node or the root.
   */
  private boolean setViewReferenced(final INaturalASTSymbolBaseNode baseNode)
  {
    boolean isViewref = false;
    if (baseNode.isDDMField())
    {
      INode parentNode = baseNode.getParent();
      while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
          && !(parentNode instanceof INaturalASTSymbolViewNode)
          && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0)
      {
        parentNode = parentNode.getParent();
      }
      if (parentNode instanceof INaturalASTSymbolViewNode)
      {
        setNodeViewReferenced(baseNode);
        isViewref = true;
      }
    }
    return isViewref;
  }

  /**
   * Linear search by node equality that returns the first match, or null when the symbol was never
   * recorded.
   */
  protected DefineDataNode getAstNode(final INode iNode)
  {
    final Iterator<DefineDataNode> iterator = astNodes.iterator();
    while (iterator.hasNext())
    {
      final DefineDataNode astNode = iterator.next();
      if (astNode.equalsNode(iNode)) { return astNode; }
    }
    return null;
  }

  /**
   * Marks every equal entry, not just the first, and skips entries already set.
   */
  private void setNodeViewReferenced(final INode iNode)
  {
    final Iterator<DefineDataNode> iterator = astNodes.iterator();
    while (iterator.hasNext())
    {
      final DefineDataNode astNode = iterator.next();
      if (!astNode.isViewReferenced() && astNode.equalsNode(iNode))
      {
        astNode.setViewReferenced(true);
      }
    }
  }

  /**
   * Same search as setNodeViewReferenced, for the group flag; the flag is never cleared within a
   * run.
   */
  private void setNodeGroupReferenced(final INode iNode)
  {
    final Iterator<DefineDataNode> iterator = astNodes.iterator();
    while (iterator.hasNext())
    {
      final DefineDataNode astNode = iterator.next();
      if (!astNode.isGroupReferenced() && astNode.equalsNode(iNode))
      {
        astNode.setGroupReferenced(true);
      }
    }
  }

  /**
   * Line of the node's position token, or -2 when the node is not an AST node or has no position
   * token.
   */
  public int getLine(final INode astNode)
  {
    if (astNode instanceof INaturalASTNode)
    {
      final ITokenForEditor valueToken = ((INaturalASTNode) astNode).getTokenForPosition();
      if (valueToken != null) { return valueToken.getLine(); }
    }
    return -2;
  }

  /**
   * Recursion stops at the first ancestor that is not a group or redefinition at level 1 or
   * higher, so a level-0 parent or a view ends it. Each step marks its child, so every enclosing
   * group above the field except the topmost is marked too.
   */
  private void setParentGroupsReferenced(final INaturalASTSymbolBaseNode baseNode)
  {
    final INode parentNode = baseNode.getParent();
    if (parentNode instanceof INaturalASTSymbolBaseNode)
    {
      final INaturalASTSymbolBaseNode baseParent = (INaturalASTSymbolBaseNode) parentNode;
      if (baseParent.getLevelNumber() >= 1)
      {
        if (parentNode instanceof INaturalASTSymbolGroupNode || parentNode instanceof INaturalASTSymbolRedefineNode)
        {
          setNodeGroupReferenced(baseNode);
          setParentGroupsReferenced(baseParent);
        }
      }
    }
  }

  /**
   * Wraps one AST node with flags set during the traversal. Identity is decided by the node's
   * equals, and the data-area flag is captured once at construction.
   */
  protected static class DefineDataNode
  {

    private INode astNode = null;
    /**
     * True only for symbol nodes that report being in a data area.
     */
    private boolean inDataArea = false;
    private boolean groupReferenced = false;
    private boolean viewReferenced = false;

    public boolean equalsNode(final INode aNode)
    {
      return astNode.equals(aNode);
    }

    public void setViewReferenced(final boolean isViewReferenced)
    {
      viewReferenced = isViewReferenced;
    }

    public boolean isViewReferenced()
    {
      return viewReferenced;
    }

    public void setGroupReferenced(final boolean isGroupReferenced)
    {
      groupReferenced = isGroupReferenced;
    }

    public boolean isGroupReferenced()
    {
      return groupReferenced;
    }

    public DefineDataNode(final INode aNode)
    {
      astNode = aNode;

      if (astNode instanceof INaturalASTSymbolBaseNode)
      {
        inDataArea = ((INaturalASTSymbolBaseNode) astNode).isInDataArea();
      }

    }

    public INode getNode()
    {
      return astNode;
    }

    public boolean isInDataArea()
    {
      return inDataArea;
    }

    /**
     * For data-area symbols, returns the line of the owning node found by getUsingNode. Otherwise
     * it returns the value token's line, or -2.
     */
    public int getLine()
    {
      if (isInDataArea())
      {
        final INaturalASTSymbolBaseNode using = getUsingNode();
        if (using != null) { return using.getTokenForPosition().getLine(); }
      }
      if (astNode instanceof INaturalASTNode)
      {
        final ITokenForEditor valueToken = ((INaturalASTNode) astNode).getValueToken();
        if (valueToken != null) { return valueToken.getLine(); }
      }
      return -2;
    }

    /**
     * Walks up until it reaches a level-0 node, a node without a parent, or a non-symbol parent.
     * It returns the node where it stopped if that is a symbol, else null; outside a data area it
     * always returns null.
     */
    public INaturalASTSymbolBaseNode getUsingNode()
    {
      if (isInDataArea())
      {
        INode parentNode = astNode.getParent();
        while (parentNode instanceof INaturalASTSymbolBaseNode && parentNode.getParent() != null
            && ((INaturalASTSymbolBaseNode) parentNode).getLevelNumber() != 0)
        {
          parentNode = parentNode.getParent();
        }
        if (parentNode instanceof INaturalASTSymbolBaseNode) { return (INaturalASTSymbolBaseNode) parentNode; }
      }
      return null;
    }

    /**
     * Uses the value token image, falls back to the partition image, and returns null when neither
     * exists.
     */
    public String getName()
    {
      if (astNode instanceof INaturalASTNode)
      {
        final ITokenForEditor valueToken = ((INaturalASTNode) astNode).getValueToken();
        if (valueToken != null) { return valueToken.getImage(); }
        final IPartition partition = ((INaturalASTNode) astNode).getPartition();
        if (partition != null) { return partition.getImage(); }
      }
      return null;
    }

  }

}
