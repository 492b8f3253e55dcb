/*
 * Models a map rule whose text lives in the owning map under the rule's name rather than in the
 * rule itself. getMap walks up through the rule list to either a data field's map or the map
 * directly, and getText and setText read and store the text there. For automatic rules the name is
 * taken from the host data field, and such rules cannot be removed. Only free and automatic rule
 * types pass validation.
 */
package com.zallador.naturalone.natural.mapeditor.model;

import com.zallador.naturalone.natural.mapeditor.model.internal.IDataField;
import com.zallador.naturalone.natural.mapeditor.model.internal.IHierarchyObject;
import com.zallador.naturalone.natural.mapeditor.model.internal.IMap;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRuleList;
import com.zallador.naturalone.natural.mapeditor.model.internal.MapModelInvalidInputException;
import com.zallador.naturalone.natural.parser.internal.EMapRuleType;

/**
 * Predict rule.
 *  
 */
public class PredictRule extends Rule {

    private static final long serialVersionUID = 1L;
    
    // the name of the ddm
    private String ddmName;     
    
    
    /**
     * Default constructor 
     */
    public PredictRule() {
        super();
    }

    /**
     * Constructor with initialization.
     * 
     * @param type
     *            The type of the rule.
     */
    public PredictRule(EMapRuleType type) {
        super();
        // The type is assigned at construction before the rule is attached to any list.
        setTypeImmediate(type);
    }

    /**
     * Returns the ddm name for predict rule.
     * 
     * @return The ddm name for predict rule.
     */
    public String getDDMName() {
        return ddmName;
    }

    /**
     * Sets the ddm name for predict rule.
     * 
     * @param ddmName
     *            The ddm name for predict rule.
     */
    public void setDDMName(String ddmName) {
        this.ddmName = ddmName;
    }

    @Override
    public String getText() {
    	
    	String ruleText = null;
    	Map map = (Map)getMap();
    	if (map != null) {
    		 String columnAlias = getName();
    		 if (columnAlias.length() > 0) {
    			 // The map is keyed by the column alias, so two rules with the same name share one
    			 // text.
    			 ruleText = map.getPredictRule(columnAlias);
    		 }
    	}
   		// With no map or an empty name the text reads as an empty string, never null.
   		return ruleText != null ? ruleText : "";
    }
    
    @Override
    public void setText(String text) {
    	
       	String oldText = getText();
        // Empty text is never stored, and text equal to the current value causes no write.
        if (! text.equals(oldText) && text.length() > 0) {
        	Map map = (Map)getMap();
        	if (map != null) {
        		 String columnAlias = getName();
        		 if (columnAlias.length() > 0) {
        			 // Stores the text in the map, so getText on any rule with this name returns
        			 // it.
        			 map.add(columnAlias, text);
        		 }
        	}
        }
    }


    @Override
    public String getName() {
        
    	String name = "";
    	EMapRuleType type = getType();
    	// An automatic rule takes its name from its host data field, e.g. a host field named X
    	// gives the name X; with no data field host the name stays empty.
    	if (type == EMapRuleType.AUTOMATIC_RULE) {
    		IHierarchyObject host = getHost();
    		if (host instanceof IDataField) {
    			name = ((IDataField)host).getName();
    		}
    	} else {
    		name = super.getName();
    	}
        
  		return name;
    }
    
    @Override
    public boolean canRemove() {
        if (getType() == EMapRuleType.AUTOMATIC_RULE) {
        	// Automatic rules stay bound to their field and are never removable.
        	return false;
        } else {
        	return super.canRemove();
        }
    }
    
    private IMap getMap() {
    	
    	IMap map = null;
    	IHierarchyObject parent = getParent();
    	// A rule that is not inside a rule list has no map, so the lookups above return empty
    	// text.
    	if (parent != null && parent instanceof IRuleList) {
    		IRuleList list = (IRuleList)parent;
    		parent = list.getParent();
    		if (parent instanceof IDataField) {
    			// For a rule list under a data field, the map comes from that field; otherwise the
    			// list's parent is taken to be the map.
    			map = ((IDataField)parent).getMap();
    		} else {
    			map = (IMap)parent;
    		}
    	}
    	return map;
    }

    /** {@inheritDoc} */
    @Override
    public boolean validateType(EMapRuleType type) throws MapModelInvalidInputException {
        // Only FREE_RULE and AUTOMATIC_RULE are accepted; every other type throws with the invalid
        // rule type message.
        switch (type) {
            case FREE_RULE :
            case AUTOMATIC_RULE :
            	return true;
            default:
            	
            	throw new MapModelInvalidInputException(Messages.Rule_InvalidRuleType);
        }
    }
    
    @Override
    public String replaceDatabaseLineReference(String ruleText, int delta) {
    	// Delegates to Rule with the same text and offset.
    	return super.replaceDatabaseLineReference(ruleText, delta);
    }
}
