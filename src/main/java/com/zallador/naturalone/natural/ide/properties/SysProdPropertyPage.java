/*
 * Shows the products recorded in a server's system product data on an Eclipse property page. A
 * tree at the top holds one root node, the products under it, and per-product child nodes. The
 * table below switches its columns, label provider and input to match whatever is selected in the
 * tree. setElement runs first: it adapts the element to the server root, checks the connection and
 * loads the ISysProd data. createContents then decides between the mainframe and non-mainframe
 * layouts, builds both viewers and fills them. Product turns each ISysProdProduct into display
 * strings and child nodes, setTableColumns reshapes the shared columnAll array, and each new
 * column gets a TableColumnSorter that cycles through ascending, descending and unsorted.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvRoot;
import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.ISysProd;
import com.zallador.naturalone.natural.common.server.external.ISysProdProduct;
import com.zallador.naturalone.natural.common.tools.external.FeedBack;
import com.zallador.naturalone.natural.ide.views.ndvserver.internal.NdvViewRootNode;
import com.zallador.naturalone.natural.paltransactions.external.IPalProperties;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * System Products Property Page
 *
 */
public class SysProdPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
    /**
     * Holds the server's product data, fetched in setElement through the element's utilities
     * adapter. A null result or a non-zero error code leaves origConnected false. The later reads
     * in createContents, the selection handlers and Product.addChildren sit on paths that are
     * reached only once origConnected was true.
     */
    private ISysProd  sysProdProperties;                           //SYSPRODProperties
    /**
     * The server root node the page element adapts to. Its getPalProperties call doubles as the
     * connection check in setElement.
     */
    private INdvRoot  origRootNode;                                //RootNode

    /**
     * Assigned in setElement. Whether the fetch throws decides whether the page counts as
     * connected.
     */
    private IPalProperties  palProperties;                         //PalProperties
    /**
     * True only when the PAL properties fetch succeeded and the product data came back non-null
     * with error code 0. It gates all data loading in createContents.
     */
    private boolean origConnected;                                 //Status Connection
    /**
     * Stays null unless a connection error or warning occurred. createContents passes it to
     * setMessage together with errorMessageType, so a null value shows no message.
     */
    private String  errorMessage;                                  //Errormessages
    /**
     * ERROR by default. It is switched to WARNING when the connection succeeded but the root node
     * reported a warning exception.
     */
    private int     errorMessageType = IMessageProvider.ERROR;     //Errormessages-Type

    /**
     * Copied from the product data. Values above 8000 turn on console traces in createContents and
     * in the selection handlers.
     */
    private int  debugLevel;                                       //Debug-Logging
    private Composite panel;                                       //Panel

    /**
     * Static, so the value is shared by every instance of the page. createContents sets it before
     * any Product is built, because Product.addChildren and Product.getToolTipText read it.
     */
    private static boolean mainframe;                              //Mainframe Server

    /** Products-Liste */
    private List<Product> productsList;

    /** Products-History */
    private Product[] prdHistory = null;

    /** Table Viewer and Table */
    private TableViewer tableViewer;
    /**
     * The SWT table behind tableViewer. Every column is created on it and disposed from it.
     */
    private Table       table;

    /** Labels und Headline */
    private TableColumn[] columnAll;
    /**
     * columnAll, declared just above, holds the columns currently in the table. The name, width
     * and alignment arrays come in sets of three, and each set must have the same length index for
     * index, because the creation loop and setTableColumns read all three with one index.
     */
    private String[] columnNameAll;
    private int[]    columnWidthAll;
    private int[]    columnAlignmentAll;
    /**
     * The non-mainframe all-products layout has seven columns, and SYSPRODTableAllOSLabelProvider
     * maps them by index.
     */
    private String[] columnNameAllOS;              //All products not OS/390
    private int[]    columnWidthAllOS;             //All products not OS/390
    private int[]    columnAlignmentAllOS;         //All products not OS/390
    /**
     * The nine history columns, mapped by SYSPRODTableHistoryLabelProvider.
     */
    private String[] columnNameHistory;
    private int[]    columnWidthHistory;
    private int[]    columnAlignmentHistory;
    /**
     * Same column order as the history layout; only the first header differs. That lets the
     * history label provider serve both views.
     */
    private String[] columnNameSubcomponent;
    private int[]    columnWidthSubcomponent;
    private int[]    columnAlignmentSubcomponent;
    /**
     * The single-product view has two columns: the row title and its value.
     */
    private String[] columnNameSingle;
    private int[]    columnWidthSingle;
    private int[]    columnAlignmentSingle;
    /**
     * These are row titles, not column headers. In the single-product view they are the table
     * input, and they are also the keys that SYSPRODTableSingleLabelProvider compares against to
     * find each value.
     */
    private String[] columnTitleSingle;            //For each Product
    /**
     * The mainframe variant has twelve rows, one per field shown in the mainframe all-products
     * table.
     */
    private String[] columnTitleSingleMF;          //For each Product on Mainframe
    /**
     * Hotfix view: one column of hotfix names, used on non-mainframe servers.
     */
    private String[] columnNameHotfix;             //Only Hotfix level on PC/Server
    private int[]    columnWidthHotfix;            //Only Hotfix level on PC/Server
    private int[]    columnAlignmentHotfix;        //Only Hotfix level on PC/Server


    /** Label with Product(s)name */
    private Label allProdLabel;

    /** Table Column Headers */
    private static final String COLUMN_PRODUCT = Messages.SysProdPropertyPage_Column_Product;
    private static final String COLUMN_VERSION = Messages.SysProdPropertyPage_Column_Version;
    /**
     * INPL is a literal that is not localized. It is joined with one blank in front of several
     * headers, giving for example INPL, blank, then the localized date header.
     */
    private static final String COLUMN_INPL = "INPL"; //$NON-NLS-1$
    private static final String COLUMN_DATE = Messages.SysProdPropertyPage_Column_Date;
    private static final String COLUMN_TIME = Messages.SysProdPropertyPage_Column_Time;
    private static final String COLUMN_CREATION = Messages.SysProdPropertyPage_Column_Creation;
    private static final String COLUMN_NUCLEUS = Messages.SysProdPropertyPage_Column_Nucleus;
    private static final String COLUMN_PRODUCT_ID = Messages.SysProdPropertyPage_Column_ProductID;
    private static final String COLUMN_STATUS = Messages.SysProdPropertyPage_Column_Status;
    private static final String COLUMN_USER_ID = Messages.SysProdPropertyPage_Column_UserID;
    private static final String COLUMN_REMARK = Messages.SysProdPropertyPage_Column_Remark;
    private static final String COLUMN_DESCRIPTION = Messages.SysProdPropertyPage_Column_Description;
    private static final String COLUMN_VALUE = Messages.SysProdPropertyPage_Column_Value;
    private static final String COLUMN_SUBCOMPONENT = Messages.SysProdPropertyPage_Column_Subcomponent;
    private static final String COLUMN_HOTFIX = Messages.SysProdPropertyPage_Column_Hotfix;

    /** Table Headers Description MF*/
    private static final String DESCRIPTION_PRODUCT = Messages.SysProdPropertyPage_Description_ProductName;
    /**
     * The DESCRIPTION constants are concatenated here into row titles and again, in the same way,
     * inside SYSPRODTableSingleLabelProvider. Both places must build identical strings.
     */
    private static final String DESCRIPTION_VERSION = Messages.SysProdPropertyPage_Description_Version;
    private static final String DESCRIPTION_INPL = "INPL"; //$NON-NLS-1$
    private static final String DESCRIPTION_DATE = Messages.SysProdPropertyPage_Description_Date;
    private static final String DESCRIPTION_TIME = Messages.SysProdPropertyPage_Description_Time;
    private static final String DESCRIPTION_CREATION = Messages.SysProdPropertyPage_Description_Creation;
    private static final String DESCRIPTION_NUCLEUS = Messages.SysProdPropertyPage_Description_Nucleus;
    private static final String DESCRIPTION_PRODUCT_ID = Messages.SysProdPropertyPage_Description_ProductID;
    private static final String DESCRIPTION_STATUS = Messages.SysProdPropertyPage_Description_Status;
    private static final String DESCRIPTION_USER_ID = Messages.SysProdPropertyPage_Description_UserID;
    private static final String DESCRIPTION_REMARK = Messages.SysProdPropertyPage_Description_Remark;

    /** Table Headers Description non-mainframe Data*/
    private static final String DESCRIPTION_VERSION_OS = Messages.SysProdPropertyPage_Description_Version_OS;
    private static final String DESCRIPTION_DATE_OS = Messages.SysProdPropertyPage_Description_Date_OS;
    private static final String DESCRIPTION_TIME_OS = Messages.SysProdPropertyPage_Description_Time_OS;
    private static final String DESCRIPTION_USER_ID_OS = Messages.SysProdPropertyPage_Description_UserID_OS;
    private static final String DESCRIPTION_REMARK_OS = Messages.SysProdPropertyPage_Description_Remark_OS;

    /** Text */
    private static final String TEXT_BLANK = " ";  //$NON-NLS-1$
    /**
     * Caption texts for allProdLabel. The per-product texts are followed by a blank and the
     * product's display name.
     */
    private static final String TEXT_ALL_INSTALLED_PRODUCTS = Messages.SysProdPropertyPage_Text_AllInstalledProducts;
    private static final String TEXT_ALL_DATA_OF_PRODUCT = Messages.SysProdPropertyPage_Text_AllDataOfProducts;
    private static final String TEXT_HISTORY_RECORDS_OF_PRODUCT = Messages.SysProdPropertyPage_Text_HistoryRecordsOfProduct;
    private static final String TEXT_SUBCOMPONENTS_OF_PRODUCT = Messages.SysProdPropertyPage_Text_SubcomponentsOfProduct;
    private static final String TEXT_OF_PRODUCT = Messages.SysProdPropertyPage_Text_OfProduct;

    /** Tree Headers */
    private static final String TREE_PRODUCTS = Messages.SysProdPropertyPage_Tree_Products;
    /**
     * These labels name the child nodes in the tree. The selection listener also compares against
     * them to choose a handler, so they must stay distinct from each other.
     */
    private static final String TREE_HISTORY_RECORDS = Messages.SysProdPropertyPage_Tree_HistoryRecords;
    private static final String TREE_SUBCOMPONENTS = Messages.SysProdPropertyPage_Tree_Subcomponents;
    private static final String TREE_HOTFIXES = Messages.SysProdPropertyPage_Tree_Hotfixes;          //PC/Server only


    public SysProdPropertyPage()
    {
        super();
    }


    @Override
    public String getTitle()
    {
        return super.getTitle();
    }


    @Override
    public IAdaptable getElement()
    {
        return super.getElement();
    }


    /**
     * Runs before createContents. It adapts the element to the server root node, fetches the PAL
     * properties as a connection test, then loads the product data. It also removes the Default
     * and Apply buttons and hands the element to the superclass.
     */
    @Override
    public void setElement(IAdaptable element)
    {
        // The element must adapt to INdvRoot, because the result is used without a null check.
        origRootNode = element.getAdapter( INdvRoot.class);

        boolean isSuccess = true;
        origConnected = false;
        // A ConnectionException here means no connection. The catch records the message and keeps
        // origConnected false.
        try
        {
                palProperties = origRootNode.getPalProperties();
        }
        catch (ConnectionException e)
        {
            // The page message joins the exception's message and its cause's message with one
            // blank, at ERROR level.
            errorMessage = e.getMessage() + " " + e.getCause().getMessage(); //$NON-NLS-1$
            errorMessageType = IMessageProvider.ERROR;
            isSuccess = false;
        }
        finally
        {
            // The finally block also runs after the catch. There isSuccess is false, so
            // origConnected stays false and any warning check is skipped.
            if (isSuccess)
            {
                // A successful fetch can still leave a warning exception on the root node. Its
                // text then becomes the page message at WARNING level, and the page still counts
                // as connected.
                ConnectionException connectionException = ((NdvViewRootNode) origRootNode).getConnectionWarningException();
                if (connectionException != null)
                {
                    errorMessage = connectionException.getMessage() + " " + connectionException.getCause().getMessage(); //$NON-NLS-1$
                    errorMessageType = IMessageProvider.WARNING;
                }
                // Connected here means only that the PAL properties were fetched. The product data
                // checks below can still reset it.
                origConnected = true;
            }
        }

        if (origConnected)
        {
            // The utilities adapter supplies the ISysProd object. Like the root adapter, it is
            // used without a null check.
            INdvUtilities natTarget = element.getAdapter(INdvUtilities.class);
            sysProdProperties = natTarget.getSysProd();

            // Null product data resets the page to unconnected without setting a message or
            // showing a dialog.
            if (sysProdProperties == null)                          //Error Object.
            {
                origConnected = false;
            }
            else if (sysProdProperties.getNatError() != 0)          //Error SYSPROD
            {
                // A non-zero server error opens an error dialog right away, and the page then
                // behaves as unconnected.
                IStatus status = null;

                //Error-Message
                int errorNum = sysProdProperties.getNatError();
                // Shows the error number without its sign, so -42 becomes 42. Integer.MIN_VALUE
                // would stay negative, because its negation overflows int.
                if (errorNum < 0)
                    errorNum = errorNum * -1;

                // The server's short error text becomes the message of the status shown in the
                // dialog's details.
                status = FeedBack.getErrorStatus(sysProdProperties.getNatShortErrorText(), new Exception());
                // The dialog's main text is the runtime-error message, the unsigned number and the
                // on-server message, separated by blanks.
                String shortText = Messages.SysProdPropertyPage_ErrorText_NaturalRuntimeError+ " " + errorNum + " " + Messages.SysProdPropertyPage_ErrorText_OnServer; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                FeedBack.displayError(Messages.SysProdPropertyPage_ErrorTitle_Error_ReadServerData, shortText, status);
                // With origConnected false, createContents uses the mainframe layout and leaves
                // the tree and table without input.
                origConnected = false;
            }
        }

        // Must be called before the page's controls are created, which is why it sits in
        // setElement and not in createContents.
        noDefaultAndApplyButton();
        super.setElement(element);
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#getDescription()
     */
    @Override
    public String getDescription()
    {
        String desc = super.getDescription();

        return desc;
    }


    /**
     * Serves as the stream mapping function in the history and subcomponent handlers. Each record
     * becomes a Product, child nodes included, built from the current mainframe flag.
     */
    private Product convertSysProdProduct2Product(ISysProdProduct sysProdProduct)
    {
        return new Product(sysProdProduct);
    }


    /**
     * Builds the whole page: main panel, tree area, caption, table, all column layouts and the
     * initial all-products view. Data is filled in only when setElement left the page connected.
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // Registers the page's help context on its control, using the given id.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.zallador.naturalone.natural.doc.core.90004"); //$NON-NLS-1$

        // Decides the layout mode before any Product is built. An unconnected page falls back to
        // the mainframe layout and shows an empty table.
        if (origConnected)
        {
            debugLevel = sysProdProperties.getDebugLevel();  //Debug-Info from Properties

            // The machine class must equal the literal exactly, case included. Any other value,
            // even with different letter case, selects the non-mainframe layout.
            if (sysProdProperties.getMachineClass().equals("MAINFRAME"))  //$NON-NLS-1$
                mainframe = true;
            else
                mainframe = false;
        }
        else
            mainframe = true;

        //Main Panel
        panel = new Composite(parent, SWT.NONE);
        // One column stacks the tree area, the caption and the table vertically. Zero margins keep
        // them flush with the page edges.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 9;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);


        //Tree view panel
        Composite treeComposite = new Composite(panel, SWT.NONE);
        // Two columns: the tree on the left and an empty filler composite on the right.
        GridLayout layout2 = new GridLayout();
        layout2.numColumns = 2;
        treeComposite.setLayout(layout2);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        treeComposite.setLayoutData(gd);

        //TreeViewer
        TreeViewer treeViewer = new TreeViewer(treeComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        Tree tree = treeViewer.getTree();
        // Width and height hints of 180 and 160 pixels give the tree a starting size, and the grab
        // flags let it grow with the page.
        GridData gridDataGroup = new GridData(180, 160);
        gridDataGroup.horizontalAlignment = GridData.FILL;
        gridDataGroup.verticalAlignment = GridData.FILL;
        gridDataGroup.grabExcessHorizontalSpace = true;
        gridDataGroup.grabExcessVerticalSpace = true;
        tree.setLayoutData(gridDataGroup);
        tree.setLayout(new GridLayout());

        // Needed for SYSPRODTreeLabelProvider.getToolTipText to take effect. Without it the tree
        // shows no cell tooltips.
        ColumnViewerToolTipSupport.enableFor(treeViewer);
        treeViewer.setLabelProvider(new SYSPRODTreeLabelProvider());
        treeViewer.setContentProvider(new SYSPRODTreeContentProvider());

        // Empty filler that takes the second grid column, so the tree does not span the full
        // width.
        Composite invisibleComposite = new Composite(treeComposite, SWT.NONE);
        invisibleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        //Per Label
        allProdLabel = new Label(panel, SWT.NONE);
        allProdLabel.setText(TEXT_ALL_INSTALLED_PRODUCTS);
        // The 550-pixel width hint leaves room for the longer captions set later. Otherwise the
        // label keeps the size of its first text.
        GridData gridDataLabel = new GridData();
        gridDataLabel.widthHint = 550;
        allProdLabel.setLayoutData(gridDataLabel);

        //TableViewer
        tableViewer = new TableViewer(panel, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();

        // Visible headers show the column names and give users a place to click for
        // TableColumnSorter.
        table.setHeaderVisible(true);    //Show first row header
        table.setLinesVisible(true);

        // Width and height hints of 550 and 200 pixels set the table's starting size. Like the
        // tree, it grows with the page.
        GridData gridDataGroup2 = new GridData(550, 200);
        gridDataGroup2.horizontalAlignment = GridData.FILL;
        gridDataGroup2.verticalAlignment = GridData.FILL;
        gridDataGroup2.grabExcessHorizontalSpace = true;
        gridDataGroup2.grabExcessVerticalSpace = true;
        table.setLayoutData(gridDataGroup2);
        table.setLayout(new GridLayout());


        //Names Column-Header all Installed Products
        columnNameAll = new String[] {COLUMN_PRODUCT,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_VERSION,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_DATE,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_TIME,
                                      COLUMN_NUCLEUS + TEXT_BLANK + COLUMN_VERSION,
                                      COLUMN_NUCLEUS + TEXT_BLANK + COLUMN_DATE,
                                      COLUMN_NUCLEUS + TEXT_BLANK + COLUMN_TIME,
                                      COLUMN_PRODUCT_ID,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_CREATION,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_STATUS,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_USER_ID,
                                      COLUMN_INPL + TEXT_BLANK + COLUMN_REMARK
                                     };

        //Labelwidth in Pixel MF
        columnWidthAll = new int[] {200, 75, 80, 75, 90, 80, 80, 72, 80, 70, 75, 120};

        // Twelve widths and twelve alignments, each matching columnNameAll by index.
        columnAlignmentAll = new int[] {SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.LEFT};


        //Names Column-Header all installed Products non-mainframe
        columnNameAllOS = new String[] {COLUMN_PRODUCT,
                                        COLUMN_VERSION,
                                        COLUMN_DATE,
                                        COLUMN_TIME,
                                        COLUMN_PRODUCT_ID,
                                        COLUMN_USER_ID,
                                        COLUMN_REMARK
                                      };

        //Labelwidth in Pixel
        columnWidthAllOS = new int[] {200, 73, 78, 70, 72, 72, 120};

        // Seven entries each, matching columnNameAllOS by index.
        columnAlignmentAllOS = new int[] {SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.LEFT, SWT.LEFT};


        //Single-Product
        columnNameSingle = new String[] {COLUMN_DESCRIPTION, COLUMN_VALUE};
        // Description is 150 pixels wide and value 250, both left aligned.
        columnWidthSingle = new int[] {150, 250};
        columnAlignmentSingle = new int[] {SWT.LEFT, SWT.LEFT};


        // Names Column-Header Single-Product MF
        columnTitleSingleMF = new String[] {
                                            DESCRIPTION_PRODUCT,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_VERSION,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_DATE,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_TIME,
                                            DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_VERSION,
                                            DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_DATE,
                                            DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_TIME,
                                            DESCRIPTION_PRODUCT_ID,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_CREATION,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_STATUS,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_USER_ID,
                                            DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_REMARK
                                          };

        // Names Column-Header Single-Product non-mainframe
        columnTitleSingle = new String[] {
                                          DESCRIPTION_PRODUCT,
                                          DESCRIPTION_VERSION_OS,
                                          DESCRIPTION_DATE_OS,
                                          DESCRIPTION_TIME_OS,
                                          DESCRIPTION_PRODUCT_ID,
                                          DESCRIPTION_USER_ID_OS,
                                          DESCRIPTION_REMARK_OS
                                         };


        //Names Column-Header History-Products
        columnNameHistory = new String[] {
                                          COLUMN_PRODUCT,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_VERSION,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_DATE,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_TIME,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_CREATION,
                                          COLUMN_PRODUCT_ID,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_STATUS,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_USER_ID,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_REMARK
                                         };

        //Labelwidth in Pixel
        columnWidthHistory = new int[] {200, 75, 80, 75, 80, 72, 70, 75, 120};

        // Nine entries each, matching columnNameHistory. The subcomponent arrays below repeat
        // these values.
        columnAlignmentHistory = new int[] {SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.CENTER, SWT.LEFT, SWT.LEFT};


        //Names Column-Header Subcomponents
        columnNameSubcomponent = new String[] {
                                          COLUMN_SUBCOMPONENT,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_VERSION,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_DATE,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_TIME,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_CREATION,
                                          COLUMN_PRODUCT_ID,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_STATUS,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_USER_ID,
                                          COLUMN_INPL + TEXT_BLANK + COLUMN_REMARK
                                         };

        //Labelwidth in Pixel
        columnWidthSubcomponent = new int[] {200, 75, 80, 75, 80, 72, 70, 75, 120};

        // Identical to the history widths and alignments, so switching between the two views
        // changes only the first header.
        columnAlignmentSubcomponent = new int[] {SWT.LEFT, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.CENTER, SWT.LEFT, SWT.CENTER, SWT.LEFT, SWT.LEFT};


        //Names Column-Header Hotfixes
        columnNameHotfix = new String[] {COLUMN_HOTFIX};
        // A single centred 200-pixel column for hotfix names.
        columnWidthHotfix = new int[] {200};
        columnAlignmentHotfix = new int[] {SWT.CENTER};


        //Header Table-Columns
        //First: Delete the old one.
        if (columnAll != null)
        {
            // columnAll is null on the first call. It is non-null only if createContents runs
            // again on the same instance, and then the old columns are disposed before twelve new
            // ones are built.
            for (int i = 0; i < columnAll.length; i++)
            {
                columnAll[i].dispose();
            }
        }

        // Columns are always created with the full mainframe layout first. The non-mainframe case
        // trims them below.
        columnAll = new TableColumn[columnNameAll.length];
        for (int i = 0; i < columnNameAll.length; i++)
        {
            // SWT fixes the alignment as the column's style at creation. setTableColumns later
            // changes it with setAlignment on reused columns.
            TableColumn tableColumn = new TableColumn(table, columnAlignmentAll[i]);
            tableColumn.setText(columnNameAll[i]);
            tableColumn.setWidth(columnWidthAll[i]);
            tableColumn.setMoveable(true);

            // Each column gets its own sorter bound to its index i. Registering it with NONE
            // clears the sort column, the sort direction and the viewer comparator, so the table
            // starts unsorted.
            TableColumnSorter cSorter = new TableColumnSorter(tableViewer, tableColumn, i);
            cSorter.setSorter(cSorter, TableColumnSorter.NONE);

            columnAll[i] = tableColumn;
        }

        // On mainframe the twelve columns just built are used as they are.
        if (mainframe)
            tableViewer.setLabelProvider(new SYSPRODTableLabelProvider());
        else
        {
            // Trims the twelve columns to seven: indexes 7 to 11 are disposed and 0 to 6 get
            // non-mainframe headers, widths and alignments. Their sorters stay.
            setTableColumns(columnNameAllOS, columnAlignmentAllOS, columnWidthAllOS);   // All Products on non-mainframe
            tableViewer.setLabelProvider(new SYSPRODTableAllOSLabelProvider());
        }

        // ArrayContentProvider takes the Product array given as input and shows one row per
        // element.
        tableViewer.setContentProvider(new ArrayContentProvider());

        //Set Tree/Tabel Data
        if (origConnected)
        {
            // Reread here, so the console traces follow the level of the loaded product data.
            debugLevel = sysProdProperties.getDebugLevel();  //Debug-Info from Properties

            // The server's top-level product records. Each becomes one tree node and one row of
            // the all-products table.
            List<ISysProdProduct> sysprodProducts = sysProdProperties.getSYSPRODProducts();

            // Above 8000, the product count is printed to the console.
            if (debugLevel > 8000)
            {
                System.out.println(">>> Start Test SYSPROD (in SysProdPropertyPage.java) <<<)"); //$NON-NLS-1$
                System.out.println("Number of products found: " + sysprodProducts.size()); //$NON-NLS-1$
            }

            //Tree
            productsList = sysprodProducts.stream()
                                          .map(product -> new Product(product))
                                          .collect(Collectors.toList());
            // productsList must be filled before this setInput call, because the content provider
            // reads it through AllProducts as soon as the input arrives. Every Product has already
            // built its child nodes from the mainframe flag set above.
            treeViewer.setInput(new AllProducts());
            // Level 2 opens the root node, so the products are visible while their history,
            // subcomponent or hotfix nodes stay collapsed.
            treeViewer.expandToLevel(2);

            //Table (all Products)
            tableViewer.setInput(productsList.toArray(new Product[productsList.size()]));
        }

        //TreeViewer - Selection Change - Listener
        treeViewer.addSelectionChangedListener(getTreeViewerSelectionChangedListener());

        //Error or Warning
        setMessage(errorMessage, errorMessageType);

        // The panel becomes the page's content. The table already shows the initial view, or is
        // empty when unconnected.
        return panel;
    }


    /**
     * Returns a new listener that answers each tree selection. It sets the caption, then the table
     * columns, label provider, content provider and input for the chosen view.
     */
    private ISelectionChangedListener getTreeViewerSelectionChangedListener()
    {
        ISelectionChangedListener listener =  new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                // The tree is SWT.SINGLE, so only the first element counts. An empty selection
                // gives null, which matches no branch and leaves the table unchanged.
                Object obj = ((StructuredSelection) event.getSelection()).getFirstElement();

                // The only String node in the tree is the root from
                // SYSPRODTreeContentProvider.getElements. Selecting it restores the all-products
                // view.
                if ((obj instanceof String))                            //all Installed Products
                {
                    allProdLabel.setText(TEXT_ALL_INSTALLED_PRODUCTS);
                    if (mainframe)
                    {
                        // Same column set and provider as the mainframe start view in
                        // createContents.
                        setTableColumns(columnNameAll, columnAlignmentAll, columnWidthAll);
                        tableViewer.setLabelProvider(new SYSPRODTableLabelProvider());
                    }
                    else
                    {
                        setTableColumns(columnNameAllOS, columnAlignmentAllOS, columnWidthAllOS);  //for all installed Products on non-mainframe
                        tableViewer.setLabelProvider(new SYSPRODTableAllOSLabelProvider());
                    }

                    tableViewer.setContentProvider(new ArrayContentProvider());
                    // Rebuilds the array from productsList, so the table lists the same products
                    // as the tree.
                    tableViewer.setInput(productsList.toArray(new Product[productsList.size()]));
                }
                else if (obj instanceof Product)                        //Single Product
                {
                    // The cast to Product happens inside the handler, which relies on this
                    // instanceof check.
                    handleTreeViewerProductSelection(obj);
                }
                else if (obj instanceof ProductChild)
                {
                    // A ProductChild carries the parent's name and index. The handlers need both
                    // for the caption and for fetching records.
                    ProductChild prodChild = (ProductChild) obj;
                    // Compares the child's label with the header constant it was created with in
                    // Product.addChildren. A label matching none of the three is ignored.
                    if (prodChild.childName.equals(TREE_HISTORY_RECORDS))       //History Records
                    {
                        handleTreeViewerHistoryRecordSelection(prodChild);
                    }
                    else if (prodChild.childName.equals(TREE_SUBCOMPONENTS))    //Subcomponents
                    {
                        handleTreeViewerSubcomponentsSelection(prodChild);
                    }
                    else if (prodChild.childName.equals(TREE_HOTFIXES))         //Hotfixes
                    {
                        handleTreeViewerHotfixSelection(prodChild);
                    }
                }
            }
        };
        return listener;
    }


    /**
     * Hotfixes are read from the server-wide ISysProd object, not from the selected product: the
     * names at indexes 0 to np-1 go into a String array. The one-column table shows each name
     * through element.toString().
     */
    private void handleTreeViewerHotfixSelection(ProductChild prodChild)
    {
        /** Table View Hotfixes */

        /** Text Hotfixes of Product */
        allProdLabel.setText(prodChild.childName + " " + TEXT_OF_PRODUCT + " " + prodChild.parentName);  //$NON-NLS-1$  //$NON-NLS-2$

        // Names Column-Header Hotfixes
        setTableColumns(columnNameHotfix, columnAlignmentHotfix, columnWidthHotfix);

        // Each element is a plain hotfix name, so this provider returns the string itself for any
        // column.
        tableViewer.setLabelProvider(new SYSPRODTableHotfixesLabelProvider());
        tableViewer.setContentProvider(new ArrayContentProvider());

        //Get Hotfixes
        int np = sysProdProperties.getNumberHotfixes();

        // Above 8000, the parent product, its index and the hotfix count are printed, followed by
        // each name in the loop.
        if (debugLevel > 8000)
        {
            System.out.println("Hotfixes of " + prodChild.parentName + " , Product number: " + prodChild.parentNameNr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            System.out.println("Number of Hotfixes: " + np); //$NON-NLS-1$
        }

        // The array size comes straight from the reported hotfix count, and each slot is filled by
        // index.
        String[] prdHotfixes = new String[np];

        for (int i = 0; i < np; i++)
        {
            prdHotfixes[i] = sysProdProperties.getHotfixName(i);
            if (debugLevel > 8000)
                System.out.println(i + " : " + prdHotfixes[i] + " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        // Passing a String array works because ArrayContentProvider accepts any object array.
        tableViewer.setInput(prdHotfixes);
    }


    /**
     * Subcomponent records are fetched by the parent's utility protocol index and shown in the
     * nine-column layout shared with history records.
     */
    private void handleTreeViewerSubcomponentsSelection(ProductChild prodChild)
    {
        /** Table View Subcomponents */

        /** Text Subcomponents of Product */
        allProdLabel.setText(TEXT_SUBCOMPONENTS_OF_PRODUCT + " " + prodChild.parentName);        //$NON-NLS-1$

        // Names Column-Header Subcomponents
        setTableColumns(columnNameSubcomponent, columnAlignmentSubcomponent, columnWidthSubcomponent);
        // Reuses the history label provider. The subcomponent columns follow the same index order,
        // only the first header differs.
        tableViewer.setLabelProvider(new SYSPRODTableHistoryLabelProvider());
        tableViewer.setContentProvider(new ArrayContentProvider());

        //Get Subcomponents
        List<ISysProdProduct> allSubComponents = sysProdProperties.getAllSubComponents(prodChild.parentNameNr);
        // Maps each record to a Product and copies the list into an array sized to the fetched
        // list. prdHistory keeps that array until the next history or subcomponent selection
        // replaces it.
        prdHistory = allSubComponents.stream()
                                    .map(sysProdProduct -> convertSysProdProduct2Product(sysProdProduct))
                                    .collect(Collectors.toList())
                                    .toArray(new Product[allSubComponents.size()]);
        // One row per subcomponent record. An empty list gives an empty table.
        tableViewer.setInput(prdHistory);

        if (debugLevel > 8000)
        {
            System.out.println("Subcomponents of " + prodChild.parentName + " , Product number: " + prodChild.parentNameNr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            System.out.println("Number of Subcomponents: " + prdHistory.length); //$NON-NLS-1$
        }
    }


    /**
     * History records are fetched by the parent's utility protocol index, converted to Products,
     * and shown in nine columns.
     */
    private void handleTreeViewerHistoryRecordSelection(ProductChild prodChild)
    {
        /** Table View History */

        /** Text History of Product */
        allProdLabel.setText(TEXT_HISTORY_RECORDS_OF_PRODUCT + " " + prodChild.parentName);        //$NON-NLS-1$

        // Names Column-Header History
        setTableColumns(columnNameHistory, columnAlignmentHistory, columnWidthHistory);
        // The column order in columnNameHistory matches this provider's index mapping: creation at
        // 4, product ID at 5, status at 6.
        tableViewer.setLabelProvider(new SYSPRODTableHistoryLabelProvider());
        tableViewer.setContentProvider(new ArrayContentProvider());

        //Get History Records
        List<ISysProdProduct> allHistoryRecords = sysProdProperties.getAllHistoryRecords(prodChild.parentNameNr);
        // Same conversion as for subcomponents. The resulting array replaces any earlier content
        // of prdHistory.
        prdHistory = allHistoryRecords.stream()
                                     .map(sysProdProduct -> convertSysProdProduct2Product(sysProdProduct))
                                     .collect(Collectors.toList())
                                     .toArray(new Product[allHistoryRecords.size()]);
        tableViewer.setInput(prdHistory);

        if (debugLevel > 8000)
        {
            System.out.println("History records of " + prodChild.parentName + " , Product number: " + prodChild.parentNameNr); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            System.out.println("Number of History records: " + prdHistory.length); //$NON-NLS-1$
        }
    }


    /**
     * Shows one product transposed. The table input is the list of row titles, and the label
     * provider holds the product and picks the value for each title.
     */
    private void handleTreeViewerProductSelection(Object obj)
    {
        /** Table View by Product */
        Product product = (Product) obj;

        /** Text per Single Product */
        allProdLabel.setText(TEXT_ALL_DATA_OF_PRODUCT + " " + product.prodName); //$NON-NLS-1$

        // Above 8000, the product's display name and code are printed.
        if (debugLevel > 8000)
            System.out.println("Single product: " + product.prodName + " , Product ID: " + product.prodNameID); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Names Column-Header per Single-Products
        setTableColumns(columnNameSingle, columnAlignmentSingle, columnWidthSingle);

        // A fresh provider for each selection, so each one holds only the product it was made for.
        SYSPRODTableSingleLabelProvider singleLabelprovider = new SYSPRODTableSingleLabelProvider();
        // The provider has no constructor argument, so the product is passed in through this field
        // before the provider is installed.
        singleLabelprovider.singleProduct = product;       //Give Values Product to Single-LableProvider
        tableViewer.setLabelProvider(singleLabelprovider);
        tableViewer.setContentProvider(new ArrayContentProvider());

        // Mainframe servers list twelve titles and others seven. The row count follows the same
        // flag as the all-products layout.
        if (mainframe)
            tableViewer.setInput(columnTitleSingleMF);          //Show all Header title OS Data MF
        else
            tableViewer.setInput(columnTitleSingle);            //Show all Header title OS Data
    }


    /**
     * Reshapes the table to columnName.length columns while keeping the existing ones. Extra
     * columns are disposed, kept ones get the new alignment, and missing ones are added with a
     * sorter for their index. Example: from twelve all-products columns to the two single-product
     * columns, indexes 2 to 11 are disposed and 0 and 1 relabelled; then to nine history columns,
     * 0 and 1 are kept and 2 to 8 created. The width and alignment arrays must be at least
     * columnName.length long.
     */
    protected void setTableColumns(String[] columnName, int[] columnAlignment, int[] columnWidth)
    {
        // Disposing first leaves those slots disposed in the old array, and the loop below then
        // skips them.
        if (columnAll != null && columnAll.length > columnName.length)
        {
            for (int i = columnName.length; i < columnAll.length; i++)
            {
                columnAll[i].dispose();
            }
        }

        // The old array is read while the new, exactly sized one is filled, so columnAll always
        // has one slot per current column.
        TableColumn[] tableColumn = columnAll;
        columnAll = new TableColumn[columnName.length];
        for (int i = 0; i < columnName.length; i++)
        {
            if (tableColumn != null)
            {
                // A slot that is missing or disposed, as after shrinking, gets a new column at the
                // table's end. Its sorter index i matches its place in the new layout.
                if (tableColumn.length > i && tableColumn[i] != null && !tableColumn[i].isDisposed())
                {
                    columnAll[i] = tableColumn[i];
                    columnAll[i].setAlignment(columnAlignment[i]);
                }
                else
                {
                    columnAll[i] = new TableColumn(table, columnAlignment[i]);
                    TableColumnSorter cSorter = new TableColumnSorter(tableViewer, columnAll[i], i);
                    cSorter.setSorter(cSorter, TableColumnSorter.NONE);
                }
            }
            else
            {
                // Reached only when no column array existed before. Columns made here get no
                // sorter.
                columnAll[i] = new TableColumn(table, columnAlignment[i]);
            }

            // Text, width and the moveable flag are set on kept and new columns alike, so a kept
            // column loses its old header and width.
            columnAll[i].setText(columnName[i]);
            columnAll[i].setWidth(columnWidth[i]);
            columnAll[i].setMoveable(true);
        }
    }


    /** Tree-Labelprovider, support for tooltips */
    private static class SYSPRODTreeLabelProvider extends CellLabelProvider
    {
        /**
         * Shown through ColumnViewerToolTipSupport enabled in createContents. Only Product nodes
         * have their own tooltip.
         */
        @Override
        public String getToolTipText( Object element )
        {
            if (element instanceof Product)
            {
                String text = ((Product) element).getToolTipText();
                // An empty text becomes null, so no tooltip window opens for it.
                if (text != null && text.length() == 0)
                    return null;
                return text;
            }
            // The root string and child nodes fall back to the superclass tooltip.
            return super.getToolTipText(element);
        }


        /**
         * Products show their name and version, plus the patch level after a dot when it parses
         * above zero: version 6.3 with patch level 2 gives 6.3.2. prodPatchLevel must hold a
         * decimal integer, or Integer.valueOf throws. Child nodes show their header label, and the
         * root shows its own string.
         */
        public void update(ViewerCell cell)
        {
            Object element = cell.getElement();
            if (element instanceof Product)
            {
                Product product = (Product) element;
                //Products with PatchLevel
                if (Integer.valueOf(product.prodPatchLevel).intValue() > 0)
                    cell.setText(product.prodName + " " + product.prodVersion + "." + product.prodPatchLevel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                else
                    cell.setText(product.prodName + " " + product.prodVersion); //$NON-NLS-1$
            }
            else
            {
                if (element instanceof ProductChild)
                {
                    ProductChild prodChild = (ProductChild) element;
                    cell.setText(prodChild.childName);
                }
                else
                    cell.setText(element.toString());
            }
        }
    }


    /** TreeView Content-Provider */
    private static class SYSPRODTreeContentProvider implements ITreeContentProvider
    {
        /**
         * Set by inputChanged to the viewer's AllProducts input. getChildren and hasChildren read
         * it for the root node.
         */
        private AllProducts allProduct;           //All Products

        @Override
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement instanceof Product)
                return ((Product) parentElement).getChildren();

            // Any parent that is not a Product, which here is the root string, gets the whole
            // product array as children. ProductChild nodes are not expanded, because hasChildren
            // reports false for them.
            return allProduct.getAllProducts();
        }


        @Override
        public Object getParent(Object element)
        {
            // No parent links are kept. The tree is built only top-down from getElements and
            // getChildren.
            return null;
        }


        @Override
        public boolean hasChildren(Object element)
        {
            // A Product has children only if addChildren created history, subcomponent or hotfix
            // nodes for it.
            if (element instanceof Product)
                return ((Product) element).getChildren().length > 0;

            if (element instanceof AllProducts)
                return ((AllProducts) element).getAllProducts().length > 0;

            // The root string has children when at least one product was loaded. With none, it
            // shows as a leaf.
            if (element instanceof String)
                return allProduct.getAllProducts().length > 0;

            return false;
        }


        @Override
        public Object[] getElements(Object inputElement)
        {
            // Whatever the input, the tree has exactly one root: the localized products header
            // string.
            return new String[] { TREE_PRODUCTS };
        }


        @Override
        public void dispose()
        {
        }


        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // The cast accepts an AllProducts or null. Any other input type would throw
            // ClassCastException.
            allProduct = (AllProducts) newInput;
        }
    }


    /** Table-Labelprovider all Data */
    private static class SYSPRODTableLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }


        /**
         * Index order matches columnNameAll: 0 name, 1 version with patch level, 2 and 3 INPL date
         * and time, 4 to 6 nucleus version, date and time, 7 product ID, 8 creation, 9 status, 10
         * user. The default covers 11, remark, and any higher index. Non-Product elements give an
         * empty string.
         */
        public String getColumnText(Object element, int index)
        {
            if (element instanceof Product)
            {
                Product product = (Product) element;

                switch (index)
                {
                    case 0:
                        return product.prodName;
                    // Same version rule as the tree label: a patch level above zero is appended
                    // after a dot.
                    case 1:
                        //Products with PatchLevel
                        if (Integer.valueOf(product.prodPatchLevel).intValue() > 0)
                            return product.prodVersion + "." + product.prodPatchLevel; //$NON-NLS-1$
                        else
                            return product.prodVersion;
                    case 2:
                        return product.prodInplDate;
                    case 3:
                        return product.prodInplTime;
                    case 4:
                        return product.prodNucleusVersion;
                    case 5:
                        return product.prodNucleusDate;
                    case 6:
                        return product.prodNucleusTime;
                    case 7:
                        return product.prodNameID;
                    case 8:
                        return product.prodInplCreate;
                    case 9:
                        return product.prodStatus;
                    case 10:
                        return product.prodUser;
                    default:
                        return product.prodRemark;
                }
            }

            return ""; //$NON-NLS-1$
        }
    }


    /** Table-Labelprovider All Installed Products on non-mainframe servers */
    private static class SYSPRODTableAllOSLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }


        /**
         * Index order matches columnNameAllOS: 0 name, 1 version with patch level, 2 date, 3 time,
         * 4 product ID, 5 user. The default covers 6, remark.
         */
        public String getColumnText(Object element, int index)
        {
            if (element instanceof Product)
            {
                Product product = (Product) element;

                switch (index)
                {
                    case 0:
                        return product.prodName;
                    case 1:
                        //Products with PatchLevel
                        if (Integer.valueOf(product.prodPatchLevel).intValue() > 0)
                            return product.prodVersion + "." + product.prodPatchLevel; //$NON-NLS-1$
                        else
                            return product.prodVersion;
                    case 2:
                        return product.prodInplDate;
                    case 3:
                        return product.prodInplTime;
                    case 4:
                        return product.prodNameID;
                    case 5:
                        return product.prodUser;
                    default:
                        return product.prodRemark;
                }
            }

            return ""; //$NON-NLS-1$
        }
    }


    /** Table-Labelprovider Table for History- and Subcomponentsdata */
    private static class SYSPRODTableHistoryLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }


        /**
         * Index order fits both columnNameHistory and columnNameSubcomponent: 0 name, 1 version, 2
         * date, 3 time, 4 creation, 5 product ID, 6 status, 7 user. The default covers 8, remark.
         */
        public String getColumnText(Object element, int index)
        {
            if (element instanceof Product)
            {
                Product product = (Product) element;

                switch (index)
                {
                    case 0:
                        return product.prodName;
                    case 1:
                        //Products with PatchLevel
                        if (Integer.valueOf(product.prodPatchLevel).intValue() > 0)
                            return product.prodVersion + "." + product.prodPatchLevel; //$NON-NLS-1$
                        else
                            return product.prodVersion;
                    case 2:
                        return product.prodInplDate;
                    case 3:
                        return product.prodInplTime;
                    case 4:
                        return product.prodInplCreate;
                    case 5:
                        return product.prodNameID;
                    case 6:
                        return product.prodStatus;
                    case 7:
                        return product.prodUser;
                    default:
                        return product.prodRemark;
                }
            }

            return ""; //$NON-NLS-1$
        }
    }


    /** Table-Labelprovider for single Product */
    private static class SYSPRODTableSingleLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        /**
         * Set by handleTreeViewerProductSelection before the provider is installed. Every row of
         * column 1 reads from it.
         */
        Product singleProduct;

        @Override
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }


        @Override
        public String getColumnText(Object element, int index)
        {
            // Column 0 shows the row title itself. Column 1 finds the field by comparing the title
            // with the same strings used for columnTitleSingleMF and columnTitleSingle, so a
            // change in one place needs the same change in the other. Where both layouts name the
            // same field, both titles are tested, and if two titles had equal text the first
            // branch would win.
            if (index == 0)       //Headerdescription
            {
                return element.toString();
            }
            else
            {
                if (element.toString().equals(DESCRIPTION_PRODUCT))
                {
                    return singleProduct.prodName;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_VERSION) ||
                         element.toString().equals(DESCRIPTION_VERSION_OS))
                {
                    //Products with PatchLevel
                    if (Integer.valueOf(singleProduct.prodPatchLevel).intValue() > 0)
                        return singleProduct.prodVersion + "." + singleProduct.prodPatchLevel; //$NON-NLS-1$
                    else
                        return singleProduct.prodVersion;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_DATE) ||
                         element.toString().equals(DESCRIPTION_DATE_OS))
                {
                    return singleProduct.prodInplDate;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_TIME) ||
                         element.toString().equals(DESCRIPTION_TIME_OS))
                {
                    return singleProduct.prodInplTime;
                }
                else if (element.toString().equals(DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_VERSION))
                {
                    return singleProduct.prodNucleusVersion;
                }
                else if (element.toString().equals(DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_DATE))
                {
                    return singleProduct.prodNucleusDate;
                }
                else if (element.toString().equals(DESCRIPTION_NUCLEUS + TEXT_BLANK + DESCRIPTION_TIME))
                {
                    return singleProduct.prodNucleusTime;
                }
                else if (element.toString().equals(DESCRIPTION_PRODUCT_ID))
                {
                    return singleProduct.prodNameID;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_CREATION))
                {
                    return singleProduct.prodInplCreate;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_STATUS))
                {
                    return singleProduct.prodStatus;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_USER_ID) ||
                         element.toString().equals(DESCRIPTION_USER_ID_OS))
                {
                    return singleProduct.prodUser;
                }
                else if (element.toString().equals(DESCRIPTION_INPL + TEXT_BLANK + DESCRIPTION_REMARK) ||
                         element.toString().equals(DESCRIPTION_REMARK_OS))
                {
                    return singleProduct.prodRemark;
                }
                else
                {
                    // A title that matches no branch shows an empty value.
                    return ""; //$NON-NLS-1$
                }
            }
        }
    }


    /** Table-Labelprovider for Hotfixes */
    private static class SYSPRODTableHotfixesLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }


        /**
         * Elements are hotfix name strings, so every column shows the string itself.
         */
        public String getColumnText(Object element, int columnIndex)      //Value = element.toString()
        {
            return element.toString();
        }
    }


    /** All Products */
    private class AllProducts
    {
        /**
         * Builds a new array from productsList on each call, so the tree sees the list the page
         * holds at that moment.
         */
        private Product[] getAllProducts()
        {
            return productsList.toArray(new Product[productsList.size()]);
        }
    }


    /** Product */
    private class Product
    {
        /**
         * Display values copied once from the server record. The table providers, the single view
         * and the tooltip all read them.
         */
        private String prodName;
        /**
         * The utility protocol index. Child nodes pass it on to fetch history and subcomponent
         * records.
         */
        private int    prodNameNr;
        private String prodVersion;
        private String prodPatchLevel;
        private String prodInplDate;
        private String prodInplTime;
        private String prodInplCreate;
        private String prodNucleusVersion;
        private String prodNucleusDate;
        private String prodNucleusTime;
        private String prodNameID;
        private String prodStatus;
        private String prodUser;
        private String prodRemark;


        /**
         * Only whether the record's lists have entries is kept. The records themselves are fetched
         * later by index.
         */
        private boolean hasHistoryRecord;
        private boolean hasSubcomponents;
        /**
         * Fixed at construction from the mainframe flag at that time. getChildren returns this
         * same array each time.
         */
        private ProductChild[] productChild;


        /**
         * Copies every display value from the server record, then sets the two flags, then builds
         * the child nodes. addChildren must run last, because it reads prodName and both flags.
         */
        private Product(ISysProdProduct sysProdProduct)
        {
            // The long name is preferred, and an empty long name falls back to the short name.
            // getLongName must not return null, since isEmpty is called on it.
            prodName = sysProdProduct.getLongName().isEmpty() ? sysProdProduct.getName() : sysProdProduct.getLongName();
            prodNameNr  = sysProdProduct.getUtilityProtocolIndex();
            prodVersion = sysProdProduct.getVersion();
            prodPatchLevel = sysProdProduct.getUpdateLevel();
            prodInplDate = sysProdProduct.getInplDate();
            prodInplTime = sysProdProduct.getInplTime();
            prodInplCreate = sysProdProduct.getInplCreationDate();
            prodNucleusVersion = sysProdProduct.getNucleusVersion();
            prodNucleusDate = sysProdProduct.getNucleusDate();
            prodNucleusTime = sysProdProduct.getNucleusTime();
            prodNameID = sysProdProduct.getCode();
            prodStatus = sysProdProduct.getExtent();
            prodUser = sysProdProduct.getUser();
            prodRemark = sysProdProduct.getRemark();

            // Each flag needs a non-null, non-empty list.
            hasHistoryRecord = sysProdProduct.getHistoryRecordsList() != null && !sysProdProduct.getHistoryRecordsList().isEmpty();
            hasSubcomponents = sysProdProduct.getSubComponentList() != null && !sysProdProduct.getSubComponentList().isEmpty();
            addChildren();
        }


        /**
         * Mainframe products get a history node and a subcomponent node only where the matching
         * flag is set. On other servers, only the product whose display name equals the literal
         * below gets a hotfix node, and only if the server reports at least one hotfix. Nodes
         * appear in the tree in the order they are added.
         */
        private void addChildren()
        {
            ArrayList<ProductChild> children = new ArrayList<ProductChild>();

            if (mainframe)
            {
                if (hasHistoryRecord)
                {
                    children.add(new ProductChild(TREE_HISTORY_RECORDS, prodName, prodNameNr));
                }
                if (hasSubcomponents)
                {
                    children.add(new ProductChild(TREE_SUBCOMPONENTS, prodName, prodNameNr));
                }
            }
            else
            {
                // The name must equal the literal exactly. The hotfix count is read from the
                // page's ISysProd object, which is why Product is an inner, non-static class.
                if (prodName.equals("Natural") && sysProdProperties.getNumberHotfixes() > 0)         //$NON-NLS-1$
                {
                    children.add(new ProductChild(TREE_HOTFIXES, prodName, prodNameNr));
                }
            }

            // An empty list gives an empty array, and hasChildren then reports the product as a
            // leaf.
            productChild = children.toArray(new ProductChild[0]);
        }


        private ProductChild[] getChildren()
        {
            return productChild;
        }


        /**
         * Builds a multi-line tooltip with one label-tab-value pair per line, in the same field
         * order as the table for the current layout. Mainframe lines put a tab and a blank before
         * each value. Non-mainframe lines use two tabs after the version, date and time labels and
         * one tab elsewhere.
         */
        private String getToolTipText()
        {
            final String TOOLTIP_TAB = "\t";       //$NON-NLS-1$
            final String TOOLTIP_LINE = "\n";      //$NON-NLS-1$
            final String TOOLTIP_POINT = ".";      //$NON-NLS-1$
            final String TOOLTIP_BLANK = " ";      //$NON-NLS-1$

            final String TOOLTIP_PRODUCT = Messages.SysProdPropertyPage_Tooltip_Product;
            final String TOOLTIP_VERSION = Messages.SysProdPropertyPage_Tooltip_Version;
            final String TOOLTIP_INPL = COLUMN_INPL;
            final String TOOLTIP_DATE = Messages.SysProdPropertyPage_Tooltip_Date;
            final String TOOLTIP_TIME = Messages.SysProdPropertyPage_Tooltip_Time;
            final String TOOLTIP_CREATION = Messages.SysProdPropertyPage_Tooltip_Creation;
            final String TOOLTIP_NUCLEUS = Messages.SysProdPropertyPage_Tooltip_Nucleus;
            final String TOOLTIP_PRODUCT_ID = Messages.SysProdPropertyPage_Tooltip_ProductID;
            final String TOOLTIP_STATUS = Messages.SysProdPropertyPage_Tooltip_Status;
            final String TOOLTIP_USER_ID = Messages.SysProdPropertyPage_Tooltip_UserID;
            final String TOOLTIP_REMARK = Messages.SysProdPropertyPage_Tooltip_Remark;
            final String TOOLTIP_VERSION_OS = Messages.SysProdPropertyPage_Tooltip_Version_OS;
            final String TOOLTIP_DATE_OS = Messages.SysProdPropertyPage_Tooltip_Date_OS;
            final String TOOLTIP_TIME_OS = Messages.SysProdPropertyPage_Tooltip_Time_OS;
            final String TOOLTIP_USER_ID_OS = Messages.SysProdPropertyPage_Tooltip_UserID_OS;
            final String TOOLTIP_REMARK_OS = Messages.SysProdPropertyPage_Tooltip_Remark_OS;

            String strText;

            // Parsing the patch level chooses between the two layout pairs. The patch is appended
            // after a dot only when it is above zero.
            if (Integer.valueOf(prodPatchLevel).intValue() > 0)      //Product with PatchVersion
            {
                if (mainframe)
                {
                    strText = TOOLTIP_PRODUCT + TOOLTIP_TAB + TOOLTIP_BLANK + prodName  +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_VERSION + TOOLTIP_TAB + TOOLTIP_BLANK + prodVersion  + TOOLTIP_POINT + prodPatchLevel +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_DATE + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplDate +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_TIME + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplTime +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_VERSION + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusVersion +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_DATE + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusDate +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_TIME + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusTime +
                              TOOLTIP_LINE + TOOLTIP_PRODUCT_ID + TOOLTIP_TAB + TOOLTIP_BLANK + prodNameID +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_CREATION + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplCreate +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_STATUS + TOOLTIP_TAB + TOOLTIP_BLANK + prodStatus +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_USER_ID + TOOLTIP_TAB + TOOLTIP_BLANK + prodUser +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_REMARK + TOOLTIP_TAB + TOOLTIP_BLANK + prodRemark;
                }
                else                                //other then Mainframe
                {
                    // Seven lines for non-mainframe servers, matching the seven columns of the
                    // non-mainframe all-products table.
                    strText = TOOLTIP_PRODUCT + TOOLTIP_TAB + prodName  +
                              TOOLTIP_LINE + TOOLTIP_VERSION_OS + TOOLTIP_TAB + TOOLTIP_TAB + prodVersion + TOOLTIP_POINT + prodPatchLevel +
                              TOOLTIP_LINE + TOOLTIP_DATE_OS + TOOLTIP_TAB + TOOLTIP_TAB + prodInplDate +
                              TOOLTIP_LINE + TOOLTIP_TIME_OS + TOOLTIP_TAB + TOOLTIP_TAB + prodInplTime +
                              TOOLTIP_LINE + TOOLTIP_PRODUCT_ID + TOOLTIP_TAB + prodNameID +
                              TOOLTIP_LINE + TOOLTIP_USER_ID_OS + TOOLTIP_TAB + prodUser +
                              TOOLTIP_LINE + TOOLTIP_REMARK_OS + TOOLTIP_TAB + prodRemark;
                }
            }
            else                                    //Product without PatchVersion
            {
                if (mainframe)
                {
                    strText = TOOLTIP_PRODUCT + TOOLTIP_TAB + TOOLTIP_BLANK + prodName  +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_VERSION + TOOLTIP_TAB + TOOLTIP_BLANK + prodVersion  +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_DATE + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplDate +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_TIME + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplTime +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_VERSION + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusVersion +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_DATE + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusDate +
                              TOOLTIP_LINE + TOOLTIP_NUCLEUS + TOOLTIP_BLANK + TOOLTIP_TIME + TOOLTIP_TAB + TOOLTIP_BLANK + prodNucleusTime +
                              TOOLTIP_LINE + TOOLTIP_PRODUCT_ID + TOOLTIP_TAB + TOOLTIP_BLANK + prodNameID +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_CREATION + TOOLTIP_TAB + TOOLTIP_BLANK + prodInplCreate +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_STATUS + TOOLTIP_TAB + TOOLTIP_BLANK + prodStatus +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_USER_ID + TOOLTIP_TAB + TOOLTIP_BLANK + prodUser +
                              TOOLTIP_LINE + TOOLTIP_INPL + TOOLTIP_BLANK + TOOLTIP_REMARK + TOOLTIP_TAB + TOOLTIP_BLANK + prodRemark;
                }
                else
                {
                    strText = TOOLTIP_PRODUCT + TOOLTIP_TAB + prodName  +
                              TOOLTIP_LINE + TOOLTIP_VERSION_OS + TOOLTIP_TAB + TOOLTIP_TAB  + prodVersion +
                              TOOLTIP_LINE + TOOLTIP_DATE_OS + TOOLTIP_TAB + TOOLTIP_TAB  + prodInplDate +
                              TOOLTIP_LINE + TOOLTIP_TIME_OS + TOOLTIP_TAB + TOOLTIP_TAB  + prodInplTime +
                              TOOLTIP_LINE + TOOLTIP_PRODUCT_ID + TOOLTIP_TAB + prodNameID +
                              TOOLTIP_LINE + TOOLTIP_USER_ID_OS + TOOLTIP_TAB + prodUser +
                              TOOLTIP_LINE + TOOLTIP_REMARK_OS + TOOLTIP_TAB + prodRemark;
                }
            }

            // Every branch assigns strText, so the result is never null.
            return strText;
        }
    }


    /** Product Child */
    private static class ProductChild
    {
        /**
         * One of the tree header constants. The selection listener compares against it to choose a
         * handler.
         */
        private String childName;
        /**
         * The parent's display name, used in the table caption.
         */
        private String parentName;
        /**
         * The parent's utility protocol index, passed to getAllHistoryRecords or
         * getAllSubComponents.
         */
        private int    parentNameNr;

        public ProductChild(String childName, String parentName, int parentNameNr)
        {
            this.childName = childName;
            this.parentName = parentName;
            this.parentNameNr = parentNameNr;
        }
    }


    /** Table Column Sorter */
    private static class TableColumnSorter extends ViewerComparator
    {
        /**
         * ACS and DESC are the signs multiplied into doCompare's result in compare. NONE is zero
         * and marks the unsorted state; a sorter set to NONE is removed from the viewer.
         */
        private static final int ACS = -1;
        private static final int DESC = 1;
        private static final int NONE = 0;

        /**
         * Starts at NONE. Only setSorter with ACS or DESC changes it.
         */
        private int direction = NONE;

        private TableColumn column;

        private TableViewer viewer;

        private int columnIndex;


        /**
         * Binds the sorter to one column and its index, and makes a click on that column's header
         * cycle the sort order.
         */
        private TableColumnSorter(TableViewer viewer, TableColumn column, int columnIndex)
        {
            this.column = column;
            this.viewer = viewer;
            this.columnIndex = columnIndex;
            this.column.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Three cases: no comparator installed, another column's sorter installed, or
                    // this one installed. The first two start ascending on this column. The third
                    // steps from ascending to descending to unsorted.
                    if (TableColumnSorter.this.viewer.getComparator() != null)
                    {
                        if (TableColumnSorter.this.viewer.getComparator() == TableColumnSorter.this)
                        {
                            // An installed sorter always has ACS or DESC here, because setSorter
                            // installs it only with one of those.
                            int tdirection = TableColumnSorter.this.direction;

                            if (tdirection == ACS)
                            {
                                TableColumnSorter.this.setSorter(TableColumnSorter.this, DESC);
                            }
                            else if (tdirection == DESC)
                            {
                                TableColumnSorter.this.setSorter(TableColumnSorter.this, NONE);
                            }
                        }
                        else
                        {
                            TableColumnSorter.this.setSorter(TableColumnSorter.this, ACS);
                        }
                    }
                    else
                    {
                        TableColumnSorter.this.setSorter(TableColumnSorter.this, ACS);
                    }
                }
            });
        }


        /**
         * NONE clears the header's sort column and arrow and removes the comparator, but leaves
         * sorter.direction at its old value; once removed, the sorter is not used for sorting.
         * Otherwise the header marks this column, with an up arrow for ascending and a down arrow
         * for descending.
         */
        private void setSorter(TableColumnSorter sorter, int direction)
        {
            if (direction == NONE)
            {
                column.getParent().setSortColumn(null);
                column.getParent().setSortDirection(SWT.NONE);
                viewer.setComparator(null);
            }
            else
            {
                column.getParent().setSortColumn(column);
                sorter.direction = direction;

                if (direction == ACS)
                    column.getParent().setSortDirection(SWT.UP);
                else
                    column.getParent().setSortDirection(SWT.DOWN);

                // When this sorter is already installed, refresh re-sorts with the new direction.
                // Otherwise installing it as the comparator sorts the table.
                if (viewer.getComparator() == sorter)
                {
                    viewer.refresh();
                }
                else
                {
                    viewer.setComparator(sorter);
                }
            }
        }


        @Override
        public int compare(Viewer viewer, Object e1, Object e2)
        {
            // Multiplying by direction turns doCompare's descending result into the wanted order.
            // ACS, which is -1, flips it to ascending, and DESC, which is 1, keeps it descending.
            return direction * doCompare(viewer, e1, e2);
        }


        /**
         * Compares the text the current label provider shows in this column, so the order follows
         * what is displayed. Texts made only of digits, optionally after leading blanks, are
         * compared as BigInteger of any length; others as strings. The operands are swapped,
         * giving a descending raw result. Example: for 9 and blank-10, 10 > 9 gives a positive
         * value, so with ACS the result is negative and 9 sorts first. As plain strings, blank-10
         * would sort before 9.
         */
        protected int doCompare(Viewer v, Object e1, Object e2)
        {
            // Uses the sorter's own viewer field, not the v argument. Every label provider this
            // page installs on the table implements ITableLabelProvider, as the cast requires.
            ITableLabelProvider lp = ((ITableLabelProvider) viewer.getLabelProvider());
            String str1 = lp.getColumnText(e1, columnIndex);
            String str2 = lp.getColumnText(e2, columnIndex);

            // if column values are numeric string compare as number else as String
            if (!str1.equals("") && !str2.equals("") && str1.matches(" *[0-9]+") && str2.matches(" *[0-9]+"))  //$NON-NLS-1$ //$NON-NLS-2$
                return new BigInteger(str2.trim()).compareTo(new BigInteger(str1.trim()));
            else
                return str2.compareTo(str1);
        }
    }
}
