/*
 * Cuts the single selected element on release: unless it is locked, it is deselected, unpicked,
 * copied to the clipboard and then deleted. The tool group is recorded as last used in either
 * case.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ToolsHandler;

import java.awt.event.MouseEvent;

public class ClipboardCutInputHandler extends ClipboardSelectInputHandler
{
  public ClipboardCutInputHandler(Page output, ToolsHandler handler)
  {
    super( output, handler);
  }
  
  @Override
 public void mouseUp(MouseEvent evt)
  {
    if(selectedObject != null && !selectedObject.getIsLocked())
      {
		deselectObject();
		selectedObject.picked(false);
		ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(selectedObject);
		deleteElement();
		selectedObject = null;
      }
    myHandler.setLastUsedGroup();
  }
}
