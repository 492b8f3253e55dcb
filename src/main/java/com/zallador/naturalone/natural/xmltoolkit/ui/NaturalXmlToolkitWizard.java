/*
 * Runs a four-page wizard that generates Natural code from an XML schema, a DTD or a Natural data
 * area, and is driven by the Eclipse new-wizard lifecycle. init reads earlier output names stored
 * on the selected resource, and addPages builds the pages that the public getters later read from.
 * performFinish collects every choice, stores it back as persistent properties on the input
 * resource, and then runs doFinish in a forked progress operation. doFinish picks an engine by
 * file extension and builds the engine's internal model. From that model it writes, saves and
 * opens the data structure, the parser and the serializer that were chosen. The console is static
 * and lazily created, so all wizard instances share it.
 */
package com.zallador.naturalone.natural.xmltoolkit.ui;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.common.library.external.INaturalLibrary;
import com.zallador.naturalone.natural.common.library.external.NaturalLibraryException;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.object.external.INaturalObject;
import com.zallador.naturalone.natural.common.object.external.INaturalResource;
import com.zallador.naturalone.natural.common.object.external.INaturalSource;
import com.zallador.naturalone.natural.common.object.external.NaturalObject;
import com.zallador.naturalone.natural.common.object.external.NaturalObjectException;
import com.zallador.naturalone.natural.common.project.external.INaturalProject;
import com.zallador.naturalone.natural.common.project.external.INaturalProjectParserProperties;
import com.zallador.naturalone.natural.common.project.external.NaturalProject;
import com.zallador.naturalone.natural.common.tools.external.Adapter;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngine;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineDTD;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineNDA;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitEngineXSD;
import com.zallador.naturalone.natural.xmltoolkit.NaturalXmlToolkitException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Pages are numbered by role: page1 holds the input and start element, page2 the output library
 * and objects, page3 the replacement characters and the X-array option, and page4 the namespace
 * separator and dot sign.
 */
public class NaturalXmlToolkitWizard extends Wizard implements INewWizard {

	public static final String XMLSCHEMAFILE = Messages.NaturalXmlToolkitWizard_0;
	/**
	 * Extensions are compared with equalsIgnoreCase, so "XSD" and "DTD" input files also select
	 * the schema engines.
	 */
	public static final String XMLSCHEMAFILEEXTENSION = "xsd"; //$NON-NLS-1$
	public static final String DOCUMENTTYPEDEFINITION = Messages.NaturalXmlToolkitWizard_2;
	public static final String DOCUMENTTYPEDEFINITIONEXTENSION = "dtd"; //$NON-NLS-1$

	/**
	 * These fields are only assigned in addPages, and every delegating getter below dereferences
	 * them, so those getters must not be called before the pages exist.
	 */
	private NaturalXmlToolkitWizardPage1 page1;
	private NaturalXmlToolkitWizardPage2 page2;
	private NaturalXmlToolkitWizardPage3 page3;
	private NaturalXmlToolkitWizardPage4 page4;

	/**
	 * Stored by init and passed to each page constructor in addPages, so the pages see it only if
	 * init ran before addPages.
	 */
	private ISelection selection;

	/**
	 * Filled in init from persistent properties that an earlier performFinish wrote as
	 * name.extension; null until then, and its getter turns null into an empty string.
	 */
	private String defaultParserFile;
	/**
	 * Starts false, so Finish stays disabled until a page calls setCanFinish(true), because
	 * canFinish() below returns only this flag.
	 */
	private boolean canFinish = false;
	private QualifiedName defaultParserKey;

	private String defaultSerializerFile;
	private QualifiedName defaultSerializerKey;

	private String defaultOutputDataFile;
	private QualifiedName defaultOutputDataKey;

	/**
	 * Set only when the selection holds exactly one element that is or adapts to an IResource;
	 * otherwise it stays null and no defaults are loaded.
	 */
	private IResource mainResource;

	/**
	 * Appended to the folder part of the input location so the engines get a folder string that
	 * ends with a separator.
	 */
	private String fileSeparator = System.getProperty("file.separator"); //$NON-NLS-1$

	private static final String XMLTOOLKITCONSOLENAME = "Natural XML Toolkit";
	/**
	 * Buffer size handed to the console on its first creation.
	 */
	private static final int XMLTOOLKITCONSOLEBUFFER = 80000;
	/**
	 * Shared by all wizard instances; doFinish reads it directly after getConsole() has
	 * initialised it.
	 */
	private static INaturalCommonConsole console = null;

	/**
	 * Creates the named console on first use, turns console output on only when the
	 * NAT_TOOLKIT_CONSOLE preference is true (false if there is no store), and sets the buffer;
	 * later calls return the same instance without reading the preference again.
	 */
	public static INaturalCommonConsole getConsole() {
		if (console == null) {
			console = NaturalCommonConsole.getConsole(XMLTOOLKITCONSOLENAME);
			boolean getConsoleOutput = false;
			IPreferenceStore store = NaturalXmlToolkitPluginActivator.getDefault().getPreferenceStore();
			if (store != null) {
				getConsoleOutput = store.getBoolean("NAT_TOOLKIT_CONSOLE");
			}
			console.setConsoleOut(getConsoleOutput);
			console.setConsoleBufferSize(XMLTOOLKITCONSOLEBUFFER);
		}
		return console;
	}

	/**
	 * @return the page1
	 */
	public final NaturalXmlToolkitWizardPage1 getPage1() {
		return page1;
	}

	public NaturalXmlToolkitWizard() {
		super();
		// Needed so that getContainer().run in performFinish can show the monitor used by
		// doFinish.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Page order here is the order the user steps through, and every page receives the same
	 * selection.
	 */
	public void addPages() {
		page1 = new NaturalXmlToolkitWizardPage1(selection);
		addPage(page1);
		page2 = new NaturalXmlToolkitWizardPage2(selection);
		addPage(page2);
		page3 = new NaturalXmlToolkitWizardPage3(selection);
		addPage(page3);
		page4 = new NaturalXmlToolkitWizardPage4(selection);
		addPage(page4);

		ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(
				NaturalCommonPlugin.getDefault().getImageRegistry().get("NEW_OBJECT_BANNER")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(imageDescriptor);
		setWindowTitle("New Natural XML Toolkit"); //$NON-NLS-1$
	}

	/**
	 * Reads all choices on the UI thread before forking, because the runnable must not touch the
	 * pages; returns true only when generation finished without an exception.
	 */
	public boolean performFinish() {
		final IResource inputResource = getInputFileResource();

		final INaturalLibrary outputLibrary = getOutputLibrary();
		final INaturalObject outputDataStructure = getOutputDataStructureNaturalObject();
		final String pdaName;
		// pdaName is the data area name passed to the parser and serializer generators. A
		// non-resource output data structure supplies its own name. Otherwise, if the input file
		// has the PDA extension, that extension is stripped: for input CUST.ext where ext is the
		// PDA extension, pdaName is CUST. In any other case it is null.
		if (outputDataStructure != null) {
			if (outputDataStructure.getType() != ENaturalObjectType.RESOURCE) {
				pdaName = outputDataStructure.getName();
			} else {
				if (inputResource.getName() != null
						&& inputResource.getFileExtension().equals(ENaturalObjectType.PDA.getExt())) {
					// String.replace removes every occurrence of "." plus the extension in the
					// name, not only the trailing one.
					pdaName = inputResource.getName().replace(
							new StringBuilder(".").append(ENaturalObjectType.PDA.getExt()).toString(), "");
				} else {
					pdaName = null;
				}
			}
		} else {
			if (inputResource.getName() != null
					&& inputResource.getFileExtension().equals(ENaturalObjectType.PDA.getExt())) {
				pdaName = inputResource.getName().replace(
						new StringBuilder(".").append(ENaturalObjectType.PDA.getExt()).toString(), "");
			} else {
				pdaName = null;
			}
		}

		final INaturalObject outputParser = getOutputParserNaturalObject();
		final INaturalObject outputSerializer = getOutputSerializerNaturalObject();
		final String startElement = getStartElement();
		// Maps characters that can appear in XML names to the user's replacements; "C@" carries
		// the counter separator rather than a literal character. The same map is also stored as
		// properties below.
		final Hashtable<String, String> replacementCharacters = new Hashtable<String, String>();
		replacementCharacters.put("C@", getDefaultCounterSeparator()); //$NON-NLS-1$
		replacementCharacters.put("+", getDefaultPlusSign()); //$NON-NLS-1$
		replacementCharacters.put("#", getDefaultNumberSign()); //$NON-NLS-1$
		replacementCharacters.put("/", getDefaultSlashSign()); //$NON-NLS-1$
		replacementCharacters.put("@", getDefaultAtSign()); //$NON-NLS-1$
		replacementCharacters.put("§", getDefaultParagraphSign()); //$NON-NLS-1$
		replacementCharacters.put("&", getDefaultAmpersandSign()); //$NON-NLS-1$
		replacementCharacters.put("$", getDefaultDollarSign()); //$NON-NLS-1$
		replacementCharacters.put(":", getDefaultNamespaceSeparator()); //$NON-NLS-1$
		replacementCharacters.put(".", getDefaultDotSign()); //$NON-NLS-1$

		// The decimal character defaults to '.' and is taken from the parser properties of the
		// output library's project only when both the project and its properties exist.
		INaturalProject naturalProject = null;
		if (outputLibrary != null) {
			naturalProject = outputLibrary.getNaturalProject();
		}
		char parserDecimalCharacter = '.';
		if (naturalProject != null) {
			final INaturalProjectParserProperties parserProperties = naturalProject.getNaturalParserProperties();
			if (parserProperties != null) {
				parserDecimalCharacter = parserProperties.getDc();
			}
		}

		final char decimalCharacter = parserDecimalCharacter;
		final HashSet<String> genFlags = new HashSet<String>();
		// XARRAY is added only when the X-array option on page 3 is set.
		if (getDefaultXArrays()) {
			genFlags.add("XARRAY");
		}

		// Each choice is saved under one qualifier on the input resource, so running the wizard
		// again on it can restore them; init reads back the parser, serializer and output data
		// entries.
		try {
			if (outputLibrary != null) {
				inputResource.setPersistentProperty(
						new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
								"NAT_TOOLKIT_LIBRARY"), //$NON-NLS-1$
						outputLibrary.getName());
			}
			if (outputDataStructure != null) {
				// Stored as name.extension, which is the form init later returns through
				// getDefaultOutputDataFile.
				inputResource.setPersistentProperty(
						new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
								"NAT_TOOLKIT_OUTPUTDATA"), //$NON-NLS-1$
						outputDataStructure.getName() + "." + outputDataStructure.getFileExtension());
			}
			if (outputParser != null) {
				inputResource.setPersistentProperty(
						new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
								"NAT_TOOLKIT_PARSER"), //$NON-NLS-1$
						outputParser.getName() + "." + outputParser.getFileExtension());
			}
			if (outputSerializer != null) {
				inputResource.setPersistentProperty(
						new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
								"NAT_TOOLKIT_SERIALIZER"), //$NON-NLS-1$
						outputSerializer.getName() + "." + outputSerializer.getFileExtension());
			}
			// Only a non-empty start element is stored; the character settings after this are
			// stored every time.
			if (startElement.length() > 0) {
				inputResource.setPersistentProperty(
						new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
								"NAT_TOOLKIT_STARTELEMENT"), //$NON-NLS-1$
						startElement);
			}
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_COUNTERPREFIX"), //$NON-NLS-1$
					getDefaultCounterSeparator());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_PLUSSIGN"), //$NON-NLS-1$
					getDefaultPlusSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_NUMBERSIGN"), //$NON-NLS-1$
					getDefaultNumberSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_SLASHSIGN"), //$NON-NLS-1$
					getDefaultSlashSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_ATSIGN"), //$NON-NLS-1$
					getDefaultAtSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_PARAGRAPHSIGN"), //$NON-NLS-1$
					getDefaultParagraphSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_AMPERSANDSIGN"), //$NON-NLS-1$
					getDefaultAmpersandSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_DOLLARSIGN"), //$NON-NLS-1$
					getDefaultDollarSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_DOTSIGN"), //$NON-NLS-1$
					getDefaultDotSign());
			inputResource.setPersistentProperty(
					new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
							"NAT_TOOLKIT_NAMESPACESEPARATOR"), //$NON-NLS-1$
					getDefaultNamespaceSeparator());
		} catch (CoreException e1) {
		}

		// Wraps checked failures in InvocationTargetException so performFinish can show their
		// message; monitor.done runs in the finally block even when doFinish throws.
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					doFinish(inputResource, outputDataStructure, pdaName, outputParser, outputSerializer, startElement,
							replacementCharacters, genFlags, monitor, decimalCharacter);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} catch (NaturalXmlToolkitException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Forks the work (true) and does not allow cancelling (false).
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Shows the message of the wrapped exception, which for a missing input file is the
			// text built by throwCoreException.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage()); //$NON-NLS-1$
			return false;
		} catch (Exception e) {
			// Any other exception is reported as the text of its stack trace array instead of its
			// message.
			MessageDialog.openError(getShell(), "Error", Arrays.toString(e.getStackTrace())); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Generation core, run off the UI thread. It checks that the input is an existing file, builds
	 * the engine's internal model, then writes each requested output. The monitor gets 3 units,
	 * one after each phase.
	 */
	private void doFinish(IResource inputResource, INaturalObject outputDataStructure, String pdaName,
			INaturalObject outputParser, INaturalObject outputSerializer, String startElement,
			Hashtable<String, String> replacementCharacters, HashSet<String> genFlags, IProgressMonitor monitor,
			char decimalCharacter) throws CoreException, NaturalXmlToolkitException {
		getConsole().infoOutLn("Start building ..."); //$NON-NLS-1$
		long startTime = System.currentTimeMillis();

		// A missing file and a resource that is not a file both raise the same CoreException,
		// which ends the operation before any engine is created.
		if (inputResource instanceof IFile) {
			if (!inputResource.exists()) {
				throwCoreException(Messages.NaturalXmlToolkitWizard_20 + inputResource.getFullPath()
						+ Messages.NaturalXmlToolkitWizard_21);
			}
		} else {
			throwCoreException(Messages.NaturalXmlToolkitWizard_20 + inputResource.getFullPath()
					+ Messages.NaturalXmlToolkitWizard_21);
		}
		monitor.beginTask(Messages.NaturalXmlToolkitWizard_19 + inputResource.getFullPath(), 3);

		monitor.worked(1);
		monitor.setTaskName(Messages.NaturalXmlToolkitWizard_22);
		NaturalXmlToolkitEngine toolkitTools = null;
		IPath xsdPath;

		// For a location /ws/p/a/b.xsd the engine gets the folder "/ws/p/a" plus the separator,
		// and the file name "b.xsd".
		xsdPath = inputResource.getLocation();
		// Extension decides the engine: dtd, then xsd, and any other extension is treated as a
		// Natural data area.
		if (inputResource.getFileExtension().equalsIgnoreCase(DOCUMENTTYPEDEFINITIONEXTENSION)) {
			try {
				toolkitTools = new NaturalXmlToolkitEngineDTD();
				toolkitTools.setConsole(getConsole());
				toolkitTools.setReplacementCharacters(replacementCharacters);
				toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator,
						xsdPath.lastSegment());
			} catch (NaturalXmlToolkitException e) {
				// Keeps the cause and message but re-tags the failure as a generation error of
				// error kind.
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
		} else if (inputResource.getFileExtension().equalsIgnoreCase(XMLSCHEMAFILEEXTENSION)) {
			try {
				toolkitTools = new NaturalXmlToolkitEngineXSD();
				toolkitTools.setConsole(getConsole());
				toolkitTools.setReplacementCharacters(replacementCharacters);
				toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator,
						xsdPath.lastSegment());
			} catch (NaturalXmlToolkitException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
		} else {
			try {
				toolkitTools = new NaturalXmlToolkitEngineNDA();
				toolkitTools.setConsole(getConsole());
				// The IFile cast holds because the check at the start throws for any resource that
				// is not a file. The parser properties, identifier settings and options come from
				// the input's own project and source object, not from the output library.
				INaturalObject ndaObject = NaturalObject.create((IFile) inputResource);
				// provide additional information for NDA/NSD to the integrated Natural parser
				((NaturalXmlToolkitEngineNDA) toolkitTools).setNaturalParserProperties(NaturalProject
						.getNaturalProject(inputResource.getProject()).getNaturalParserProperties());
				((NaturalXmlToolkitEngineNDA) toolkitTools).setNaturalParserIdentifierPropertiesInternal(
						NaturalProject.getNaturalProject(inputResource.getProject()).getNaturalParserProperties()
								.getParserIdentifier());
				((NaturalXmlToolkitEngineNDA) toolkitTools)
						.setNaturalParserOptions(((INaturalSource) ndaObject).getNaturalParserOptions(false));
				toolkitTools.setStartFile(xsdPath.removeLastSegments(1).toOSString() + fileSeparator,
						xsdPath.lastSegment());
			} catch (NaturalXmlToolkitException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			} catch (NaturalObjectException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			} catch (NaturalLibraryException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
		}
		// Caps recursion depth at 5. The decimal character is passed only when it differs from the
		// engine's assumed '.'.
		toolkitTools.setMaxrecursion(5);
		if (decimalCharacter != '.') {
			toolkitTools.setDecimalCharacter(decimalCharacter);
		}
		// Builds the internal model from the start element; all generators called below read from
		// it, so it must run first.
		toolkitTools.toNaturalInternal(startElement);
		// For the NDA engine, replacement characters are first set here, after the model is built;
		// for DTD and XSD this repeats the earlier setting.
		console.infoOutLn(toolkitTools.toString());
		toolkitTools.setReplacementCharacters(replacementCharacters);
		monitor.worked(1);
		monitor.setTaskName(Messages.NaturalXmlToolkitWizard_27);
		// A Natural object receives generated data area source named after the object and its type
		// character, and is marked structured. A resource output receives XSD text when its
		// extension is xsd and DTD text otherwise, converted with the platform default charset.
		if (outputDataStructure != null) {
			if (!(outputDataStructure instanceof INaturalResource)) {
				((INaturalSource) outputDataStructure).setSource(toolkitTools
						.toNaturalDataArea(outputDataStructure.getType().getChar(), outputDataStructure.getName())
						.toString());
				((INaturalSource) outputDataStructure).getHeaderData().setStructured(true);
			} else {
				if (outputDataStructure.getFileExtension().equalsIgnoreCase(XMLSCHEMAFILEEXTENSION)) {
					((INaturalResource) outputDataStructure)
							.setContents(toolkitTools.fromNaturalToXSD().toString().getBytes());
				} else {
					((INaturalResource) outputDataStructure)
							.setContents(toolkitTools.fromNaturalToDTD().toString().getBytes());
				}
			}
			// A save failure of any type becomes a generation error and stops the later outputs.
			try {
				outputDataStructure.save(true);
			} catch (IOException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			} catch (Exception e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
			// A NaturalObjectException while opening the editor is caught here, so it does not
			// stop the remaining outputs.
			try {
				outputDataStructure.edit(getShell());
			} catch (NaturalObjectException e) {
			}
		}
		// The parser source is generated with pdaName, which may be null when no data area name
		// could be derived.
		if (outputParser != null) {
			((INaturalSource) outputParser)
					.setSource(toolkitTools
							.toNaturalParse(outputParser.getType().getChar(), outputParser.getName(), pdaName)
							.toString());
			((INaturalSource) outputParser).getHeaderData().setStructured(true);
			try {
				outputParser.save(true);
			} catch (IOException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			} catch (Exception e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
			try {
				outputParser.edit(getShell());
			} catch (NaturalObjectException e) {
			}
		}
		// The serializer follows the same save-then-open steps as the parser, using the compress
		// generator.
		if (outputSerializer != null) {
			((INaturalSource) outputSerializer)
					.setSource(toolkitTools.toNaturalCompress(outputSerializer.getType().getChar(),
							outputSerializer.getName(), pdaName).toString());
			((INaturalSource) outputSerializer).getHeaderData().setStructured(true);
			try {
				outputSerializer.save(true);
			} catch (IOException e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			} catch (Exception e) {
				throw new NaturalXmlToolkitException(e, NaturalXmlToolkitException.ERROR_GENERATION, NaturalXmlToolkitException.KIND_ERROR, e.getMessage());
			}
			try {
				outputSerializer.edit(getShell());
			} catch (NaturalObjectException e) {
			}
		}
		// Third and final unit of work; the elapsed time counts from the start of doFinish.
		monitor.worked(1);
		getConsole().infoOutLn("done. (elapsed time: " + (System.currentTimeMillis() - startTime) //$NON-NLS-1$
				+ " ms)"); //$NON-NLS-1$
		getConsole().infoOutLn(""); //$NON-NLS-1$
	}

	private void throwCoreException(String message) throws CoreException {
		// Wraps the message in an error status with plugin id "ToolkitWizard" and code OK, so
		// callers see it as a CoreException.
		IStatus status = new Status(IStatus.ERROR, "ToolkitWizard", IStatus.OK, message, null); //$NON-NLS-1$
		throw new CoreException(status);
	}

	/**
	 * Ignores empty and multi-element selections, leaving the default fields null. If the single
	 * element adapts to IResource, the three stored output names are read; a CoreException leaves
	 * them null.
	 */
	@SuppressWarnings("unchecked")
	public void init(IWorkbench workbench, IStructuredSelection ssel) {
		this.selection = ssel;
		if (ssel == null || ssel.isEmpty()) {
			return;
		}
		if (ssel.size() > 1) {
			return;
		}
		Object obj = ssel.getFirstElement();
		if (Adapter.isAdapterAvailable(obj, IResource.class)) {
			obj = Adapter.getAdapter(obj, IResource.class);
		}
		if (obj instanceof IResource) {
			mainResource = (IResource) obj;
			if (mainResource != null) {
				defaultParserKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
						"NAT_TOOLKIT_PARSER"); //$NON-NLS-1$
				defaultSerializerKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
						"NAT_TOOLKIT_SERIALIZER"); //$NON-NLS-1$
				defaultOutputDataKey = new QualifiedName("com.zallador.naturalone.natural.xmltoolkit.generation.properties", //$NON-NLS-1$
						"NAT_TOOLKIT_OUTPUTDATA"); //$NON-NLS-1$
				try {
					defaultParserFile = mainResource.getPersistentProperty(defaultParserKey);
					defaultSerializerFile = mainResource.getPersistentProperty(defaultSerializerKey);
					defaultOutputDataFile = mainResource.getPersistentProperty(defaultOutputDataKey);
				} catch (CoreException e1) {
				}
			}
		}
	}

	/**
	 * Returns an empty string instead of null when no parser name was stored, so pages can use it
	 * directly as field text.
	 */
	public String getDefaultParserFile() {
		if (defaultParserFile == null) {
			return ""; //$NON-NLS-1$
		}
		return defaultParserFile;
	}

	public String getDefaultSerializerFile() {
		if (defaultSerializerFile == null) {
			return ""; //$NON-NLS-1$
		}
		return defaultSerializerFile;
	}

	public String getDefaultOutputDataFile() {
		if (defaultOutputDataFile == null) {
			return ""; //$NON-NLS-1$
		}
		return defaultOutputDataFile;
	}

	/**
	 * Page accessors delegate to page1, so they work only after addPages.
	 */
	public void setNaturalProject(NaturalProject naturalProject) {
		page1.setNaturalProject(naturalProject);
	}

	public INaturalProject getNaturalProject() {
		return page1.getNaturalProject();
	}


	public INaturalLibrary getNaturalLibrary() {
		return page1.getNaturalLibrary();
	}

	public IResource getInputFileResource() {
		return page1.getInputFileResource();
	}


	public String getStartElement() {
		return page1.getStartElement();
	}

	public String getStartElementObjectType() {
		return page1.getNaturalObjectType();
	}

	/**
	 * Output choices come from page2, and each may be null when that output was not chosen, which
	 * performFinish checks before use.
	 */
	public INaturalLibrary getOutputLibrary() {
		return page2.getOutputLibrary();
	}

	public INaturalObject getOutputDataStructureNaturalObject() {
		return page2.getOutputDataStructureNaturalObject();
	}

	public INaturalObject getOutputParserNaturalObject() {
		return page2.getOutputParserNaturalObject();
	}

	public INaturalObject getOutputSerializerNaturalObject() {
		return page2.getOutputSerializerNaturalObject();
	}

	/**
	 * Character replacement values come from page3, the last two from page4; performFinish puts
	 * each into both the replacement map and the stored properties.
	 */
	public String getDefaultCounterSeparator() {
		return page3.getDefaultCounterSeparator();
	}

	public String getDefaultPlusSign() {
		return page3.getDefaultPlusSign();
	}

	public String getDefaultNumberSign() {
		return page3.getDefaultNumberSign();
	}

	public String getDefaultSlashSign() {
		return page3.getDefaultSlashSign();
	}

	public String getDefaultAtSign() {
		return page3.getDefaultAtSign();
	}

	public String getDefaultParagraphSign() {
		return page3.getDefaultParagraphSign();
	}

	public String getDefaultAmpersandSign() {
		return page3.getDefaultAmpersandSign();
	}

	public String getDefaultDollarSign() {
		return page3.getDefaultDollarSign();
	}

	public boolean getDefaultParseStatement() {
		return page3.getDefaultParseStatement();
	}

	public boolean getDefaultXArrays() {
		return page3.getDefaultXArrays();
	}

	public String getDefaultNamespaceSeparator() {
		return page4.getDefaultNamespaceSeparator();
	}

	public String getDefaultDotSign() {
		return page4.getDefaultDotSign();
	}

	/**
	 * Replaces Wizard's page-completion check, so Finish depends only on the flag set through
	 * setCanFinish.
	 */
	public boolean canFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

}
