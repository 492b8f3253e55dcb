package com.zallador.naturalone.natural.ddmeditor.editor.handlers;

import com.zallador.naturalone.natural.auxiliary.ddm.internal.Adabas2Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.AdabasField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.CommandField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1DDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Dl1Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.Field;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.ProcessField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.SqlField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.VsamField;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlDDM;
import com.zallador.naturalone.natural.auxiliary.ddm.internal.XmlField;

/**
 * Factory class to create fields.
 * 
 */
public class FieldFactory {

	/**
	 * Creates a new field depending on the DDM type.
	 * 
	 * @param ddm
	 *            the Data Definition Module type.
	 * @return the created new field or null if the ddm type is unknown or if
	 *         the ddm is an empty {@link AdabasDDM}.
	 */
	public Field getInstance(final DDM ddm) {
		if (ddm instanceof ProcessDDM) {
			return new ProcessField();
		} else if (ddm instanceof VsamDDM) {
			return new VsamField();
		} else if (ddm instanceof CommandDDM) {
			return new CommandField();
		} else if (ddm instanceof Dl1DDM) {
			return new Dl1Field();
		} else if (ddm instanceof AdabasDDM && !ddm.getFields().isEmpty()) {
			 // The first existing field decides the kind, so a new field matches the fields
			 // already in the DDM.
			 if (ddm.getFields().get(0) instanceof Adabas2Field)
				 return new Adabas2Field();
			 else
		     return new AdabasField();
		} else if (ddm instanceof SqlDDM) {
			return new SqlField();
		} else if (ddm instanceof XmlDDM) {
			return new XmlField();
		}
		// Also reached for a null ddm, because instanceof is false for null.
		return null;
	}
}
