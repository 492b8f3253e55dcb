/*
 * Editor input that stores one Rule as its model object; getRule casts that model back to Rule,
 * and the displayed name is the rule's name, falling back to the superclass name when no rule is
 * set.
 */
package com.zallador.naturalone.natural.mapeditor.editor;

import com.zallador.naturalone.natural.mapeditor.model.Rule;
import com.zallador.naturalone.natural.mapeditor.model.internal.IRule;

public class RuleEditorInput extends ModelEditorInput {

    /**
     * Constructs a new <code>RuleEditorInput</code>.
     */
    public RuleEditorInput() {
        super();

    }

    public RuleEditorInput(Rule model) {
        setRule(model);
    }

    /**
     * @return the model
     */
    public Rule getRule() {
        return (Rule)getModelObject();
    }

    /**
     * @param model the model to set
     */
    public void setRule(Rule model) {
        setModel(model);
    }

    public String getName() {
        IRule rule = getRule();
        if (rule != null) {
            return rule.getName();
        }
        return super.getName();
    }
}
