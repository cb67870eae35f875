/*
 * Keeps and draws a 24-pixel marker that the user drags around a protractor or along a ruler, and
 * works out the angle or distance it points to. Its position lives in x and y, and an x of -2000
 * means it is not placed yet: showDegrees or updateCalculate_Ruler then gives it a starting spot.
 * The updateLocation, alongWith and resetLocation methods move it during drags, mostly clamping it
 * 15 pixels inside the drawing area, while rotateAngle and rotateAngleLast carry the angle from
 * one call to the next. showMeasurementUnits runs updateCalculate_Ruler itself, so the triangle
 * points it draws are rebuilt on every paint.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolDataPoint extends Tools {

    /**
     * When true, drags and resets put the marker on the tool's current direction line at its
     * present radius, instead of letting it follow the mouse freely.
     */
    private boolean turnSnapToGrid = false;
    /**
     * Chooses whether the marker image is painted before the guide lines, so they cross over it,
     * or after them.
     */
    private boolean frontLine = true;
    /**
     * When set, painting draws one long line through the tool instead of the short guide and tick
     * to the marker.
     */
    private boolean linePast = false;
    private Image image = null;
    /**
     * -2000 marks the marker as not yet placed; showDegrees and updateCalculate_Ruler test for it
     * and put in a starting position.
     */
    private int x = -2000;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    /**
     * Top-left corner for the image, refreshed by getCenter from x and y; it sits half the marker
     * size up and left of the point.
     */
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Position saved during a resize gesture; an xPressed of -2000 tells alongWithResize to take a
     * new snapshot from x and y.
     */
    private int xPressed = 0;
    private int yPressed = 0;
    private double rotateAngle = 0;

    /**
     * Base angle kept between drags, so updateRotateAngle1 can add the tool's rotation onto it.
     */
    private double rotateAngleLast = 0;

    /**
     * Triangle built by updateCalculate_Ruler: A is the ruler origin, B is laid out from the
     * marker, C is where B's perpendicular meets the ruler edge, and C2 is where that
     * perpendicular crosses a line across the ruler. The ghost points are ends of 2000-pixel
     * segments used for the intersections.
     */
    private int tri_c_distance;
    private double tri_B_rotate;
    private Point tri_A;
    private Point tri_B;
    private Point tri_ghost_AC;
    private Point tri_ghost_BC;
    private Point tri_ghost_BC_LinePast;
    private Point tri_ghost_CB_LinePast;
    private Point tri_C;
    private Point toPt1;
    private Point toPt2;
    private Point tri_C2;
    /**
     * Distance from the ruler's zero mark to C, recomputed on each updateCalculate_Ruler.
     */
    private double measurementUnits_millimeter = 0.0;
    private double measurementUnits_inches = 0.0;

    public ToolDataPoint(boolean snapToGrid) throws IOException {
        this.turnSnapToGrid = snapToGrid;
        setAllow(false);
        this.setShowGeneralPath(false);
        // A failed image load throws IOException out of the constructor; width and height are set
        // only here, to 24 by 24.
        this.image = ResourceManager.getInstance().getImage("mathtools_datapoint.png");
        width = 24;
        height = 24;
    }
    public boolean getTurnSnapToGrid() {
        return turnSnapToGrid;
    }

    public void setTurnSnapToGrid(boolean bTurnSnapToGrid) {
        this.turnSnapToGrid = bTurnSnapToGrid;
    }

    public Image getImage() {
        return this.image;
    }

    /**
     * Rebuilds the hit outline as a circle one pixel smaller than the image, with its box starting
     * at the image's top-left corner, then strokes it 3 pixels wide in green only while
     * showGeneralPath is on.
     */
    public void ShowGeneralPath2(Graphics g) {
        this.setGeneralPath1(new GeneralPath(new Arc2D.Float(this.getCenterX(),
                this.getCenterY(), this.width - 1, this.height - 1,
                0.0f, 360.0f, Arc2D.OPEN)));
        this.setGeneralPath_1_to_2();

        if (this.getShowGeneralPath()) {
            Graphics2D g2 = ToolGraphics.getGraphics2D(g);
            g2.setColor(ToolColor.mGreen);
            g2.setStroke(new BasicStroke((float) 3.0));
            g2.draw(this.getGeneralPath2());
        }
    }

    public double getRotateAngle() {
        return this.rotateAngle;
    }

    /**
     * Moves the marker's box up and left by its full size and takes that box's centre, which lands
     * half the size from x and y. Example: x=100, y=50 at 24x24 gives box (76,26) and centre
     * (88,38), so an image drawn there spans 88 to 112 and is centred on the point.
     */
    private void getCenter() {
        Rectangle rotateCentreRect = new Rectangle(x, y, width, height);
        rotateCentreRect.translate(-1 * width, -1 * height);
        centerX = (int) rotateCentreRect.getCenterX();
        centerY = (int) rotateCentreRect.getCenterY();
    }

    public int getX() {
        return this.x;
    }

    public void setX(int px) {
        this.x = px;
    }

    public int getY() {
        return this.y;
    }

    public void setY(int py) {
        this.y = py;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Recomputes from the current position on every call, so the value follows setX and setY.
     */
    public int getCenterX() {
        getCenter();
        return centerX;
    }

    public int getCenterY() {
        getCenter();
        return centerY;
    }

    public Point getTri_A() {
        return this.tri_A;
    }

    public Point getTri_B() {
        return this.tri_B;
    }

    public Point getTri_C() {
        return this.tri_C;
    }

    public void updateLocation_Protractor(int mouseX, int mouseY,
            int lastMouseX, int lastMouseY,
            int lpMidX, int lpMidY, double lpAngle, double lpAngleLast, int maxWidth, int maxHeight) {
        Rectangle rect = new Rectangle(x, y, width, height);
        rect.translate(mouseX - lastMouseX, mouseY - lastMouseY);

        // Mouse coordinates are held at least 15 pixels inside the area; a clamped value also sets
        // x or y, and it then feeds the angle and radius below.
        if (mouseX < 15) {
            mouseX = x = 15;
        }

        if (mouseX > maxWidth - 15) {
            mouseX = x = maxWidth - 15;
        }

        if (mouseY < 15) {
            mouseY = y = 15;
        }

        if (mouseY > maxHeight - 15) {
            mouseY = y = maxHeight - 15;
        }

        // The mouse's angle from the protractor middle, plus the previous tool angle, gives the
        // marker angle; the whole-degree part of the mouse angle is kept for updateRotateAngle1.
        double angle = ToolGeom.getRotateAngle(lpMidX, lpMidY, mouseX, mouseY);
        this.rotateAngle = angle + lpAngleLast;
        this.rotateAngleLast = (int) (angle);
        this.rotateAngle = ToolGeom.checkRotateAngle(this.rotateAngle);

        if (getTurnSnapToGrid()) {

            // Takes the tool's own rotation and a quarter turn off the marker angle, then places
            // the marker on that direction at the mouse's distance from the middle, both measured
            // one pixel up-left as the drawing is.
            double protractorCurrentDegrees = this.rotateAngle - lpAngle - 90.0;

            int radius = (int) ToolGeom.getRadius(lpMidX - 1, lpMidY - 1, mouseX, mouseY);
            Point pt = ToolGeom.getDrawLineXYFromCenter(lpMidX - 1, lpMidY - 1, radius, protractorCurrentDegrees);
            x = (int) pt.getX();
            y = (int) pt.getY();
        } else {
            // Without snapping, the marker follows the mouse by the drag delta.
            x += mouseX - lastMouseX;
            y += mouseY - lastMouseY;
        }

        this.setShowGeneralPath(true);
    }

    public void updateLocation_Ruler(int mouseX, int mouseY,
            int lastMouseX, int lastMouseY,
            Point rulerCenterPoint, Point rulerEndPoint, int maxWidth, int maxHeight) {
        Rectangle rect = new Rectangle(x, y, width, height);
        rect.translate(mouseX - lastMouseX, mouseY - lastMouseY);

        // Same clamping as the protractor drag; with snapping on, the clamp is the only change
        // made to x and y here.
        if (mouseX < 15) {
            mouseX = x = 15;
        }

        if (mouseX > maxWidth - 15) {
            mouseX = x = maxWidth - 15;
        }

        if (mouseY < 15) {
            mouseY = y = 15;
        }

        if (mouseY > maxHeight - 15) {
            mouseY = y = maxHeight - 15;
        }


        if (!getTurnSnapToGrid()) {
            x += mouseX - lastMouseX;
            y += mouseY - lastMouseY;
        }
        this.setShowGeneralPath(true);
    }

    /**
     * Adds the tool's rotation to the stored base angle, so the marker turns with the tool between
     * drags.
     */
    public void updateRotateAngle1(double lpRotateAngle) {
        this.rotateAngle = lpRotateAngle + this.rotateAngleLast;
        this.rotateAngle = ToolGeom.checkRotateAngle(this.rotateAngle);
    }

    /**
     * Takes the tool's rotation off the marker angle and keeps the result as the new base for
     * updateRotateAngle1.
     */
    public void updateRotateAngle2(double lpRotateAngle) {
        this.rotateAngle = this.rotateAngle - lpRotateAngle;
        this.rotateAngle = ToolGeom.checkRotateAngle(this.rotateAngle);
        this.rotateAngleLast = this.rotateAngle;
    }

    /**
     * Marks the resize snapshot stale, so the next alongWithResize starts from the marker's
     * current place.
     */
    public void setPressed() {
        xPressed = -2000;
        yPressed = 0;

    }

    public void alongWithResize(int lpPreMidX, int lpPreMidY, int protractorRadius_PreResize,
            int protractorWidth_PreResize, int protractorWidth_Diff,
            int lpPostMidX, int lpPostMidY, double lpCurrentDegrees,
            int maxWidth, int maxHeight) {

        // The first call after setPressed seeds the snapshot; later calls reuse the point stored
        // at the end of the previous call.
        if (xPressed == -2000) {
            xPressed = this.x;
            yPressed = this.y;
        }
        // The distance from the pre-resize mid decides whether the point lies on or
        // beyond the protractor radius.
        int dataPointRadius = (int) ToolGeom.getRadius(lpPreMidX, lpPreMidY, xPressed, yPressed);
        int radius_Pre = (int) ToolGeom.getRadius(lpPreMidX - 1, lpPreMidY - 1, xPressed, yPressed);

        // points at or beyond the protractor radius grow by half the width change, inner points by a quarter
        double inc = 0;
        // Integer division: a width change of 10 adds 5 to an outer point's radius but only 2 to
        // an inner one.
        if (dataPointRadius >= protractorRadius_PreResize) {
            inc = protractorWidth_Diff / 2;
        } else {
            inc = protractorWidth_Diff / 4;
        }
        int radius = (int) (radius_Pre + inc);


        // The new radius is laid out from the new middle at -90 degrees and kept as the snapshot,
        // then that same distance is swung to the tool's current angle to place the marker.
        Point pt = ToolGeom.getDrawLineXYFromCenter(lpPostMidX, lpPostMidY, radius, -90.0);
        xPressed = (int) pt.getX();
        yPressed = (int) pt.getY();

        int radius_post = (int) ToolGeom.getRadius(lpPostMidX, lpPostMidY, xPressed, yPressed);
        pt = ToolGeom.getDrawLineXYFromCenter(lpPostMidX, lpPostMidY, radius_post, lpCurrentDegrees);
        this.x = (int) pt.getX();
        this.y = (int) pt.getY();

        // Keeps the marker at least 15 pixels inside the drawing area.
        if (this.x > maxWidth - 15) {
            this.x = maxWidth - 15;



        }
        
        if (this.x < 15) {
            this.x = 15;
        }
        
        if (this.y > maxHeight - 15) {
            this.y = maxHeight - 15;


        }
        
        if (this.y < 15) {
            this.y = 15;

        }
    }

    public void alongWithMove(int mouseX, int mouseY,
            int lastMouseX, int lastMouseY) {
        // Shifts the marker by the mouse delta so it travels with the tool when the tool is moved.
        this.x += mouseX - lastMouseX;
        this.y += mouseY - lastMouseY;
    }

    public void resetLocation(int mouseX, int mouseY,
            int lpMidX, int lpMidY, double lpCurrentDegrees, int maxWidth, int maxHeight) {
        // Runs only while the allow flag is set and clears it, so each allow grants one reset.
        // With snapping, the marker keeps its distance from the middle and turns onto the tool's
        // angle; without it, it jumps to the mouse. Either way it ends 15 pixels inside the area.
        if (getAllow()) {
            this.setAllow(false);

            if (getTurnSnapToGrid()) {
                int radius = (int) ToolGeom.getRadius(lpMidX, lpMidY, x, y);
                Point pt = ToolGeom.getDrawLineXYFromCenter(lpMidX, lpMidY, radius, lpCurrentDegrees);

                this.x = (int) pt.getX();
                this.y = (int) pt.getY();
            } else {
                this.x = mouseX;
                this.y = mouseY;
            }


            if (this.x > maxWidth - 15) {
                this.x = maxWidth - 15;


            }

            if (this.x < 15) {
                this.x = 15;
            }

            if (this.y > maxHeight - 15) {
                this.y = maxHeight - 15;



            }

            if (this.y < 15) {
                this.y = 15;
            }
        }
    }

    public void showDegrees(Graphics g,
            int lpMidX, int lpMidY,
            int diameter, double lpCurrentDegrees,
            boolean bShowDegrees, FontMetrics fm) {
        Graphics2D g2 = ToolGraphics.getGraphics2D(g);

        // While unplaced, the marker goes half an image width outside the dial rim. At a right
        // angle the sine is 1 and the cosine's tiny remainder truncates to 0, so diameter 200 and
        // width 24 give radius 112 and a position of (midX+112, midY).
        if (this.x == -2000) {
            int radius = (int) ((diameter + width) / 2);
            double radians = Math.PI / 2;


            double sine = Math.sin(radians);
            double cosine = Math.cos(radians);
            this.x = lpMidX + (int) (radius * sine);
            this.y = lpMidY + (int) (radius * cosine);
        }

        // Refreshes centerX and centerY from the position, which may have been set just above.
        getCenter();

        if (bShowDegrees) {
            g2.setColor(Color.black);

            // A is the marker angle in whole degrees without its sign, and B is its supplement,
            // wrapped positive: an angle of -200 gives A=200 and B=-20+360=340.
            int A = Math.abs((int) (rotateAngle));
            int B = 180 - Math.abs((int) (rotateAngle));

            if (B < 0) {
                B = B + 360;
            }
            String angleA = Integer.toString(A) + "\u00B0";
            String angleB = Integer.toString(B) + "\u00B0";
            Font font = new Font("Ariel", Font.BOLD, 12);
            g2.setFont(font);

            // Both labels are right-aligned to the image's right edge (x+12), with widths taken
            // from the passed font metrics; A goes below the image and B above it.
            int AlignmentRight = this.centerX + 24;

            g2.setColor(Color.blue);
            g2.drawString(angleA,
                    AlignmentRight - fm.stringWidth(angleA),
                    this.centerY + this.height + 14);

            g2.setColor(Color.black);
            g2.drawString(angleB,
                    AlignmentRight - fm.stringWidth(angleB),
                    this.centerY - 4);


        }

        // Painting the image here puts the guide lines on top of it; otherwise it is painted at
        // the end.
        if (this.frontLine) {
            g2.drawImage(this.getImage(), this.centerX, this.centerY, this.width, this.height, null);
        }

        g2.setColor(ToolColor.mBlue);
        g2.setStroke(new BasicStroke((float) 1.0));

        if (!this.linePast) {
            // Snapped: the guide runs from one pixel up-left of the middle out to the marker's
            // radius along the tool angle, and an 11-pixel tick continues past its end.
            if (getTurnSnapToGrid()) {
                int radius = (int) ToolGeom.getRadius(lpMidX - 1, lpMidY - 1, x, y);
                Point pt = ToolGeom.getDrawLineXYFromCenter(lpMidX - 1, lpMidY - 1, radius, lpCurrentDegrees);
                g2.drawLine(lpMidX - 1,
                        lpMidY - 1,
                        (int) pt.getX(),
                        (int) pt.getY());

                //for a little small line length
                Point p = ToolGeom.getDrawLineXYFromCenter((int) pt.getX(), (int) pt.getY(), 11, lpCurrentDegrees);
                g2.drawLine((int) pt.getX(),
                        (int) pt.getY(),
                        (int) p.getX(),
                        (int) p.getY());


            } else {
                // Free: centerX+12 and centerY+12 are x and y again, so the line ends at the
                // marker itself, and the tick starts there along the tool angle.
                int dx1 = lpMidX - 1;
                int dy1 = lpMidY - 1;
                int dx2 = this.centerX + 12;
                int dy2 = this.centerY + 12;
                g2.drawLine(dx1, dy1, dx2, dy2);

                //for a little small line length
                Point p = ToolGeom.getDrawLineXYFromCenter(x, y, 11, lpCurrentDegrees);
                g2.drawLine(x, y, (int) p.getX(), (int) p.getY());

            }


        }

        if (this.linePast) {

            // A 2000-pixel length reaches past any normal drawing area, giving an unbroken line
            // from the middle.
            int plus = 2000;
            Point p = ToolGeom.getDrawLineXYFromCenter(lpMidX, lpMidY, plus, lpCurrentDegrees);
            g2.drawLine(lpMidX - 1, lpMidY - 1, (int) p.getX(), (int) p.getY());

        }

        if (!this.frontLine) {
            g2.drawImage(this.getImage(), this.centerX, this.centerY, this.width, this.height, null);
        }
    }

    /**
     * Rebuilds the ruler triangle and turns the distance along the ruler edge into millimetres and
     * inches.
     */
    public void updateCalculate_Ruler(double scale, int lpX, int lpY, int lpW, int lpH, double lpCurrentDegrees) {

        // While unplaced, the marker starts 15 scaled pixels right of the ruler origin and 50
        // pixels above it, with both readings at zero.
        if (this.x == -2000) {
            this.x = (int) (lpX + (15.0 * scale));
            this.y = lpY - 50;

            measurementUnits_millimeter = 0.0;
            measurementUnits_inches = 0.0;
        }

        tri_A = new Point(lpX, lpY);
        tri_c_distance = (int) ToolGeom.getRadius(tri_A.x, tri_A.y, this.x, this.y);
        tri_B_rotate = ToolGeom.getRotateAngle(tri_A.x, tri_A.y, this.x, this.y);
        // B is laid out from A at the marker's distance, along the angle from A toward the marker.
        tri_B = ToolGeom.getDrawLineXYFromCenter(tri_A.x, tri_A.y, tri_c_distance,
                -90.0 + tri_B_rotate);


        // 2000-pixel segments from A run both ways along the ruler edge (-90 and -270 plus the
        // tool angle), and those from B run both ways at right angles to it; these long segments
        // are what the intersections use.
        tri_ghost_AC = ToolGeom.getDrawLineXYFromCenter(tri_A.x, tri_A.y, 2000,
                -90.0 + lpCurrentDegrees);

        Point tri_ghost_AC_rev = ToolGeom.getDrawLineXYFromCenter(tri_A.x, tri_A.y, 2000,
                -270.0 + lpCurrentDegrees);

        tri_ghost_BC_LinePast = ToolGeom.getDrawLineXYFromCenter(tri_B.x, tri_B.y, 2000,
                -180.0 + lpCurrentDegrees);
        tri_ghost_CB_LinePast = ToolGeom.getDrawLineXYFromCenter(tri_B.x, tri_B.y, 2000,
                (double) lpCurrentDegrees);
        // A (0,0) result is taken as no hit, so the four pairings of forward and reverse halves
        // are tried in turn; if all four give (0,0), C stays at (0,0).
        tri_C = ToolGeom.findIntersection(tri_A, tri_ghost_AC, tri_B, tri_ghost_BC_LinePast);

        if (tri_C.x == 0 && tri_C.y == 0) {
            tri_C = ToolGeom.findIntersection(tri_A, tri_ghost_AC, tri_B, tri_ghost_CB_LinePast);
            if (tri_C.x == 0 && tri_C.y == 0) {
                tri_C = ToolGeom.findIntersection(tri_A, tri_ghost_AC_rev, tri_B, tri_ghost_BC_LinePast);
                if (tri_C.x == 0 && tri_C.y == 0) {
                    tri_C = ToolGeom.findIntersection(tri_A, tri_ghost_AC_rev, tri_B, tri_ghost_CB_LinePast);
                }
            }
        }

        //get C2

        toPt1 = ToolGeom.getDrawLineXYFromCenter(
                tri_A.x, tri_A.y, (int) (lpH - (8.0 * scale)),
                -180.0 + lpCurrentDegrees);

        // toPt1 lies lpH minus 8 scaled pixels across the ruler from A; segments from it along the
        // edge meet B's perpendicular at C2, and the reverse half is tried when the forward one
        // gives (0,0).
        toPt2 = ToolGeom.getDrawLineXYFromCenter(
                toPt1.x, toPt1.y, 2000, -90.0 + lpCurrentDegrees);

        Point toPt2_rev = ToolGeom.getDrawLineXYFromCenter(
                toPt1.x, toPt1.y, 2000, -270.0 + lpCurrentDegrees);

        tri_C2 = ToolGeom.findIntersection(toPt1, toPt2, tri_ghost_CB_LinePast, tri_ghost_BC_LinePast);

        if (tri_C2.x == 0 && tri_C2.y == 0) {
            tri_C2 = ToolGeom.findIntersection(toPt1, toPt2_rev, tri_ghost_CB_LinePast, tri_ghost_BC_LinePast);
        }

        getCenter();

        // The zero mark is 15 scaled pixels along the edge from A, matching the unplaced start;
        // both readings measure from there to C.
        Point tri_A_OffSet = ToolGeom.getDrawLineXYFromCenter(tri_A.x, tri_A.y, (int) (15.0 * scale),
                -90.0 + lpCurrentDegrees);

        measurementUnits_millimeter = ToolGeom.getMeasurementUnits_millimeter(tri_A_OffSet, tri_C, scale);
        measurementUnits_inches = ToolGeom.getMeasurementUnits_inches(tri_A_OffSet, tri_C, scale);
    }

    public void showMeasurementUnits(Graphics g, double scale,
            int lpX, int lpY, int lpW, int lpH, double lpCurrentDegrees,
            boolean bShowMeasurementUnits, FontMetrics fm, boolean showWireFrameWorks) {
        Graphics2D g2 = ToolGraphics.getGraphics2D(g);

        // The triangle is recomputed before drawing, so every point used below is current and set.
        updateCalculate_Ruler(scale, lpX, lpY, lpW, lpH, lpCurrentDegrees);

        if (bShowMeasurementUnits) {
            g2.setColor(Color.black);

            // The inch reading goes below the image and the millimetre reading above it, both
            // right-aligned to x-2 (centerX+10).
            String angleA = Double.toString(measurementUnits_inches) + "\" ";
            String angleB = Double.toString(measurementUnits_millimeter) + "mm ";
            Font font = new Font("Ariel", Font.BOLD, 12);
            g2.setFont(font);

            int AlignmentRight = this.centerX + 10;

            g2.setColor(Color.blue);
            g2.drawString(angleA,
                    AlignmentRight - fm.stringWidth(angleA),
                    this.centerY + this.height + 14);

            g2.setColor(Color.black);
            g2.drawString(angleB,
                    AlignmentRight - fm.stringWidth(angleB),
                    this.centerY - 4);


        }

        if (this.frontLine) {


            g2.drawImage(this.getImage(), this.centerX, this.centerY, this.width, this.height, null);

        }

        // Overlay with dashed green circles around the marker and the ruler origin, a circle of
        // radius c about A, and triangle A-B-C; thick red circles and the path A, toPt1, C2, C
        // show how C2 was found.
        if (showWireFrameWorks) {

            g2.setStroke(new BasicStroke(1.0f,
                    BasicStroke.CAP_ROUND,
                    BasicStroke.JOIN_ROUND,
                    1.0f,
                    new float[]{2.0f},
                    0.0f));
            g2.setColor(ToolColor.mGreen);
            g2.drawArc(this.x - 15, this.y - 15,
                    15 * 2, 15 * 2,
                    0, 360);

            g2.drawArc(lpX - tri_c_distance, lpY - tri_c_distance,
                    tri_c_distance * 2, tri_c_distance * 2,
                    0, 360);

            //draw triangle
            g2.drawLine(tri_A.x, tri_A.y, tri_B.x, tri_B.y);
            g2.drawLine(tri_A.x, tri_A.y, tri_C.x, tri_C.y);
            g2.drawLine(tri_B.x, tri_B.y, tri_C.x, tri_C.y);

            //draw A center of curve

            g2.drawArc(lpX - 15, lpY - 15,
                    15 * 2, 15 * 2,
                    0, 360);



            //draw Angle C2!

            g2.setColor(ToolColor.mRed);

            g2.setStroke(new BasicStroke((float) 3.0));
            g2.drawArc(toPt1.x - 15, toPt1.y - 15,
                    15 * 2, 15 * 2,
                    0, 360);

            g2.drawArc(tri_C2.x - 15, tri_C2.y - 15,
                    15 * 2, 15 * 2,
                    0, 360);
            g2.drawArc(tri_C.x - 15, tri_C.y - 15,
                    15 * 2, 15 * 2,
                    0, 360);

            g2.drawLine(lpX, lpY, toPt1.x, toPt1.y);
            g2.drawLine(toPt1.x, toPt1.y, tri_C2.x, tri_C2.y);
            g2.drawLine(tri_C2.x, tri_C2.y, tri_C.x, tri_C.y);
        }



        g2.setStroke(new BasicStroke((float) 1.0));
        // The blue guide from B to its foot on the edge appears only without snapping; a C2 with
        // an x of 0 is read as the missed intersection, and its segment turns green.
        if (!this.linePast && !getTurnSnapToGrid()) {
            g2.setColor(ToolColor.mBlue);
            g2.drawLine(tri_B.x, tri_B.y, tri_C.x, tri_C.y);

            if (tri_C2.x == 0) {
                g2.setColor(ToolColor.mGreen);
            }

            g2.drawLine(tri_C2.x, tri_C2.y, tri_C.x, tri_C.y);

            Point p = ToolGeom.getDrawLineXYFromCenter(x, y, lpH, lpCurrentDegrees);

            // Ticks of 11 and 10 pixels on either side of B, along the tool angle, mark a short
            // cross-line at the marker.
            p = ToolGeom.getDrawLineXYFromCenter(tri_B.x, tri_B.y, 11, (double) lpCurrentDegrees);
            g2.drawLine(tri_B.x, tri_B.y, (int) p.getX(), (int) p.getY());

            p = ToolGeom.getDrawLineXYFromCenter(tri_B.x, tri_B.y, 10, (double) lpCurrentDegrees + 180.0);
            g2.drawLine(tri_B.x, tri_B.y, (int) p.getX(), (int) p.getY());
        }



        if (this.linePast) {
            // Line-past mode draws B's perpendicular at its full 4000-pixel length, between the
            // two ghost ends.
            g2.drawLine(tri_ghost_BC_LinePast.x, tri_ghost_BC_LinePast.y,
                    tri_ghost_CB_LinePast.x, tri_ghost_CB_LinePast.y);
        }

        if (!this.frontLine) {
            g2.drawImage(this.getImage(), this.centerX, this.centerY, this.width, this.height, null);
        }
    }
}
