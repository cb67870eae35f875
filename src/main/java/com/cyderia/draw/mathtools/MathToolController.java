/*
 * Keeps up to three math-tool input handlers (protractor, ruler, compass) in a fixed slot array
 * and sends page mouse events to them before the page's primary input handler. selectTool builds
 * or tears down a handler and passes it to the Page, while setMathTool and getMathToolInputHandler
 * map each enum value to its slot. Before press and move events, reOrderZ rebuilds a focus-order
 * table from each handler's position, so tools are visited front to back. Drag reuses the last
 * table that was built, and release visits the slots in fixed order.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.Page;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.input.CompassInputHandler;
import com.cyderia.draw.input.MathToolInputHandler;
import com.cyderia.draw.input.ProtractorInputHandler;
import com.cyderia.draw.input.RulerInputHandler;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

public class MathToolController {

  public enum MathToolType {PROTRACTOR, RULER, COMPASS};

  private final int numberOfTools=3;
  private ProtractorInputHandler protractorInputHandler=null;
  private RulerInputHandler rulerInputHandler=null;
  private CompassInputHandler compassInputHandler=null;

  /**
   * Slot 0 holds the protractor, 1 the ruler and 2 the compass, matching the enum's declaration
   * order; a null slot means that tool is not shown.
   */
  private MathToolInputHandler[] mathToolInputHandler= new MathToolInputHandler[numberOfTools];

  private Page page=null;

  /**
   * Indexed by focus position; each value is a slot index into mathToolInputHandler or -999, and
   * only reOrderZ writes it.
   */
  private int[] toolFocusOrderZ= new int[numberOfTools];

  /**
   * A show call always builds a new handler and replaces any earlier one in the field. The hide
   * branch expects a handler left by an earlier show of the same type: it calls exit first, then
   * clears the Page's reference and the field. page is overwritten on every call and is the page
   * the mouse methods later use for the primary input handler.
   */
  public void selectTool(MathToolType mathToolType, boolean show, Page thisPage, ToolsHandler toolsHandler) {
    page=thisPage;
    switch (mathToolType) {
      case COMPASS:
        if (show) {
          compassInputHandler = new CompassInputHandler(page, toolsHandler);
          page.setMathToolInputHandler(compassInputHandler,mathToolType);
        } else {
          compassInputHandler.exit();
          page.setMathToolInputHandler(null,mathToolType);
          compassInputHandler=null;
        }
        break;
      case PROTRACTOR:
        if (show) {
          protractorInputHandler = new ProtractorInputHandler(page, toolsHandler);
          page.setMathToolInputHandler(protractorInputHandler,mathToolType);
        } else {
          protractorInputHandler.exit();
          page.setMathToolInputHandler(null,mathToolType);
          protractorInputHandler=null;
        }
        break;
      case RULER:
        if (show) {
          rulerInputHandler = new RulerInputHandler(page, toolsHandler);
          page.setMathToolInputHandler(rulerInputHandler,mathToolType);
        } else {
          rulerInputHandler.exit();
          page.setMathToolInputHandler(null,mathToolType);
          rulerInputHandler=null;
        }
        break;
    }
  }

  /**
   * Only stores the reference and does not create, exit or reposition handlers; passing null
   * empties the slot, which the mouse methods and reLocate then skip.
   */
  public void setMathTool(MathToolInputHandler mathToolInputHandler, MathToolType mathToolType) {
    switch(mathToolType) {
      case COMPASS:
        this.mathToolInputHandler[2]=mathToolInputHandler;
        break;
      case PROTRACTOR:
        this.mathToolInputHandler[0]=mathToolInputHandler;
        break;
      case RULER:
        this.mathToolInputHandler[1]=mathToolInputHandler;
        break;
    }
  }

  public MathToolInputHandler getMathToolInputHandler(MathToolType mathToolType) {
    switch(mathToolType) {
      case COMPASS:
        return mathToolInputHandler[2];
      case PROTRACTOR:
        return mathToolInputHandler[0];
      case RULER:
        return mathToolInputHandler[1];
      default:
        return null;
    }
  }

  /**
   * Each present tool's component is sized to the whole display with its origin at 0,0, so tool
   * drawing and area checks share display coordinates; the handler's own reLocate runs after the
   * bounds change and before the repaint.
   */
  public void reLocate(Dimension displayDimension) {
    if (mathToolInputHandler[0]!=null) {
      mathToolInputHandler[0].getMathTool().setPreferredSize(displayDimension);
      mathToolInputHandler[0].getMathTool().setBounds(0,0,(int)displayDimension.getWidth(),(int)displayDimension.getHeight());
      mathToolInputHandler[0].reLocate();
      mathToolInputHandler[0].getMathTool().repaint();
    }
    if (mathToolInputHandler[1]!=null) {
      mathToolInputHandler[1].getMathTool().setPreferredSize(displayDimension);
      mathToolInputHandler[1].getMathTool().setBounds(0, 0, (int) displayDimension.getWidth(), (int) displayDimension.getHeight());
      mathToolInputHandler[1].reLocate();
      mathToolInputHandler[1].getMathTool().repaint();
    }
    if (mathToolInputHandler[2]!=null) {
      mathToolInputHandler[2].getMathTool().setPreferredSize(displayDimension);
      mathToolInputHandler[2].getMathTool().setBounds(0, 0, (int) displayDimension.getWidth(), (int) displayDimension.getHeight());
      mathToolInputHandler[2].reLocate();
      mathToolInputHandler[2].getMathTool().repaint();
    }
  }

  // Maps focus position to tool index; -999 marks an empty position.
  private void reOrderZ() {
    // Clearing first stops a removed tool's old position from lingering in the table.
    for (int n=0; n<numberOfTools; n++) {
      toolFocusOrderZ[n]= -999;
    }
    for (int n=0; n<numberOfTools; n++) {
      // Each getPosition must be in 0..2 or the store throws ArrayIndexOutOfBoundsException, and
      // if two tools share a position the higher slot wins. Example: protractor at position 2 and
      // ruler at 0, with no compass, gives {1, -999, 0}.
      if (mathToolInputHandler[n]!=null) toolFocusOrderZ[mathToolInputHandler[n].getPosition()]=n;
    }
  }

  // MOUSE EVENTS

  public void mouseDown(MouseEvent evt) {
    // Visits tools front to back. Only the first tool whose area holds the point is moved to the
    // front and gets noTools=false; every other shown tool, before or after it, gets true.
    // Example: order {1, -999, 0} with a hit only on the protractor gives the ruler true and the
    // protractor false. The page sees the press only when no tool was hit.
    boolean wasMouseDownInTool=false;
    boolean noTools=false;
    reOrderZ();
    for (int n=0; n<numberOfTools; n++) {
      if (toolFocusOrderZ[n]!= -999) {
        if (mathToolInputHandler[toolFocusOrderZ[n]]!=null) {
          noTools = true;
          if (!wasMouseDownInTool) {
            wasMouseDownInTool = mathToolInputHandler[toolFocusOrderZ[n]].getMathTool().withinArea(evt.getPoint());
            if (wasMouseDownInTool) {
              noTools = false;
              // The loop keeps the order built above, because toolFocusOrderZ changes only inside
              // reOrderZ; any new position shows up at the next rebuild.
              mathToolInputHandler[toolFocusOrderZ[n]].moveToFront();
            }
          }
          mathToolInputHandler[toolFocusOrderZ[n]].mouseDown(evt,noTools);
        }
      }
    }
    if (!wasMouseDownInTool) page.getPrimaryInputHandler().mouseDown(evt);
  }

  public void mouseMove(MouseEvent evt) {
    boolean wasMouseMoveInTool=false;
    // In focus order, tools up to and including the first one under the pointer get noTools=false,
    // and tools behind it get true. The page gets the move only if no tool is under the pointer.
    boolean noTools=false;
    // Rebuilt on every move so the table follows the handlers' current positions.
    reOrderZ();
    for (int n=0; n<numberOfTools; n++) {
      if (toolFocusOrderZ[n]!= -999) {
        if (mathToolInputHandler[toolFocusOrderZ[n]]!=null) {
          noTools = true;
          if (!wasMouseMoveInTool) {
            wasMouseMoveInTool = mathToolInputHandler[toolFocusOrderZ[n]].getMathTool().withinArea(evt.getPoint());
            noTools=false;
          }
          mathToolInputHandler[toolFocusOrderZ[n]].mouseMove(evt,noTools);
        }
      }
    }
    if (!wasMouseMoveInTool) page.getPrimaryInputHandler().mouseMove(evt);
  }

  /**
   * There is no reOrderZ call here, so this uses the table from the latest mouseDown or mouseMove;
   * before either has run, the table holds Java's default zeros. The first tool in that order that
   * reports the press began on it gets the drag, and the loop stops. The page gets the drag only
   * when no tool claims it.
   */
  public void mouseDrag(MouseEvent evt) {
    boolean wasMouseDragInTool=false;
    boolean wasMouseDownOnTool=false;
    for (int n=0; n<numberOfTools; n++) {
      if (toolFocusOrderZ[n]!= -999) {
        if (mathToolInputHandler[toolFocusOrderZ[n]]!=null) {
          wasMouseDragInTool = (!wasMouseDragInTool ? mathToolInputHandler[toolFocusOrderZ[n]].getMathTool().withinArea(evt.getPoint()) : wasMouseDragInTool);
          if (mathToolInputHandler[toolFocusOrderZ[n]].wasMouseDownOnTool()) {
            wasMouseDownOnTool=true;
            mathToolInputHandler[toolFocusOrderZ[n]].mouseDrag(evt); break;
          }
        }
      }
    }
    if (!wasMouseDownOnTool) page.getPrimaryInputHandler().mouseDrag(evt);
  }

  /**
   * Visits slots in fixed order, not focus order, and every shown tool gets the release. The page
   * gets the release only when the point lies in no shown tool's area; once one tool matches,
   * later area checks are skipped.
   */
  public void mouseUp(MouseEvent evt) {
    boolean wasMouseUpInTool=false;
    if (mathToolInputHandler[0]!=null) {
      wasMouseUpInTool = (!wasMouseUpInTool ? mathToolInputHandler[0].getMathTool().withinArea(evt.getPoint()) : wasMouseUpInTool);
      mathToolInputHandler[0].mouseUp(evt);
    }
    if (mathToolInputHandler[1]!=null) {
      wasMouseUpInTool = (!wasMouseUpInTool ? mathToolInputHandler[1].getMathTool().withinArea(evt.getPoint()) : wasMouseUpInTool);
      mathToolInputHandler[1].mouseUp(evt);
    }
    if (mathToolInputHandler[2]!=null) {
      wasMouseUpInTool = (!wasMouseUpInTool ? mathToolInputHandler[2].getMathTool().withinArea(evt.getPoint()) : wasMouseUpInTool);
      mathToolInputHandler[2].mouseUp(evt);
    }
    if (!wasMouseUpInTool) page.getPrimaryInputHandler().mouseUp(evt);
  }

}
