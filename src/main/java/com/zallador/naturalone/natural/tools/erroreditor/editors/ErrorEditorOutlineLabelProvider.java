/*
 * Supplies outline icons from the workbench's shared images: a file icon for the message file and
 * an info icon for a message. The texts come from LabelProvider's default, which is the element's
 * toString, so MessageFile and MessageItem shape them.
 */
package com.zallador.naturalone.natural.tools.erroreditor.editors;

import com.zallador.naturalone.natural.tools.erroreditor.model.MessageFile;
import com.zallador.naturalone.natural.tools.erroreditor.model.MessageItem;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of the error message outline: "library (from - to)" for the file, "number short text"
 * for a message.
 */
public class ErrorEditorOutlineLabelProvider extends LabelProvider {

	@Override
	public Image getImage(Object element) {
		// Other element types get no icon.
		String image = element instanceof MessageFile ? ISharedImages.IMG_OBJ_FILE
				: element instanceof MessageItem ? ISharedImages.IMG_OBJS_INFO_TSK : null;
		return image == null ? null : PlatformUI.getWorkbench().getSharedImages().getImage(image);
	}
}
