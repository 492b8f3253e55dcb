/*
 * Parses map source and runs two visitors over the resulting tree: the presentation visitor
 * synchronously in endParse, and the other visitor on a background worker thread. endParse stores
 * the newest root in a synchronized slot. parse starts a worker only when none is running, and the
 * worker drains that slot, so a root arriving while it works replaces the pending one and only the
 * latest is visited. Problems the presentation visitor reports are filtered by it and kept only
 * when preferences enable the problem list.
 */
package com.zallador.naturalone.natural.mapeditor.parser;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.external.NaturalPluginTrace;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.common.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.mapeditor.main.NaturalMapEditorPlugin;
import com.zallador.naturalone.natural.mapeditor.parser.internal.MapParserTrace;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTNode;
import com.zallador.naturalone.natural.parser.ast.internal.INaturalASTVisitor;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalParsingUnit;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Parsing unit to parse Natural map sources.
 * <p>
 * Summary:
 * <ul>
 * <li>visit map AST
 * </ul>
 */
public class MapParsingUnit extends NaturalParsingUnit implements IProblemRequester {

	/**
	 * Run on the worker thread against each root taken from the slot.
	 */
	private INaturalASTVisitor visitor;
	/**
	 * Run in endParse; when it provides problems, it reports them back through notifyProblem.
	 */
	private INaturalASTVisitor presentationVisitor;

	/**
	 * Non-null while a worker thread is draining aSTRoot; guarded by this object's monitor.
	 */
	private Thread worker;

	/**
	 * Latest root waiting for the worker; set by endParse and taken by removeASTRoot.
	 */
	private INaturalASTNode aSTRoot;

	/**
	 * Recomputed in beginParse for each parse; gates notifyProblem.
	 */
	private boolean showProblems;

	public MapParsingUnit(Parser.Builder parserBuilder) {
		super(parserBuilder);

		MapParserTrace.write("Map parsing unit created");
	}

	public INaturalASTVisitor getVisitor() {
		return visitor;
	}

	public void setVisitor(INaturalASTVisitor visitor) {
		this.visitor = visitor;
	}

	public INaturalASTVisitor getPresentationVisitor() {
		return presentationVisitor;
	}

	public void setPresentationVisitor(INaturalASTVisitor presentationVisitor) {
		// Reassigning the same visitor does nothing; otherwise the old provider is detached before
		// the new one is attached to this unit.
		if (presentationVisitor != this.presentationVisitor) {
			if (this.presentationVisitor instanceof IProblemProvider) {
				((IProblemProvider) this.presentationVisitor).setProblemRequester(null);
			}

			this.presentationVisitor = presentationVisitor;

			if (this.presentationVisitor instanceof IProblemProvider) {
				((IProblemProvider) this.presentationVisitor).setProblemRequester(this);
			}
		}
	}

	private synchronized Thread getWorker() {
		return worker;
	}

	private synchronized void setWorker(Thread worker) {
		this.worker = worker;
	}

	public synchronized INaturalASTNode getASTRoot() {
		return aSTRoot;
	}

	private synchronized void setASTRoot(INaturalASTNode aSTRoot) {
		this.aSTRoot = aSTRoot;
	}

	/**
	 * Takes the pending root and, when none is left, clears the worker in the same locked step, so
	 * a later parse sees no worker and starts one rather than leaving its root unvisited.
	 */
	private synchronized INaturalASTNode removeASTRoot() {
		INaturalASTNode root = getASTRoot();
		setASTRoot(null);
		if (root == null) {
			setWorker(null);
		}
		return root;
	}

	@Override
	protected void beginParse() {
		MapParserTrace.write("...start initialization of map parsing unit");

		showProblems = false;

		IPreferenceStore prefs = NaturalPreferenceContext.getPreferenceStore();
		// Problems are shown only if the error list preference is on, and for a temporary project
		// only if the remote preference is on too.
		if (prefs.getBoolean("parser.show.error.list")) {
			INaturalObject naturalObject = (INaturalObject) getAdapter(INaturalObject.class);
			if (!naturalObject.getNaturalProject().isTemporary()
					|| prefs.getBoolean("parser.show.error.list.remote")) {

				showProblems = true;
			}
		}

		super.beginParse();

		MapParserTrace.write("...finished initialization of map parsing uni");
	}

	@Override
	public boolean parse(String source, IIncremental iIncremental) {
		MapParserTrace.write("...start parsing map source");

		boolean success = super.parse(source, iIncremental);

		// Non-null only if endParse stored a root that a worker has not yet taken.
		INaturalASTNode aSTRoot = getASTRoot();

		if (aSTRoot != null) {
			// If a worker is already running, it picks up the newly stored root itself.
			if (visitor != null && getWorker() == null) {

				setWorker(new Thread(new Runnable() {
					@Override
					public void run() {
						INaturalASTNode root;
						while ((root = removeASTRoot()) != null) {
							if (visitor != null) {
								root.accept(visitor);
							}
						}
					}
				}));

				getWorker().start();
			}
		}

		MapParserTrace.write("...finished parsing map source");

		return success;
	}

	@Override
	protected void endParse() {
		MapParserTrace.write("...start termination of map parsing unit");

		// The root is stored before the presentation visitor runs, so an already running worker
		// can take it while the presentation visitor is still walking it.
		INaturalASTNode aSTRoot = getNaturalASTRoot();
		setASTRoot(aSTRoot);

		if (aSTRoot != null) {
			if (presentationVisitor != null) {
				aSTRoot.accept(presentationVisitor);
			}
		}

		super.endParse();

		MapParserTrace.write("...Finished termination of map parsing unit");
	}

	@Override
	protected void addNaturalProblem(int kind, int line, int offset, int length, String text) {

		// The presentation visitor can veto a problem: a false from filterProblem drops it before
		// it reaches the base list.
		if (presentationVisitor instanceof IProblemProvider) {
			if (!((IProblemProvider) presentationVisitor).filterProblem(kind, line, offset, length, text)) {
				return;
			}
		}

		super.addNaturalProblem(kind, line, offset, length, text);

		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...add Natural problem: %d %d %d %d %s", kind, line, offset, length, text);

			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}
	}

	@Override
	public void notifyProblem(int kind, int line, int offset, int length, String text) {

		if (NaturalMapEditorPlugin.DEBUG_PARSE_MAP_SOURCE) {
			String out = String.format("...notify Natural problem: %d %d %d %d %s", kind, line, offset, length, text);

			NaturalPluginTrace.write("com.zallador.naturalone.natural.mapeditor", out);
		}

		// Accepted problems go through addNaturalProblem and so through the same filter.
		if (showProblems) {
			addNaturalProblem(kind, line, offset, length, text);
		}
	}

}
