/*
 * Builds a list with one boolean per source line that tells whether the line counts as a
 * statement. The constructor seeds the list from the source text, and visiting the parser's AST
 * then overrides entries. Statement nodes set their line to true, and comment nodes set lines that
 * are entirely taken by a comment to false. Node positions are mapped to list indexes by
 * converting the parser's line or offset into a Natural line number, which is a multiple of the
 * header's line increment, and then back.
 */
package com.zallador.naturalone.natural.coverage.handler;

import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTCommentRootNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTStatementNode;
import com.zallador.naturalone.natural.parser.ast.internal.NaturalASTVisitor;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;

public class NaturalObjectCoverageVisitor extends NaturalASTVisitor {

	private List<Boolean> naturalCoverageStatements = new ArrayList<Boolean>();
	private INaturalSource naturalSource;

	public NaturalObjectCoverageVisitor(INaturalSource naturalSource) {
		setNaturalSource(naturalSource);
		initCoverageStatements();
	}

	private void initCoverageStatements() {

		try {

			// A trimmed line that is empty or starts with "*" starts as false, and every other
			// line starts as true. Any exception ends seeding silently and leaves the list empty
			// or partly filled, for example when the source is null.
			int numberOfSourceLines = naturalSource.getSourceLines().length;
			String[] sourceLines = this.naturalSource.getSourceLines();

			for (int i = 0; i < numberOfSourceLines; i++) {

				sourceLines[i] = sourceLines[i].trim();
				boolean statement = true;
				if (sourceLines[i].isEmpty()
						|| sourceLines[i].startsWith("*")) {
					statement = false;
				}
				naturalCoverageStatements.add(statement);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean visit(INaturalASTStatementNode naturalASTNode) {

		int line = naturalASTNode.getPartition().getLine();
		int offset = naturalASTNode.getPartition().getOffset();

		int lineIndex = getSourceLineIndex(line, offset);

		if (lineIndex > 0) {
			naturalCoverageStatements.set(lineIndex, true);
		}

		return super.visit(naturalASTNode);
	}

	@Override
	public boolean visit(INaturalASTCommentNode naturalASTNode) {

		int line = naturalASTNode.getPartition().getLine();
		int offset = naturalASTNode.getPartition().getOffset();
		int length;

		length = naturalASTNode.getPartition().getLength();

		try {
			String sourceLines[] = this.naturalSource.getSourceLines();
			int numberOfHeaderLines = naturalSource.getHeaderData()
					.getNumberOfLines();

			int lineIndex = getSourceLineIndex(line, offset);

			// Header lines are skipped. The comment text is cut from the full source by offset and
			// length, split on the line separator, and its lines are matched to consecutive source
			// lines starting at lineIndex; index and substring errors end in the catch below.
			if (lineIndex >= numberOfHeaderLines) {
				String source = this.naturalSource.getSource();
				String parserCommentLines = source.substring(offset, offset
						+ length);

				String[] commentLines = parserCommentLines
						.split(System.getProperty("line.separator"));

				for (String commentLine : commentLines) {
					String sourceLine = sourceLines[lineIndex];

					// a line is only treated as comment if the comment spans the whole line
					if (isCommentLine(sourceLine, commentLine)) {
						if (lineIndex < naturalCoverageStatements.size()) {

							naturalCoverageStatements.set(lineIndex, false);
						}
					}
					lineIndex++;
				}
			}
		} catch (Exception e) {
		}

		// Returning true lets the walk continue into child nodes.
		return true;
	}

	private boolean isCommentLine(String sourceLine, String commentLine) {

		boolean comment = false;

		int lengthOfSourceLine = sourceLine.trim().length();
		int lengthOfCommentLine = commentLine.trim().length();

		if (lengthOfSourceLine == lengthOfCommentLine) {
			comment = true;
		}

		return comment;
	}

	public boolean visit(INaturalASTCommentRootNode naturalASTNode) {
		return true;
	}

	private int getNaturalSourceLine(int sourceLine, int sourceOffset) {

		INaturalSource source = this.getNaturalSource();

		IFile file = source.getFile();
		InputStream inputStream;

		int line;
		int lineIncrement;
		int naturalLine = 0;
		String content = null;
		String sourceWithoutHeader;

		try {
			inputStream = file.getContents();
			content = new String(inputStream.readAllBytes(),
					StandardCharsets.UTF_8);
			inputStream.close();

			if (content != null) {

				lineIncrement = source.getHeaderData().getLineIncrement();

				if (sourceLine >= 0) {
					// sourceLine starts at 0 (zero); adjust with lineIncrement
					naturalLine = (sourceLine + 1) * lineIncrement;

				} else {
					// no line known; derive it from the offset within the source lines
					sourceWithoutHeader = String.join(System.lineSeparator(),
							source.getSourceLines());
					IDocument document = new Document(sourceWithoutHeader);
					line = document.getLineOfOffset(sourceOffset);
					naturalLine = (line + 1) * lineIncrement;

				}
			}
		} catch (Exception e) {
		}

		return naturalLine;
	}

	private int getSourceLineIndex(int sourceLine, int sourceOffset) {

		int lineIndex = 0;
		int naturalLine = this.getNaturalSourceLine(sourceLine, sourceOffset);
		int lineIncrement = this.getNaturalSource().getHeaderData()
				.getLineIncrement();

		// Inverts the mapping above. An increment of 0 throws ArithmeticException here, which the
		// comment visit catches and the statement visit does not.
		lineIndex = ((naturalLine - 1) / lineIncrement);

		return lineIndex;
	}

	/**
	 * Returns the field itself, so later visits change the list that callers already hold.
	 */
	public List<Boolean> getNaturalStatements() {
		return naturalCoverageStatements;
	}

	public INaturalSource getNaturalSource() {
		return naturalSource;
	}

	public void setNaturalSource(INaturalSource naturalSource) {
		this.naturalSource = naturalSource;
	}
}
