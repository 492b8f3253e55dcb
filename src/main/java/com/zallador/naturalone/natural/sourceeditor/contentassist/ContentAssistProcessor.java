/*
 * Builds content assist proposals for a Natural source editor by running one content-assist parse
 * of the whole document at the caret and merging the parser's proposals with matching templates
 * from the plugin's template store. computeCompletionProposals first rejects unsuitable object
 * types, a disabled preference and protected lines. It then parses with an incremental input that
 * simulates a one-space insert at the offset, seeded with the editor's current parser. Parser
 * proposals are split into sorted category groups. Templates reach the result either inside the
 * statements group or, when the parser offers nothing, on their own. The Natural object is read
 * from the editor once, at construction.
 */
package com.zallador.naturalone.natural.sourceeditor.contentassist;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.parser.internal.EParser;
import com.zallador.naturalone.natural.common.parser.internal.IContentAssistProvider;
import com.zallador.naturalone.natural.common.parser.internal.INaturalProposal;
import com.zallador.naturalone.natural.common.parser.internal.IParser;
import com.zallador.naturalone.natural.common.parser.internal.Parser;
import com.zallador.naturalone.natural.ide.preferences.external.NaturalPreferenceContext;
import com.zallador.naturalone.natural.parser.internal.IContentAssist;
import com.zallador.naturalone.natural.parser.internal.IIncremental;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.INaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalParsingUnit;
import com.zallador.naturalone.natural.sourceeditor.editor.internal.NaturalSourceEditor;
import com.zallador.naturalone.natural.sourceeditor.external.INaturalSourceViewer;
import com.zallador.naturalone.natural.sourceeditor.main.NaturalSourceEditorPlugin;
import com.zallador.naturalone.natural.sourceeditor.preferences.NatContextType;
import com.zallador.naturalone.natural.sourceeditor.reconcile.EclDirtyRegion;
import com.zallador.naturalone.natural.sourceeditor.reconcile.Incremental;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateCompletionProcessor;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Extends the platform template processor so that its createContext and createProposal machinery
 * builds the template proposals, while the Natural parser supplies every other proposal.
 */
public class ContentAssistProcessor extends TemplateCompletionProcessor {

	/**
	 * Stays null when the editor cannot adapt to INaturalObject; the instanceof test in
	 * computeCompletionProposals then returns an empty array.
	 */
	private INaturalObject naturalObject = null;
	private final TemplateStore store;
	private final NatContextType natContextType;
	private final ImageRegistry imageRregistry;
	private ITextEditor editor;

	public ContentAssistProcessor(ITextEditor editor, String partition) {
		Assert.isNotNull(partition);
		Assert.isNotNull(editor);

		naturalObject = editor.getAdapter(INaturalObject.class);
		natContextType = new NatContextType();
		store = NaturalSourceEditorPlugin.getDefault().getTemplateStore();
		imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
		this.editor = editor;
	}

	/**
	 * Returns false only when the viewer is both a Natural viewer and an ITextViewerExtension5 and
	 * the line at the offset is protected; any other viewer always allows assist. The model offset
	 * is converted to a widget offset first, which matters when the viewer shows a projection such
	 * as folded regions.
	 */
	private boolean activateContentAssist(ITextViewer sourceViewer, int offset) {

		boolean activate = true;

		if (sourceViewer instanceof INaturalSourceViewer && sourceViewer instanceof ITextViewerExtension5) {

			INaturalSourceViewer naturalSourceViewer = (INaturalSourceViewer) sourceViewer;
			int widgetOffset = ((ITextViewerExtension5) sourceViewer).modelOffset2WidgetOffset(offset);

			if (naturalSourceViewer.isLineProtected(widgetOffset, widgetOffset, true, false, ' ')) {
				activate = false;
			}
		}
		return activate;
	}

	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		IDocument document = viewer.getDocument();
		ArrayList<ICompletionProposal> result = new ArrayList<ICompletionProposal>();

		// Non-source objects and the TEXT, LDA, GDA and PDA types get an empty array without any
		// parsing.
		if (!(naturalObject instanceof INaturalSource) || naturalObject.getType() == ENaturalObjectType.TEXT
				|| naturalObject.getType() == ENaturalObjectType.LDA || naturalObject.getType() == ENaturalObjectType.GDA
				|| naturalObject.getType() == ENaturalObjectType.PDA) {
			return result.toArray(new ICompletionProposal[0]);
		}

		// Assist runs only if the "parser.content.assist" preference is on, and only then is the
		// protected-line check made.
		boolean cont_ass = NaturalPreferenceContext.getPreferenceStore().getBoolean("parser.content.assist");

		if (cont_ass) {
			cont_ass = activateContentAssist(viewer, offset);
		}

		if (cont_ass) {
			// install, parse and uninstall bracket a single parse of the full document text; the
			// content assist provider is read after uninstall and holds that parse's proposals and
			// filter.
			IParser parser = Parser.getBuilder((INaturalSource) naturalObject, EnumSet.of(EParser.CONTENTASSIST, EParser.CONSOLE)).contentAssistOffset(offset).build();
			parser.install();
			IIncremental incremental = getIncremental(offset);
			parser.parse(document.get(), incremental);
			parser.uninstall();

			IContentAssistProvider contentAssistProvider = parser.getContentAssistProvider();
			ArrayList<INaturalProposal> contentAssistList = contentAssistProvider.getContentAssistList();
			ArrayList<Template> templateList = getMatchingTemplates(contentAssistProvider.getCurrentFilter(), contentAssistList);

			// If the parser found nothing but templates matched, templates alone are returned,
			// sorted and placed at the provider's current offset. If both lists are empty, the
			// result stays empty.
			if (contentAssistList.isEmpty() && !templateList.isEmpty()) {
				
				ArrayList<ICompletionProposal> templates = addTemplateProposals(viewer, templateList, contentAssistProvider.getCurrentOffset());
				
				// add proposals
				ArrayList<ICompletionProposal> statements = addProposals(templates);
				
				result.addAll(statements);
				
			} else if (!contentAssistList.isEmpty()) {
				INaturalProposal firstProposal = contentAssistList.get(0);
				// Every template is inserted at the first parser proposal's offset, whatever the
				// offsets of the other proposals.
				int defaultOffset = firstProposal.getOffset();

				ArrayList<ICompletionProposal> templates = addTemplateProposals(viewer, templateList, defaultOffset);
				
				// add proposals
				ArrayList<ICompletionProposal> variables = addProposals(contentAssistList, EContentAssistType.VARIABLES, null);
				ArrayList<ICompletionProposal> statements = addProposals(contentAssistList, EContentAssistType.STATEMENTS, templates);
				ArrayList<ICompletionProposal> clauses = addProposals(contentAssistList, EContentAssistType.CLAUSES, null);
				ArrayList<ICompletionProposal> systemVariables = addProposals(contentAssistList, EContentAssistType.SYSTEMVARIABLES, null);
				ArrayList<ICompletionProposal> labels = addProposals(contentAssistList, EContentAssistType.LABELS, null);
				
				// Groups are appended in this fixed order and sorted only within each group. A
				// proposal whose flags match more than one category appears in each matching
				// group.
				result.addAll(variables);
				result.addAll(statements);
				result.addAll(clauses);
				result.addAll(systemVariables);
				result.addAll(labels);
			}
		}

		return result.toArray(new ICompletionProposal[result.size()]);
	}

	/**
	 * Describes a one-character dirty region at the offset holding a single space, tagged
	 * "__insert", and attaches the natural parser of the editor's parsing unit. The casts require
	 * a NaturalSourceEditor with a NaturalParsingUnit; any other editor throws ClassCastException.
	 */
	private IIncremental getIncremental(int offset) {
		List<EclDirtyRegion> dirtyRegions = new ArrayList<EclDirtyRegion>();
		EclDirtyRegion dirtyRegion = new EclDirtyRegion(offset, 1, "__insert", " ");

		dirtyRegions.add(dirtyRegion);
		IIncremental incremental = new Incremental(dirtyRegions);
		NaturalSourceEditor sourceEditor = (NaturalSourceEditor) editor;
		INaturalParsingUnit naturalParsingUnit = sourceEditor.getNaturalParsingUnit();
		IParser parser = (IParser) ((NaturalParsingUnit) naturalParsingUnit).getAdapter(IParser.class);

		incremental.setLastNaturalParser(parser.getNaturalParser());

		return incremental;
	}

	/**
	 * Each template gets its own zero-length region at the offset and its own context, with
	 * relevance 0; ordering is left to the later sort.
	 */
	private ArrayList<ICompletionProposal> addTemplateProposals(ITextViewer viewer, List<Template> templateList, int offset) {
		
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		
		for (Template currentTemplate : templateList) {
			IRegion region = new Region(offset, 0);
			TemplateContext context = createContext(viewer, region);
			ICompletionProposal templateProposal = createProposal(currentTemplate, context, region, 0);
			
			proposals.add(templateProposal);
		}
		
		return proposals;
	}

	/**
	 * CLAUSES takes only keywords that do not introduce a statement, so a keyword lands in either
	 * STATEMENTS or CLAUSES, never both. Templates, when given, are merged before sorting and so
	 * are interleaved with the parser proposals.
	 */
	private ArrayList<ICompletionProposal> addProposals(List<INaturalProposal> contentAssistList, EContentAssistType type, List<ICompletionProposal> templates) {
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		
		for (INaturalProposal current : contentAssistList) {
			boolean isAdd = false;
			
			switch (type) {
			case VARIABLES:
				if (current.isVariable()) isAdd = true;
				break;
			case SYSTEMVARIABLES:
				if (current.isSystemVariable()) isAdd = true;
				break;
			case STATEMENTS:
				if (current.isStatementIntroducingKeyword()) isAdd = true;
				break;
			case CLAUSES:
				if (current.isKeyword() && !current.isStatementIntroducingKeyword()) isAdd = true;
				break;
			case LABELS:
				if (current.isLabel()) isAdd = true;
				break;
			default:
				break;
			}
			
			if (isAdd) {
				proposals.add(new NaturalCompletionProposal(current.getDescription(), current.getOffset(), current.getDescription().length(),
						current.getImage(), null));
			}
		}

		// Add templates
		if (templates != null) proposals.addAll(templates);
		
		// String.compareTo is case-sensitive, so upper-case names sort before lower-case ones, for
		// example "WRITE" before "add".
		Collections.sort(proposals, new Comparator() {
		      public int compare(Object o1, Object o2) {
		          ICompletionProposal first = (ICompletionProposal) o1;
		          ICompletionProposal second = (ICompletionProposal) o2;
		          
		          String name1 = first.getDisplayString();
		          String name2 = second.getDisplayString();

		          return name1.compareTo(name2);
		      }
		  });
		
		return proposals;
	}

	/**
	 * Copies the template list and sorts it the same way; a null list yields an empty list.
	 */
	private ArrayList<ICompletionProposal> addProposals(List<ICompletionProposal> templates) {
		
		ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();

		// Add templates
		if (templates != null) proposals.addAll(templates);
		
		Collections.sort(proposals, (o1, o2) -> {
			String name1 = o1.getDisplayString();
			String name2 = o2.getDisplayString();
			
			return name1.compareTo(name2);
		});
		
		return proposals;
	}
	
	/**
	 * No context information is offered, matching the empty activation characters and null
	 * validator below.
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return new IContextInformation[0];
	}

	/**
	 * Typing '.' triggers completion automatically.
	 */
	public char[] getCompletionProposalAutoActivationCharacters() {
		final char[] DOT = new char[] { '.' };

		return DOT;
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	public String getErrorMessage() {
		return null;
	}

	/**
	 * A template whose lower-cased name starts with the current filter is taken directly.
	 * Otherwise, including when the filter is null, it is kept only if some proposal's template
	 * name is a case-insensitive prefix of it, or, for proposals without a template name, if the
	 * proposal introduces a statement and the template name starts with its description
	 * (case-sensitive). With filter "re", template "read" is taken directly, while "write" needs a
	 * proposal whose template name is, say, "WR". The break ensures each template is added at most
	 * once.
	 */
	private ArrayList<Template> getMatchingTemplates(String currentFilter, List<INaturalProposal> contentAssistList) {
		
		ArrayList<Template> templateList = new ArrayList<Template>();
		
		// Without a template store the list is empty.
		if (store != null) {
			// Templates always come from the "Natural" context id, which getTemplates below also
			// uses, ignoring its argument.
			Template[] templates = store.getTemplates("Natural");
			
			for (Template currentTemplate : templates) {
				String currentLowerTemplateName = currentTemplate.getName().toLowerCase();

				// Templates matching the filter are added directly, others only if they match a proposal
				if (currentFilter == null || !currentLowerTemplateName.startsWith(currentFilter)) {
					for (IContentAssist currentProposal : contentAssistList) {
						if (currentProposal.getTemplateName() != null) {
							String currentLowerProposalName = currentProposal.getTemplateName().toLowerCase();

							if (currentLowerTemplateName.startsWith(currentLowerProposalName)) {
								templateList.add(currentTemplate);
								break; // We already added this template so continue with next
							}
						} else {
							boolean isStatement = currentProposal.isStatementIntroducingKeyword();
							boolean isSameName = currentTemplate.getName().startsWith(currentProposal.getDescription());
							
							if (isStatement && isSameName) {
								templateList.add(currentTemplate);
								
								break; // We already added this template so continue with next
							}
						}
					}
				} else {
					templateList.add(currentTemplate);
				}
			}
		}
		
		return templateList;
	}

	/**
	 * The same NatContextType instance serves every region, so the base class builds each template
	 * context with it.
	 */
	@Override
	protected TemplateContextType getContextType(ITextViewer viewer, IRegion region) {
		return natContextType;
	}

	@Override
	protected Template[] getTemplates(String contextTypeId) {
		return store.getTemplates("Natural");
	}
	
	/**
	 * Delegates unchanged; the base createContext consults getContextType, so every context here
	 * uses NatContextType.
	 */
	@Override
	protected TemplateContext createContext(ITextViewer viewer, IRegion region) {
		return super.createContext(viewer, region);
	}

	@Override
	protected ICompletionProposal createProposal(Template template, TemplateContext context, IRegion region, int relevance) {
		return super.createProposal(template, context, region, relevance);
	}

	@Override
	protected ICompletionProposal createProposal(Template template, TemplateContext context, Region region, int relevance) {
		return super.createProposal(template, context, region, relevance);
	}
	
	@Override
	protected String extractPrefix(ITextViewer viewer, int offset) {
		return super.extractPrefix(viewer, offset);
	}

	@Override
	protected int getRelevance(Template template, String prefix) {
		return super.getRelevance(template, prefix);
	}

	/**
	 * Every template shows the image registered under "CA_TEMPLATE" in the common plugin's
	 * registry, or no image if that key is absent.
	 */
	protected Image getImage(Template template) {
		return imageRregistry.get("CA_TEMPLATE");
	}
}
