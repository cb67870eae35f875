/*
 * Activates the protractor maths tool: the constructor creates a Protractor and makes it visible,
 * and exit hides it and drops the reference.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.mathtools.Protractor;
import com.cyderia.draw.output.OutputHandler;

public class ProtractorInputHandler extends MathToolInputHandler {

    public ProtractorInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        outputHandler = new OutputHandler();
        myTool = new Protractor();
        myTool.setVisible(true);
    }

    @Override
	public void exit() {
        myTool.setVisible(false);
        // After exit, myTool is null, so the handler does not drive the tool any further.
        myTool = null;
    }
}
