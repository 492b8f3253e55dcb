/*
 * Builds a read-only SWT tab folder that shows an object's directory properties from an IListDir.
 * createContents makes one composite holding a tab folder and asks six tab builders in a fixed
 * order whether they have anything to show; each builder returns early on empty or zero data, so
 * only relevant tabs appear. A tab is filled by getTabItemGroup plus a matching group builder,
 * which adds label/value rows through createControlPair, skipping empty values. The source tab
 * also decides whether the inherited encoding group is shown: it either sets up the default code
 * page, later used by initializeCodePage, or calls noDefaultAndApplyButton.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.IListDir;
import com.zallador.naturalone.natural.pal.external.IPalTypeCP;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Property page contents for one object. Mainframe and non-mainframe directory data differ in
 * which fields exist, so almost every builder branches on isMainframe.
 */
public class ObjectDetailsUtilityBufferContents extends AbstractObjectDetailsContents {

    /**
     * Passes the object, its directory properties and the source code page to the superclass;
     * every builder reads them back through the inherited getters rather than storing its own
     * copies.
     */
    public ObjectDetailsUtilityBufferContents(final INdvObject ndvObject, final IListDir listDirProperties,
            final String sourceCodePage) {
        super(ndvObject, listDirProperties, sourceCodePage);
    }

    /**
     * Tabs appear in the order of the create*Tab calls below, and any tab whose data is missing
     * adds nothing, so a maintainer reordering these calls reorders the visible tabs.
     */
    @Override
    public Composite createContents(final Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // One column with zero margins so the tab folder, the only child, takes the full width of
        // the surrounding page.
        layout.numColumns = 1;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        composite.setLayoutData(data);

        TabFolder tabFolder = new TabFolder(composite, SWT.NONE);
        data = new GridData(GridData.FILL_BOTH);
        tabFolder.setLayoutData(data);

        // The same IListDir is passed to each builder, and the builders also reach it through
        // getListDirProperties(), so both refer to the same properties object.
        IListDir lsp = this.getListDirProperties();
        createSourceTab(tabFolder, lsp);
        createCatalogedTab(tabFolder, lsp);
        createGDATab(tabFolder, lsp);
        createSubroutinesTab(tabFolder, lsp);
        createNaturalCompilerOptionsTab(tabFolder, lsp);
        createOptimizerCompilerOptionsTab(tabFolder, lsp);

        return composite;
    }

    /**
     * Each new TabItem is appended to the folder, which is why the call order in createContents
     * fixes the tab order.
     */
    private TabItem getTabItem(final TabFolder tabFolder, final String tabLabel) {
        TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
        tabItem.setText(tabLabel);
        return tabItem;
    }

    /**
     * The group is parented to the tab folder itself, because SWT's TabItem.setControl accepts
     * only a control whose parent is that folder. The column count is 2 for label/value tabs and 1
     * for tabs that stack labels and tables.
     */
    private Composite getTabItemGroup(final TabFolder tabFolder, final int numberOfColumns) {
        Composite group = new Composite(tabFolder, SWT.NONE);
        GridLayout groupGridLayout = new GridLayout();
        groupGridLayout.numColumns = numberOfColumns;
        group.setBackground(tabFolder.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        group.setLayout(groupGridLayout);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(groupData);
        return group;
    }

    /**
     * A missing source is detected from its date. On mainframe it is an empty string; elsewhere it
     * is a date beginning with "0000", e.g. "0000-00-00 00:00:00" hides the tab. In that case
     * noDefaultAndApplyButton is still called, because the encoding group that could need those
     * buttons is built only inside createSourceGroup.
     */
    private void createSourceTab(final TabFolder tabFolder, final IListDir listDirProperties) {
        boolean isMainframe = this.getListDirProperties().isMainframe();
        String dateTime = listDirProperties.getSrcDateTime();
        if ((isMainframe && dateTime.isEmpty()) || (!isMainframe && dateTime.startsWith("0000"))) {
            noDefaultAndApplyButton();
            return;
        } else {
            TabItem tabItemSource = this.getTabItem(tabFolder, Messages.ObjectPropertyTab_Source);
            Composite sourceGroup = this.getTabItemGroup(tabFolder, 2);
            this.createSourceGroup(sourceGroup, listDirProperties);
            tabItemSource.setControl(sourceGroup);
        }
    }

    /**
     * Fills the source tab with rows in display order. On mainframe the name comes from the
     * directory data; otherwise it is the object's own name.
     */
    private void createSourceGroup(final Composite parent, final IListDir listDirProperties) {
        boolean isMainframe = this.getListDirProperties().isMainframe();
        createControlPair(parent, GlobalStrings.OBJECT_NAME,
                isMainframe ? listDirProperties.getSrcObjName() : this.getNdvObject().getObjectName());
        if (isMainframe) {
            createControlPair(parent, GlobalStrings.CREATED_IN_LIBRARY, listDirProperties.getSrcLibrary());
            // The source object type is shown only when it differs from the cataloged type;
            // createCatalogGroup applies the mirror test, so a matching type is listed on neither
            // tab.
            if (!listDirProperties.getSrcObjTypeName().equals(listDirProperties.getCatObjTypeName())) {
                createControlPair(parent, GlobalStrings.OBJECT_TYPE, listDirProperties.getSrcObjTypeName());
            }
        } else {
            createControlPair(parent, GlobalStrings.LIBRARY_NAME, listDirProperties.getSrcLibrary());
        }

        // A user id that is empty or whitespace only, e.g. "   ", is shown as the UNKNOWN text, so
        // this row is never dropped by createControlPair's empty check.
        String userID = listDirProperties.getSrcUser();
        createControlPair(parent, GlobalStrings.USER_ID,
                (userID.isEmpty() || userID.isBlank()) ? GlobalStrings.UNKNOWN : userID);
        createControlPair(parent, GlobalStrings.DATE, listDirProperties.getSrcDateTime());
        createControlPair(parent, GlobalStrings.MODE, this.getListDirProperties().getSrcProgMode());
        if (isMainframe) {
            createControlPair(parent, GlobalStrings.CODE_PAGE, this.getListDirProperties().getSrcCodepage());
        }
        // The raw size goes through PropertyUtil.buildSizeString, so the displayed text is that
        // helper's format rather than the bare number.
        createControlPair(parent, GlobalStrings.SIZE, PropertyUtil.buildSizeString(listDirProperties.getSrcSize()));
        createControlPair(parent, GlobalStrings.NAT_VERSION, this.getListDirProperties().getSrcNATVersion());
        createControlPair(parent, GlobalStrings.OP_SYSTEM, this.getListDirProperties().getSrcOPSystem());
        if (isMainframe) {
            createControlPair(parent, GlobalStrings.TP_SYSTEM, this.getListDirProperties().getSrcTPSystem());
            createControlPair(parent, GlobalStrings.TERMINAL_ID, this.getListDirProperties().getSrcTerminalID());
            createControlPair(parent, GlobalStrings.TRANSACTION, this.getListDirProperties().getSrcTAName());
            // Mainframe sources never get the encoding group, so the inherited button handling is
            // switched off here.
            noDefaultAndApplyButton();
        } else if (this.getSourceCodePage() != null && ((this.getNdvObject().getKind() & 1) == 1)) {
            // the encoding group is only offered when the lowest kind bit is set

            try {
                // Code pages are fetched from the object's Natural server. If the list is null, or
                // an IOException or PalResultException is caught and logged, the method ends
                // without building the encoding group and without calling noDefaultAndApplyButton.
                IPalTypeCP[] codePages = this.getNdvObject().getNaturalServer().getCodePages();
                if (codePages != null) {
                    // The displayed flag and the default code page are set before the group is
                    // created; initializeCodePage later reads that same default code page.
                    setEncodingGroupDisplayed(true);
                    setDefaultCodePage(this.getNdvObject().getNaturalServer().getPalProperties().getDefaultCodePage());
                    createSeparator(parent);
                    createEncodingGroup(parent, codePages);
                }
            } catch (IOException e) {
                NaturalLog.logError(e);
            } catch (PalResultException e) {
                NaturalLog.logError(e);
            }
        } else {
            // Covers non-mainframe sources with no source code page or with the lowest kind bit
            // clear, where no encoding group is offered.
            noDefaultAndApplyButton();
        }
    }

    /**
     * Uses the same date test as the source tab, e.g. an empty mainframe catalog date hides the
     * tab. Unlike the source tab it does not touch the default and apply buttons.
     */
    private void createCatalogedTab(final TabFolder tabFolder, final IListDir listDirProperties) {
        boolean isMainframe = this.getListDirProperties().isMainframe();
        String dateTime = listDirProperties.getCatDateTime();
        if ((isMainframe && dateTime.isEmpty()) || (!isMainframe && dateTime.startsWith("0000"))) {
            return;
        } else {
            TabItem tabItemCataloged = this.getTabItem(tabFolder, Messages.ObjectPropertyTab_Cataloged);
            Composite catalogedGroup = this.getTabItemGroup(tabFolder, 2);
            this.createCatalogGroup(catalogedGroup, listDirProperties);
            tabItemCataloged.setControl(catalogedGroup);
        }

    }

    /**
     * Fills the cataloged tab; many rows are conditional, and every row with an empty value is
     * dropped by createControlPair.
     */
    private void createCatalogGroup(final Composite parent, final IListDir listDirProperties) {
        boolean isMainframe = this.getListDirProperties().isMainframe();
        createControlPair(parent, GlobalStrings.OBJECT_NAME,
                isMainframe ? listDirProperties.getCatObjName() : this.getNdvObject().getObjectName());
        // The long name row appears only when the directory data carries one.
        String longName = listDirProperties.getContainedLongName();
        if (!longName.isEmpty()) {
            createControlPair(parent, GlobalStrings.LONG_NAME, longName);
        }
        if (isMainframe) {
            createControlPair(parent, GlobalStrings.CREATED_IN_LIBRARY, listDirProperties.getCatLibrary());
            int catLibraryDBID = listDirProperties.getCatLibraryDBID();
            int catLibraryFNR = listDirProperties.getCatLibraryFNR();
            // Database id and file number are joined as "DBID/FNR" and skipped only when both are
            // zero, e.g. 10 and 0 still display as "10/0".
            if (catLibraryDBID != 0 || catLibraryFNR != 0) {
                createControlPair(parent, GlobalStrings.DBIDFNR, catLibraryDBID + "/" + catLibraryFNR);
            }
            if (!listDirProperties.getCatObjTypeName().equals(listDirProperties.getSrcObjTypeName())) {
                createControlPair(parent, GlobalStrings.OBJECT_TYPE, listDirProperties.getCatObjTypeName());
            }
        } else {
            createControlPair(parent, GlobalStrings.LIBRARY_NAME, listDirProperties.getCatLibrary());
        }
        String userID = listDirProperties.getCatUser();
        createControlPair(parent, GlobalStrings.USER_ID,
                (userID.isEmpty() || userID.isBlank()) ? GlobalStrings.UNKNOWN : userID);
        createControlPair(parent, GlobalStrings.DATE, listDirProperties.getCatDateTime());
        // The catalog timestamp is optional and is checked here before the call, although
        // createControlPair would also drop an empty value.
        String catTimestamp = listDirProperties.getCatTimestamp();
        if (!catTimestamp.isEmpty()) {
            createControlPair(parent, GlobalStrings.TIMESTAMP, catTimestamp);
        }
        createControlPair(parent, GlobalStrings.MODE, this.getListDirProperties().getCatProgMode());
        // Mainframe shows three sizes (buffer pool, data, global data area); other platforms show
        // only buffer pool size plus endian mode.
        if (isMainframe) {
            createControlPair(parent, GlobalStrings.CODE_PAGE, this.getListDirProperties().getCatCodepage());
            createControlPair(parent, GlobalStrings.BPSIZE,
                    PropertyUtil.buildSizeString(listDirProperties.getCatBPSize()));
            createControlPair(parent, GlobalStrings.DATSIZE,
                    PropertyUtil.buildSizeString(listDirProperties.getCatDATsize()));
            createControlPair(parent, GlobalStrings.GLOBAL_DATA_SIZE,
                    PropertyUtil.buildSizeString(listDirProperties.getCatGDASize()));

        } else {
            createControlPair(parent, GlobalStrings.BPSIZE,
                    PropertyUtil.buildSizeString(listDirProperties.getCatBPSize()));
            createControlPair(parent, GlobalStrings.ENDIAN_MODE, this.getListDirProperties().getCatEndianMode());
        }
        createControlPair(parent, GlobalStrings.NAT_VERSION, this.getListDirProperties().getCatNATVersion());

        if (isMainframe) {
            createControlPair(parent, GlobalStrings.OP_SYSTEM, this.getListDirProperties().getCatOPSystem());
            // Application and control versions are numbers, so they cannot use the empty check;
            // zero or negative values hide the row, and positive ones are converted to text.
            if (this.getListDirProperties().getCatApplVersion() > 0) {
                createControlPair(parent, GlobalStrings.APPL_VERSION,
                        Integer.toString(this.getListDirProperties().getCatApplVersion()));
            }
            if (this.getListDirProperties().getCatCntlVersion() > 0) {
                createControlPair(parent, GlobalStrings.CNTL_VERSION,
                        Integer.toString(this.getListDirProperties().getCatCntlVersion()));
            }
            createControlPair(parent, GlobalStrings.TP_SYSTEM, this.getListDirProperties().getCatTPSystem());
            createControlPair(parent, GlobalStrings.TERMINAL_ID, this.getListDirProperties().getCatTerminalID());
            createControlPair(parent, GlobalStrings.TRANSACTION, this.getListDirProperties().getCatTAName());

        } else {
            createControlPair(parent, GlobalStrings.OP_SYSTEM, this.getListDirProperties().getCatOPSystem());
            createControlPair(parent, GlobalStrings.OP_VERSION, this.getListDirProperties().getCatOPSysVers());
        }
    }

    /**
     * The GDA tab is added only when a global data area name is recorded for the cataloged object.
     */
    private void createGDATab(final TabFolder tabFolder, final IListDir listDirProperties) {
        if (listDirProperties.getCatGDAName().isEmpty()) {
            return;
        }
        TabItem tabItemGDA = this.getTabItem(tabFolder, Messages.ObjectPropertyTab_GDA);
        Composite gdaGroup = this.getTabItemGroup(tabFolder, 2);
        this.createGDAGroup(gdaGroup, listDirProperties);
        tabItemGDA.setControl(gdaGroup);
    }

    /**
     * Four rows about the GDA; any of them with an empty value is left out by createControlPair.
     */
    private void createGDAGroup(final Composite parent, final IListDir listDirProperties) {
        createControlPair(parent, GlobalStrings.GDA_USED, listDirProperties.getCatGDAName());
        createControlPair(parent, GlobalStrings.CATALOG_DATE, listDirProperties.getCatGDACataloged());
        createControlPair(parent, GlobalStrings.TIMESTAMP, listDirProperties.getCatGDATimestampGDA());
        createControlPair(parent, GlobalStrings.TIMESTAMP_OBJECT, listDirProperties.getCatGDATimestampInObj());
    }

    /**
     * The subroutine tab appears only when the external subroutine count is non-zero; the count
     * also sizes the table rows in createSubroutinesGroup.
     */
    private void createSubroutinesTab(final TabFolder tabFolder, final IListDir listDirProperties) {
        if (listDirProperties.getCatNumExtSubr() == 0) {
            return;
        }
        TabItem tabItemSubroutines = this.getTabItem(tabFolder, Messages.ObjectPropertyTab_Subroutines);
        Composite subroutinesGroup = this.getTabItemGroup(tabFolder, 1);
        this.createSubroutinesGroup(subroutinesGroup, listDirProperties);
        tabItemSubroutines.setControl(subroutinesGroup);
    }

    /**
     * A count label sits above a two-column table of object name and subroutine name, stacked by
     * the one-column group layout.
     */
    private void createSubroutinesGroup(final Composite parent, final IListDir listDirProperties) {
        Label numberOfSubroutinesLabel = new Label(parent, SWT.NONE);
        // GlobalStrings.NUMBER_EXTERNAL_SUBROUTINES is used as a format string that receives the
        // count.
        String text = String.format(GlobalStrings.NUMBER_EXTERNAL_SUBROUTINES,
                listDirProperties.getCatNumExtSubr());
        numberOfSubroutinesLabel.setText(text);
        numberOfSubroutinesLabel.setVisible(true);

        TableViewer tableViewer = new TableViewer(parent,
                SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Display.getCurrent() returns null off the UI thread, so this builder must run on the SWT
        // UI thread.
        table.setHeaderBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

        GridData gridDataGroup = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The hints give the table a starting size of 350 by 300 pixels, while the fill and grab
        // settings let it grow with the page.
        gridDataGroup.widthHint = 350;
        gridDataGroup.heightHint = 300;
        gridDataGroup.horizontalAlignment = SWT.FILL;
        gridDataGroup.verticalAlignment = SWT.FILL;
        gridDataGroup.grabExcessHorizontalSpace = true;
        gridDataGroup.grabExcessVerticalSpace = true;
        table.setLayoutData(gridDataGroup);

        TableLayout tableLayout = new TableLayout();
        // Two equal weights split the table width evenly between the two columns.
        tableLayout.addColumnData(new ColumnWeightData(50));
        tableLayout.addColumnData(new ColumnWeightData(50));
        table.setLayout(tableLayout);

        TableViewerColumn objectNameColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
        TableColumn objectNameTableColumn = objectNameColumn.getColumn();
        objectNameTableColumn.setText(GlobalStrings.OBJECT_NAME);
        objectNameTableColumn.setMoveable(true);
        TableViewerColumn subroutineNameTableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
        TableColumn subroutineNameTableColumn = subroutineNameTableViewerColumn.getColumn();
        subroutineNameTableColumn.setText(GlobalStrings.SUBROUTINE_NAME);
        subroutineNameTableColumn.setMoveable(true);

        // One sorter per column, with index 0 and 1 matching the positions getColumnText reads
        // from each row array.
        PropertyTableColumnSorter propertyTableColumnSorter = new PropertyTableColumnSorter(tableViewer,
                objectNameTableColumn, 0);
        propertyTableColumnSorter.setSorter(propertyTableColumnSorter, SWT.NONE);
        propertyTableColumnSorter = new PropertyTableColumnSorter(tableViewer, subroutineNameTableColumn, 1);
        propertyTableColumnSorter.setSorter(propertyTableColumnSorter, SWT.NONE);

        tableViewer.setContentProvider(new ArrayContentProvider());
        // Rows are String[2] arrays, and the column index picks the cell; there are no images and
        // no listener handling.
        tableViewer.setLabelProvider(new ITableLabelProvider() {
            @Override
            public void addListener(final ILabelProviderListener listener) {
                // nothing to implement
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isLabelProperty(final Object element, final String property) {
                return false;
            }

            @Override
            public void removeListener(final ILabelProviderListener listener) {
                // nothing to implement
            }

            @Override
            public Image getColumnImage(final Object element, final int columnIndex) {
                return null;
            }

            @Override
            public String getColumnText(final Object element, final int columnIndex) {
                String[] row = (String[]) element;
                return row[columnIndex];
            }
        });
        // Row i takes entry i of both name arrays, so getExtSubNames and getExtSubroutines must
        // each hold at least getCatNumExtSubr entries or this loop throws
        // ArrayIndexOutOfBoundsException.
        int numberOfSubroutines = listDirProperties.getCatNumExtSubr();
        String[][] subroutines = new String[numberOfSubroutines][2];
        IntStream.range(0, numberOfSubroutines).forEach(index -> {
            subroutines[index][0] = listDirProperties.getExtSubNames()[index];
            subroutines[index][1] = listDirProperties.getExtSubroutines()[index];
        });
        // ArrayContentProvider turns the list into one table element per String[2] row.
        tableViewer.setInput(Arrays.asList(subroutines));
    }

    /**
     * This tab is mainframe only and is added when at least one of the initial, changed or final
     * option strings is non-empty.
     */
    private void createNaturalCompilerOptionsTab(final TabFolder tabFolder, final IListDir listDirProperties) {

        if (!listDirProperties.isMainframe()) {
            return;
        }
        if (listDirProperties.getCatOptCompInit().isEmpty() && listDirProperties.getCatOptCompChanged().isEmpty()
                && listDirProperties.getCatOptCompFinal().isEmpty()) {
            return;
        }
        TabItem tabItemNaturalCompilerOptions = this.getTabItem(tabFolder, Messages.ObjectPropertyTab_Compiler_Options);
        Composite naturalCompilerOptionsGroup = this.getTabItemGroup(tabFolder, 1);
        this.createNaturalCompilerOptionsGroup(naturalCompilerOptionsGroup, listDirProperties);
        tabItemNaturalCompilerOptions.setControl(naturalCompilerOptionsGroup);
    }

    /**
     * Builds three sections in the order initial, final, changed. Each is a one-column composite
     * holding a heading, followed by a two-column composite holding an indent label and the value.
     * An empty value is shown as "<None>", so a section always appears once the tab exists.
     */
    private void createNaturalCompilerOptionsGroup(final Composite parent, final IListDir listDirProperties) {

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        createTextControl(composite, GlobalStrings.INITIAL_OPTIONS);

        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        // String.format("%10s", " ") yields ten spaces, used as the left indent that sets the
        // value off under its heading.
        createTextControl(composite, String.format("%10s", " "));
        String catOptCompInit = listDirProperties.getCatOptCompInit();
        createValueControl(composite, catOptCompInit.isEmpty() ? "<None>" : catOptCompInit);

        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        createTextControl(composite, GlobalStrings.FINAL_OPTIONS);

        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        createTextControl(composite, String.format("%10s", " "));
        String catOptCompFinal = listDirProperties.getCatOptCompFinal();
        createValueControl(composite, catOptCompFinal.isEmpty() ? "<None>" : catOptCompFinal);

        gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        createTextControl(composite, GlobalStrings.OPTIONS_CHANGED);

        gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(gridLayout);

        createTextControl(composite, String.format("%10s", " "));
        String catOptCompChanged = listDirProperties.getCatOptCompChanged();
        createValueControl(composite, catOptCompChanged.isEmpty() ? "<None>" : catOptCompChanged);
    }

    /**
     * Mainframe only, and added when the session options string, the program options string, or
     * both are non-empty.
     */
    private void createOptimizerCompilerOptionsTab(final TabFolder tabFolder, final IListDir listDirProperties) {

        if (!listDirProperties.isMainframe()) {
            return;
        }
        if (listDirProperties.getCatOptNOCString().isEmpty() && listDirProperties.getCatOptPgmNOCString().isEmpty()) {
            return;
        }
        TabItem tabItemOptimizerCompilerOptions = this.getTabItem(tabFolder,
                Messages.ObjectPropertyTab_Optimizer_Compiler);
        Composite optimizerCompilerOptionsGroup = this.getTabItemGroup(tabFolder, 1);
        this.createOptimizerCompilerOptionsGroup(optimizerCompilerOptionsGroup, listDirProperties);
        tabItemOptimizerCompilerOptions.setControl(optimizerCompilerOptionsGroup);
    }

    /**
     * Builds three blocks separated by separators: a two-column block for code size and
     * architecture level, a two-column block for the session parameters, then a count label and a
     * line/options table parsed from the program options string.
     */
    private void createOptimizerCompilerOptionsGroup(final Composite parent, final IListDir listDirProperties) {

        Composite group = new Composite(parent, SWT.NONE);
        GridLayout groupGridLayout = new GridLayout();
        groupGridLayout.numColumns = 2;
        group.setLayout(groupGridLayout);
        createControlPair(group, GlobalStrings.NOC_CODE_SIZE,
                PropertyUtil.buildSizeString(listDirProperties.getCatNOCsize()));
        createControlPair(group, GlobalStrings.ARCH_LEVEL, String.valueOf(listDirProperties.getCatArchLevel()));
        createSeparator(parent);

        group = new Composite(parent, SWT.NONE);
        groupGridLayout = new GridLayout();
        groupGridLayout.numColumns = 2;
        group.setLayout(groupGridLayout);
        // The session parameter row disappears when its string is empty, because createControlPair
        // drops empty values.
        createControlPair(group, GlobalStrings.OPTIMIZER_COMPILER_SESSION_PARAMETERS, listDirProperties.getCatOptNOCString());
        createSeparator(parent);

        // The parsed rows are needed before the label, because their count goes into the label
        // text.
        String[][] optimizerCompilerEntries = getOptimizerCompilerEntries(listDirProperties.getCatOptPgmNOCString());
        Label numberOfNOCEntiresLabel = new Label(parent, SWT.NONE);
        String text = String.format(GlobalStrings.NUMBER_OF_OPTIMIZER_COMPILER_ENTRIES, optimizerCompilerEntries.length);
        numberOfNOCEntiresLabel.setText(text);
        numberOfNOCEntiresLabel.setVisible(true);

        TableViewer tableViewer = new TableViewer(parent,
                SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setHeaderBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));

        GridData gridDataGroup = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridDataGroup.widthHint = 350;
        gridDataGroup.heightHint = 300;
        gridDataGroup.horizontalAlignment = SWT.FILL;
        gridDataGroup.verticalAlignment = SWT.FILL;
        gridDataGroup.grabExcessHorizontalSpace = true;
        gridDataGroup.grabExcessVerticalSpace = true;
        table.setLayoutData(gridDataGroup);

        TableLayout tableLayout = new TableLayout();
        // Weights 10 and 90 keep the line number column narrow and give most of the width to the
        // options text.
        tableLayout.addColumnData(new ColumnWeightData(10));
        tableLayout.addColumnData(new ColumnWeightData(90));
        table.setLayout(tableLayout);

        TableViewerColumn lineNumberTableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
        TableColumn lineNumberTableColumn = lineNumberTableViewerColumn.getColumn();
        lineNumberTableColumn.setText(GlobalStrings.LINE);
        lineNumberTableColumn.setMoveable(true);
        TableViewerColumn nocOptionsTableViewerColumn = new TableViewerColumn(tableViewer, SWT.LEFT);
        TableColumn nocOptionsTableColumn = nocOptionsTableViewerColumn.getColumn();
        nocOptionsTableColumn.setText(GlobalStrings.OPTIMIZER_COMPILER_OPTIONS);
        nocOptionsTableColumn.setMoveable(true);

        // Sorters are attached with column indexes 0 and 1, matching the cell positions in each
        // parsed row.
        PropertyTableColumnSorter propertyTableColumnSorter = new PropertyTableColumnSorter(tableViewer,
                lineNumberTableColumn, 0);
        propertyTableColumnSorter.setSorter(propertyTableColumnSorter, SWT.NONE);
        propertyTableColumnSorter = new PropertyTableColumnSorter(tableViewer, nocOptionsTableColumn, 1);
        propertyTableColumnSorter.setSorter(propertyTableColumnSorter, SWT.NONE);

        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(new ITableLabelProvider() {
            @Override
            public void addListener(final ILabelProviderListener listener) {
                // nothing to implement
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isLabelProperty(final Object element, final String property) {
                return false;
            }

            @Override
            public void removeListener(final ILabelProviderListener listener) {
                // nothing to implement
            }

            @Override
            public Image getColumnImage(final Object element, final int columnIndex) {
                return null;
            }

            @Override
            public String getColumnText(final Object element, final int columnIndex) {
                String[] row = (String[]) element;
                return row[columnIndex];
            }
        });
        // Each parsed String[2] becomes one row; an empty program options string gives an empty
        // table with a count of zero.
        tableViewer.setInput(Arrays.asList(optimizerCompilerEntries));
    }

    /**
     * Parses "(n)(options)" pairs separated by ") (" into rows. For example, "(1)(OPT=ON)
     * (2)(OPT=OFF)" splits into "(1)(OPT=ON" and "2)(OPT=OFF)". Each of those splits on ")(" into
     * two parts, and removing every "(" from the first part and every ")" from the second gives
     * rows {"1","OPT=ON"} and {"2","OPT=OFF"}.
     */
    private String[][] getOptimizerCompilerEntries(final String catOptPgmNOCString) {
        if (catOptPgmNOCString.isEmpty()) {
            // An empty string gives zero rows instead of one row, which is what split would return
            // for an empty input.
            return new String[0][2];
        }
        String[] elements = catOptPgmNOCString.split("\\) \\(");
        final int numberOfElements = elements.length;
        String[][] entries = new String[numberOfElements][2];
        IntStream.range(0, numberOfElements).forEach(index -> {
            String[] parts = elements[index].split("\\)\\(");
            // An element that does not split into exactly two parts leaves both cells of its row
            // null; the label provider then returns null for those cells.
            if (parts.length == 2) {
                entries[index][0] = parts[0].replace("(", "");
                entries[index][1] = parts[1].replace(")", "");
            }
        });
        return entries;
    }

    /**
     * Adds a label and its value as two cells of the parent's two-column grid. An empty value adds
     * nothing, so the following pair still lines up; a null value would throw on isEmpty.
     */
    private void createControlPair(final Composite composite, final String text, final String value) {
        if (value.isEmpty()) {
            return;
        }
        createTextControl(composite, text);
        createValueControl(composite, value);
    }

    /**
     * Top vertical alignment keeps the caption level with the first line of a value that is taller
     * than one line.
     */
    private Label createTextControl(final Composite composite, final String text) {
        Label textLabel = new Label(composite, SWT.LEFT);
        textLabel.setText(text);
        GridData data = new GridData();
        data.verticalAlignment = SWT.TOP;
        textLabel.setLayoutData(data);
        textLabel.setBackground(textLabel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        textLabel.setFont(composite.getFont());
        return textLabel;
    }

    /**
     * The value cell takes the spare horizontal space but keeps its text left aligned; both labels
     * inherit the composite's font so the rows look the same.
     */
    private Label createValueControl(final Composite composite, final String value) {
        Label valueLabel = new Label(composite, SWT.LEFT);
        valueLabel.setText(value);
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = SWT.BEGINNING;
        valueLabel.setLayoutData(data);
        valueLabel.setBackground(valueLabel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        valueLabel.setFont(composite.getFont());
        return valueLabel;
    }

    /**
     * Passes the default code page to the inherited overload. That value is stored by
     * setDefaultCodePage in createSourceGroup when the encoding group is built.
     */
    @Override
    public void initializeCodePage() {
        this.initializeCodePage(this.getDefaultCodePage());
    }

}
