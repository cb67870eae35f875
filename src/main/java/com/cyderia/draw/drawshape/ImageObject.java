/*
 * Holds a bitmap as a rotatable, scalable, flippable rectangle on a drawing page. The
 * full-resolution pixels sit in origImage, and makeShape builds myImage from them, resized to the
 * rectangle spanned by unrotx, unroty to unrotx2, unroty2. The draw methods paint myImage into
 * that rectangle under a rotation about the centre of getBounds, with drawPartial also applying
 * the flip mode. The scaled unrot corners track the unscaled ounrot corners through scale, which
 * multiplies, and reverseScale, which divides, so move and setScaleTransform change the scaled
 * corners and then refresh the unscaled ones and the bitmap. Both bitmaps are transient, so
 * writeObject and readObject stream every field and the pixels by hand in one fixed order.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

public class ImageObject extends FillRectangleShape {

	private static final long serialVersionUID = -6925372255122995705L;

	/**
	 * Copies any Image into a new ARGB BufferedImage of the same size by drawing it at the origin,
	 * so later changes to the source do not reach the copy; the source's size must already be
	 * known, as getWidth(null) returns -1 otherwise.
	 */
	protected static BufferedImage copyBufferedImage(Image image) {
		BufferedImage returnImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = returnImage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		image.flush();
		returnImage.flush();
		return returnImage;
	}

	/**
	 * Working copy of origImage resized to the unrotated rectangle; being transient, it is null
	 * after construction and after deserialization, and makeShape rebuilds it whenever it is null.
	 */
	protected transient BufferedImage myImage = null;
	/**
	 * Source bitmap at its own resolution; every resize in makeShape and scaleToThumb starts from
	 * it, so resizes do not compound.
	 */
	public transient BufferedImage origImage = null;
	/**
	 * Unscaled corners of the unrotated image rectangle; scale multiplies them by scalex and
	 * scaley to give the unrot corners.
	 */
	protected int ounrotx, ounroty, ounrotx2, ounroty2;
	protected transient BufferedImage thimg = null;
	/**
	 * Current scaled corners of the image rectangle before rotation; the draw methods stretch the
	 * bitmap onto exactly this rectangle and rotate it afterwards.
	 */
	protected int unrotx, unroty, unrotx2, unroty2;
	
	/**
	 * Mirror mode read by drawPartial: "horizontal", "vertical" or "both"; any other value draws
	 * the image unflipped.
	 */
	private String flip="";

	/**
	 * Sizes the shape from im's own pixel dimensions and keeps an ARGB copy of im as origImage.
	 */
	public ImageObject(Image im, int pX, int pY, double pScalex, double pScaley) {
		
		this(pX, pY, im.getWidth(null), im.getHeight(null), pScalex, pScaley, Color.white, 2f);
		origImage = copyBufferedImage(im);
		im.flush();
		im = null;
	}

	/**
	 * Takes the size from im but the pixels from pOrgImage, so the stored pixels may differ in
	 * size from the rectangle; makeShape resizes them to fit.
	 */
	public ImageObject(Image im, Image pOrgImage, int pX, int pY, double pScalex, double pScaley) {

		this(pX, pY, im.getWidth(null), im.getHeight(null), pScalex, pScaley, Color.white, 2f);
		origImage = copyBufferedImage(pOrgImage);		
		im.flush();
		im = null;
		pOrgImage.flush();
		pOrgImage = null;
	}

	/**
	 * The bitmap is deep-copied so the two objects never share pixels, and the angle, both corner
	 * sets and the flip mode are carried over; myImage stays null until the first draw rebuilds
	 * it.
	 */
	public ImageObject(ImageObject srcObj) {

		super(srcObj);
		origImage = copyBufferedImage(srcObj.origImage);

		angle = srcObj.angle;
		unrotx = srcObj.unrotx;
		unroty = srcObj.unroty;
		unrotx2 = srcObj.unrotx2;
		unroty2 = srcObj.unroty2;
		ounrotx = srcObj.ounrotx;
		ounroty = srcObj.ounroty;
		ounrotx2 = srcObj.ounrotx2;
		ounroty2 = srcObj.ounroty2;
		flip=srcObj.flip;
	}

	/**
	 * Both the scaled and unscaled corner sets start as copies of x, y and x2, y2 as set by the
	 * superclass.
	 */
	public ImageObject(int px, int py, int pwidth, int pheight, double pscalex, double pscaley, Color pcolour,
			float plineWidth) {

		super(px, py, pwidth, pheight, pscalex, pscaley, pcolour, plineWidth);
		unrotx = x;
		unroty = y;
		unrotx2 = x2;
		unroty2 = y2;
		ounrotx = x;
		ounroty = y;
		ounrotx2 = x2;
		ounroty2 = y2;
	}

	/**
	 * Takes four corners, but the image rectangle for both corner sets comes from the first and
	 * third, x, y and x2, y2.
	 */
	public ImageObject(int px, int py, int px1, int py1, int px2, int py2, int px3, int py3, double pscalex,
			double pscaley, Color pcolour, float plineWidth) {

		super(px, py, px1, py1, px2, py2, px3, py3, pscalex, pscaley, pcolour, plineWidth, false);
		unrotx = x;
		unroty = y;
		unrotx2 = x2;
		unroty2 = y2;
		ounrotx = x;
		ounroty = y;
		ounrotx2 = x2;
		ounroty2 = y2;
	}

	/**
	 * Returns a deep copy through the copy constructor rather than Object.clone, so the bitmap is
	 * duplicated.
	 */
	public Object clone() {

		return new ImageObject(this);
	}

	/**
	 * Builds myImage lazily and returns the bounds without painting when hidden and hideOnClick
	 * are both set. Flipped images are fresh copies made on each call, so myImage itself is never
	 * mirrored.
	 */
	public Rectangle drawPartial(Graphics2D g2D, boolean forceDraw, BufferedImage destImage, PixelImage sourceImage) {

		if (myImage == null) {
			makeShape();
		}
		if (hidden && hideOnClick) {
			return getBounds();
		}
		
		BufferedImage drawImg = myImage;
		if(flip!=null && flip.equals("horizontal")){
			drawImg=this.horizontalflip(myImage);
		}else if(flip!=null  && flip.equals("vertical")){
			drawImg=this.verticalflip(myImage);
		}else if(flip!=null  && flip.equals("both")){
			drawImg=this.horizontalflip(myImage);
			drawImg=this.verticalflip(drawImg);
		}
		// The rotation is pre-concatenated with the current transform so it acts in page
		// coordinates beneath any view transform g2D already had; restoring def afterwards keeps
		// later drawing unrotated.
		AffineTransform def = g2D.getTransform();
		AffineTransform rota = AffineTransform.getRotateInstance(angle, getBounds().getCenterX(), getBounds().getCenterY());
		rota.preConcatenate(def);
		g2D.setTransform(rota);
		g2D.setComposite(makeComposite(alpha));
		// Stretches the whole bitmap into the unrot rectangle; e.g. a 100 by 50 myImage drawn into
		// 10,20 to 110,70 maps pixel for pixel.
		g2D.drawImage(drawImg, unrotx, unroty, unrotx2, unroty2, 0, 0, drawImg.getWidth(), drawImg.getHeight(), null);
		g2D.setTransform(def);

		paintExtraImages(g2D);

		return getBounds();
	}

	/**
	 * Draws for another output size: the page scale wraps the rotation and is applied on top of
	 * the graphics' current transform, which is put back afterwards.
	 */
	public void drawScaled(Graphics2D g2D, double pscalex, double pscaley, int width, int height,
			BufferedImage destImage, PixelImage sourceImage) {

		AffineTransform at = AffineTransform.getScaleInstance(pscalex, pscaley);
		AffineTransform rota = AffineTransform.getRotateInstance(angle, getBounds().getCenterX(), getBounds()
				.getCenterY());
		// concatenate turns the corners about the centre of their bounds, then scales them.
		at.concatenate(rota);

		AffineTransform def = g2D.getTransform();
		g2D.transform(at);

		g2D.setComposite(makeComposite(alpha));
		g2D.drawImage(myImage, unrotx, unroty, unrotx2, unroty2, 0, 0, myImage.getWidth(), myImage.getHeight(), null);

		g2D.setTransform(def);
	}

	/**
	 * Uses thumbscaleX and thumbscaleY from scaleToThumb in place of drawScaled's parameters, and
	 * paints myImage rather than thimg.
	 */
	public void drawThumb(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {

		AffineTransform at = AffineTransform.getScaleInstance(thumbscaleX, thumbscaleY);
		AffineTransform rota = AffineTransform.getRotateInstance(angle, getBounds().getCenterX(), getBounds()
				.getCenterY());
		// concatenate applies the rotation first and the thumbnail scale second, as drawScaled does.
		at.concatenate(rota);

		AffineTransform def = g2D.getTransform();
		g2D.transform(at);

		g2D.setComposite(makeComposite(alpha));
		g2D.drawImage(myImage, unrotx, unroty, unrotx2, unroty2, 0, 0, myImage.getWidth(), myImage.getHeight(), null);

		g2D.setTransform(def);
	}

	/**
	 * @return Returns the origImage.
	 */
	public BufferedImage getOrigImage() {

		return origImage;
	}

	/**
	 * @return Returns the ounrotx.
	 */
	public int getOunrotx() {

		return ounrotx;
	}

	/**
	 * @return Returns the ounrotx2.
	 */
	public int getOunrotx2() {

		return ounrotx2;
	}

	/**
	 * @return Returns the ounroty.
	 */
	public int getOunroty() {

		return ounroty;
	}

	/**
	 * @return Returns the ounroty2.
	 */
	public int getOunroty2() {

		return ounroty2;
	}

	/**
	 * @return Returns the unrotx.
	 */
	public int getUnrotx() {

		return unrotx;
	}

	/**
	 * @return Returns the unrotx2.
	 */
	public int getUnrotx2() {

		return unrotx2;
	}

	/**
	 * @return Returns the unroty.
	 */
	public int getUnroty() {

		return unroty;
	}

	/**
	 * @return Returns the unroty2.
	 */
	public int getUnroty2() {

		return unroty2;
	}

	/**
	 * After the base shape is rebuilt, refreshes myImage from origImage; when there is no
	 * origImage nothing more happens.
	 */
	public void makeShape() {

		super.makeShape();
		if (origImage != null) {

			// The target size is the absolute corner span, so swapped corners still give a
			// positive size; e.g. unrotx 110 and unrotx2 10 give width 100.
			int width = Math.abs(unrotx2-unrotx);
			int height = Math.abs(unroty2-unroty);
			if ((myImage != null) && (myImage.getWidth() != width) && (myImage.getHeight() != height)) {
				myImage.flush();
				myImage = null;
			}
			if (myImage == null) {
				// A zero span cannot make a bitmap, so the original's own size is used instead.
				if((width<=0.0) || (height <=0.0)){
					width = origImage.getWidth();
					height = origImage.getHeight();
				}
				// getScaledInstance returns a plain Image, so it is drawn into an ARGB buffer to
				// get pixels that can be read and streamed.
				Image img = origImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
				myImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics g = myImage.getGraphics();
				g.drawImage(img, 0, 0, null);
				g.dispose();
				img.flush();
				img = null;
			}
		}
	}

	/**
	 * Translates the four base corners and the two image corners by px, py, rounding back to ints;
	 * e.g. a move of 5, -3 turns unrotx, unroty 10, 20 into 15, 17. reverseScale runs after the
	 * corners change so the unscaled corners follow the move.
	 */
	public void move(int px, int py) {

		AffineTransform at = AffineTransform.getTranslateInstance(px, py);

		Point2D.Double pnt1 = new Point2D.Double(x, y);
		at.transform(pnt1, pnt1);

		Point2D.Double pnt2 = new Point2D.Double(x1, y1);
		at.transform(pnt2, pnt2);

		Point2D.Double pnt3 = new Point2D.Double(x2, y2);
		at.transform(pnt3, pnt3);

		Point2D.Double pnt4 = new Point2D.Double(x3, y3);
		at.transform(pnt4, pnt4);

		x = round(pnt1.x);
		y = round(pnt1.y);
		x1 = round(pnt2.x);
		y1 = round(pnt2.y);
		x2 = round(pnt3.x);
		y2 = round(pnt3.y);
		x3 = round(pnt4.x);
		y3 = round(pnt4.y);

		Point2D.Double upnt1 = new Point2D.Double(unrotx, unroty);
		at.transform(upnt1, upnt1);
		unrotx = round(upnt1.x);
		unroty = round(upnt1.y);

		Point2D.Double upnt2 = new Point2D.Double(unrotx2, unroty2);
		at.transform(upnt2, upnt2);
		unrotx2 = round(upnt2.x);
		unroty2 = round(upnt2.y);

		reverseScale();
		makeShape();
	}

	/**
	 * Copies every unscaled corner into its scaled counterpart, then runs reverseScale with the
	 * current scale factors.
	 */
	public void originalToScale() {

		x = ox;
		y = oy;
		x1 = ox1;
		y1 = oy1;
		x2 = ox2;
		y2 = oy2;
		x3 = ox3;
		y3 = oy3;

		unrotx = ounrotx;
		unroty = ounroty;
		unrotx2 = ounrotx2;
		unroty2 = ounroty2;

		reverseScale(scalex, scaley);
	}

	/**
	 * Reads fields in exactly the order writeObject writes them; adding or moving a field in one
	 * method without the other breaks every saved stream.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		x = in.readInt();
		y = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		x3 = in.readInt();
		y3 = in.readInt();

		ox = in.readInt();
		oy = in.readInt();
		ox1 = in.readInt();
		oy1 = in.readInt();
		ox2 = in.readInt();
		oy2 = in.readInt();
		ox3 = in.readInt();
		oy3 = in.readInt();

		scalex = in.readDouble();
		scaley = in.readDouble();

		colour = (Color) (in.readObject());
		lineWidth = in.readFloat();

		int imwidth = in.readInt();
		int imheight = in.readInt();
		int rgbData[] = (int[]) null;
		int rgbDataLength = in.readInt();
		// Rejects a non-positive size or a pixel count that is not exactly width times height; the
		// product is taken as a long so that a large width and height cannot overflow into a
		// match. E.g. 3000 by 2000 requires exactly 6,000,000 ints.
		if (imwidth <= 0 || imheight <= 0 || rgbDataLength != (long) imwidth * imheight) {
			throw new InvalidObjectException("Invalid image data size");
		}
		if (rgbDataLength > 0) {
			rgbData = readRgbData(in, rgbDataLength);
		}
		angle = in.readFloat();
		unrotx = in.readInt();
		unroty = in.readInt();
		unrotx2 = in.readInt();
		unroty2 = in.readInt();
		ounrotx = in.readInt();
		ounroty = in.readInt();
		ounrotx2 = in.readInt();
		ounroty2 = in.readInt();
		hidden = in.readBoolean();
		hideOnClick = in.readBoolean();
		usingGotoPage = in.readBoolean();
		gotoPage = in.readInt();
		usingLink = in.readBoolean();
		myLink = in.readUTF();
		alpha = in.readFloat();
		filled = in.readBoolean();
		fillcolour = (Color) (in.readObject());
		isClone = in.readBoolean();
		isLocked = in.readBoolean();
		
		flip = in.readUTF();

		// Pixels are applied only after every field is read, replacing or reusing origImage;
		// myImage stays null until makeShape runs.
		setImageData(imwidth, imheight, rgbData);
	}

	/**
	 * Starts with at most 65,536 slots and doubles, capped at length, only as ints actually
	 * arrive, so a large declared count on a short stream fails on reading before the whole array
	 * is allocated; e.g. 200,000 grows 65,536, 131,072, then 200,000.
	 */
	private static int[] readRgbData(ObjectInputStream in, int length) throws IOException {

		int[] data = new int[Math.min(length, 1 << 16)];
		for (int i = 0; i < length; i++) {
			if (i == data.length) {
				data = Arrays.copyOf(data, (int) Math.min(length, (long) data.length * 2));
			}
			data[i] = in.readInt();
		}
		return data;
	}

	/**
	 * Derives the unscaled image corners by dividing the scaled ones by the scalex and scaley
	 * fields after the superclass has run, not by the parameters; e.g. unrotx 60 at scalex 1.5
	 * gives ounrotx 40.
	 */
	public void reverseScale(double pscalex, double pscaley) {

		super.reverseScale(pscalex, pscaley);
		ounrotx = round(unrotx / scalex);
		ounroty = round(unroty / scaley);
		ounrotx2 = round(unrotx2 / scalex);
		ounroty2 = round(unroty2 / scaley);
	}

	/**
	 * Inverse of reverseScale, multiplying the unscaled corners by the scale fields; e.g. ounrotx
	 * 40 at scalex 1.5 gives unrotx 60.
	 */
	public void scale(double pscalex, double pscaley) {

		super.scale(pscalex, pscaley);
		unrotx = round(ounrotx * scalex);
		unroty = round(ounroty * scaley);
		unrotx2 = round(ounrotx2 * scalex);
		unroty2 = round(ounroty2 * scaley);
	}

	/**
	 * A zero factor leaves everything unchanged; otherwise the thumbnail corners are the current
	 * corners times the factors, and thimg is built only when the x1-x and y2-y spans are
	 * positive. E.g. x 100 and x1 300 at 0.25 give a thumbnail 50 pixels wide.
	 */
	public void scaleToThumb(double pThscalex, double pThscaley) {

		if ((pThscalex != 0) && (pThscaley != 0)) {
			thumbscaleX = pThscalex;
			thumbscaleY = pThscaley;
			thx = round(x * pThscalex);
			thy = round(y * pThscaley);
			thx1 = round(x1 * pThscalex);
			thy1 = round(y1 * pThscaley);
			thx2 = round(x2 * pThscalex);
			thy2 = round(y2 * pThscaley);
			thx3 = round(x3 * pThscalex);
			thy3 = round(y3 * pThscaley);

			if (thx1 - thx > 0 && thy2 - thy > 0) {
				thimg = new BufferedImage(thx1 - thx, thy2 - thy, BufferedImage.TYPE_INT_ARGB);
				Graphics g = thimg.getGraphics();
				Image img = origImage.getScaledInstance(thx1 - thx, thy2 - thy, Image.SCALE_SMOOTH);
				g.drawImage(img, 0, 0, null);
				g.dispose();
				img.flush();
				img = null;
			}
		}
	}

	/**
	 * Copies buf into origImage, reusing the existing buffer when its size matches and allocating
	 * a fresh ARGB one otherwise; myImage is not rebuilt here.
	 */
	public void setImage(BufferedImage buf) {

		int w = buf.getWidth();
		int h = buf.getHeight();
		if ((origImage != null) && ((origImage.getWidth() != w) || (origImage.getHeight() != h))) {
			origImage.flush();
			origImage = null;
		}
		if (origImage == null) {
			origImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		if (origImage != null) {
			Graphics g = origImage.getGraphics();
			g.drawImage(buf, 0, 0, null);
			g.dispose();
		}
		buf.flush();
		buf = null;
	}

	/**
	 * Writes raw ARGB pixels into origImage, reallocating on a size change; rgbData must hold
	 * width times height entries in row order with stride width.
	 */
	public void setImageData(int width, int height, int rgbData[]) {

		if ((origImage != null) && ((origImage.getWidth() != width) || (origImage.getHeight() != height))) {
			origImage.flush();
			origImage = null;
		}
		if (origImage == null) {
			origImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
		origImage.setRGB(0, 0, width, height, rgbData, 0, width);
	}

	/**
	 * @param pmyImage
	 *            The myImage to set.
	 */
	public void setMyImage(BufferedImage pmyImage) {

		myImage = pmyImage;
	}

	/**
	 * @param porigImage
	 *            The origImage to set.
	 */
	public void setOrigImage(BufferedImage porigImage) {

		origImage = porigImage;
	}

	/**
	 * @param pounrotx
	 *            The ounrotx to set.
	 */
	public void setOunrotx(int pounrotx) {

		ounrotx = pounrotx;
	}

	/**
	 * @param pounrotx2
	 *            The ounrotx2 to set.
	 */
	public void setOunrotx2(int pounrotx2) {

		ounrotx2 = pounrotx2;
	}

	/**
	 * @param pounroty
	 *            The ounroty to set.
	 */
	public void setOunroty(int pounroty) {

		ounroty = pounroty;
	}

	/**
	 * @param pounroty2
	 *            The ounroty2 to set.
	 */
	public void setOunroty2(int pounroty2) {

		ounroty2 = pounroty2;
	}

	/**
	 * Applies the transform via the superclass and also to the unrotated image corners.
	 * 
	 * @param at
	 */
	public void setScaleTransform(AffineTransform at) {

		super.setScaleTransform(at);

		// The image corners get the same transform so the picture keeps filling the rectangle;
		// then the unscaled corners and myImage are refreshed from them.
		Point2D.Double pnt1 = new Point2D.Double(unrotx, unroty);
		at.transform(pnt1, pnt1);

		Point2D.Double pnt2 = new Point2D.Double(unrotx2, unroty2);
		at.transform(pnt2, pnt2);

		unrotx = round(pnt1.x);
		unroty = round(pnt1.y);
		unrotx2 = round(pnt2.x);
		unroty2 = round(pnt2.y);

		reverseScale();

		makeShape();
	}

	/**
	 * @param punrotx
	 *            The unrotx to set.
	 */
	public void setUnrotx(int punrotx) {

		unrotx = punrotx;
	}

	/**
	 * @param punrotx2
	 *            The unrotx2 to set.
	 */
	public void setUnrotx2(int punrotx2) {

		unrotx2 = punrotx2;
	}

	/**
	 * @param punroty
	 *            The unroty to set.
	 */
	public void setUnroty(int punroty) {

		unroty = punroty;
	}

	/**
	 * @param punroty2
	 *            The unroty2 to set.
	 */
	public void setUnroty2(int punroty2) {

		unroty2 = punroty2;
	}

	public String toString() {

		String ret = super.toString();
		try {
			ret += "[" + "unrotx= " + unrotx + ", " + "unroty= " + unroty + ", " + "unrotx2= " + unrotx2 + ", "
					+ "unroty2= " + unroty2 + ", " + "]";
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return ret;
	}

	/**
	 * Both bitmaps are transient, so the pixels are streamed by hand as width, height, count and
	 * then one int per pixel in row order, inside a fixed field order that readObject mirrors.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(x1);
		out.writeInt(y1);
		out.writeInt(x2);
		out.writeInt(y2);
		out.writeInt(x3);
		out.writeInt(y3);

		out.writeInt(ox);
		out.writeInt(oy);
		out.writeInt(ox1);
		out.writeInt(oy1);
		out.writeInt(ox2);
		out.writeInt(oy2);
		out.writeInt(ox3);
		out.writeInt(oy3);

		out.writeDouble(scalex);
		out.writeDouble(scaley);

		out.writeObject(colour);
		out.writeFloat(lineWidth);

		// The resized myImage is written when it exists and origImage otherwise; on reading,
		// whichever was written becomes origImage.
		if (myImage != null) {
			out.writeInt(myImage.getWidth());
			out.writeInt(myImage.getHeight());
			int rgbData[] = myImage.getRGB(0, 0, myImage.getWidth(), myImage.getHeight(), null, 0, myImage.getWidth());
			out.writeInt(rgbData.length);
			for (int i = 0; i < rgbData.length; i++) {
				out.writeInt(rgbData[i]);
			}
		} else {
			out.writeInt(origImage.getWidth());
			out.writeInt(origImage.getHeight());
			int rgbData[] = origImage.getRGB(0, 0, origImage.getWidth(), origImage.getHeight(), null, 0, origImage
					.getWidth());
			out.writeInt(rgbData.length);
			for (int i = 0; i < rgbData.length; i++) {
				out.writeInt(rgbData[i]);
			}
		}
		out.writeFloat(angle);
		out.writeInt(unrotx);
		out.writeInt(unroty);
		out.writeInt(unrotx2);
		out.writeInt(unroty2);
		out.writeInt(ounrotx);
		out.writeInt(ounroty);
		out.writeInt(ounrotx2);
		out.writeInt(ounroty2);
		out.writeBoolean(hidden);
		out.writeBoolean(hideOnClick);
		out.writeBoolean(usingGotoPage);
		out.writeInt(gotoPage);
		out.writeBoolean(usingLink);
		out.writeUTF(myLink);
		out.writeFloat(alpha);
		out.writeBoolean(filled);
		out.writeObject(fillcolour);
		out.writeBoolean(isClone);
		out.writeBoolean(isLocked);
		
		out.writeUTF(flip);
	}
	
	public void setFlip(String flip2){
		flip=flip2;
	}	
   /**
    * Returns a mirrored copy of img's type: the source x range runs from w back to 0 while the
    * destination runs 0 to w, so source column 0 lands at the right edge.
    */
   public BufferedImage horizontalflip(BufferedImage img) { 
        int w = img.getWidth(); 
        int h = img.getHeight(); 
        BufferedImage dimg = new BufferedImage(w, h, img.getType()); 
        Graphics2D g = dimg.createGraphics(); 
        g.drawImage(img, 0, 0, w, h, w, 0, 0, h, null); 
        g.dispose(); 
        return dimg; 
    } 
    
    /**
     * Same as horizontalflip with the source y range reversed, so the top row ends up at the
     * bottom.
     */
    public static BufferedImage verticalflip(BufferedImage img) { 
        int w = img.getWidth(); 
        int h = img.getHeight(); 
        BufferedImage dimg = new BufferedImage(w, h, img.getType()); 
        Graphics2D g = dimg.createGraphics(); 
        g.drawImage(img, 0, 0, w, h, 0, h, w, 0, null); 
        g.dispose(); 
        return dimg; 
    } 
  }
