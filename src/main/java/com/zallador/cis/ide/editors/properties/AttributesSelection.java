/*
 * Adapts one tag's attributes to the properties view. initSerializedAttributes parses the string
 * the client sends, and the view reads and edits the attributes through the IPropertySource
 * methods. Each real edit notifies the editor, which can then send getSerializedModifiedAttributes
 * back. The tag name is kept apart from the attributes and becomes the category of every property.
 */
package com.zallador.cis.ide.editors.properties;

import com.zallador.cis.ide.editors.LayoutPainterEditor;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * The attributes of the tag selected in the Layout Painter, shown and edited in the properties
 * view. They are exchanged with the client serialized as cistag=tag&amp;name=value..., URL
 * encoded.
 */
public class AttributesSelection implements IPropertySource
{
  private static final String TAG_NAME = "cistag"; //$NON-NLS-1$

  private final LayoutPainterEditor m_editor;
  /**
   * Insertion order is kept, so properties and the serialized string list attributes in the order
   * the client sent them; a new attribute goes last.
   */
  private final Map<String, String> m_attributes = new LinkedHashMap<>();
  private String m_tagName;
  /**
   * Name of the property shown as in error; null when none.
   */
  private String m_errorMarkerPropertyName;

  public AttributesSelection(LayoutPainterEditor editor, IFile file)
  {
    m_editor = editor;
  }

  /**
   * Takes the tag and its attributes from their serialized form.
   */
  public void initSerializedAttributes(String serialized)
  {
    // Earlier content is discarded, so each parse replaces the whole selection.
    m_attributes.clear();
    m_tagName = null;
    // For cistag=button&text=OK%21&hidden the tag is button, text is OK! and hidden is empty;
    // URLDecoder also turns + into a space.
    for (String pair : serialized.split("&")) //$NON-NLS-1$
    {
      int eq = pair.indexOf('=');
      String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8); //$NON-NLS-1$
      // A repeated name keeps its last value, and a pair with an empty name is dropped, so an
      // empty input yields no tag and no attributes.
      if (name.equals(TAG_NAME))
        m_tagName = value;
      else if (!name.isEmpty())
        m_attributes.put(name, value);
    }
  }

  /**
   * @return the tag with its attributes as changed in the properties view, serialized
   */
  public String getSerializedModifiedAttributes()
  {
    // The tag comes first, as an empty value when there is none; URLEncoder writes spaces as +,
    // which the parser decodes back, e.g. text O K gives cistag=button&text=O+K.
    StringBuilder sb = new StringBuilder(TAG_NAME).append('=').append(URLEncoder.encode(m_tagName == null ? "" : m_tagName, StandardCharsets.UTF_8)); //$NON-NLS-1$
    for (Map.Entry<String, String> attribute : m_attributes.entrySet())
      sb.append('&').append(URLEncoder.encode(attribute.getKey(), StandardCharsets.UTF_8)).append('=')
          .append(URLEncoder.encode(attribute.getValue(), StandardCharsets.UTF_8));
    return sb.toString();
  }

  public String getTagName()
  {
    return m_tagName;
  }

  /**
   * @param propertyName
   *          the property that a problem marker of the layout names, shown as in error
   */
  public void setErrorMarkerPropertyName(String propertyName)
  {
    m_errorMarkerPropertyName = propertyName;
  }

  @Override
  public Object getEditableValue()
  {
    return this;
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    // The attribute name serves as both the property id and its display name.
    IPropertyDescriptor[] descriptors = new IPropertyDescriptor[m_attributes.size()];
    int i = 0;
    for (String name : m_attributes.keySet())
    {
      TextPropertyDescriptor descriptor = new TextPropertyDescriptor(name, name);
      descriptor.setCategory(m_tagName);
      // The description marks the attribute named by the problem marker last passed in.
      if (name.equals(m_errorMarkerPropertyName))
        descriptor.setDescription("This property has an error."); //$NON-NLS-1$
      descriptors[i++] = descriptor;
    }
    return descriptors;
  }

  @Override
  public Object getPropertyValue(Object id)
  {
    return m_attributes.get(id);
  }

  @Override
  public boolean isPropertySet(Object id)
  {
    // Every attribute shown counts as set, even with an empty value.
    return m_attributes.containsKey(id);
  }

  @Override
  public void resetPropertyValue(Object id)
  {
  }

  /**
   * Changes the attribute and hands the change to the editor.
   */
  @Override
  public void setPropertyValue(Object id, Object value)
  {
    // A null value is stored as an empty string.
    String text = value == null ? "" : value.toString(); //$NON-NLS-1$
    // The editor is notified only on a real change, so setting the same text again does nothing;
    // an unknown id adds a new attribute at the end.
    if (!text.equals(m_attributes.get(id)))
    {
      m_attributes.put((String) id, text);
      m_editor.notifyPropertyChanged();
    }
  }
}
