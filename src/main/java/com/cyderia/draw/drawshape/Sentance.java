/*
 * Treats a group of TextObject elements as one sentence; most methods cast every element to
 * TextObject, so the group must hold text objects only. A word may be split over consecutive
 * elements: an element whose getIsCompleteWord is false continues into the next, and the
 * picked-word methods (makeWordDashed, toggleSelectedText, undashWord) walk backward and forward
 * from pickedElementndx along that chain. repositionWords lays the elements out left to right on
 * the first element's row, and reverseOrder relies on it.
 */
package com.cyderia.draw.drawshape;

import com.cyderia.draw.DrawDomain;
import com.cyderia.draw.PixelImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class Sentance extends DrawingGroup {

	private static final long serialVersionUID = -7336470730335635437L;

	/**
	 * Always true, because a sentence holds text only.
	 */
	public boolean allText() {
		return true;
	}

	/**
	 * Movie players are added by reference, while every other element is deep-cloned; the
	 * transform resets to identity, and the fill colour is copied only when filled.
	 */
	public Object clone() {
		Sentance st = new Sentance();
		Enumeration<TuioPageElement> en = shapes.elements();
		TuioPageElement pe;
		while (en.hasMoreElements()) {
			pe = en.nextElement();
			if (pe instanceof MoviePlayer) {
				st.addShape(pe);
			} else {
				st.addShape((TuioPageElement) pe.clone());
			}
		}

		st.setTransform(new AffineTransform());
		st.hidden = this.hidden;
		st.hideOnClick = this.hideOnClick;
		st.usingGotoPage = this.usingGotoPage;
		st.gotoPage = this.gotoPage;
		st.usingLink = this.usingLink;
		st.myLink = this.myLink;
		st.alpha = this.alpha;
		st.filled = filled;
		if (filled)
			st.fillcolour = fillcolour;

		return st;
	}

	public void drawAll(Graphics2D g2D, BufferedImage destImage, PixelImage sourceImage) {
		// Draws nothing when both hidden and hideOnClick are set.
		if (hidden && hideOnClick)
			return;
		Enumeration<TuioPageElement> en = shapes.elements();
		TuioPageElement pe;

		while (en.hasMoreElements()) {
			pe = en.nextElement();
			pe.drawAll(g2D, destImage, sourceImage);
		}

		// Extra images are painted after the words, so they appear on top.
		paintExtraImages(g2D);
	}

	/**
	 * getLink - returns the picked word's link if it uses one, otherwise the
	 * sentence's own link
	 * 
	 * @return String the link
	 */
	public String getLink() {
		// The picked element's link takes priority over the sentence's own link.
		if (shapes.get(pickedElementndx).usingLink())
			return shapes.get(pickedElementndx).getLink();
		else
			return myLink;
	}

	public Rectangle getMaxBounds(Graphics2D outDev) {
		// Returns null for an empty group; otherwise returns the union of every word's bounds.
		Rectangle bounds = null;

		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			if (bounds == null)
				bounds = tobj.getMaxBounds(outDev);
			else
				bounds = bounds.union(tobj.getMaxBounds(outDev));
		}
		return bounds;
	}

	public String getString() {
		String text = "";

		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			// Adds a space after every word, the last one included, giving "the cat " for two
			// words.
			text += tobj.getString() + " ";
		}
		return text;
	}

	public String makeWordDashed() {
		// Walks back over incomplete fragments, prepending their text, then forward from the
		// picked one until a complete fragment is reached, dashing each. For "ba","na","na" with
		// only the last complete and index 1 picked, this returns "banana".
		int pickedNdx = pickedElementndx;
		String str = "";

		if (pickedNdx > 0) {
			pickedNdx = pickedElementndx - 1;
			while ((pickedNdx >= 0) && (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord())) {
				str = ((TextObject) shapes.elementAt(pickedNdx)).getUnpunctuatedString() + str;
				((TextObject) shapes.elementAt(pickedNdx)).makeAllDashes();
				pickedNdx--;
			}
		}
		pickedNdx = pickedElementndx;
		str += ((TextObject) shapes.elementAt(pickedNdx)).getUnpunctuatedString();
		((TextObject) shapes.elementAt(pickedNdx)).makeAllDashes();
		while (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord()) {
			str += ((TextObject) shapes.elementAt(++pickedNdx)).getUnpunctuatedString();
			((TextObject) shapes.elementAt(pickedNdx)).makeAllDashes();
		}
		return str;
	}

	public void moveAcross(int deltaX, int scrX) {
		// Move all words which begin beyond scrX
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			// Only words that start strictly right of scrX move, and only horizontally.
			if (tobj.getScreenX() > scrX)
				tobj.move(deltaX, 0);
		}
	}

	public void refresh(Graphics2D outDev) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			tobj.refresh(outDev);
		}
	}

	public void repositionWords() {
		Enumeration<TuioPageElement> en = shapes.elements();
		// The first element is the anchor; an empty group throws NoSuchElementException here.
		TextObject tobj = (TextObject) en.nextElement();
		tobj.makeShape();
		Point txtLoc = new Point(tobj.getScreenX(), tobj.getScreenY());
		int startX = txtLoc.x;
		int deltaX = 0;
		int deltaY = 0;

		Rectangle r = tobj.getBounds();
		// A complete word is followed by a gap of one average character width, so a word 60 wide
		// with 5 characters moves startX by 72; fragments of a split word touch with no gap.
		if (tobj.getIsCompleteWord() && tobj.getString().length() > 0)
			startX += r.width + r.width / tobj.getString().length();
		else
			startX += r.width;
		while (en.hasMoreElements()) {
			tobj = (TextObject) en.nextElement();
			// move is relative, so the offset is the target position minus the current one.
			deltaX = startX - tobj.getScreenX();
			deltaY = txtLoc.y - tobj.getScreenY();
			tobj.move(deltaX, deltaY);
			tobj.makeShape();
			r = tobj.getBounds();
			if (tobj.getIsCompleteWord() && tobj.getString().length() > 0)
				startX += r.width + r.width / tobj.getString().length();
			else
				startX += r.width;
		}
	}

	public void reverseOrder() {
		// Reverses word order but keeps the fragments of a split word in their order: each word's
		// first fragment goes to index 0 and its continuations follow it.
		// "A","B1"(incomplete),"B2" becomes "B1","B2","A".
		Vector<TuioPageElement> reversed = new Vector<TuioPageElement>();
		int ndx = 0;

		while (ndx < shapes.size()) {
			TextObject tobj = (TextObject) shapes.elementAt(ndx++);
			reversed.add(0, tobj);
			int currentNdx = 1;
			while (!tobj.getIsCompleteWord()) {
				tobj = (TextObject) shapes.elementAt(ndx++);
				reversed.add(currentNdx++, tobj);
			}
		}
		shapes.removeAllElements();
		shapes = new Vector<TuioPageElement>(reversed);

		TextObject first = (TextObject) shapes.elementAt(0);
		TextObject last = (TextObject) shapes.lastElement();

		// The new first element takes the bounds of the element that led the old order, so the
		// reversed sentence starts in the same place before the layout is redone.
		first.setBounds(last.getBounds());
		repositionWords();
	}

	public boolean selectedWordIsDashed() {
		return ((TextObject) shapes.get(pickedElementndx)).isDashed();
	}

	public void setFont(Font font) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			tobj.setFont(font);
		}
	}

	public void setUnderLine(boolean underline) {
		Enumeration<TuioPageElement> en = shapes.elements();
		while (en.hasMoreElements()) {
			TextObject tobj = (TextObject) en.nextElement();
			tobj.setUnderLine(underline);
		}
	}

	public void toggleSelectedText(Color colour) {
		// Uses the same backward and forward fragment walk as makeWordDashed, toggling every
		// fragment of the picked word.
		int pickedNdx = pickedElementndx;

		if (pickedNdx > 0) {
			pickedNdx = pickedElementndx - 1;
			while ((pickedNdx >= 0) && (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord())) {
				((TextObject) shapes.elementAt(pickedNdx--)).toggleSelect(colour);
			}
		}
		pickedNdx = pickedElementndx;
		((TextObject) shapes.elementAt(pickedElementndx)).toggleSelect(colour);
		while (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord()) {
			((TextObject) shapes.elementAt(++pickedNdx)).toggleSelect(colour);
		}
	}

	/*
	 * undashWord - rebuild the 'dashed' word by matching the length of the word
	 * in the string that is created from makeWordDashed.
	 */
	public void undashWord(String str) {
		// Collects the picked word's fragments in order and clears their dashes before spreading
		// str over them.
		int pickedNdx = pickedElementndx;
		int strUsed = 0;
		ArrayList<TextObject> parts = new ArrayList<TextObject>();

		if (pickedNdx > 0) {
			pickedNdx = pickedElementndx - 1;
			while ((pickedNdx >= 0) && (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord())) {
				parts.add(0, (TextObject) shapes.elementAt(pickedNdx));
				((TextObject) shapes.elementAt(pickedNdx--)).setDashed(false);
			}
		}
		pickedNdx = pickedElementndx;
		parts.add((TextObject) shapes.elementAt(pickedNdx));
		((TextObject) shapes.elementAt(pickedNdx)).setDashed(false);
		while (!((TextObject) shapes.elementAt(pickedNdx)).getIsCompleteWord()) {
			parts.add((TextObject) shapes.elementAt(++pickedNdx));
			((TextObject) shapes.elementAt(pickedNdx)).setDashed(false);
		}
		if (parts.size() != 1) {
			for (int i = 0; i < parts.size(); i++) {
				if (str.length() == strUsed) {
					DrawDomain.getInstance().getCurrentPage().deleteElement(parts.get(i));
					shapes.removeElement(parts.get(i));
				} else if ((str.length() - strUsed) > (parts.get(i).getString().length())) {
					if ((i != (parts.size() + 1)) && !parts.get(i).getIsCompleteWord()) {
						parts.get(i).setString(str.substring(strUsed, (strUsed + parts.get(i).getString().length())));
						strUsed += parts.get(i).getString().length();
					} else {
						parts.get(i).setString(str.substring(strUsed));
					}
				} else {
					parts.get(i).setString(str.substring(strUsed));
					strUsed = str.length();
					parts.get(i).setCompleteWord(true);
				}
			}
		} else {
			// A word held in a single fragment simply takes the whole string.
			parts.get(0).setString(str);
		}
	}

	/**
	 * usingLink - true if the picked word uses a link, otherwise the
	 * sentence's own setting
	 * 
	 * @return boolean usingLink
	 */
	public boolean usingLink() {
		// True when either the picked element or the sentence itself uses a link.
		if (shapes.get(pickedElementndx).usingLink())
			return true;
		else
			return usingLink;
	}
}
