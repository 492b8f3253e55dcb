package com.zallador.naturalone.natural.profiler.editor;

import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.profiler.deserialisation.mfdownload.DownloadFormatParser;
import com.zallador.naturalone.natural.profiler.deserialization.utilityRecordCompressed.UnconsolidatedRecordParser;
import com.zallador.naturalone.natural.profiler.editor.hotspots.HotSpotsPart;
import com.zallador.naturalone.natural.profiler.editor.hotspots.IHotSpotsPart;
import com.zallador.naturalone.natural.profiler.main.StatusUtil;
import com.zallador.naturalone.natural.profiler.model.ModelUpdater;
import com.zallador.naturalone.natural.profiler.model.internal.EEventType;
import com.zallador.naturalone.natural.profiler.model.internal.IProfilerModel;
import com.zallador.naturalone.natural.profiler.model.internal.ProfilerModelObjectFactory;
import com.zallador.naturalone.natural.profiler.model.serialization.ProfilerModelDeserializer;
import com.zallador.naturalone.natural.profiler.preferences.PreferenceAccess;
import com.zallador.naturalone.natural.profiler.properties.ProfilerPropertySourceFactory;
import com.zallador.naturalone.natural.profiler.utilityprotocol.IEventProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Class representing data model presentation.
 * FIXME refactor that nameing, we can get it from session
 *
 */
public class ProfilerEditor extends MultiPageEditorPart {

	private EventTracePart plainList;

	private HotSpotsPart hotSpotsPart;

	private IProfilerModel profilerModel;

	private INaturalObject naturalObject = null;
	private PropertySheetPage propertiesPage;

	/**
	 * Creates page with hot spots and event trace.
	 */
	@Override
	protected void createPages() {
		// FIXME remove hot spots part dependence on profiler model

		plainList = new EventTracePart();

		// init must have set profilerModel before pages are created. The hot spots page is always
		// added, and the next check dereferences the model.
		hotSpotsPart = new HotSpotsPart(profilerModel);
		addPage(hotSpotsPart, "Hot Spots");

		// The Event Trace page is added only when the model carries trace events to process.
		if (profilerModel.getTraceEventsToBeProcessed() != null) {
			addPage(plainList, "Event Trace");
		}
	}

	/**
	 * Create a profiler model based on the input.
	 *
	 * @param fileInput - The file editor input to create the session from.
	 * @throws CoreException
	 * @throws IOException
	 */
	protected IProfilerModel createSessionFromFile(IFileEditorInput fileInput) throws CoreException,
			IOException {
		IFile file = fileInput.getFile();
		InputStream contents = null;
		try {
			contents = file.getContents();
			// The extension is lower-cased, so "PFLR" and "pflr" take the same branch.
			String fileExtension = file.getFileExtension().toLowerCase();
			switch (fileExtension) {
			// Download-format results are parsed into a new model that replaces the field.
			case "pflr":
				DownloadFormatParser dfp = new DownloadFormatParser();
				profilerModel = dfp.parse(contents);
				break;
			// nprf falls through to nprc. Both share one parser and differ only in the
			// consolidation flag passed to the processor.
			case "nprf":
				// Uncompressed .nprf or .nprc file
			case "nprc":
				// Is it consolidated?
				boolean isConsolidatedFile = fileExtension.equals("nprc");
				UnconsolidatedRecordParser urp = new UnconsolidatedRecordParser();
				// set the model to be parsed from buffer.
				try {
					// The file is read a second time as one UTF-8 string, independently of the
					// contents stream. A read failure is only logged, and parsing then continues.
					String buffer = getResourceBuffer(file);
					urp.setBuffer(buffer);
				} catch (IOException | CoreException e) {
					NaturalLog.logError(e);
				}

				// Here the model comes from the editor input rather than the file, and
				// ModelUpdater fills it with the parsed events. A file opened directly gets a
				// model of its own, set up as Open with Profiler sets it up.
				if (getEditorInput() instanceof ProfilerModelEditorInput) {
					ProfilerModelEditorInput nei = (ProfilerModelEditorInput) getEditorInput();
					profilerModel = nei.getProfilerModel();
				} else {
					profilerModel = new ProfilerModelObjectFactory().createProfilerModel(null);
					profilerModel.setConsolidatedEventsToBeProcessed(Arrays.asList(EEventType.values()));
					profilerModel.setTraceEventsToBeProcessed(isConsolidatedFile ? null : PreferenceAccess.getTraceEvents());
				}
				IEventProcessor theProcessor = new ModelUpdater(profilerModel);
				theProcessor.setConsolidation(isConsolidatedFile);
				// start processing events which are parsed from file.
				urp.parseResource(theProcessor);
				break;

			// Any other extension is read as a serialized profiler model.
			default:
				// FIXME, what if it is not a natural program?
				// we open profiler editor only for natural program????
				// could it be other way?
				ProfilerModelDeserializer deserializer = new ProfilerModelDeserializer();
				profilerModel = deserializer.deserialize(contents);
			}
		} finally {
			// The stream is closed on every path, including when a parser throws.
			if (contents != null) {
				contents.close();
			}
		}
		// The result is also stored in profilerModel, so callers and the field agree.
		return profilerModel;
	}

	/**
	 * Checks whether file extension holding profiler model content or not.
	 *
	 * @param file
	 * @return true/false
	 */
	private boolean isProfilerResource(IFile file) {
		// This matches the same extensions as the parsing branches in createSessionFromFile,
		// ignoring case.
		boolean profilerResource = false;
		String fileExtension = file.getFileExtension().toLowerCase();
		switch (fileExtension) {
		case "pflr":
			// Pre-deployment profiling results file
			// we need to check the pre-deployment code too and how does it work.
		case "nprf":
			// Uncompressed .nprf or .nprc file
		case "nprc":
			// unconsolidated or consolidated file.
			profilerResource = true;
			break;
		default:
			profilerResource = false;
		}
		return profilerResource;
	}

	private String getResourceBuffer(IFile file) throws IOException, CoreException {
		try (InputStream inputStream = file.getContents();
				Scanner scanner = new Scanner(inputStream, StandardCharsets.UTF_8.name())) {

			// "\A" matches only at the start of input, so next() returns the whole file as one
			// token. An empty file makes next() throw NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Override
	protected void pageChange(int newPageIndex) {
		// Only the event trace page installs its own property source provider. This is possible
		// only after getAdapter has created the properties page.
		IEditorPart activeEditor = getEditor(newPageIndex);
		if (!(activeEditor instanceof IHotSpotsPart)) {
			if (activeEditor instanceof IEventTracePart) {
				// Event trace page gets its own property source provider.
				if (propertiesPage != null) {
					propertiesPage.setPropertySourceProvider(new ProfilerPropertySourceFactory(true));
				}
			}
		}

		super.pageChange(newPageIndex);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {
		SaveAsTask task = new SaveAsTask(getSession(), getSessionName());
		task.execute();
	}

	/**
	 * @param required
	 * @return the Natural object, properties page or profiler model for the requested type
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class required) {
		if (INaturalObject.class.equals(required)) {
			return getNaturalObject();
		} else if (required == IPropertySheetPage.class) {
			return getPropertiesPage();
		} else if (required == IProfilerModel.class) {
			return getProfilerModel();
		}
		return super.getAdapter(required);
	}

	/**
	 * @return true
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * @param site
	 * @param input
	 * @throws PartInitException if cannot read input
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// super.init must run first because createSessionFromFile reads getEditorInput().
		super.init(site, input);

		if (input instanceof IFileEditorInput) {
			try {
				setProfilerModel(createSessionFromFile((IFileEditorInput) input));
			} catch (CoreException e) {
				// The catch order matters: the specific causes get their own messages before the
				// general Exception catch.
				throw new PartInitException("Unable to access the file content", e); //$NON-NLS-1$
			} catch (IOException e) {
				throw new PartInitException("Unable to read the file", e);
			} catch (Exception e) {
				throw new PartInitException("Unable to parse the file", e);
			}
		} else if (input instanceof ProfilerModelEditorInput) {

			ProfilerModelEditorInput editorInput = (ProfilerModelEditorInput) input;

			// This is null when the input has no Natural object or its session descriptor has been
			// collected.
			naturalObject = (INaturalObject) editorInput.getAdapter(INaturalObject.class);
			if (naturalObject != null) {
				IFile profilerFile = naturalObject.getFile();
				IFileEditorInput fileEditorInput = new FileEditorInput(profilerFile);
				try {
					// A profiler result file is parsed afresh. Any other file uses the session's
					// in-memory model.
					if (isProfilerResource(profilerFile)) {
						setProfilerModel(createSessionFromFile(fileEditorInput));
					} else {
						setProfilerModel(editorInput.getProfilerModel());
					}
				} catch (Exception e) {
					throw new PartInitException("Unable to parse the file", e);
				}
			} else {
				setProfilerModel(editorInput.getProfilerModel());
			}
		}

		setPartName(input.getName());

	}

	private void addPage(AbstractProfilerPart page, String name) {
		try {
			// The page receives the model before it is added, so it is available when the nested
			// editor initializes.
			page.setProfilerModel(profilerModel);
			int index = addPage(page, getEditorInput());
			setPageText(index, name);
		} catch (PartInitException e) {
			// A page that fails to initialize is reported and skipped, and the other pages are
			// still added.
			StatusUtil.showAndLog("Unable to create nested editor", e);
		}
	}

	private IProfilerModel getSession() {
		return profilerModel;
	}

	private IPropertySheetPage getPropertiesPage() {
		// Created lazily on first request and reused afterwards.
		if (propertiesPage == null) {
			propertiesPage = new PropertySheetPage();
		}
		return propertiesPage;
	}

	private IProfilerModel getProfilerModel() {
		return profilerModel;
	}

	private void setProfilerModel(IProfilerModel profilerModel) {
		this.profilerModel = profilerModel;
	}

	private String getSessionName() {
		IEditorInput input = getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFile file = ((IFileEditorInput) input).getFile();
			String name = file.getName();
			if (name.contains(".")) {
				// Only the text before the first dot is kept; for example, "trace.v1.nprc" gives
				// "trace".
				return name.split("\\.")[0];
			} else {
				return name;
			}
		}
		// Inputs that are not files use the input's own name.
		return getEditorInput().getName();
	}

	private Object getNaturalObject() {
		return naturalObject;
	}

	private void setNaturalObject(INaturalObject adapter) {
		this.naturalObject = adapter;
	}
}
