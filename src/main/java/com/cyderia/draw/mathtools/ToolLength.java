/*
 * Holds the images for a length tool and draws its highlight outline with two arrow images beside
 * the mouse. The constructor loads four images, passing on any IOException, and sets the first
 * outline to a 66-pixel circle at the origin. showGeneralPath2_Ruler draws whatever second outline
 * Tools holds, and only while showGeneralPath is on.
 */
package com.cyderia.draw.mathtools;

import com.cyderia.draw.ResourceManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;

public class ToolLength extends Tools {

    private Image image = null;
    private Image image1 = null;
    /**
     * Width and height of the first outline circle.
     */
    private Point imageSize = new Point(66, 66);
    private Image image_left = null;
    private Image image_right = null;

    public ToolLength() throws IOException {
        setAllow(false);
        this.setShowGeneralPath(false);
        this.image = ResourceManager.getInstance().getImage("mathtools_length.png");
        this.image1 = ResourceManager.getInstance().getImage("mathtools_length1.png");
        this.image_left = ResourceManager.getInstance().getImage("mathtools_arrow_green_left.png");
        this.image_right = ResourceManager.getInstance().getImage("mathtools_arrow_green_right.png");
        this.setGeneralPath1(
                new GeneralPath(new Arc2D.Float(0f, 0f,
                imageSize.x, imageSize.y,
                0.0f, 360.0f, Arc2D.OPEN)));
    }

    public Image getImage() {
        return this.image;
    }

    public Image getImage1() {
        return this.image1;
    }

    public Image getImageLeft() {
        return this.image_left;
    }

    public Image getImageRight() {
        return this.image_right;
    }

    public void showGeneralPath2_Ruler(Graphics g, double scale, int lastMouseMoveX, int lastMouseMoveY) {
        if (this.getShowGeneralPath()) {
            Graphics2D g2 = ToolGraphics.getGraphics2D(g);

            g2.setColor(ToolColor.mGreen);
            // The stroke scales with the tool: 6 pixels at scale 1, 3 at scale 0.5.
            g2.setStroke(new BasicStroke((float) (6.0 * scale)));
            g2.draw(this.getGeneralPath2());



            // The arrows sit on either side of the mouse, 12 pixels up: at (100,50) the left one's
            // top-left is (60,38) and the right one's is (116,38). Rotating by 0 radians leaves
            // the transform a plain translation.
            AffineTransform tr1 = AffineTransform.getTranslateInstance(
                    lastMouseMoveX - 40,
                    lastMouseMoveY - 12);
            tr1.rotate(Math.toRadians(0), 0, 0);
            g2.drawImage(getImageLeft(), tr1, null);

            AffineTransform tr2 = AffineTransform.getTranslateInstance(
                    lastMouseMoveX + 16,
                    lastMouseMoveY - 12);
            tr2.rotate(Math.toRadians(0), 0, 0);
            g2.drawImage(getImageRight(), tr2, null);

        }
    }
}
