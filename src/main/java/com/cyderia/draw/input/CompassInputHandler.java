/*
 * Math tool handler whose tool is a Compass, made visible when the handler is built and given its
 * own OutputHandler; exit hides it and clears myTool.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.mathtools.Compass;
import com.cyderia.draw.output.OutputHandler;

public class CompassInputHandler extends MathToolInputHandler {

	public CompassInputHandler(Page output, ToolsHandler handler) {
		super(output, handler);
		outputHandler=new OutputHandler() ;
		myTool= new Compass() ;
		myTool.setVisible(true) ;
	}
	
	@Override
	public void exit() {
		myTool.setVisible(false);
		myTool=null ;
	}


	
}
