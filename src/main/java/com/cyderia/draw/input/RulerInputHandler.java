/*
 * Activates the ruler maths tool: the constructor creates a Ruler and makes it visible, and exit
 * hides it and drops the reference.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.mathtools.Ruler;
import com.cyderia.draw.output.OutputHandler;

public class RulerInputHandler extends MathToolInputHandler {

    public RulerInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        outputHandler = new OutputHandler();
        myTool = new Ruler();
        myTool.setVisible(true);
    }

    @Override
	public void exit() {
        myTool.setVisible(false);
        myTool = null;
    }
}
