/*
 * Places and edits text on the current page through a modal TextEditDlg. A plain press on an
 * existing text element edits it. A press elsewhere builds a new TextObject from the font
 * manager's settings and wraps it in a reusable Sentance. A popup press shows a shape or draw menu
 * instead. As a listener on the font manager and the handler's penColour property, it restyles and
 * repaints the sentence being typed. cleanUp must be called to drop both registrations.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.FontManager;
import com.cyderia.draw.Page;
import com.cyderia.draw.ResourceManager;
import com.cyderia.draw.ShapePopupMenu;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.TextEditDlg;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.output.TextOutputHandler;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;

public class TextInputHandler extends InputHandler 
implements PropertyChangeListener 
{
	/**
	 * Shared font manager from the resource manager; it supplies the new text's font and is
	 * listened to for changes.
	 */
	protected FontManager fontManager;
	private int startX, startY;
	/**
	 * The text object most recently created by a press; the colour handler only acts once it is
	 * set.
	 */
	private TextObject textObject;
    /**
     * Reused across presses: its shapes are cleared rather than a new Sentance built, and font
     * changes apply to it.
     */
    private Sentance sentance=null;
	/**
	 * Set only when a shape popup was shown, so that mouseUp knows to release the element picked
	 * for it.
	 */
	private boolean showingPopup = false;

	public TextInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
		fontManager= ResourceManager.getInstance().getFontManager();
		outputHandler = new TextOutputHandler();
		// The font manager registration has no property name, so every font property event arrives
		// here.
		fontManager.addPropertyChangeListener(this);
		// Registered under the name penColour, so only that property from the tool handler is
		// delivered.
		myHandler.addPropertyChangeListener("penColour", this);
	}

        public void editClipboardText(String text) {
            Point p  = ResourceManager.getInstance().getClipboardController().getPastePoint();
            TextEditDlg textEditDlg;
            if (DrawDomain.getInstance().inFullScreen()) {
                // The dialog's owner is the full-screen frame in full-screen mode, otherwise the
                // main form.
                textEditDlg = new TextEditDlg(
                    ResourceManager.getInstance().getFullScreen().getFrame(),
                    ResourceManager.getInstance().getString("edittext"),
                    true,
                    false,
                    text, myHandler);
            }else {
                textEditDlg = new TextEditDlg(
                    ResourceManager.getInstance().getMainForm(),
                    ResourceManager.getInstance().getString("edittext"),
                    true,
                    false,
                    text, myHandler);
            }

        // The clipboard's paste point is read before the dialog opens and used as the text's input
        // point.
        textEditDlg.setInputPoint(p);
        textEditDlg.setVisible(true);
        // These run once setVisible returns, refreshing the page with whatever the dialog changed.
        outputDevice.render();
        outputDevice.fireUpdateEvent();
        // Resets the paste point so a later paste doesn't reuse this position.
        ResourceManager.getInstance().getClipboardController().setPastePoint(new Point());
        }


	public void cleanUp() {
            fontManager.removePropertyChangeListener(this);
            // The handler registration was made by property name, so it is removed through a proxy
            // carrying the same name.
            myHandler.removePropertyChangeListener(new PropertyChangeListenerProxy("penColour", this));
            // The controller may be absent, so it is told of the client-area change only when
            // present.
            if (DrawDomain.getInstance().getController() != null) {
                DrawDomain.getInstance().getController().clientAreaChanged(true);
            }
	}

	public Point getOnScreenLocation(int x, int y, Point dim) {

	        if (dim == null) {
	          // A caller-supplied point is overwritten and returned; a new one is made only when
	          // none is given.
	          dim = new Point();
	        }
            Point2D.Double p = DrawDomain.getInstance().getCurrentPage().getScalingFactor();
            // Divides by the page scaling factor, truncating: x 200 at scale 2.0 gives 100, x 201
            // gives 100.
            dim.setLocation((int) (x / p.x), (int) (y / p.y));
            return dim;
	      }

	public Point getTextInputPoint() {
		// lastX is the column set in mouseDown, two pixels right of the press.
		return new Point(lastX, startY);
	}

        public void mouseDown(MouseEvent evt) {
		Point2D.Double scale;

                long thisMouseDown = evt.getWhen();
                // A double click, or a press under 300 ms after the last one by event time,
                // switches to the extended selection tool; lastMouseDown isn't updated then.
                if(evt.getClickCount()> 1 || thisMouseDown-lastMouseDown < 300) {
                    myHandler.selectExtSelectionTool(evt,false);
                    return;
                }
                lastMouseDown = thisMouseDown;

                if((evt.getModifiers() < 16) || evt.isPopupTrigger()) {
                    // In the popup branch the closest element of any kind is picked, and a shape
                    // menu is shown for it.
                    selectedObject = getClosestElement(outputDevice, evt.getX(), evt.getY());
                    if (selectedObject != null) {
                        showingPopup = true;
            ShapePopupMenu popup = new ShapePopupMenu(outputDevice, selectedObject, myHandler);
                        popup.show(evt.getComponent(), evt.getX(), evt.getY());
                    }
                    else {
                        showDrawPopup(evt);
                    }
                    return;
                }

                startX = evt.getX();
                startY = evt.getY();

                // Set up point where new text when typed will appear.
                lastX = startX + 2;

                // Allows scaling
                scale = DrawDomain.getInstance().getCurrentPage().getScalingFactor();

                // An existing text element under the press is edited as it is; a new one is made
                // only on a miss.
                selectedObject = SelectInputHandler.getClosestTextElement(outputDevice,
                                                    evt.getX(),
                                                    evt.getY());
                // If there wasn't a TextObject under the mouse press, create one.
                if (selectedObject == null) {
                textObject =  new TextObject(startX,
                               startY,
                               fontManager.getCurrentFontName(),
                               fontManager.getFontSize(),
                               fontManager.getFontStyle(),
                               fontManager.getCurrentColour());


                        // Moving with the page scale positions the new text for the current zoom.
                        textObject.moveTo(startX,startY,scale.x,scale.y);
                        textObject.setUnderLine(fontManager.getUnderline());
                        textObject.displayInputCaret(true);
                        if(sentance != null)
                        {
                            // The previous sentence's shapes are discarded, so the sentence holds
                            // only this new text object.
                            sentance.shapes.removeAllElements();
                        }
                        else
                        {
                            sentance = new Sentance();
                        }
                        sentance.addShape(textObject);
                        selectedObject = sentance;

                }
                // The edit dialog opens on every non-popup press, whether on existing text or the
                // new sentence.
                objectSelected();
	}

    public void mouseUp(MouseEvent evt) {

	    // Only a press that showed a shape popup leaves something to release here.
	    if(selectedObject != null && showingPopup) {
		      selectedObject.picked(false);
		      showingPopup = false;
		      selectedObject = null;
		      return;
		    }
    }

	public void propertyChange(PropertyChangeEvent evt) {

		Graphics2D outDev = (Graphics2D) outputDevice.getGraphics();
		Rectangle bound =null;
        // Without a graphics context nothing can be measured or repainted, so the event is
        // dropped.
        if(outDev ==  null)
        {
			return;
        }

		if ((evt.getPropertyName().equals("fontSize")) ||
		    (evt.getPropertyName().equals("fontType")) ||
			(evt.getPropertyName().equals("fontStyle"))	) {
				//Perform a font change if required
			if(sentance!=null)
			{
				//Remove bounds of the string before refresh
				bound = new Rectangle(sentance.getBounds());
				//Has to get larger bounds to force complete removal
				bound.grow(10,10);
				// The old area, grown by 10 pixels on each side, is cleared before the font change
				// so no trace of the larger old text remains.
				removeArea(bound);

				sentance.setFont(new Font(fontManager.getCurrentFontName(),
						fontManager.getFontStyle(),
						fontManager.getFontSize()));
				sentance.setUnderLine(fontManager.getUnderline());
				sentance.refresh(outDev);
				// The repaint covers the union of the new text's maximum bounds and the cleared
				// old area.
				Rectangle repaintBound = new Rectangle(textObject.getMaxBounds(outDev));
				repaintBound.add(bound);
			    outputDevice.repaint(repaintBound);

			}

		}
		else if (evt.getPropertyName().equals("penColour")) {
			//Perform a colour change if needed
			if(textObject != null) {
        // The colour comes from the tool handler, not the font manager.
        sentance.setColour(myHandler.getPenColour());
		    sentance.refresh(outDev);
				bound = new Rectangle(sentance.getMaxBounds(outDev));
		        outputDevice.repaint(bound);
		    }
		}
		// The graphics context is released and focus returned to the page on every path past the
		// null check.
		outDev.dispose();
        outputDevice.requestFocus();
	}

    public void reset() {
    System.out.println("reset in TextInputHandler");
    }

    private void objectSelected() {
        TextEditDlg textEditDlg;
        if (DrawDomain.getInstance().inFullScreen()) {
            textEditDlg = new TextEditDlg(
                ResourceManager.getInstance().getFullScreen().getFrame(),
                ResourceManager.getInstance().getString("edittext"),
                true,
                false,
                selectedObject, myHandler);
        }
        else {
            textEditDlg = new TextEditDlg(
                ResourceManager.getInstance().getMainForm(),
                ResourceManager.getInstance().getString("edittext"),
                true,
                false,
                selectedObject, myHandler);
        }
        // Fresh dialogs are built per press; render and fireUpdateEvent run once it returns.
        textEditDlg.setVisible(true);
        outputDevice.render();
        outputDevice.fireUpdateEvent();
    }

    public void addTuioObject(TuioObject tobj) {
    }

    public void updateTuioObject(TuioObject tobj) {
    }

    /**
     * Stylus and tablet updates are ignored in text mode.
     */
    public void upDateFromUPDD(int stylus, int x, int y, float zvalue, boolean buttonDown) {
    }

    public void upDateFromWT(int stylus, int x, int y, boolean buttonDown) {
    }


}
