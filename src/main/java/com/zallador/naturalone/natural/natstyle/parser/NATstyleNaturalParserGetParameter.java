/*
 * Parses one Natural object's source with a separate parser instance and collects the AST nodes
 * that are parameter nodes or sit below one. The parser is created lazily and takes its object
 * provider and property settings from the parser given to the constructor. It reports messages to
 * a listener that sets naturalparserError on any error. parse fetches the source, derives options
 * from its header, runs the parser and walks the tree with a visitor that fills astParameterNodes.
 * The collected nodes are returned only when no error was reported; otherwise the result is empty.
 */
package com.zallador.naturalone.natural.natstyle.parser;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.auxiliary.parser.external.EParserMode;
import com.zallador.naturalone.natural.auxiliary.parser.external.EProgrammingMode;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.INaturalSourceHeader;
import com.zallador.naturalone.natural.auxiliary.sourceheader.external.NaturalSourceHeaderFactory;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTContextNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalBlockNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTGlobalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTIndependentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTLocalNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTObjectNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTParameterNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolConstNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolDDMFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFieldNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolFillerNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolGroupNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolRedefineNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTSymbolViewNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTTokenNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EMsgType;
import com.zallador.naturalone.natural.parser.internal.IMessageListener;
import com.zallador.naturalone.natural.parser.internal.INaturalParserInternal;
import com.zallador.naturalone.natural.parser.internal.INode;
import com.zallador.naturalone.natural.parser.internal.IObjectProvider;
import com.zallador.naturalone.natural.parser.internal.ISourceOptions;
import com.zallador.naturalone.natural.parser.internal.NatMessages;
import com.zallador.naturalone.natural.parser.internal.NaturalParserInternalFactory;

import java.util.ArrayList;

public class NATstyleNaturalParserGetParameter
{

	/**
	 * Source of the object provider and the parser properties. When it is null, objectProvider is
	 * never set, so parse returns the empty array.
	 */
	private INaturalParserInternal 				oldParser 				= null;
	/**
	 * Created on the first parse and reused afterwards; its listeners are reset on every parse.
	 */
	private INaturalParserInternal 				naturalParser 			= null;
	/**
	 * Set by the message listener on an ERROR message, or by a caught exception. It decides
	 * whether parse returns the collected nodes.
	 */
	private boolean naturalparserError;
	private ArrayList<NatMessages> allMessages = new ArrayList<NatMessages>();
	private IObjectProvider objectProvider;
	private NATstyleNaturalParserOptions naturalParserOptions = null;
	private EProgrammingMode 					naturalProgrammingMode;
	private INaturalSourceHeader 				sourceHeader;
	/**
	 * The source is split with the platform line separator. Source whose lines are joined with a
	 * different separator reaches setOptions as a single line.
	 */
	private String                              lineSeparator 			= System.getProperty("line.separator"); 
	/**
	 * Cleared before each parse so that one call's results do not carry into the next; the
	 * returned array is a separate copy.
	 */
	private ArrayList<INode> 					astParameterNodes 		= new ArrayList<INode>();

	public NATstyleNaturalParserGetParameter(INaturalParserInternal aNaturalParser) 
	{
		oldParser = aNaturalParser;
	}	
	
	private void initParser() 
	{
		
		if (naturalParser == null) 
		{
			naturalParser = NaturalParserInternalFactory.create();
		}
		
		// Copying the provider and both property sets configures the new parser like the one this
		// object was built with.
		if (oldParser != null)
		{
			objectProvider = oldParser.getObjectProvider();
			naturalParser.setObjectProvider(objectProvider);
			
			naturalParser.setNaturalParserProperties(oldParser.getNaturalParserPropertiesInternal());
			naturalParser.setNaturalParserIdentifierProperties(oldParser
					.getNaturalParserIdentifierValidationInternal());
		}
		
		// Resetting before adding the listener keeps listeners from piling up across repeated
		// parse calls on the reused parser.
		naturalParser.resetTokenListeners();
		naturalParser.resetMessageListeners();
		naturalParser.resetConsoleListeners();
		allMessages.clear();
		naturalParser.addMessageListener(new IMessageListener() {

			public void add(NatMessages natMessage) 
			{
				// Only ERROR messages mark the run as failed; messages of every type are kept in
				// allMessages.
				if (natMessage.getMessage().getMsgType() == EMsgType.ERROR)
				{
					naturalparserError = true;
				}
				allMessages.add(natMessage);
			}

			@Override
			public void start() 
			{
				naturalparserError = false;
			}

			public void stop() 
			{
			}
		});		

		naturalparserError = false;
	}
	
    private NATstyleNaturalParserOptions getNaturalParserOptions()
    {
        if (naturalParserOptions == null) {
            naturalParserOptions = new NATstyleNaturalParserOptions();
        }
        return naturalParserOptions;
    }

    private void setOptions(String[] sourcelines, ENaturalObjectType naturalObjectType)
    {
    	// When a header is present it decides the programming mode. Without one, whatever the
    	// header data reports by default decides it.
    	sourceHeader = NaturalSourceHeaderFactory.get(naturalObjectType, null);
		if (sourceHeader.hasHeader(sourcelines)) 
		{
			sourceHeader.parseHeader(sourcelines);
		}   
		if (sourceHeader.getHeaderData().isStructured())
		{
			naturalProgrammingMode = EProgrammingMode.STRUCTURED_MODE;		
		}
		else
		{
			naturalProgrammingMode = EProgrammingMode.REPORTING_MODE;
		}    	
		// Object types that are not source types are parsed as _NONE.
		if (!naturalObjectType.isSrcType()) 
		{ // fuer Dialog, Error, Lda, ...
			naturalObjectType = ENaturalObjectType._NONE;
		}
        // For DDM types the options object is left as it was, keeping its defaults or the values
        // from an earlier call.
        if ((!naturalObjectType.isDDMType())) 
        {
        	getNaturalParserOptions().setENaturalObjectType(naturalObjectType);
        	getNaturalParserOptions().setEParserMode(EParserMode.OPENSYSTEMS_MODE);
        	getNaturalParserOptions().setEProgrammingMode(naturalProgrammingMode);
        }
    }
    
    public INode[] parse(String objectName, ENaturalObjectType naturalObjectType) 
    {
		initParser();
		naturalparserError = false;
		 // Without an object provider there is no source to read, so the empty result below is
		 // returned.
		 if(objectProvider != null)
		 {
	        ISourceOptions sourceOptions = objectProvider.getSourceOptions(objectName, naturalObjectType);
	        String source = sourceOptions.getSource();
	        // Empty source skips parsing altogether and yields the empty result.
	        if(source.length() > 0)
	        {
	            String[] sourcelines = source.split(lineSeparator);
	            setOptions(sourcelines, naturalObjectType);
	            astParameterNodes.clear();
	            try
	            {
	            	naturalParser.parse(source, getNaturalParserOptions(), null);
	            	// Every visit method returns true, so the walk is never cut short. Only
	            	// parameter nodes, and declaration nodes with a parameter ancestor, are
	            	// collected, and only when they have a position token.
	            	if(naturalParser.getNaturalASTRoot() != null)
	            		{naturalParser.getNaturalASTRoot().accept(new NaturalASTVisitor() {

							// Local nodes themselves are not collected.
							public boolean visit(INaturalASTLocalNode naturalASTNode) {
								return true;
							}

							// Both branches add the node when it has a position token, so the
							// value token does not change the result.
							public boolean visit(INaturalASTParameterNode naturalASTNode) 
							{
								if(naturalASTNode.getValueToken() != null)
								{
									if(naturalASTNode.getTokenForPosition() != null)
										astParameterNodes.add(naturalASTNode);
									return true;									
								}
									
								if(naturalASTNode.getTokenForPosition() != null)
									astParameterNodes.add(naturalASTNode);
								return true;
							}

							public boolean visit(INaturalASTObjectNode naturalASTNode) 
							{
								// This visit and the declaration visits that follow share one
								// rule: add the node only if it has a position token and some
								// ancestor, starting with its parent, is a parameter node.
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTContextNode naturalASTNode) {
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{								
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTIndependentNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{								
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTGlobalNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{								
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTGlobalBlockNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{								
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							// Constants, fillers, views and DDM fields are never collected, even
							// below a parameter node.
							public boolean visit(INaturalASTSymbolConstNode naturalASTNode) {
								return true;
							}

							@Override
							public boolean visit(INaturalASTSymbolFieldNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{									
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTSymbolGroupNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{									
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTSymbolRedefineNode naturalASTNode) 
							{
								if(naturalASTNode.getTokenForPosition() != null)
				                {
									if(isParameterNode(naturalASTNode.getParent()))
									{								
										astParameterNodes.add(naturalASTNode);
									}
				                }
								return true;
							}

							public boolean visit(INaturalASTSymbolFillerNode naturalASTNode) {
								return true;
							}

							public boolean visit(INaturalASTSymbolViewNode naturalASTNode) {
								return true;
							}

							@Override
							public boolean visit(INaturalASTSymbolDDMFieldNode naturalASTNode) {
								return true;
							}
							
							// true if the node or one of its ancestors is a parameter node
							private boolean isParameterNode(INode naturalASTNode)
							{
								// The recursion starts from the caller's parent, so the visited
								// node itself is never tested. Example: for a field whose parent
								// is a group inside a parameter node, the check tests the group
								// (no), then the parameter node (yes), and the field is collected.
								if(naturalASTNode == null)
									return false;
								if (naturalASTNode instanceof INaturalASTParameterNode)
								{
									return true;
								}
								else
								{
									if(naturalASTNode.getParent() != null)
									{
										return isParameterNode(naturalASTNode.getParent());
									}
								}
								return false;
							}
						});}
	            	// Even when nodes were collected, a single ERROR message during parsing
	            	// discards them, and the empty result below is returned.
	            	if(!naturalparserError) // if the parser has no error use the result of his work  
	            		return astParameterNodes.toArray(new INode[0]);
	            }
	            catch(Exception e)
	            {
	            	// An exception from parsing or from the walk counts as an error and leads to
	            	// the empty result.
	            	naturalparserError = true;
	            } 
	        }
		 }
        // An empty array of a subtype serves as the empty INode[] result on every failure path.
        return new INaturalASTTokenNode[0];
    }	
}
