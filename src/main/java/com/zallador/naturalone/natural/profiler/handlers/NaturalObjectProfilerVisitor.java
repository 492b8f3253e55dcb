/*
 * Walks a Natural AST and records the statement kind and Natural line number of each FOR, IF,
 * WRITE, INPUT and REINPUT statement node. Node lines or offsets become Natural numbering by
 * multiplying the one-based line by the source header's line increment. The parser creates the
 * visitor with the object's source, accepts it on the AST root and reads the collected list
 * afterwards.
 */
package com.zallador.naturalone.natural.profiler.handlers;

import com.zallador.naturalone.natural.auxiliary.tools.struct.EStructTokenList;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.EStatement;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

/**
 * Visits the Natural AST and populates NaturalProfilerStatements.
 */
public class NaturalObjectProfilerVisitor extends NaturalASTVisitor
{
	private List<NaturalObjectStatement> naturalProfilerStatements = new ArrayList<>();
	private INaturalSource naturalSource;

	public NaturalObjectProfilerVisitor(INaturalSource naturalSource)
	{
		setNaturalSource(naturalSource);
	}

	@Override
	public boolean visit(INaturalASTStatementNode naturalASTNode)
	{
		EStatement statement = naturalASTNode.getStatement();
		// All other statement kinds go to default and are not recorded, but their children are
		// still visited.
		switch (statement)
		{
		case FOR:
		case IF:
		case WRITE:
		case INPUT:
		case REINPUT:
			int line = naturalASTNode.getPartition().getLine();
			int offset = naturalASTNode.getPartition().getOffset();
			String name = naturalASTNode.getTokenForPosition().getImage();
			// Avoid END-FOR to be counted twice.
			if (name.equals(EStructTokenList.END_FOR.getToken()))
			{
				// Leaving the switch still reaches the super call, so the children of the skipped
				// node are visited.
				break;
			}
			// Line in Natural source normally starts with line 0.
			int naturalLine = getNaturalSourceLine(line, offset);
			// A result of 0 means the mapping failed, and such statements are dropped.
			if (naturalLine > 0)
			{
				NaturalObjectStatement naturalProfilerStatement = new NaturalObjectStatement(statement, naturalLine);
				naturalProfilerStatements.add(naturalProfilerStatement);
			}
			break;
		default:
			break;
		}
		// Recursively visit children.
		return super.visit(naturalASTNode);
	}

	private int getNaturalSourceLine(int sourceLine)
	{
		int naturalLine = 0;
		INaturalSource source = getNaturalSource();
		int lineIncrement = source.getHeaderData().getLineIncrement();
		naturalLine = lineIncrement * (sourceLine + 1);
		return naturalLine;
	}

	// Maps the parser line, or the offset if no line is known, to a Natural line number.
	private int getNaturalSourceLine(int sourceLine, int sourceOffset)
	{
		INaturalSource source = getNaturalSource();
		IFile file = source.getFile();
		String content = null;
		int naturalLine = 0;
		try
		{
			// The file's contents are read first; if the read fails, the catch below leaves the
			// line at 0.
			InputStream inputStream = file.getContents();
			content = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
			inputStream.close();
			if (content != null)
			{
				int lineIncrement = source.getHeaderData().getLineIncrement();
				if (sourceLine >= 0)
				{
					naturalLine = lineIncrement * (sourceLine + 1);
				}
				else
				{
					String sourceWithoutHeader = String.join(System.lineSeparator(), source.getSourceLines());
					IDocument document = new Document(sourceWithoutHeader);
					int line = document.getLineOfOffset(sourceOffset);
					naturalLine = lineIncrement * (line + 1);
				}
			}
		}
		catch (Exception e)
		{
		}
		return naturalLine;
	}

	/**
	 * Returns the field itself, which the parser then stores.
	 */
	public List<NaturalObjectStatement> getNaturalStatements()
	{
		return naturalProfilerStatements;
	}

	public INaturalSource getNaturalSource()
	{
		return naturalSource;
	}

	public void setNaturalSource(INaturalSource naturalSource)
	{
		this.naturalSource = naturalSource;
	}
}
