package com.zallador.naturalone.natural.aboutdialog;

import com.zallador.naturalone.natural.branding.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.internal.BrandingProperties;
import org.eclipse.ui.internal.about.AboutBundleGroupData;
import org.eclipse.ui.internal.dialogs.AboutFeaturesDialog;

@SuppressWarnings("restriction")
public class ZalladorAboutPage {
	
	/**
	 * Provider categories for the different tabs of ZalladorAboutPage. The order in the given list is utilized in the dialog.
	 */
	private enum ProviderCategory {
		SOFTWARE_AG (Messages.ZalladorAboutPage_ProviderCategory_SoftwareGmbH,
				Messages.ZalladorAboutPage_BrandingCategory_ZallaDor) {
			@SuppressWarnings("synthetic-access")
			@Override
			String buildProductText(AboutBundleGroupData product) {
				StringBuffer sb = new StringBuffer();
				// Text is "<label> <n features>", a newline, then the version.
				sb.append(buttonManager.getLabel(product)).append(" "); //$NON-NLS-1$
				sb.append(writeFeatureCount(product)).append("\n"); //$NON-NLS-1$
				VersionParser version = new VersionParser(product.getVersion());
				for (AboutBundleGroupData related : buttonManager.getRelatedInfos(product))
				{
					VersionParser currVersion = new VersionParser(related.getVersion());
					// highest fix level
					if (currVersion.fix > version.fix)
					{
						version = currVersion;
					}
				}
				sb.append(version);
				return sb.toString();
			}
			
			@Override
			boolean accept(AboutBundleGroupData product)
			{
				return isByZallaDor(product);
			}
		},
		ECLIPSE (Messages.ZalladorAboutPage_ProviderCategory_Eclipse, null) {
			@Override
			String buildProductText(AboutBundleGroupData product) {
				return buildOtherProviderText(product);
			}

			@Override
			boolean accept(AboutBundleGroupData product) {
				return isByEclipse(product);
			}
		},
		OTHERS (Messages.ZalladorAboutPage_ProviderCategory_Others, null) {
			@Override
			String buildProductText(AboutBundleGroupData product) {
				return buildOtherProviderText(product);
			}

			@Override
			boolean accept(AboutBundleGroupData product) {
				// The complement of the other two accepts. No id can start with both
				// "com.zallador." and "org.eclipse.", so every product lands in exactly one tab.
				return !isByZallaDor(product) && !isByEclipse(product);
			}
		};

		/**
		 * Category name (eg. providing organization)
		 */
		private String name;
		/**
		 * Branding name of the category
		 */
		private String branding;

		private ProviderCategory (String displayName, String brandingName) {
			name = displayName;
			branding = brandingName;
		}

		/**
		 * @param product product
		 * @return generated text
		 */
		abstract String buildProductText(AboutBundleGroupData product);

		/**
		 * @return true, if the {@link ProviderCategory} is considered to be used for the product.
		 */
		abstract boolean accept(AboutBundleGroupData product);

		/**
		 * @return Category name (eg. providing organization)
		 */
		@Override
		public String toString() { return name; }

		/**
		 * @return Branding name of the category or null (in case of OTHERS/ECLIPSE)
		 */
		private String getBranding() { return branding; }

		/**
		 * Prepares text for other products (other than ZallaDor and Eclipse)
		 * @param product product
		 * @return generated text
		 */
		private static String buildOtherProviderText(AboutBundleGroupData product) {
			StringBuffer sb = new StringBuffer();
			// With 0 or 1 related features, shows provider, name and version. With more, shows
			// provider and the feature count instead.
			int featureCount = buttonManager.getRelatedInfos(product).length;
			if (featureCount <= 1) {
				sb.append(product.getProviderName()).append("\n"); //$NON-NLS-1$
				sb.append(product.getName()).append("\n"); //$NON-NLS-1$
				sb.append(product.getVersion());
			} else {
				sb.append(product.getProviderName()).append("\n"); //$NON-NLS-1$
				sb.append(writeFeatureCount(product));
			}
			return sb.toString();
		}
		
		/**
		 * Verifies ZallaDor products
		 * 
		 * @param info product
		 * @return true if the product belongs to ZallaDor
		 */
		private static boolean isByZallaDor(AboutBundleGroupData info)
		{
			// Both the provider name and the id prefix must match. A "com.zallador." id with
			// another provider name goes to OTHERS.
			return info.getProviderName().equals(Messages.ZalladorAboutPage_ProviderCategory_SoftwareGmbH) &&
					info.getId().startsWith("com.zallador."); //$NON-NLS-1$
		}
		
		/**
		 * Verifies Eclipse products
		 * 
		 * @param info product
		 * @return true if the product belongs to Eclipse
		 */
		private static boolean isByEclipse(AboutBundleGroupData info)
		{
			return info.getId().startsWith("org.eclipse."); //$NON-NLS-1$
		}
		
		/**
		 * @param product product
		 * @return (x features) or empty string in case of single feature
		 */
		private static String writeFeatureCount(AboutBundleGroupData product) {
			// display '%d features' only if one product provides more than one feature
			AboutBundleGroupData[] infos = buttonManager.getRelatedInfos(product);
			// A null or single-entry result yields an empty string, so the SOFTWARE_AG text then
			// has a trailing space before the newline.
			if (infos != null && infos.length > 1)
			{
				return MessageFormat.format(Messages.ZalladorAboutPage_featureCount, infos.length);
			}
			return ""; //$NON-NLS-1$
		}

		/**
		 * Represents a version number (major.minor.serviceLevel.fix-build)
		 */
		class VersionParser {
			String fallback = null;
			int major, minor, serviceLevel, fix, build;
			
			VersionParser(String verStr)
			{
				try {
					String[] versionParts = verStr.split("\\.|-"); //$NON-NLS-1$
					major = Integer.parseInt(versionParts[0]);
					minor = Integer.parseInt(versionParts[1]);
					serviceLevel = Integer.parseInt(versionParts[2]);
					fix = Integer.parseInt(versionParts[3]);
					build = Integer.parseInt(versionParts[4]);
				} catch (Exception ex) {
					// fallback
					fallback = verStr;
				}
			}

			@Override
			public String toString()
			{
				if (fallback != null)
				{
					// fallback to plain version
					return fallback;
				}
				StringBuffer sb = new StringBuffer();
				// Service level appears only when > 0, and the fix only when > 0. build is never
				// shown.
				if (serviceLevel > 0)
				{
					sb.append(MessageFormat.format(Messages.ZalladorAboutPage_VersionWithSP, major, minor, serviceLevel));
				}
				else
				{
					sb.append(MessageFormat.format(Messages.ZalladorAboutPage_Version, major, minor));
				}
				if (fix > 0)
				{
					sb.append(MessageFormat.format(Messages.ZalladorAboutPage_VersionFixApplied, fix));
				}
				return sb.toString();
			}
		}
	}

	private final static String NON_WIN_ROOT_FOLDER = "/"; //$NON-NLS-1$
	private final static String WIN_OS_PREFIX = "win"; //$NON-NLS-1$
	private final static String OS_NAME_PROPRETY = "os.name"; //$NON-NLS-1$
	private final static String FILE_PROTOCOL_PREFIX = "file:///"; //$NON-NLS-1$

	private final AboutBundleGroupData[] bundleGroupInfos;

	/**
	 * a list of named images used in this dialog
	 */
	private final ArrayList<Image> images = new ArrayList<Image>();

	/**
	 * the button manager
	 */
	private static AboutFeaturesButtonManager buttonManager;

	/**
	 * the product name
	 */
	private final String productName;

	/**
	 * the about dialog
	 */
	private final AboutDialog aboutDialog;

	/**
	 * Default product with expanded buttons
	 */
	public static String SOFTWARE_AG_PRODUCT_ID = "com.zallador.naturalone.natural.ide"; //$NON-NLS-1$

	/**
	 * Common prefix of Software AG product ids.
	 */
	private static final String SOFTWARE_AG_PRODUCT_PREFIX = "com.zallador."; //$NON-NLS-1$

	/**
	 * Display.getCurrent() is only non-null on the UI thread, so this page must be constructed
	 * there. The color is released in close().
	 */
	private final Color WHITE = new Color (Display.getCurrent(), 255, 255, 255);

	private static final int BUTTON_SIZE = 46;
	private static final int BUTTON_MARGIN = 2;
	private static final int INITIAL_HEIGHT_LEGAL = 363;
	private static final int PRODUCTS_BASIC_HEIGHT = 68;
	private static final int INITIAL_WIDTH = 650;
	
	private static final String ABOUT_HTML_PROPERTY_VALUE = "aboutHtml"; //$NON-NLS-1$
	
	private int maxActualProductsInTab = 0;
	
	/**
	 * The constructor.
	 * 
	 * @param ibuttonManager
	 *            the button manager
	 */
	public ZalladorAboutPage(AboutFeaturesButtonManager ibuttonManager, String iproductName, AboutDialog iabout) {
		// Static field: the enum methods read it, and each new page replaces it for every
		// instance. It must be set before any category builds text.
		buttonManager = ibuttonManager;
		productName = iproductName;
		aboutDialog = iabout;
		// Every bundle group of every provider is added before declareFeatures and
		// getOneInfoPerKey run, so both see the full set.
		IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
		if (providers != null) {
			for (int i = 0; i < providers.length; i++) {
				IBundleGroup[] bundleGroups = providers[i].getBundleGroups();
				for (int j = 0; j < bundleGroups.length; j++) {
					AboutBundleGroupData info = new AboutBundleGroupData(bundleGroups[j]);
					buttonManager.add(info);
				}
			}
		}
		// declare products that are represented by a single feature button
		declareFeatures(buttonManager);
		
		// build list of bundle infos
		bundleGroupInfos = buttonManager.getOneInfoPerKey();
	}
	
	/**
	 * Prepares map of special products, whose product feature button (with expanded products list) is represented by the given feature.
	 * 
	 * @param buttonManagerIn
	 *            the button manager
	 */
	private static void declareFeatures(AboutFeaturesButtonManager buttonManagerIn) {
		String provider = ProviderCategory.SOFTWARE_AG.toString();
		buttonManagerIn.declareRepresentativeFeature(provider, SOFTWARE_AG_PRODUCT_ID, Messages.ZalladorAboutPage_ProductName_NaturalONE);
	}

	/**
	 * Prepares the about page dialog.
	 * 
	 * @param parent
	 *            the parent
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);

		// create browser and suppress its context menu
		Browser workBrowser = new Browser(sashForm, SWT.SINGLE | SWT.BORDER);
		workBrowser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		workBrowser.addListener(SWT.MenuDetect, new Listener() {
			@Override
			public void handleEvent(Event event) {
				event.doit = false;
			}
		});
		// Set HTML page url
		try {
			// Resolves the product's "aboutHtml" property inside the defining bundle. An
			// IOException is only printed, leaving the browser empty.
			String absolutePath = FILE_PROTOCOL_PREFIX + getAbsolutePath(Platform.getProduct().getProperty(ABOUT_HTML_PROPERTY_VALUE));
			workBrowser.setUrl(absolutePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		Composite bottom = new Composite(sashForm, SWT.NONE);
		bottom.setLayout(new GridLayout());
		bottom.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Must run before calculateInitialProductHeight, because prepareProductList fills
		// maxActualProductsInTab during tab creation.
		createProviderTabs(bottom);

		// initially: occupy (from the start) vertical space that is required by about.html
		GridData sashLayout = new GridData(SWT.FILL, SWT.FILL, true, true);

		int initialProductHeight = calculateInitialProductHeight();
		sashLayout.heightHint = INITIAL_HEIGHT_LEGAL + initialProductHeight;
		sashForm.setLayoutData(sashLayout);
		sashForm.setWeights(new int[]
				{ INITIAL_HEIGHT_LEGAL, initialProductHeight });
		return sashForm;
	}

	private int calculateInitialProductHeight() {
		// Rows = ceil(products / 2), clamped to 2..5, and each row is 46 + 2*2 = 50 px. For 7
		// products: 4 rows, 68 + 200 = 268, so the sash hint is 363 + 268 = 631 and the weights
		// are 363:268.
		int rowsToShow = (int) Math.ceil(maxActualProductsInTab / 2.0);
		rowsToShow = Math.max(2, rowsToShow);
		rowsToShow = Math.min(5, rowsToShow);
		
		return PRODUCTS_BASIC_HEIGHT + rowsToShow * (BUTTON_SIZE + BUTTON_MARGIN * 2);
	}
	
	/**
	 * Returns an absolute path for a filename.
	 *
	 * @param filePath
	 *            The filename
	 * @return The absolute path
	 * @throws IOException
	 */
	public static String getAbsolutePath(String filePath) throws IOException {
		String result = null;

		// The "$nl$" segment lets FileLocator pick a locale-specific copy of the file.
		URL confUrl = FileLocator.find(Platform.getProduct().getDefiningBundle(), new Path("$nl$" + File.separator + filePath), null);
		result = FileLocator.toFileURL(confUrl).getFile();

		// care about windows path correction
		if (System.getProperty(OS_NAME_PROPRETY).toLowerCase().indexOf(WIN_OS_PREFIX) >= 0 && result.startsWith(NON_WIN_ROOT_FOLDER)) {
			result = result.substring(1);
		}

		return result;
	}

	/**
	 * Generate tabs for provider
	 * 
	 * @param parent
	 *            parent composite
	 */
	private void createProviderTabs(Composite parent) {
		Group grp = new Group(parent, SWT.NONE);
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		grp.setLayout(setMargins(new GridLayout(2, false), 0, 5));
		grp.setText(Messages.ZalladorAboutPage_Title_InstalledProducts);

		final CTabFolder tabFolder = new CTabFolder(grp, SWT.BORDER | SWT.TOP | SWT.V_SCROLL);
		GridLayout layout = new GridLayout(2, true);
		tabFolder.setLayout(layout);
		GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
		tabFolderGridData.widthHint = INITIAL_WIDTH;
		tabFolder.setLayoutData(tabFolderGridData);

		int tabIndex = 0;
		for (ProviderCategory providerCategory : ProviderCategory.values()) {
			// For each category: Get list of installed products of that category.
			List<AboutBundleGroupData> productsByProvider = prepareProductList(providerCategory);

			final CTabItem tab = new CTabItem(tabFolder, SWT.NONE, tabIndex);
			// Use branding name of category for tab name, or use fallback name, if no branding name has been specified.
			String label = providerCategory.getBranding();
			// ECLIPSE and OTHERS have no branding and fall back to the category name.
			if (label == null || label.isEmpty()) {
				label = providerCategory.toString();
			}
			// The count includes every accepted product, shown as e.g. "Eclipse (12)".
			tab.setText(label + " (" + productsByProvider.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			tabIndex++;
			addProducts(tabFolder, tab, productsByProvider, providerCategory);
		}
		// Categories are created in enum order, so the SOFTWARE_AG tab is preselected.
		tabFolder.setSelection(0);
		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// re-layout after tab change
				tabFolder.layout();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				// Ignore
			}
		});
		tabFolder.layout();
	}

	/**
	 * Reorders the products so that a two-column grid shows the first half in the left column
	 * and the second half in the right column.
	 * 
	 * @param products sorted products
	 * @return reordered list
	 */
	private List<AboutBundleGroupData> sortForColumnLayout(List<AboutBundleGroupData> products)
	{
		if (products.size() < 2)
		{
			// Lists of 0 or 1 entries are returned as the same instance.
			return products;
		}
		// The two-column grid fills row by row, so the halves are interleaved. For a..e: middle 3,
		// left a,b,c, right d,e gives a,d,b,e,c, and the left column reads a,b,c. With an odd
		// count, the extra item goes to the left half.
		int middle = (int)Math.ceil(products.size() / 2.0);
		List<AboutBundleGroupData> leftList = products.subList(0, middle);
		List<AboutBundleGroupData> rightList = products.subList(middle, products.size());
		List<AboutBundleGroupData> newProducts = new ArrayList<AboutBundleGroupData>();
		for (int i=0; i<leftList.size(); i++)
		{
			newProducts.add(leftList.get(i));
			if (i<rightList.size())
			{
				newProducts.add(rightList.get(i));
			}
		}
		return newProducts;
	}

	/**
	 * Creates a list of {@link AboutBundleGroupData} for the given category, sorted by provider name and label.
	 * 
	 * @param providerCategory category
	 * @return prepared list
	 */
	private List<AboutBundleGroupData> prepareProductList(ProviderCategory providerCategory) {
		List<AboutBundleGroupData> features = new ArrayList<AboutBundleGroupData>();
		for (AboutBundleGroupData info : bundleGroupInfos) {
			if (providerCategory.accept(info)) {
				features.add(info);
			}
		}
		// Sorting must come before the column reordering, which expects a sorted list.
		Collections.sort(features, getFeatureComparator());
		features = sortForColumnLayout(features);
		// Tracks the largest tab, which sizes the initial product area.
		maxActualProductsInTab = Math.max(maxActualProductsInTab, features.size());
		return features;
	}

	/**
	 * @return comparator for the features groups
	 */
	private Comparator<AboutBundleGroupData> getFeatureComparator() {
		return new Comparator<AboutBundleGroupData>() {
			@Override
			public int compare(AboutBundleGroupData data1, AboutBundleGroupData data2) {
				// compare by providers or labels
				if (!isSameProvider(data1, data2))
				{
					// Different providers are ordered by provider name, otherwise by button label.
					// Both use case-sensitive String.compareTo.
					return data1.getProviderName().compareTo(data2.getProviderName());
				}
				else
				{
					return buttonManager.getLabel(data1).compareTo(buttonManager.getLabel(data2));
				}
			}

			private boolean isSameProvider(AboutBundleGroupData data1, AboutBundleGroupData data2)
			{
				if (data1.getProviderName().equals(data2.getProviderName())) {
					return true;
				}

				// override: all com.zallador are "the same"
				if (ProviderCategory.isByZallaDor(data1) && ProviderCategory.isByZallaDor(data2))
				{
					return true;
				}

				return false;
			}
		};
	}

	/**
	 * Sets the spacing and the margins to zero and returns the same layout
	 * 
	 * @param layout
	 *            layout
	 * @return layout with zero spacing and margins
	 */
	private GridLayout setMargins(GridLayout layout) {
		return setMargins(layout, 0, 0);
	}

	/**
	 * Sets the horizontal, vertical and spacing to the given values and returns the same layout
	 * 
	 * @param layout layout
	 * @param spacing
	 *            spacing
	 * @param margin
	 *            margin
	 * @return layout with given margins for horizontal, vertical spacing and height, width margin
	 */
	private GridLayout setMargins(GridLayout layout, int spacing, int margin) {
		layout.horizontalSpacing = spacing;
		layout.verticalSpacing = spacing;
		layout.marginHeight = margin;
		layout.marginWidth = margin;
		return layout;
	}

	/**
	 * Adds products to the given tabFolder.
	 * 
	 * @param tabFolder
	 *            tab folder
	 * @param tabItem
	 *            tab item
	 * @param products
	 *            products
	 * @param providerCategory category
	 */
	private void addProducts(CTabFolder tabFolder, CTabItem tabItem, List<AboutBundleGroupData> products, ProviderCategory providerCategory) {
		final ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData scrolledCompositeGridData = new GridData(GridData.FILL_BOTH);
		scrolledComposite.setLayout(setMargins(new GridLayout(2, false)));
		scrolledComposite.setLayoutData(scrolledCompositeGridData);
		scrolledComposite.setBackground(WHITE);

		Composite productsContainer = new Composite(scrolledComposite, SWT.FILL);
		productsContainer.setBackground(WHITE);
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		productsContainer.setLayout(setMargins(new GridLayout(2, true)));
		productsContainer.setLayoutData(layoutData);
		// The ScrolledComposite, not the container, is the tab's control.
		tabItem.setControl(scrolledComposite);

		productsContainer.setLayout(setMargins(new GridLayout(2, true)));
		GridData tabFolderGridData = new GridData(GridData.FILL_BOTH);
		productsContainer.setLayoutData(tabFolderGridData);

		// An empty category keeps its tab, but the scrolled composite gets no content.
		if (products.size() == 0) {
			return;
		}
		for (AboutBundleGroupData product : products) {
			createProductComposite(productsContainer, product, providerCategory);
		}
				
		Listener resizeListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Keeps the container as wide as the dialog shell and leaves its height unchanged.
				productsContainer.setSize(aboutDialog.getShell().getSize().x, productsContainer.getSize().y);
			}
		};
		scrolledComposite.addListener(SWT.Resize, resizeListener);

		scrolledComposite.setContent(productsContainer);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		// adjust width and height of scroll area with initial contents
		Point size = productsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		scrolledComposite.setMinSize(size);
		scrolledComposite.setSize(size);
		productsContainer.layout();
	}

	/**
	 * Adds a composite for the given product
	 * 
	 * @param productsContainer
	 *            the container
	 * @param product
	 *            the related product
	 * @param providerCategory category
	 */
	private void createProductComposite(Composite productsContainer, AboutBundleGroupData product, ProviderCategory providerCategory) {
		Composite featureContainer = new Composite(productsContainer, SWT.FILL);
		final GridLayout featureLayout = new GridLayout(2, false);
		featureContainer.setBackground(WHITE);
		featureContainer.setLayout(featureLayout);
		GridData featureLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		setMargins(featureLayout, 2, 2);
		featureLayoutData.horizontalSpan = 1;
		featureContainer.setLayoutData(featureLayoutData);

		// Button first, label second: the mouse-move listener focuses child 0 of this container.
		Button btn = createFeatureButton(featureContainer, product);
		if (btn == null)
		{
			// no button created: drop the container
			featureContainer.dispose();
			return;
		}
		btn.setBackground(WHITE);
		GridData btnLayoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		btnLayoutData.widthHint = BUTTON_SIZE;
		btnLayoutData.heightHint = BUTTON_SIZE;
		btn.setLayoutData(btnLayoutData);

		// generate text for the product. it may contain the product name, provider, version and more.
		Label lbl = new Label(featureContainer, SWT.FILL);
		lbl.setBackground(WHITE);
		GridData lblLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
		lbl.setLayoutData(lblLayoutData);
		// Text comes from the category: SOFTWARE_AG shows label, count and version, the others
		// show provider text.
		lbl.setText(providerCategory.buildProductText(product));
	}

	/**
	 * Prepares the tooltip text
	 * 
	 * @param info
	 *            the info
	 * @return the tooltip
	 */
	private String buildTooltipText(AboutBundleGroupData info) {
		// Arrays.asList is backed by the returned array, so the sort below reorders that array in
		// place.
		List<AboutBundleGroupData> infos = Arrays.asList(buttonManager.getRelatedInfos(info));
		final int maxRowsToShow = 11;
		Collections.sort(infos, getFeatureComparator());
		if (infos.size() == 1) {
			return Messages.ZalladorAboutPage_Tooltip_Feature + "\n" + infos.get(0).getName(); //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer();
		sb.append(Messages.ZalladorAboutPage_Tooltip_Features);
		sb.append("\n"); //$NON-NLS-1$

		for (int i = 0; i < infos.size(); i++) {
			sb.append(infos.get(i).getName());
			sb.append("\n"); //$NON-NLS-1$
			// Fires from i = 8 on, after the ninth name. If more than one feature remains, a
			// "more" line is added and the loop stops. 20 features give 9 names plus "11 more",
			// and exactly 10 features show all 10 names.
			if ((i + 2) >= (maxRowsToShow - 1)) {
				int moreFeatures = infos.size() - (i + 1);
				if (moreFeatures > 1) {
					sb.append(MessageFormat.format(Messages.ZalladorAboutPage_Tooltip_MoreFeatures, moreFeatures));
					break;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Creates a feature button.
	 * 
	 * @param parent
	 *            the parent
	 * @param info
	 *            the info
	 * @return the feature button
	 */
	private Button createFeatureButton(Composite parent, final AboutBundleGroupData info) {
		ImageDescriptor desc = info.getFeatureImage();
		Image featureImage = null;
		Button button = new Button(parent, SWT.PUSH | SWT.FLAT);
		button.setData(info);
		featureImage = desc.createImage();
		// Tracked so close() can dispose it. Every created image must be added here.
		images.add(featureImage);
		button.setImage(featureImage);
		button.setToolTipText(buildTooltipText(info));

		button.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			@SuppressWarnings("synthetic-access")
			public void getName(AccessibleEvent e) {
				e.result = info.getProviderName();
			}
		});

		button.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The widget data set above is this same info, so the features dialog opens with
				// the clicked entry selected.
				final AboutBundleGroupData selection = (AboutBundleGroupData) event.widget.getData();
				openAboutFeaturesDialog(info, selection);
			}
		});
		// Moving the mouse over the container focuses its first child, the button created above.
		parent.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				Composite comp = (Composite) event.getSource();
				comp.getChildren()[0].setFocus();
			}
		});
		return button;
	}

	/**
	 * Opens the about features dialog.
	 * 
	 * @param info
	 *            the info
	 * @param selection
	 *            the selection to change to
	 */
	private void openAboutFeaturesDialog(AboutBundleGroupData info, AboutBundleGroupData selection) {
		// The dialog lists all features related to the clicked one.
		AboutBundleGroupData[] groupInfos = buttonManager.getRelatedInfos(info);

		AboutFeaturesDialog dialog = new AboutFeaturesDialog(aboutDialog.getShell(), productName, groupInfos, selection);
		dialog.open();

	}

	/**
	 * Returns the about locator.
	 * 
	 * @param product
	 *            the product
	 * @return the about locator
	 */
	public static URL getAboutUrl(IProduct product) {
		return BrandingProperties.getUrl(product.getProperty("aboutImage"), product.getDefiningBundle()); //$NON-NLS-1$
	}

	/**
	 * Dispose the application related resources.
	 */
	public void close() {
		// Disposes every feature image and WHITE. Widgets still using them must not be painted
		// afterwards.
		for (Image image : images) {
			image.dispose();
		}
		WHITE.dispose();
	}
}
