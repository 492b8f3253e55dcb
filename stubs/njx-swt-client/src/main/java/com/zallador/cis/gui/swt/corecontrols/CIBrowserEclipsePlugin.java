package com.zallador.cis.gui.swt.corecontrols;

import com.zallador.cis.gui.swt.util.CSC;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * Stand-in: the NJX SWT client, which renders a layout page served by the Natural
 * for Ajax web application and runs the Layout Painter in it, is not part of this project. This
 * stand-in shows the tags of the layout file as a tree and performs the Layout Painter's adapter
 * methods on them: selecting a tag, changing its attributes, undo and redo, cut, copy and paste,
 * and saving the layout file.
 */
/**
 * The Layout Painter client of the editor.
 */
public class CIBrowserEclipsePlugin extends Composite
{
  private static final String TAG_ATTRIBUTES = "cistagAttributes"; //$NON-NLS-1$
  private static final String TAG_NAME = "cistag"; //$NON-NLS-1$

  private final Tree m_tree;
  private final CSC m_csc;
  private final Deque<String> m_undo = new ArrayDeque<>();
  private final Deque<String> m_redo = new ArrayDeque<>();
  private ICILayoutPainterEditor m_editor;
  private IFile m_file;
  private Document m_document;
  private Element m_selected;
  private Element m_clipboard;
  private boolean m_dirty;

  public CIBrowserEclipsePlugin(Composite parent, int style)
  {
    super(parent, style);
    setLayout(new FillLayout());
    m_tree = new Tree(this, SWT.SINGLE | SWT.BORDER);
    m_tree.addListener(SWT.Selection, e -> select((Element) e.item.getData()));
    m_csc = new CSC(csc -> applyAttributes(csc.getPropertyValue(TAG_ATTRIBUTES)));
  }

  /**
   * Loads the layout of the URL (its file in the workspace).
   */
  public void load(String url, IFile layoutFile)
  {
    m_file = layoutFile;
    try (InputStream in = layoutFile.getContents(true))
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
      m_document = factory.newDocumentBuilder().parse(in);
    }
    catch (Exception e)
    {
      m_document = null;
      m_tree.removeAll();
      new TreeItem(m_tree, SWT.NONE).setText("The layout cannot be read: " + e.getMessage()); //$NON-NLS-1$
      return;
    }
    m_undo.clear();
    m_redo.clear();
    m_dirty = false;
    updateUndoState();
    rebuildTree();
  }

  private void rebuildTree()
  {
    m_tree.removeAll();
    m_selected = null;
    if (m_document != null)
      addItem(null, m_document.getDocumentElement());
  }

  private void addItem(TreeItem parent, Element element)
  {
    TreeItem item = parent == null ? new TreeItem(m_tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
    item.setData(element);
    item.setText(getLabel(element));
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child instanceof Element)
        addItem(item, (Element) child);
    }
    item.setExpanded(true);
  }

  private static String getLabel(Element element)
  {
    String name = element.getAttribute("name"); //$NON-NLS-1$
    if (name.isEmpty())
      name = element.getAttribute("id"); //$NON-NLS-1$
    return name.isEmpty() ? element.getTagName() : element.getTagName() + " " + name; //$NON-NLS-1$
  }

  private TreeItem findItem(TreeItem[] items, Element element)
  {
    for (TreeItem item : items)
    {
      if (item.getData() == element)
        return item;
      TreeItem found = findItem(item.getItems(), element);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Selects the tag and tells the editor its attributes.
   */
  private void select(Element element)
  {
    m_selected = element;
    TreeItem item = element == null ? null : findItem(m_tree.getItems(), element);
    if (item != null)
      m_tree.setSelection(item);
    m_csc.setPropertyValue(TAG_ATTRIBUTES, element == null ? "" : serialize(element)); //$NON-NLS-1$
    if (m_editor != null)
      m_editor.refreshAttributes();
  }

  /**
   * @return cistag=tag&amp;attribute=value..., URL encoded
   */
  private static String serialize(Element element)
  {
    StringBuilder sb = new StringBuilder(TAG_NAME).append('=').append(encode(element.getTagName()));
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      Node attribute = attributes.item(i);
      sb.append('&').append(encode(attribute.getNodeName())).append('=').append(encode(attribute.getNodeValue()));
    }
    return sb.toString();
  }

  private static String encode(String text)
  {
    return URLEncoder.encode(text, StandardCharsets.UTF_8);
  }

  /**
   * Sets the attributes of the selected tag to the serialized ones.
   */
  private void applyAttributes(String serialized)
  {
    if (m_selected == null || serialized == null || serialized.equals(serialize(m_selected)))
      return;
    remember();
    NamedNodeMap old = m_selected.getAttributes();
    while (old.getLength() > 0)
      m_selected.removeAttribute(old.item(0).getNodeName());
    for (String pair : serialized.split("&")) //$NON-NLS-1$
    {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8); //$NON-NLS-1$
      if (!name.isEmpty() && !name.equals(TAG_NAME))
        m_selected.setAttribute(name, value);
    }
    TreeItem item = findItem(m_tree.getItems(), m_selected);
    if (item != null)
      item.setText(getLabel(m_selected));
    changed(m_selected);
  }

  /**
   * Keeps the layout for undo before a change.
   */
  private void remember()
  {
    m_undo.push(toXml());
    m_redo.clear();
  }

  private void changed(Element select)
  {
    m_dirty = true;
    updateUndoState();
    m_csc.setPropertyValue(TAG_ATTRIBUTES, select == null ? "" : serialize(select)); //$NON-NLS-1$
    if (m_editor != null)
    {
      m_editor.modelRefreshed();
      m_editor.inputChanged();
    }
  }

  private void updateUndoState()
  {
    m_csc.setPropertyValue("canUndo", String.valueOf(!m_undo.isEmpty())); //$NON-NLS-1$
    m_csc.setPropertyValue("canRedo", String.valueOf(!m_redo.isEmpty())); //$NON-NLS-1$
    m_csc.setPropertyValue("canPaste", String.valueOf(m_clipboard != null)); //$NON-NLS-1$
  }

  private String toXml()
  {
    try
    {
      StringWriter writer = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_document), new StreamResult(writer));
      return writer.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  private void restore(String xml)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      m_document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
    rebuildTree();
    m_dirty = true;
    updateUndoState();
    select(m_document.getDocumentElement());
  }

  public void sendAdapterMethod(String method)
  {
    sendAdapterMethod(method, false);
  }

  /**
   * Performs an adapter method of the Layout Painter.
   *
   * @param synchronous
   *          whether the caller waits for the method (the stand-in always completes it)
   */
  public void sendAdapterMethod(String method, boolean synchronous)
  {
    if (m_document == null || isDisposed())
      return;
    switch (method)
    {
    case "undo": //$NON-NLS-1$
      if (!m_undo.isEmpty())
      {
        m_redo.push(toXml());
        restore(m_undo.pop());
      }
      break;
    case "redo": //$NON-NLS-1$
      if (!m_redo.isEmpty())
      {
        m_undo.push(toXml());
        restore(m_redo.pop());
      }
      break;
    case "generateAndSave": //$NON-NLS-1$
    case "saveLayoutAs": //$NON-NLS-1$
      save();
      break;
    case "selectPageTag": //$NON-NLS-1$
      select(m_document.getDocumentElement());
      break;
    case "previewWithNewClasses": //$NON-NLS-1$
      rebuildTree();
      break;
    case "copy": //$NON-NLS-1$
    case "cut": //$NON-NLS-1$
      if (m_selected != null && m_selected != m_document.getDocumentElement())
      {
        m_clipboard = (Element) m_selected.cloneNode(true);
        if (method.equals("cut")) //$NON-NLS-1$
        {
          remember();
          Element parent = (Element) m_selected.getParentNode();
          parent.removeChild(m_selected);
          rebuildTree();
          select(parent);
          changed(parent);
        }
        updateUndoState();
      }
      break;
    case "paste": //$NON-NLS-1$
      if (m_selected != null && m_clipboard != null)
      {
        remember();
        Element parent = m_selected;
        parent.appendChild(m_clipboard.cloneNode(true));
        rebuildTree();
        select(parent);
        changed(parent);
      }
      break;
    default:
      // onEditorClosed and other client notifications need no action
      break;
    }
  }

  private void save()
  {
    try
    {
      m_file.setContents(new ByteArrayInputStream(toXml().getBytes(StandardCharsets.UTF_8)), true, true, null);
      m_dirty = false;
    }
    catch (CoreException e)
    {
      throw new IllegalStateException("The layout cannot be saved: " + e.getMessage(), e); //$NON-NLS-1$
    }
  }

  public CSC getCsc()
  {
    return m_document == null ? null : m_csc;
  }

  public boolean isDirty()
  {
    return m_dirty;
  }

  public void setEclipsePluginDirty()
  {
    m_dirty = true;
  }

  public void clearDirty()
  {
    m_dirty = false;
  }

  public void setCILayoutPainterEditor(ICILayoutPainterEditor editor)
  {
    m_editor = editor;
  }

  /**
   * @return true: the client runs inside Eclipse
   */
  public boolean getIsEclipsePlugin()
  {
    return true;
  }

  public CIBrowserEclipsePlugin getBrowserEclipsePlugin()
  {
    return this;
  }

  /**
   * Sets the container of the next popup of the client; the stand-in opens no popups.
   */
  public void setNextPopupContainer(Composite composite)
  {
  }

  /**
   * Whether the client ends its Layout Painter subsession; the stand-in has no session.
   */
  public void setRemoveSubsession(boolean remove)
  {
  }

  /**
   * Switches the client's logging off; the stand-in does not log.
   */
  public void switchSystemLoggingOff()
  {
  }
}
