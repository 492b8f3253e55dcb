/*
 * Fills a tabbed property section with source, cataloged-object and attribute details of a
 * selected Natural object by asking that object's server. createControls builds three chained
 * groups of label/value rows once. setInput records the selected object with its system file and
 * server. refresh connects, fetches the object list, closes the connection and then picks one of
 * four layouts from the first returned object's type and the server kind. Selecting the same
 * object again makes the next refresh do nothing, after which refreshing is enabled again.
 */
package com.zallador.naturalone.natural.ide.properties;

import com.zallador.naturalone.natural.common.interfaces.external.INdvObject;
import com.zallador.naturalone.natural.common.main.internal.NaturalLog;
import com.zallador.naturalone.natural.common.server.external.EConnect;
import com.zallador.naturalone.natural.common.server.external.INaturalServer;
import com.zallador.naturalone.natural.pal.external.IPalTypeObject;
import com.zallador.naturalone.natural.pal.external.IPalTypeSystemFile;
import com.zallador.naturalone.natural.pal.external.ObjectType;
import com.zallador.naturalone.natural.pal.external.PalDate;
import com.zallador.naturalone.natural.paltransactions.external.PalResultException;

import java.io.IOException;
import java.util.EnumSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * AbstractPropertySection that displays the source, cataloged object and
 * attribute details of the selected Natural object.
 */
public class ObjectSizePropertyTab extends AbstractPropertySection {
    /**
     * The selected object; setInput compares it by reference to decide whether a refresh is
     * needed.
     */
    private INdvObject               ndvViewObjectNode;
    private IPalTypeSystemFile       systemFile;
    private CLabel                   mode;
    private CLabel                   encoding;
    private CLabel                   srcUser;
    private CLabel                   srcDate;
    private CLabel                   srcSize;
    private CLabel                   catUser;
    private CLabel                   catDate;
    private CLabel                   catSize;
    private CLabel                   accessDate;
    /**
     * Server taken from the selected object in setInput; refresh connects and closes it on every
     * refresh that does work.
     */
    private INaturalServer           naturalServer;
    /**
     * Starts true so the first refresh after the first selection does work; only setInput clears
     * it, and refresh sets it back.
     */
    private boolean                  bDoRefresh = true;
    private Group                    attribGroup;
    private Group                    srcGroup;
    private Group                    gpGroup;
    /**
     * Kept as a field because the layouts switch its caption between the date and created texts.
     */
    private CLabel                   srcDateLabel;
    /**
     * Reset on each refresh whose connect succeeds; when connect fails it keeps the value from the
     * previous refresh.
     */
    private boolean                  isMainframe = false;

    private static final String USER_ID    = Messages.ObjectSizePropertyTab_UserID;
    private static final String SOURCE_OBJECT    = Messages.ObjectSizePropertyTab_SourceObject;
    private static final String SOURCE    = Messages.ObjectSizePropertyTab_Source;

    /**
     * Create the various properties controls
     * 
     * @param parent composite widget container in which to place controls
     * @param tabbedPropertySheetPage TabbedPropertySheetPage
     * 
     */
    @Override
    public void createControls(final Composite parent, final TabbedPropertySheetPage tabbedPropertySheetPage) {

        // Must run first: getWidgetFactory reads the factory from the page that the superclass
        // call stores.
        super.createControls(parent, tabbedPropertySheetPage);
        Composite composite = getWidgetFactory().createFlatFormComposite(parent);
        // Each later group receives the group created before it, so the order source, cataloged
        // object, attributes depends on this sequence.
        srcGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), SOURCE);
        createSourceControls(srcGroup);
        gpGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), Messages.ObjectSizePropertyTab_CatalogedObject, srcGroup);
        createGpControls(gpGroup);
        attribGroup = PropertyUtil.createTabGroup(composite, getWidgetFactory(), Messages.ObjectSizePropertyTab_Attributes, gpGroup);
        createAttributesControls(attribGroup);

    }

    public void createAttributesControls(final Composite parent) {

        CLabel tmpLabel;
        // Each label after the first receives the label before it, and each value receives its own
        // label, which chains the rows in order.
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.PROGRAMMING_MODE);
        mode = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);

        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), Messages.ObjectSizePropertyTab_Encoding, tmpLabel);
        encoding = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);

    }

    public void createSourceControls(final Composite parent) {

        CLabel tmpLabel;
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), USER_ID);
        srcUser = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);

        // Stored in srcDateLabel so the prepare methods can change the caption without rebuilding
        // the row.
        srcDateLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DATE, tmpLabel);
        srcDate = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                srcDateLabel);

        // Chained to srcDateLabel, so the last-access row sits under the date row.
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.LAST_ACCESS, srcDateLabel);
        accessDate= PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);
        
        // Chained to the last-access label, giving the order user, date, last access, size.
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.SIZE, tmpLabel);
        srcSize = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);

    }

    public void createGpControls(final Composite parent) {

        CLabel tmpLabel;
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), USER_ID);
        catUser = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.DATE, tmpLabel);
        catDate = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);
        tmpLabel = PropertyUtil.createTabPropertyLabel2(parent, getWidgetFactory(), GlobalStrings.SIZE, tmpLabel);

        catSize = PropertyUtil.createTabPropertyValue2(parent, getWidgetFactory(), "", //$NON-NLS-1$
                tmpLabel);

    }

    /**
     * Used for DDMs: shows only the source and cataloged groups. The source values are left for
     * refresh to fill with the not-applicable text.
     */
    private void prepareDdm() {
        attribGroup.setVisible(false);
        gpGroup.setVisible(true);
        srcGroup.setText(SOURCE_OBJECT);
        accessDate.setText(GlobalStrings.NOT_APPLICABLE);
        srcDateLabel.setText(GlobalStrings.DATE);

    }

    /**
     * Shows all three groups; refresh then fills each one from the kind bits of the returned
     * object.
     */
    private void prepareNatObject() {

        attribGroup.setVisible(true);
        gpGroup.setVisible(true);
        srcGroup.setText(SOURCE_OBJECT);
        accessDate.setText(GlobalStrings.NOT_APPLICABLE);
        srcDateLabel.setText(GlobalStrings.DATE);

    }

    /**
     * Shows only the source group and renames the date row, because refresh fills it with the
     * source date and the access row with the access date.
     */
    private void prepareResource() {
        attribGroup.setVisible(false);
        gpGroup.setVisible(false);
        srcGroup.setText(Messages.ObjectSizePropertyTab_File);
        srcUser.setText(GlobalStrings.NOT_APPLICABLE);
        srcDateLabel.setText(GlobalStrings.CREATED);

    }
    /**
     * Shows only the source group; user and last access are not applicable, so only date and size
     * come from the object.
     */
    private void prepareErrMsg() {
        attribGroup.setVisible(false);
        gpGroup.setVisible(false);
        srcGroup.setText(SOURCE);
        srcUser.setText(GlobalStrings.NOT_APPLICABLE);
        accessDate.setText(GlobalStrings.NOT_APPLICABLE);
        srcDateLabel.setText(GlobalStrings.DATE);

    }
    @Override
    public void refresh() {
        // False only right after setInput received the object already shown, so that refresh
        // leaves every label unchanged.
        if (bDoRefresh) {

            IPalTypeObject[] objects = null;
            boolean          isSuccess = true;

            // When connect fails, objects stays null, no lookup runs and the labels keep what they
            // showed before.
            isSuccess = naturalServer.connect(EnumSet.of(EConnect.DISPLAY_ERROR_DIALOG));

            if (isSuccess) {
                try {
                    // NDV type 1 is a mainframe server
                    isMainframe = naturalServer.getPalProperties().getNdvType() == 1;

                    // 65536: resource, 32768: error message
                    if (ndvViewObjectNode.getType() == 65536) {
                        // A resource lookup passes 16 as the fourth argument, where the other
                        // lookups pass 0 or 3.
                        objects = naturalServer.getObjectsFirst(systemFile, ndvViewObjectNode.getLibrary(), ndvViewObjectNode.getObjectName(), 16,
                                ndvViewObjectNode.getType());
                    } else if (ndvViewObjectNode.getType() == 32768) {
                        // Error messages are looked up first by the plain object name. Only an
                        // empty or null result triggers the second lookup with the name converted
                        // by ObjectType.langToFileName.
                        objects = naturalServer.getObjectsFirst(systemFile, ndvViewObjectNode.getLibrary(), ndvViewObjectNode.getObjectName(), 0,
                                ndvViewObjectNode.getType());
                        if (objects == null || objects.length == 0) {
                            objects = naturalServer.getObjectsFirst(systemFile, ndvViewObjectNode.getLibrary(), ObjectType.langToFileName(ndvViewObjectNode.getObjectName(), true), 0,
                                    ndvViewObjectNode.getType());
                        }
                    } else {
						  // For type 8 in a system file of kind 6, the server is logged on to the
						  // object's library first, unless the library is empty or SYSTEM.
						  if (ndvViewObjectNode.getType()== 8  && systemFile.getKind() == 6  && !ndvViewObjectNode.getLibrary().equals("") //$NON-NLS-1$
												&& !ndvViewObjectNode.getLibrary().equals("SYSTEM")) { //$NON-NLS-1$
							naturalServer.logon(ndvViewObjectNode.getLibrary());
						}
 
                        objects = naturalServer.getObjectsFirst(systemFile, ndvViewObjectNode.getLibrary(), ndvViewObjectNode.getObjectName(), 3, ndvViewObjectNode.getType());
                    }
                    // Retrieval ends after the first batch because only objects[0] is used below.
                    naturalServer.terminateRetrieval();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PalResultException e) {
                    e.printStackTrace();
                }

                // Runs after every successful connect, whether or not the lookup threw.
                try {
                    naturalServer.close();
                } catch (PalResultException e) {
                    NaturalLog.logError(e);
                } catch (IOException e) {
                    NaturalLog.logError(e);
                }
            }
            // An empty or null result leaves every label as it was.
            if (objects != null && objects.length > 0) {

                // The layout comes from the type of the returned object, not from the selected
                // node's type.
                if (objects[0].getType() == 65536) {
                    prepareResource();
                    srcSize.setText(PropertyUtil.buildSizeString(objects[0].getSourceSize()));
                    PalDate date = objects[0].getSourceDate();
                    // The year goes through make4DigitYear and is then formatted with month, day,
                    // hour and minute. The same pattern is used for every date in this method.
                    srcDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE, PropertyUtil.make4DigitYear(date.getYear()), date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                    date = objects[0].getAccessDate();
                    accessDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE,PropertyUtil.make4DigitYear(date.getYear()), date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                } else if (objects[0].getType() == 32768) {
                    prepareErrMsg();
                    srcSize.setText(PropertyUtil.buildSizeString(objects[0].getSourceSize()));
                    PalDate date = objects[0].getSourceDate();
                    srcDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE,PropertyUtil.make4DigitYear(date.getYear()), date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                // Was this a DDM? (mainframe DDM system file or linked DDM)
                } else if ( isMainframe &&  (systemFile.getKind() == 6 || ndvViewObjectNode.isLinkedDdm() )) {
                    // A DDM on a mainframe server has no source here, so the source row shows not
                    // applicable and the details go to the cataloged group.
                    prepareDdm();
                    srcUser.setText(GlobalStrings.NOT_APPLICABLE);
                    srcDate.setText(GlobalStrings.NOT_APPLICABLE);
                    srcSize.setText(GlobalStrings.NOT_APPLICABLE);
                    // A size of zero or less clears the cataloged user and date, but catSize below
                    // is still set from that size.
                    if (objects[0].getSourceSize() > 0)  {
                        catUser.setText(objects[0].getSourceUser());
                        PalDate date = objects[0].getSourceDate();
                        catDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE,
                                PropertyUtil.make4DigitYear(date.getYear()),
                                date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                    } else {
                        catUser.setText(""); //$NON-NLS-1$
                        catDate.setText(""); //$NON-NLS-1$
                    }
                    catSize.setText(PropertyUtil.buildSizeString( objects[0].getSourceSize()));

                 } else {
                    // Every type not matched above, including DDMs on servers that are not
                    // mainframes, uses the full layout.
                    prepareNatObject();
                    if (objects[0].isStructured()) {
                        mode.setText(GlobalStrings.STRUCTURED);
                    } else {
                        mode.setText(GlobalStrings.REPORTING);
                    }
                    encoding.setText(objects[0].getCodePage());
                    // kind bit 1: source exists
                    if ((objects[0].getKind() & 1) == 1) {
                        // Example: with getKind() 3 both bit tests pass and both groups are
                        // filled; with 2, the source fields are cleared and only the cataloged
                        // fields are filled.
                        srcUser.setText(objects[0].getSourceUser());
                        PalDate date = objects[0].getSourceDate();
                        srcDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE,
                                PropertyUtil.make4DigitYear(date.getYear()),
                                date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                        srcSize.setText(PropertyUtil.buildSizeString(objects[0].getSourceSize()));
                    } else {
                        srcUser.setText(""); //$NON-NLS-1$
                        srcDate.setText(""); //$NON-NLS-1$
                        srcSize.setText(""); //$NON-NLS-1$
                    }

                    // kind bit 2: cataloged object exists
                    if ((objects[0].getKind()  & 2) == 2) {
                        // The cataloged group reads the Gp user, date and size instead of the
                        // source fields.
                        catUser.setText(objects[0].getGpUser());
                        PalDate date = objects[0].getGpDate();
                        catDate.setText(String.format(GlobalStrings.FORMATTER_YEAR_MONTH_DAY_HOUR_MINUTE,
                                PropertyUtil.make4DigitYear(date.getYear()),
                                date.getMonth(), date.getDay(),date.getHour(), date.getMinute()));
                        catSize.setText(PropertyUtil.buildSizeString(objects[0].getGpSize()));
                    } else {
                        catUser.setText(""); //$NON-NLS-1$
                        catDate.setText(""); //$NON-NLS-1$
                        catSize.setText(""); //$NON-NLS-1$
                    }
                }
            }
        }
        // Runs even when the work was skipped, so one repeated selection suppresses exactly one
        // refresh.
        bDoRefresh = true;
    }

    @Override
    public void setInput(final IWorkbenchPart part, final ISelection selection) {

        super.setInput(part, selection);

        // Assert.isTrue throws AssertionFailedException when the selection is not structured or
        // its first element is not an INdvObject.
        Assert.isTrue(selection instanceof IStructuredSelection);
        Object input = ((IStructuredSelection) selection).getFirstElement();
        Assert.isTrue(input instanceof INdvObject);
        // Reference identity, not equals: an equal but distinct object still triggers a full
        // refresh.
        if (ndvViewObjectNode == (INdvObject) input) {
            bDoRefresh = false;
        } else {
            bDoRefresh = true;
            ndvViewObjectNode = (INdvObject) input;
            // System file and server are cached with the node, so refresh uses the ones that
            // belonged to this selection.
            systemFile = ndvViewObjectNode.getSystemFile();
            naturalServer = ndvViewObjectNode.getNaturalServer();
        }
    }
}
