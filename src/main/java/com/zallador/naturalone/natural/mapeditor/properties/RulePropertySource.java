/*
 * Supplies property-sheet entries for a rule: an editable rank checked by the rule itself, a type
 * chosen from a combo box whose choices depend on the rule's current type, and a read-only name
 * for free and automatic rules. The descriptor list extends the one from
 * HierarchyObjectPropertySource, and id lookups not handled here fall through to it. Between
 * getPropertyValue, the cell editors and setPropertyValue, rank travels as a String and type as an
 * Integer index into typeValues. Turning a free rule into an inline one replaces the rule object
 * inside its data field instead of only changing its type.
 */
package com.zallador.naturalone.natural.mapeditor.properties;

import com.zallador.naturalone.natural.mapeditor.model.DataField;
import com.zallador.naturalone.natural.mapeditor.model.InlineRule;
import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelException;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidOperationException;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

import java.util.List;

import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Provides properties for Rule objects: rank, type and, for free and automatic rules, the name.
 */

public class RulePropertySource extends HierarchyObjectPropertySource<Rule>
{
    
    /**
     * Fixed, non-localized ids, matched with equals in getPropertyValue and setPropertyValue; they
     * must differ from the ids used by the superclasses.
     */
    protected static final String PROPERTY_RANK = "rule.rank";
    protected static final String PROPERTY_TYPE = "rule.type";    
    protected static final String PROPERTY_NAME = "rule.name";
   
    protected static final String RANK_CAPTION = Messages.RulePropertySource_RankCaption;
    protected static final String TYPE_CAPTION = Messages.RulePropertySource_TypeCaption;
    protected static final String NAME_CAPTION = Messages.RulePropertySource_NameCaption;
    protected static final String RANK_DESCRIPTION = Messages.RulePropertySource_RankDescription; 
    protected static final String TYPE_DESCRIPTION = Messages.RulePropertySource_TypeDescription;
    protected static final String NAME_DESCRIPTION = Messages.RulePropertySource_NameDescription;
    
    /**
     * Parallel to typeValues: the label at position i names typeValues[i].
     * fillRuleTypesComboboxItems copies combo items from here, and a selected index is resolved
     * through typeValues, so both arrays must keep the same order.
     */
    static final String[] typeLabels = new String[] 
    {
        Messages.RulePropertySource_InlineRule,
        Messages.RulePropertySource_FreeRule,
        Messages.RulePropertySource_AutomaticRule
    };

    static final EMapRuleType[] typeValues = new EMapRuleType[] 
    {
        EMapRuleType.INLINE_RULE,
        EMapRuleType.FREE_RULE,
        EMapRuleType.AUTOMATIC_RULE
    };

    public RulePropertySource(Rule rule)
    {
        super(rule);
    }

    /**
     * Obtains property descriptor list from the super class and amends it with properties 
     * of the Rule object.
     * @return Ordered list of property descriptors.
     */
    public List<IPropertyDescriptor> getPropertyDescriptorList()
    {
        List<IPropertyDescriptor> propertyDescriptorList = super.getPropertyDescriptorList();

        // add descriptors for properties of this class 
        PropertyDescriptor propertyDescriptor;

        propertyDescriptor = new MapTextPropertyDescriptor(PROPERTY_RANK, RANK_CAPTION);
        propertyDescriptor.setCategory(GENERAL_CATEGORY);
        propertyDescriptor.setDescription(RANK_DESCRIPTION);
        // The validator trims the text, parses it as an Integer and lets the rule's validateRank
        // judge it; returning null accepts the edit. A model rejection returns the model's own
        // message, while a parse or cast failure returns the generic message. For example, " 7 "
        // is checked as 7, and "x7" yields invalidInputMessage("x7").
        propertyDescriptor.setValidator(new ICellEditorValidator()
        {
            public String isValid(Object value)
            {
                try
                {
                    getElement().validateRank((Integer.valueOf(((String) value).trim())));
                    return null;
                }
                catch (MapModelException e)
                {
                    return e.getMessage();
                }
                catch (RuntimeException e)
                {
                    return invalidInputMessage(value);
                }
            }
        });
        propertyDescriptorList.add(propertyDescriptor);

        Rule rule = getElement();
        // The offered choices depend on the current type. An inline rule gets only the inline
        // label, and a free rule gets inline and free so it can be turned inline. An automatic
        // rule gets only the automatic label, and any other type gets a single empty item.
        String[] items = fillRuleTypesComboboxItems(rule.getType());

        propertyDescriptor = new MapComboBoxPropertyDescriptor(PROPERTY_TYPE, TYPE_CAPTION, items);
        propertyDescriptor.setCategory(GENERAL_CATEGORY);
        propertyDescriptor.setDescription(TYPE_DESCRIPTION);
        propertyDescriptorList.add(propertyDescriptor);

        // The name uses a plain PropertyDescriptor, which creates no cell editor, so the sheet
        // shows it read-only; setPropertyValue has no branch for it either.
        EMapRuleType type = getElement().getType();
        if (type == EMapRuleType.AUTOMATIC_RULE || type == EMapRuleType.FREE_RULE) 
        {
            propertyDescriptor = new PropertyDescriptor(PROPERTY_NAME, NAME_CAPTION);
            propertyDescriptor.setCategory(GENERAL_CATEGORY);
            propertyDescriptor.setDescription(NAME_DESCRIPTION);
            propertyDescriptorList.add(propertyDescriptor);
        }

        return propertyDescriptorList;
    }

    public Object getPropertyValue(Object id) 
    {
        if (id.equals(PROPERTY_RANK)) 
        {
            // Returned as text because the rank editor and setPropertyValue both work with
            // strings.
            return Integer.toString(getElement().getRank());
        } 
        else if (id.equals(PROPERTY_TYPE)) 
        {
            EMapRuleType type = getElement().getType();
            // Returns an index into the combo items built in getPropertyDescriptorList, e.g. 1 for
            // a free rule whose items are inline at 0 and free at 1.
            return getRuleTypesComboboxId(type);
        } 
        else if (id.equals(PROPERTY_NAME)) 
        {
            // String.valueOf shows a null name as the text null instead of failing.
            return String.valueOf(getElement().getName());
        } 

       
        return super.getPropertyValue(id);
    }

    public void setPropertyValue(Object id, Object value) 
    {
        try 
        {
            if (id.equals(PROPERTY_RANK)) 
            {
                getElement().setRank(Integer.valueOf(((String) value).trim()));
            } 
            else if (id.equals(PROPERTY_TYPE)) 
            {
                EMapRuleType oldType = getElement().getType();
                // The combo delivers an Integer index, which is resolved through typeValues rather
                // than the items list. For a free rule, index 0 gives INLINE_RULE and 1 gives
                // FREE_RULE, matching its items.
                EMapRuleType newType = typeValues[((Integer) value).intValue()];
                // Free to inline is handled apart from other changes: the type is set with
                // setTypeImmediate, and then the rule is replaced by a new InlineRule carrying the
                // same rank and text. All other type changes go through setType.
                if ((oldType == EMapRuleType.FREE_RULE) && (newType == EMapRuleType.INLINE_RULE)) 
                {
                    getElement().setTypeImmediate(typeValues[((Integer) value).intValue()]);
                    changeRuleTypeToInline(getElement());
                }
                else
                {
                    getElement().setType(typeValues[((Integer) value).intValue()]);
                }
            } 
            else 
            {
                super.setPropertyValue(id, value);
            }
        } 
        catch (RuntimeException e) 
        {
            // Failures, including parse or cast errors and model exceptions, are only logged; the
            // caller of setPropertyValue receives no exception.
            logException(e);
        } 
        catch (MapModelException e) 
        {
            logException(e);
        } 

    }

    private String[] fillRuleTypesComboboxItems(EMapRuleType ruleType)
    {
        String[] items;
        switch (ruleType)
        {
        case INLINE_RULE:
            items = new String[1];
            items[0] = typeLabels[0];
            break;

        case FREE_RULE:
            items = new String[2];
            items[0] = typeLabels[0];
            items[1] = typeLabels[1];
            break;

        case AUTOMATIC_RULE:
            items = new String[1];
            items[0] = typeLabels[2];
            break;

        default:
            items = new String[1];
            items[0] = "";
            break;
        }
        return items;
    }

    /**
     * Maps FREE_RULE to 1 and every other type to 0, which is the position of the current type's
     * entry in the items from fillRuleTypesComboboxItems.
     */
    private int getRuleTypesComboboxId(EMapRuleType ruleType)
    {
        int i;
        switch (ruleType)
        {
        case FREE_RULE:
            i = 1;
            break;

        default:
            i = 0;
            break;
        }
        return i;
    }

    /**
     * Rank and text are read before the rule is detached. The enclosing DataField is found via
     * find, the old rule is removed, and a new InlineRule with the same rank and text is added to
     * that field. Model exceptions are logged rather than passed on, so setPropertyValue sees no
     * failure from this step.
     */
    private void changeRuleTypeToInline(IRule freeRule)
    {
        int rank = freeRule.getRank();
        String ruleText = freeRule.getText();
        DataField parent;
        parent = freeRule.find(DataField.class);
        try
        {
            parent.removeChild(freeRule);
            IRule inlineRule = new InlineRule();
            inlineRule.setRank(rank);
            inlineRule.setText(ruleText);
            parent.addChild(inlineRule);
        }
        catch (MapModelInvalidOperationException e)
        {
            logException(e);
        }
        catch (MapModelException e)
        {
            logException(e);
        }
    }
 
}
