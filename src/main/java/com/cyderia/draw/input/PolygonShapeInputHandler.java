/*
 * Lets the user drag out a regular polygon or a five-point star. During a drag, mouseDrag turns
 * the pointer positions into selectionRect, keeping the last box in previousSelectionRect, and
 * selectObject passes both to drawPolygon in XOR mode, so the old outline is erased and the new
 * one drawn. When the mouse is released, the inherited mouseUp calls makeShape. makeShape reads
 * the side count, fill flag and star flag from the ToolsHandler, squares the box and builds a
 * PolygonShape. If there are fewer than three sides, it switches to the circle tool and returns
 * null instead.
 */
package com.cyderia.draw.input;

import com.cyderia.draw.Page;
import com.cyderia.draw.TUIO.TuioObject;
import com.cyderia.draw.ToolsHandler;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.output.OutputHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class PolygonShapeInputHandler extends ShapeInputHandler {
    /**
     * These three fields are refreshed from the ToolsHandler on each makeShape call; drawPolygon
     * reads the handler directly and does not use them.
     */
    private int sides;
    private boolean filledPolygon = false;
    private boolean isStar = false;

    public PolygonShapeInputHandler(Page output, ToolsHandler handler) {
        super(output, handler);
        outputHandler = new OutputHandler();
    }

    @Override
	protected TuioPageElement makeShape(int x, int y, int width, int height,
                                        double scalex, double scaley, Color colour, float lineWidth) {

        sides = myHandler.getPolygonSides();
        filledPolygon = myHandler.isIsfilledPolygon();
        isStar = myHandler.getIsStarShape();

        // Squares the box by growing the shorter side to match the longer one, keeping x and y as
        // the top-left corner, so a 40x70 drag becomes 70x70.
        if (width < height) {
            width = height;
        } else {
            height = width;
        }

        // A count of two or fewer would give only a point or a line, so those counts fall through
        // to the circle tool.
        if (sides != 0 && sides > 2) { // avoid to draw point or lines
            PolygonShape polyShape = null;
            polyShape = new PolygonShape(x, y, width, height, scalex, scaley, colour, lineWidth, sides, isStar);
            //set filled property
            polyShape.setFilledPolygon(filledPolygon);
            return polyShape;
        } else { // fall back to the circle tool
            myHandler.selectCircle();
            return null;
        }
    }

    @Override
	public void mouseDrag(MouseEvent evt) {
        // A drag that arrives after mouseUp has cleared previousSelectionRect starts a new box at
        // the current point; otherwise the last box is saved first, so selectRects can XOR over
        // and erase its outline.
        if (this.previousSelectionRect == null) {
            originalX = evt.getX();
            endX = originalX;
            beginX = originalX;
            originalY = evt.getY();
            endY = originalY;
            beginY = originalY;
            previousSelectionRect = new Rectangle(beginX, beginY, 0, 0);
            selectionRect = new Rectangle(previousSelectionRect);
        } else {
            previousSelectionRect.setRect(selectionRect);
        }

        endX = evt.getX();
        endY = evt.getY();

        // Normalises the corners so that begin is never greater than end, whatever the drag
        // direction: a drag from (100,80) to (60,120) gives x 60..100 and y 80..120.
        beginX = (originalX < endX) ? originalX : endX;
        endX = (originalX > endX) ? originalX : endX;

        beginY = (originalY < endY) ? originalY : endY;
        endY = (originalY > endY) ? originalY : endY;

        selectionRect.setRect(beginX, beginY, endX - beginX, endY - beginY);

        selectObject();
    }

    protected void drawPolygon(Graphics2D g, Rectangle r) {

        int sides = myHandler.getPolygonSides();
        // A hexagon is computed as 12 nodes, and the hexagon branch below joins only the odd nodes
        // (1, 3, ..., 11), which sit at 30, 90, 150 degrees and so on, giving six edges with a
        // flat top.
        if (sides == 6) {
            sides = sides * 2;
        }

        //force square shape for all shapes
        if (r.width < r.height) {
            // This writes into r itself, so the caller's selection rectangle also becomes square.
            r.width = r.height;
        } else {
            r.height = r.width;
        }

        //points used in coordinate calculations
        int x3 = r.x + (r.width / 2);
        // x1 and x2 are the right edge, y3 the bottom edge and x4 the left edge; the star points
        // below are built from these.
        int x1 = (r.x + r.width);
        int x2 = x1;
        int y3 = r.y + r.height;
        int x4 = r.x;

        //find center of square bounding box
        final double cx = r.x + (r.width / 2);
        final double cy = r.y + (r.height / 2);

        Point2D.Double[] nodes = null;

        //convert bbox to x, y and radius
        final double a = Math.pow(cx - r.x, 2);
        final double b = Math.pow(cy - r.y, 2);
        final double radius = Math.sqrt(a + b);

        //calculate angle in radians
        double angle = (2 * Math.PI) / sides;

        //calculate node points with vertical line at 12 o'clock position
        //Formula:      1)    x position = x3 + (r * sin(angle * i))
        //              2)    y position = y3 - (r * cos(angle * i)) - r / 2
        if (myHandler.getIsStarShape() && sides == 5) {
            // For the star the array is sized for ten points, while the loop below fills only the
            // first five regular nodes.
            nodes = new Point2D.Double[sides * 2];
        } else nodes = new Point2D.Double[sides];
        // Node i sits at angle*i clockwise from 12 o'clock; for 5 sides the angle is 72 degrees,
        // so nodes fall at 0, 72, 144, 216 and 288 degrees.
        for (int i = 0; i < sides; i++) {
            nodes[i] = new Point2D.Double(x3 + (radius * Math.sin(angle * i)),
                    (y3 - (radius * Math.cos(angle * i))) - (radius / 2));
        }

        //for star shape use alternate algorithm to calc node points for section between user drawn points
        if (myHandler.getIsStarShape() && sides == 5) {
            // Each pass rebuilds the ten outline points from nodes 0 to 2 and the box edges, then
            // copies them over nodes, so each later pass starts from the points the pass before
            // wrote.
            for (int i = 0; i < sides; i++) {
                Point2D.Double[] star = new Point2D.Double[sides * 2];

                //point 0, 0
                star[0] = new Point2D.Double(nodes[0].x, nodes[0].y);
                //point 1, 6
                star[1] = new Point2D.Double(nodes[0].x + (nodes[2].x - nodes[0].x) / 3 + 2, nodes[1].y);
                //point 2, 8
                star[2] = new Point2D.Double((x1 + (x1 - nodes[0].x) / 2 - 2), nodes[1].y);
                //point 3, 12
                star[3] = new Point2D.Double(star[1].x + 2, (nodes[1].y + (nodes[1].y - nodes[0].y) * 2 / 3));
                //point 4, 16
                star[4] = new Point2D.Double(x2, (y3 + (y3 - star[3].y)));
                //point 5, 18
                star[5] = new Point2D.Double(nodes[0].x, (star[3].y + (star[4].y - star[3].y) / 3));
                //point 6, 24
                star[6] = new Point2D.Double(x4, star[4].y);
                //point 7, 30
                star[7] = new Point2D.Double((nodes[0].x - (star[3].x - nodes[0].x)), (star[3].y));
                //point 8, 32
                star[8] = new Point2D.Double((x2 - r.width - (x1 - nodes[0].x) / 2 + 2), star[2].y);
                //point 9, 36
                star[9] = new Point2D.Double(nodes[0].x + (nodes[0].x - x1) / 2, star[1].y);

                for (int j = 0; j < sides * 2; j++) {
                    nodes[j] = new Point2D.Double(star[j].x, star[j].y);
                }
            }
            // With ten points, passes i=1..9 draw consecutive edges, i=10 closes node 9 back to
            // node 0, and i=0 draws nothing.
            sides *= 2;
            for (int i = 0; i <= sides; i++) {
                if (i > 0 & i < sides) {
                    //draw lines between node points
                    g.drawLine((int) nodes[i - 1].x, (int) nodes[i - 1].y, (int) nodes[i].x, (int) nodes[i].y);
                } else if (i == sides) {
                    g.drawLine((int) nodes[i - 1].x, (int) nodes[i - 1].y, (int) nodes[0].x, (int) nodes[0].y);
                }
            }
        } else if (sides != (myHandler.getPolygonSides())) {//ie hexagon
            for (int i = 2; i < sides; i = i + 2) {
                //draw lines between node points
                g.drawLine((int) nodes[i - 1].x, (int) nodes[i - 1].y, (int) nodes[i + 1].x, (int) nodes[i + 1].y);
            }
            g.drawLine((int) nodes[sides - 1].x, (int) nodes[sides - 1].y, (int) nodes[1].x, (int) nodes[1].y);
        } else {
            for (int i = 1; i < sides; i++) {
                if (i < sides) {
                    //draw lines between node points
                    g.drawLine((int) nodes[i - 1].x, (int) nodes[i - 1].y, (int) nodes[i].x, (int) nodes[i].y);
                }
            }
            if (sides > 0) {
                g.drawLine((int) nodes[sides - 1].x, (int) nodes[sides - 1].y, (int) nodes[0].x, (int) nodes[0].y);
            }
        }
    }

    @Override
	public void deselectRect(Rectangle rect) {
        if (rect != null) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            g2.setColor(myHandler.getPenColour());
            // Drawing in XOR mode against white means the same outline drawn a second time
            // restores the pixels underneath, which erases it.
            g2.setXORMode(Color.white);
            drawPolygon(g2, rect);
            g2.dispose();
        }
    }

    @Override
	protected void selectObject() {
        selectRects(previousSelectionRect, selectionRect);
    }

    @Override
	protected void selectRects(Rectangle prev, Rectangle sel) {
        if ((prev != null) && (sel != null)) {
            Graphics2D g2 = (Graphics2D) outputDevice.getGraphics();
            // A pen colour whose RGB equals the page background would leave an invisible preview,
            // so gray is used instead; a white pen uses black as the XOR alternate.
            if (myHandler.getPenColour().getRGB() == domain.getCurrentPage().getBackgroundColour().getRGB()) {
                g2.setColor(Color.gray);
            } else {
                g2.setColor(myHandler.getPenColour());
            }
            if (myHandler.getPenColour().equals(Color.white)) {
                g2.setXORMode(Color.black);
            } else {
                g2.setXORMode(Color.white);
            }

            //draw polygon outlines
            drawPolygon(g2, prev);
            drawPolygon(g2, sel);

            g2.dispose();
        }
    }

    /**
     * TUIO object events are ignored by this tool.
     */
    @Override
	public void addTuioObject(TuioObject tobj) {
    }

    @Override
	public void updateTuioObject(TuioObject tobj) {
    }
}
