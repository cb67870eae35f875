/*
 * A Swing dialog for typing styled text that becomes text elements on the current drawing page or,
 * in creative-pen mode, the text a pen draws along a path. Each constructor calls setupComponents
 * to build the toolbar and text pane, then loads an existing TextObject, an existing DrawingGroup,
 * or a starting String into the shared TabDocument. A DrawingGroup's rows are sorted by height and
 * rebuilt as text, with blank lines and indentation estimated from element bounds. On OK,
 * updateFontManager saves the chosen font settings and hides the dialog. dealWithFormat then
 * splits the document into visual rows and words, turns each run of equal styling into a
 * TextObject placed at a running x/y position, and adds or replaces the result on the page.
 * lineHeight and charWidth are shared measurements, reset to 0 and recomputed on demand by
 * calculateWidthHeight.
 */
package com.cyderia.draw;

import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.Utilities;

/**
 * Fields are shared between loading (constructors, addTextToTextArea, addSingleTextObject) and
 * saving (dealWithFormat), so a field set while loading, such as myTextObject or filled, steers
 * how the edited text is written back.
 */
public class TextEditDlg extends JDialog {
	
	private static final long serialVersionUID = 1L;
	private JScrollPane areaScrollPane;
	/**
	 * Once dealWithFormat finds text that needs bidirectional layout, each completed row is
	 * reversed before it is added to the group.
	 */
	boolean baseIsRightToLeft = false;
	protected JToggleButton bold;
	protected JButton cancelButton;
	/**
	 * Horizontal step in page units for a space or an indent column; 0 means it has not been
	 * measured since the last reset.
	 */
	int charWidth = 0;
	protected JButton colourBtn;
	protected PenColourCombo colourCombo;
	private DrawingGroup drawGroup = new DrawingGroup();
	private Color fillCol;
	private boolean filled = false;
	protected FontCombo fontCombo;
	protected FontSizeCombo fontSizeCombo;
	private int goToPage;
	public String initialText = "";
	protected Point inputPoint = new Point();
	protected boolean isCreativePen = false;
	protected JToggleButton italic; 
	/**
	 * Element handled just before the current one in addTextToTextArea; its top edge is the
	 * reference for counting blank lines before the next group.
	 */
	TuioPageElement lastObjectAdded = null;
	/**
	 * Vertical distance between rows in page units; 0 means it must be measured again by
	 * calculateWidthHeight.
	 */
	protected int lineHeight = 0;
	private String link;
	/**
	 * Group being edited, if any; dealWithFormat replaces it on the page and copies its goto-page
	 * and link settings to the new group.
	 */
	protected DrawingGroup myDrawingGroup = null;
	/**
	 * Top-left text object of the edited element; its location, angle and resize scale are reused
	 * for the rewritten text.
	 */
	protected TextObject myTextObject = null;
	protected JButton okButton; 
	public JCheckBox repeatChkBox;
	protected ResourceManager resMan = ResourceManager.getInstance();
	protected FontManager fm = resMan.getFontManager();
	protected JTextPane textPane = new JTextPane();
	protected TabDocument doc; 
	/**
	 * The text pane's input attribute set, changed in place by configureLong, configureShort and
	 * updateDisplay; new typing and loaded strings are inserted with it.
	 */
	protected MutableAttributeSet mas;
	protected Color textColour = null;
	/**
	 * Set only by the six-argument constructor; it decides whether the text area and colour
	 * controls are shown and whether dealWithFormat runs on OK.
	 */
	protected boolean textIsEditable = false;
	protected ToolsHandler myHandler;
	protected JToggleButton underline;
	private boolean usingGotoPage;
	private boolean usingLink = false;
	protected JButton virtKeyBtn;
	
	/**
	 * Replaces every tab in an inserted string with four spaces, so spacing in the document is
	 * made only of space characters; for example "a\tb" is stored as "a    b".
	 */
	class TabDocument extends DefaultStyledDocument {
		
		@Override
		public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
			str = str.replaceAll("\t", "    ");
	
			super.insertString(offs, str, attrs);
		}
	}

	public TextEditDlg() {
	}

	/**
	 * Toolbar-only form: textIsEditable stays false, so setupComponents adds no text area or
	 * colour controls, and configureShort fills the controls from the font manager.
	 */
	public TextEditDlg(Frame myParent, String title, boolean modal, ToolsHandler handler) {
		super(myParent, title, modal);
		myHandler = handler;
		setupComponents();
		configureShort();
		setLocationRelativeTo(myParent);
	}

	@SuppressWarnings("CallToThreadDumpStack")
	public TextEditDlg(Frame myParent, String title, boolean modal, boolean creativePen, Object te, ToolsHandler handler) {

		super(myParent, title, modal);
		myHandler = handler;
		textIsEditable = true;
		if (creativePen) {
			isCreativePen = true;
			repeatChkBox = new JCheckBox(resMan.getString("repeat"));
			repeatChkBox.setSelected(true);
		}

		setupComponents();

		// A single text object is loaded directly; its fill state is kept so the rewritten element
		// gets the same fill.
		if (te instanceof TextObject) {
			myTextObject = (TextObject) te;
			addSingleTextObject((TextObject)te);
			filled = ((TextObject)te).getFilled();
			fillCol = ((TextObject)te).getFillColour();
		} else if (!(te instanceof String)) {
			// Goto-page and link settings are remembered here because the group is rebuilt from
			// scratch on save.
			myDrawingGroup = (DrawingGroup) te;
			usingGotoPage = myDrawingGroup.usingGotoPage();
			if (usingGotoPage) {
				goToPage = myDrawingGroup.getGotoPage();
			}
			usingLink = myDrawingGroup.usingLink();
			if (usingLink) {
				link = myDrawingGroup.getLink();
			}
			
			// Right-to-left groups are stored in logical order and reversed before editing.
			// dealWithFormat reverses them back when saving.
			// A copy is reversed, so the page element itself is never changed.
			DrawingGroup textGroup = myDrawingGroup;
			if (Bidi.requiresBidi(myDrawingGroup.getTextToSpeak().toCharArray(), 0, myDrawingGroup.getTextToSpeak().length())) {
				textGroup = (DrawingGroup) myDrawingGroup.clone();
				reverseRows(textGroup);
			}
			// Sorting by top edge rebuilds rows from top to bottom; for example an element at y =
			// 40 is placed before one at y = 80, whatever order the group stored them in.
			TuioPageElement[] shapeArray = textGroup.shapes.toArray(new TuioPageElement[0]);
			Arrays.sort(shapeArray, new Comparator<TuioPageElement>() {	
				public int compare(TuioPageElement tpe1, TuioPageElement tpe2) {
					return tpe1.getBounds().y - tpe2.getBounds().y;
				}
			});
			addTextToTextArea(shapeArray);
			// A nested group adds a newline before its text, so the text can start with line
			// breaks; these are stripped from initialText.
			while(initialText.startsWith("\n") || initialText.startsWith("\r")){
				initialText = initialText.substring(1);
			}
		} else {

			// New text starts in the handler's current pen colour.
			textColour = myHandler.getPenColour();
			
			Font font = new Font("Arial", Font.PLAIN, 10);
			
			fontSizeCombo.setSelectedItem("12");
			fontCombo.setCurrentSelectedFont("Arial");

			textPane.setFont(font);

			initialText = (String) te;
			textPane.setForeground(textColour);
			configureShort();
			
			if (doc == null) {
				doc = new TabDocument();
				textPane.setDocument(doc);
			}
			
			try {
				// The starting string is inserted with the attributes that configureShort just
				// placed in mas.
				doc.insertString(doc.getLength(), initialText, mas);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			
			
		}
		setLocationRelativeTo(myParent);
		// Shared tail for all three kinds of content: the colour and size controls are synced, and
		// the caret goes to the end so typing continues after the loaded text.
		colourCombo.setColour(textColour);
		fontSizeCombo.setSelectedItem(new Integer(fm.getFontSize()));
		
		textPane.setCaretPosition(doc.getLength());
	}

	/**
	 * OK runs the whole save path through updateFontManager; Cancel only hides the dialog, so the
	 * document is discarded and the page is left unchanged.
	 */
	protected void addButtonListeners() {
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateFontManager();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		
	
	}
	
	// Reverses a single row, or each row of a multi-row group.
	private void reverseRows(DrawingGroup group) {
		if (group instanceof Sentance) {
			((Sentance) group).reverseOrder();
			return;
		}
		for (TuioPageElement tpe : group.shapes.toArray(new TuioPageElement[0])) {
			if (tpe instanceof Sentance) {
				((Sentance) tpe).reverseOrder();
			}
		}
	}

	// adds the text from each selected (existing) TextObject to a single textarea
	private void addTextToTextArea(TuioPageElement[] shapes) {
		
		// Text objects are appended inline. Any other element is treated as a nested DrawingGroup,
		// starts on a new line, and is offset by blank lines and spaces worked out from its
		// bounds.
		for (int i = 0; i < shapes.length; i++) {
			TuioPageElement tpe = shapes[i];
			if (tpe instanceof  TextObject) {
				addSingleTextObject((TextObject)tpe);
			} else { // decend through the group structure recursively
				if(!initialText.endsWith("\n") && !initialText.endsWith("\r")){
					initialText += "\n";
				}
				if (lastObjectAdded != null) {
					// Line metrics are measured once, from the top-left text object's font, then
					// scaled by the current page's scaling factor.
					if (lineHeight == 0  && myTextObject != null) {
						calculateWidthHeight(myTextObject.getFont());
						lineHeight = (int) (lineHeight * DrawDomain
								.getInstance().getCurrentPage()
								.getScalingFactor().y);
						charWidth = (int) (charWidth * DrawDomain.getInstance()
								.getCurrentPage().getScalingFactor().x);
					}
					int newlines;
					// Blank lines come from the vertical gap; for example a group 60 units below
					// the previous element with lineHeight 20 adds 3 newlines to both initialText
					// and the document.
					newlines = (tpe.getBounds().y - lastObjectAdded.getBounds().y) / lineHeight;
					for (int j = 0; j < newlines; j++) {
						initialText += "\n";
						try {
							doc.insertString(doc.getLength(), "\n", mas);
							
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}

					// Indentation is measured from the top-left text object, not from the previous
					// element; for example a group 90 units to its right with charWidth 30 gets 3
					// leading spaces.
					int spaces = (tpe.getBounds().x - myTextObject.getBounds().x) / charWidth;
					for (int j = 0; j < spaces; j++) {
						initialText += " ";
						try {
							doc.insertString(doc.getLength(), " ", mas);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				}
				// Recursion appends the nested group's own elements, which are visited in their
				// stored order, not sorted.
				addTextToTextArea(((DrawingGroup) tpe).shapes.toArray(new TuioPageElement[0]));
				if(!initialText.endsWith("\n") && !initialText.endsWith("\r")){
					initialText += "\n";
				}
			}
			// Updated for every element, including plain text objects, so the next gap is measured
			// from the element just handled.
			lastObjectAdded = tpe;

		}
		
	}
	
	
	/**
	 * Appends one text object's string in its own style. configureLong runs first so that mas
	 * holds the object's font, size, colour and flags when the string is inserted. The font
	 * manager's size is also set to the object's size as a side effect.
	 */
	protected void addSingleTextObject(TextObject tpe) {
		
		textColour = tpe.getColour();
		
		textPane.setFont(tpe.getFont());
		resMan.getFontManager().setFontSize(tpe.getFont().getSize());

	
		configureLong(tpe);
		
		if (doc == null) {
			doc = new TabDocument();
			textPane.setDocument(doc);
			doc.setCharacterAttributes(doc.getLength(), (doc.getLength() + tpe.getString().length() + 1), mas, true);
		}
		try {
			// A complete word gets a trailing separator space; a word fragment, made when
			// dealWithFormat split a word by style, is appended bare so its parts join back into
			// one word.
			if (tpe.getIsCompleteWord()) {
				doc.insertString(doc.getLength(), tpe.getString() + " ", mas);
			} else {
				doc.insertString(doc.getLength(), tpe.getString(), mas);
			}
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		initialText += tpe.getString() + " ";
		filled = tpe.getFilled();
		fillCol = tpe.getFillColour();
		
		if (textColour == null) {
			textColour = tpe.getColour();
		}
		// keep a reference to the top left text object of the group.
		if (myTextObject == null) {
			myTextObject = tpe;
		} else if (tpe.getXLocation() < myTextObject.getXLocation() && tpe.getYLocation() < myTextObject.getYLocation()) {
				myTextObject = (TextObject)tpe;
		}
	}

	/**
	 * Measures a 7-letter sample string using the page renderer's font render context. charWidth =
	 * (width / 7) * 3 * 40 with integer division; for example a width of 70 gives 10 * 3 * 40 =
	 * 1200. lineHeight is 1.5 times the text height converted to page units; for example a height
	 * of 20 at scale 1.0 gives 30. Both are then multiplied by the reference object's resize
	 * scale.
	 */
	protected void calculateWidthHeight(Font font) {
		// calculate width of space of selected font;
		Graphics2D outDev = (Graphics2D) DrawDomain.getInstance()
				.getPageRenderer().getGraphics();
		FontRenderContext frc = outDev.getFontRenderContext();
		// Only the render context is needed, so the graphics object is released right after it is
		// obtained.
		outDev.dispose();

		Rectangle2D r = font.getStringBounds("CHUTNEY", frc);

		Point tloc = getOnScreenLocation(100, (int) (r.getHeight() * 1.5),
				null);

		charWidth = ((((int) r.getWidth()) / 7) * 3) * 40;

		lineHeight = tloc.y;

		if (myTextObject != null) {
			lineHeight = (int) (lineHeight * myTextObject.getResizeScaleY());
			charWidth = (int) (charWidth * myTextObject.getResizeScaleX());
		}
	}
	/**
	 * Syncs the toggles, colour combo and font combo to the object's style. It also writes the
	 * same style into the pane's input attributes, so the inserted string and later typing match
	 * it.
	 */
	private void configureLong(TextObject tpe) {

		bold.setSelected(tpe.isBold());
		italic.setSelected(tpe.isItalic());
		underline.setSelected(tpe.isUnderline());
		colourCombo.setColour(tpe.getColour());
		fontCombo.setCurrentSelectedFont(tpe.getFont().getName());
		
		mas = textPane.getInputAttributes();
		StyleConstants.setFontFamily(mas, tpe.getFont().getName());
		StyleConstants.setFontSize(mas, tpe.getFontSize());
		StyleConstants.setForeground(mas, tpe.getColour());
		StyleConstants.setBold(mas, tpe.isBold());
		StyleConstants.setItalic(mas, tpe.isItalic());
		StyleConstants.setUnderline(mas, tpe.isUnderline());

		// false merges these attributes into the current ones instead of replacing the whole set.
		textPane.setCharacterAttributes(mas, false);
	}
	
	/**
	 * Fills the controls and input attributes from the font manager's current settings and the
	 * handler's pen colour, for new text that has no existing element to copy.
	 */
	private void configureShort() {
		
		bold.setSelected(resMan.getFontManager().getBold());
		italic.setSelected(resMan.getFontManager().getItalic());
		underline.setSelected(resMan.getFontManager().getUnderline());
		fontCombo.setCurrentSelectedFont(resMan.getFontManager().getCurrentFontName());
		
		if (mas == null) {mas = textPane.getInputAttributes();}
		StyleConstants.setFontFamily(mas, resMan.getFontManager().getCurrentFontName());
		StyleConstants.setFontSize(mas, resMan.getFontManager().getFontSize());
		StyleConstants.setForeground(mas, myHandler.getPenColour());
		StyleConstants.setBold(mas, resMan.getFontManager().getBold());
		StyleConstants.setItalic(mas, resMan.getFontManager().getItalic());
		StyleConstants.setUnderline(mas, resMan.getFontManager().getUnderline());

		// true replaces the attribute set entirely, so no styling from earlier text carries over.
		textPane.setCharacterAttributes(mas, true);
	}

	// simple method to add buttons (toggles) with images
	protected JToggleButton createToggleButton(String imageName,
			String toolTip, boolean enabled) {

		JToggleButton btn = new JToggleButton(resMan.getIcon(imageName));
		btn.setToolTipText(resMan.getString(toolTip));
		btn.setEnabled(enabled);
		btn.setFocusPainted(false); // remove the box round the buttons
		return btn;
	}
	
	/**
	 * Returns the 1-based visual row of a document offset in the pane's current wrapped layout. It
	 * steps back one row at a time by jumping to the character before each row start. Example with
	 * row 2 starting at 10: pos 12 goes to 9 (count 1), then getRowStart(9) = 0 goes to -1 (count
	 * 2). pos 0 starts at 1 and skips the loop. On an exception the count reached so far is
	 * returned.
	 */
	protected int getRow(int pos){
		int rowNum = (pos == 0) ? 1 : 0;
		try {
			for (int offset = pos; offset > 0;) {
				offset = Utilities.getRowStart(textPane, offset) - 1;
				rowNum += 1;
			}
		} catch (BadLocationException e) {
			System.out.println(e.getMessage() + " pos= " + e.offsetRequested());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		
		return rowNum;
	}
	
	/**
	 * Rebuilds page elements from the styled document text. Each visual row becomes a Sentance of
	 * TextObjects, one per run of equal styling within a word, laid out left to right from a start
	 * point. The rows are collected in a DrawingGroup that replaces or is added to the edited
	 * element. Empty text deletes the edited element instead.
	 */
	protected void dealWithFormat(String text) {
		DrawDomain domain = DrawDomain.getInstance();

		// Metrics are reset so that spacing is measured from the fonts actually present in this
		// text.
		lineHeight = 0;
		charWidth = 0;

		drawGroup = new DrawingGroup();

		Sentance sentance = new Sentance();

		// With no edited object, the start point is the input point, or x 100 and y one font size,
		// converted into page units; an edited object's own location takes over.
		Point txtLoc = getOnScreenLocation(inputPoint.x > 0 ? inputPoint.x : 100,
				inputPoint.y > 0 ? inputPoint.y + fm.getFontSize() : fm.getFontSize(), null);
		if (myTextObject != null) {
			txtLoc = new Point(myTextObject.getXLocation(), myTextObject.getYLocation());
		}

		int startY = txtLoc.y;
		int startX = txtLoc.x;
		
		if (Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
			baseIsRightToLeft = true;
		}
		if (text.length() != 0) {

			if (textPane != null) {
			
				String str = "";
				int charCount = 0;
				TextObject tobj = null;
				for(int rowNum = 1, i = 0 ; i < text.length(); i++) {
					//carry on until we reach the end of the string or the end of the line
					for(; i < text.length() && getRow(i) == rowNum ; i++){
						char c = text.charAt(i);
						str += c;
					}

					// Delimiters are returned as tokens, so each space or newline advances
					// charCount and startX by one step.
					StringTokenizer strtok = new StringTokenizer(str, " \n", true);

					while (strtok.hasMoreTokens()) {
						String token = strtok.nextToken();
						if (!token.equals(" ") && !token.equals("\n")) {

							boolean completeWord = true;
							ArrayList<String> wordParts = new ArrayList<String>();
							ArrayList<AttributeSet> attrList = new ArrayList<AttributeSet>();
							int marker = 0;
							// charCount is the document offset of the token's current character;
							// it lines up only because text is exactly the document's text.
							AttributeSet attrs = doc.getCharacterElement(charCount).getAttributes();
							AttributeSet attrs2 = null;

							attrList.add(attrs);
							for (int c = 0; c < token.length(); c++) {
								charCount++;

								attrs2 = doc.getCharacterElement(charCount).getAttributes();
								if (!attrs.isEqual(attrs2)) {
									completeWord = false;
									wordParts.add(token.substring(marker,c + 1));
									attrList.add(attrs2);
									attrs = attrs2;
									marker = c + 1;
								}
							}
							
							// attrList always holds one more entry than wordParts; the loop below
							// reads only the first wordParts.size() entries.
							wordParts.add(token.substring(marker,token.length()));
							attrList.add(attrs);
							for (int j = 0; j < wordParts.size(); j++) {

								attrs = attrList.get(j);
								int fontSize = StyleConstants.getFontSize(attrs);
								String fontName = StyleConstants.getFontFamily(attrs);
								Color colour = StyleConstants.getForeground(attrs);
								boolean underline = false;
								int fontMask = Font.PLAIN;
								if (StyleConstants.isBold(attrs)) {
									fontMask |= Font.BOLD;
								}
								if (StyleConstants.isItalic(attrs)) {
									fontMask |= Font.ITALIC;
								}
								if (StyleConstants.isUnderline(attrs)) {
									underline = true;
								}

								// Editable text keeps each run's own style; otherwise every object
								// uses the font manager's settings and textColour.
								if (textIsEditable) {
									tobj = new TextObject(startX, startY, fontName, fontSize, fontMask, colour);
								} else {
									tobj = new TextObject(startX, startY, fm.getCurrentFontName(), fm.getFontSize(), fm.getFontStyle(), textColour);
								}

								tobj.setUnderLine(underline);
								tobj.setString(wordParts.get(j));

								if (!completeWord) {
									tobj.setCompleteWord(false);
								}
								// Copying angle and resize scale keeps rotated or scaled text
								// transformed the same way after editing.
								if (myTextObject != null) {
									tobj.setAngle(myTextObject.getAngle());
									tobj.setResizeScale(myTextObject.getResizeScaleX(), myTextObject.getResizeScaleY());
								}

								// The whole token is tested, not the part, so every part of a link
								// word is underlined, and the last link token in a row becomes the
								// sentence's link.
								if (isLink(token)) {
									tobj.setUnderLine(true);
									sentance.setUsingLink(true);
									sentance.setLink(token);
								}
								if (tobj.getString().length() > 0) {
									sentance.addShape(tobj);
								}
								// startX moves by the width of the object just created. Metrics
								// are refreshed from the last shape's font so that the following
								// space uses that font's width.
								if (sentance.getSize() > 0) {
									
									Rectangle r = tobj.getBounds();
									
									calculateWidthHeight(((TextObject) sentance.getLastShape()).getFont());

									startX += r.width;
								}
							}
							((TextObject) sentance.getLastShape()).setCompleteWord(true);
						} else {
							
							// A space or newline counts as one document character and moves x by
							// one charWidth; after a newline x is reset at the end of the row
							// anyway.
							charCount++;

							if (sentance.getSize() > 0) {
								calculateWidthHeight(((TextObject) sentance.getLastShape()).getFont());
							}
							startX += charWidth;
						}
					}
					
					

					rowNum++;
					str = "";
					if (i < text.length()){
						char c = text.charAt(i);
						str += c;
					}
					
					// If no word has set lineHeight yet, it is measured from the last created
					// object before y moves down.
					if (lineHeight ==0 && tobj != null) {
						calculateWidthHeight(tobj.getFont());
					}
					startY += lineHeight;
					startX = txtLoc.x;
					if (!sentance.shapes.isEmpty()) {
						// Rows are stored in logical order; the constructor reverses them again
						// for editing.
						if (baseIsRightToLeft) {
							sentance.reverseOrder(); // save the text in logical order
						}
						drawGroup.addShape(sentance); // add a completed line of text
					}
					sentance = new Sentance(); //  create a new for following stuff
				}
			}
		
			if (sentance.getSize() > 0) {
				drawGroup.addShape(sentance); // add a single word in group
				if (sentance.usingLink()) {
					drawGroup.setUsingLink(true);
					drawGroup.setLink(sentance.getLink());
				}
			}
			
			// A single row in anything but an edited group is placed without a wrapping group: a
			// lone text object goes in as a TextObject, and several go in as a Sentance. The early
			// return skips the goto-page and link settings of the group path.
			if (myDrawingGroup == null && drawGroup.getSize() == 1) {
				// we just want one text object so we don't put a drawing group.
				TuioPageElement [] tpe = drawGroup.shapes.toArray(new TuioPageElement[0]);
				if (((Sentance)tpe[0]).getSize() == 1) {
					TuioPageElement [] subtpe = ((Sentance)tpe[0]).shapes.toArray(new TuioPageElement[0]);
					
					if (myTextObject != null) {
						if  (filled) subtpe[0].setFillColour(fillCol);
						domain.getCurrentPage().replacePageElement(myTextObject,subtpe[0]);
					} else {
						if  (filled) subtpe[0].setFillColour(fillCol);
						domain.getCurrentPage().addPageElement(subtpe[0]);
					}
				} else if (myTextObject != null) {
					if  (filled) ((Sentance)tpe[0]).setFillColour(fillCol);
					domain.getCurrentPage().replacePageElement(myTextObject,(Sentance)tpe[0]);
				} else {
					if  (filled) ((Sentance)tpe[0]).setFillColour(fillCol);
					domain.getCurrentPage().addPageElement((Sentance)tpe[0]);
				}
				return;
			}
			
			// The group path carries over the original group's goto-page and link settings and the
			// remembered fill colour.
			if (!drawGroup.shapes.isEmpty()) {
				if (usingGotoPage) {
					drawGroup.setGotoPage(goToPage);
				}
				if (usingLink) {
					drawGroup.setUsingLink(true);
					drawGroup.setLink(link);
				}
					
				if (myDrawingGroup != null) {
					if  (filled) drawGroup.setFillColour(fillCol);
					domain.getCurrentPage().replacePageElement(myDrawingGroup, drawGroup);
				} else {
					if  (filled) drawGroup.setFillColour(fillCol);
					domain.getCurrentPage().addPageElement(drawGroup);
				}
			}
			
		} else {
			// With no text left, the edited element is removed rather than replaced.
			if (myTextObject != null) {
				// delete the object if there is no text to replace it
				domain.getCurrentPage().deleteElement(myTextObject);
			}
			if (myDrawingGroup != null) {
				// delete the object if there is no text to replace it
				domain.getCurrentPage().deleteElement(myDrawingGroup);
			}
		}

	}

	/**
	 * Flattens the pane text to one line for the creative pen, replacing each line break with a
	 * space; for example "ab\ncd" becomes "ab cd", and "\r\n" gives two spaces. Empty text falls
	 * back to a fixed phrase. The pen width is then set to the selected font size.
	 */
	private void dealWithTextFormat() {

		String text = textPane.getText();
		
		initialText = ""; // clear each time because we want to get rid of anything we have added.
		StringTokenizer strtok = new StringTokenizer(text, "\n\r", true);

		while (strtok.hasMoreTokens()) {
			String token = strtok.nextToken();
			
			if (token.equals("\r") || token.equals("\n")) {
				if (!initialText.endsWith("\n")) {
					initialText += " "; 
				}
			} else {
				initialText += token.replace('\t', ' ');
			}
		}
		if (text.length() == 0 || text == null) {
			initialText = " Text to go along path ";
		}
		myHandler.setCreativePenText(initialText);

		Integer size = (Integer) fontSizeCombo.getItemAt(fontSizeCombo.getSelectedIndex());
		myHandler.setPenWidth(size.intValue(),true);

	}

	/**
	 * Returns the group built by the latest dealWithFormat call; it is still filled when only its
	 * single element was put on the page.
	 */
	public DrawingGroup getDrawGroup() {
		return drawGroup;
	}

	/**
	 * Converts a position to page units by dividing by the current page's scaling factor; for
	 * example (100, 30) at scale (2.0, 2.0) gives (50, 15). If dim is given it is filled and
	 * returned; otherwise a new Point is made.
	 */
	public Point getOnScreenLocation(int x, int y, Point dim) {

		if (dim == null)
			dim = new Point();

		Point2D.Double p = DrawDomain.getInstance().getCurrentPage().getScalingFactor();
		dim.setLocation((int) (x / p.x), (int) (y / p.y));

		return dim;
	}

	protected boolean isLink(String str) {

		boolean ret = false;
		if (str.startsWith("http://") || str.startsWith("https://") || str.indexOf('@') > 0
				|| str.startsWith("www.")) {
			ret = true;
		}

		return ret;
	}

	

	/**
	 * Used by dealWithFormat only when no existing text object is being edited; a coordinate of 0
	 * or less falls back to a default.
	 */
	public void setInputPoint(Point p) {
		inputPoint = p;
	}

	@SuppressWarnings("rawtypes")
	private void setupComponents() {

		Container c = getContentPane();
		c.setLayout(new BorderLayout());

		if (doc == null) {
			doc = new TabDocument();
			textPane.setDocument(doc);
		}
	
		areaScrollPane = new JScrollPane(textPane);
		areaScrollPane.setVerticalScrollBarPolicy(
		        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		areaScrollPane.setPreferredSize(new Dimension(areaScrollPane.getWidth(), 60));	

		mas = textPane.getInputAttributes();

		fontCombo = new FontCombo(ToolbarHandler.fontComboSize);
		// The combo's existing action listeners are removed so that only the listener added below
		// reacts to a selection here.
		ActionListener[] listeners = fontCombo.getListeners(ActionListener.class);
		for (int i=0;i < listeners.length; i++){
			fontCombo.removeActionListener(listeners[i]);
		}
		if (isCreativePen) {
			// In creative-pen mode the font size starts from the pen width.
			ResourceManager.getInstance().getFontManager().setFontSize(
					(int) myHandler.getPenWidth());
			fontCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateDisplay();
				}
			});
		} else {
			fontCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The event source is the combo, not a text component, so the StyledEditorKit
					// action acts on the most recently focused text component, normally textPane.
					Action fAction =  new StyledEditorKit.FontFamilyAction(fontCombo.getFontName(), fontCombo.getFontName());
					fAction.actionPerformed(new ActionEvent(fontCombo,ActionEvent.ACTION_PERFORMED,
							fontCombo.getFontName()));
				}
			});
		}

		fontSizeCombo = new FontSizeCombo(ToolbarHandler.standardToolbarSize,isCreativePen);

		ActionListener[] lists = fontSizeCombo.getListeners(ActionListener.class);
		for (int i=0; i<lists.length; i++){
			fontSizeCombo.removeActionListener(lists[i]);
		}
		if (isCreativePen) {
			fontSizeCombo.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					updateDisplay();
				}
			});
		} else {
			fontSizeCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	Action fsAction = new StyledEditorKit.FontSizeAction(fontSizeCombo.getSelectedItem().toString(),(Integer) fontSizeCombo.getSelectedItem());
                	fsAction.actionPerformed(new ActionEvent(fontSizeCombo,ActionEvent.ACTION_PERFORMED,
                			fontSizeCombo.getSelectedItem().toString()));
                }
            });
		}

		String boldtext = "text_bold_" + Locale.getDefault().getLanguage()+".png";
		// A language-specific icon is used when one exists; otherwise the generic icon is used.
		if (!resMan.imageFileExists(boldtext)) {
			boldtext = "text_bold.png";
		}
		bold = createToggleButton(boldtext, "boldtt", true);
		bold.setSelected(resMan.getFontManager().getBold());
		if (isCreativePen) {
			bold.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					updateDisplay();
				}
			});
		} else {
			// The action toggles bold on the selection or the input attributes; the extra listener
			// gives focus back to the pane so typing can continue.
			Action boldAction = new StyledEditorKit.BoldAction();
			boldAction.putValue(Action.NAME, "Bold");
			bold.setAction(boldAction);
			bold.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	                textPane.requestFocus();
				}
	        });
		}

		String ittext = "text_italic_" + Locale.getDefault().getLanguage()+".png";
		if (!resMan.imageFileExists(ittext)) {
			ittext = "text_italic.png";
		}
		italic = createToggleButton(ittext, "italictt", true);
		italic.setSelected(resMan.getFontManager().getItalic());
		if (isCreativePen) {
			italic.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					updateDisplay();
				}
			});
		} else {
			Action italicAction = new StyledEditorKit.ItalicAction();
			italicAction.putValue(Action.NAME, "Italic");
			italic.setAction(italicAction);
			italic.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	                textPane.requestFocus();
				}
	        });
		}

		String undtext = "text_underline_" + Locale.getDefault().getLanguage()+".png";
		if (!resMan.imageFileExists(undtext)) {
			undtext = "text_underline.png";
		}
		underline = createToggleButton(undtext, "underlinett", true);
		underline.setSelected(resMan.getFontManager().getUnderline());
		if (isCreativePen) {
			underline.addActionListener(new ActionListener() {
	
				public void actionPerformed(ActionEvent e) {
					updateDisplay();
				}
			});
		} else {
			Action underlineAction = new StyledEditorKit.UnderlineAction();
			underlineAction.putValue(Action.NAME, "Underline");
			underline.setAction(underlineAction);
			underline.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	                textPane.requestFocus();
				}
	        });
		}

		// the colour combo is made wider on Mac
		if (resMan.isMac()) {
			colourCombo = new PenColourCombo(new Dimension(80, 22),myHandler);
		} else {
			colourCombo = new PenColourCombo(new Dimension(55, 22),myHandler);
		}
	
		// The colour combo's own listeners are removed and it is detached from the handler's
		// property changes, so it reacts only through the listener added below.
		ActionListener [] pclisteners = colourCombo.getListeners(ActionListener.class);
		for (int i=0; i<pclisteners.length; i++){
			colourCombo.removeActionListener(pclisteners[i]);
		}
		myHandler.removePropertyChangeListener(colourCombo);
		
		if (isCreativePen) {
			colourCombo.addActionListener(new ActionListener() {
		
				public void actionPerformed(ActionEvent e) {
					
					JComboBox <?> cb = (JComboBox <?>) e.getSource();
					// get the index of the selected colour
					int penIndex = cb.getSelectedIndex();
					// Each combo item is an Object array whose first element is the Color; a new
					// Color is built from its RGB value.
					Object[] colour = (Object[]) cb.getItemAt(penIndex);
					Color col = new Color(((Color) colour[0]).getRGB());
					// The document is restyled only when the colour actually changes.
					if (textColour == null || !textColour.equals(col)) {
						textColour = col;
						updateDisplay();
					}
				}
	
			});
		} else {
			colourCombo.addActionListener(new ActionListener() {
		
				public void actionPerformed(ActionEvent e) {
					
					JComboBox <?> cb = (JComboBox <?>) e.getSource();
					// get the index of the selected colour
					int penIndex = cb.getSelectedIndex();
					Object[] colour = (Object[]) cb.getItemAt(penIndex);
					Color col = new Color(((Color) colour[0]).getRGB());
					textColour = col;
					Action cAction = new StyledEditorKit.ForegroundAction("colour", col);
					cAction.actionPerformed(new ActionEvent(colourCombo, ActionEvent.ACTION_PERFORMED, "colour"));					
				}
	
			});
		}
			
			
		
		// button for colour chooser
		colourBtn = new JButton(resMan.getIcon("wbcolour.png"));
		colourBtn.setToolTipText(resMan.getString("choosepencolour"));

		colourBtn.setPreferredSize(new Dimension(ToolbarHandler.buttonSize));
		colourBtn.setMinimumSize(new Dimension(ToolbarHandler.buttonSize));
		colourBtn.setMaximumSize(new Dimension(ToolbarHandler.buttonSize));
		
		if (isCreativePen) {
			colourBtn.addActionListener(new ActionListener() {
		
				public void actionPerformed(ActionEvent evt) {
					Color newColour = null;
					
					// The colour chooser shown depends on whether the application is in
					// full-screen mode.
					if (DrawDomain.getInstance().inFullScreen()) {
						newColour = ToolbarHandler.showFullscreenColourChooser();
					} else {
						newColour = ToolbarHandler.showColourChooser();
					}
					
					if (newColour != null) {
                                                colourCombo.setColour(newColour);
                                                textColour = newColour;
						updateDisplay();
					}
				}
			});
		} else {
			colourBtn.addActionListener(new ActionListener() {
		
				public void actionPerformed(ActionEvent evt) {
					Color newColour = null;
					
					if (DrawDomain.getInstance().inFullScreen()) {
						newColour = ToolbarHandler.showFullscreenColourChooser();
					} else {
						newColour = ToolbarHandler.showColourChooser();
					}
					
					if (newColour != null) {
                                                colourCombo.setColour(newColour);
                                                Action cAction = new StyledEditorKit.ForegroundAction("colour", newColour);
                                                cAction.actionPerformed(new ActionEvent(colourCombo, ActionEvent.ACTION_PERFORMED, "colour"));					
					}
				}
			});
		}

		virtKeyBtn = new JButton(resMan.getIcon("virtual_keyboard.png"));
		virtKeyBtn.setToolTipText(resMan.getString("virtual_keyboardtt"));
		virtKeyBtn.setPreferredSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.setMinimumSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.setMaximumSize(new Dimension(ToolbarHandler.buttonSize));
		virtKeyBtn.addActionListener(new ActionListener() {
	
			public void actionPerformed(ActionEvent evt) {
				resMan.runVirtualKeyboard();
				textPane.requestFocus();
			}
		});
			
		JPanel toolsPanel = new JPanel();

		toolsPanel.add(fontCombo);
		toolsPanel.add(fontSizeCombo);
		toolsPanel.add(bold);
		toolsPanel.add(italic);
		// Underline is left out in creative-pen mode; updateDisplay does not apply it.
		if (!isCreativePen) {
			toolsPanel.add(underline);
		}
		// Colour controls and the virtual keyboard button appear only when text is editable.
		if (textIsEditable){
			toolsPanel.add(colourBtn);
		    toolsPanel.add(colourCombo);
		    if (resMan.virtualKeyboardSupported()){
		    	toolsPanel.add(virtKeyBtn);
		    }
		}
		
		JPanel buttonPanel = new JPanel();

		okButton = new JButton(resMan.getString("OK"));
		cancelButton = new JButton(resMan.getString("Cancel"));
		if (isCreativePen) {
			buttonPanel.add(repeatChkBox);
		}
		// When resMan.M$Windoze() is true, OK comes before Cancel; otherwise Cancel and OK,
		// followed by a small strut, are pushed to the right edge.
		if (resMan.M$Windoze()) {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			c.add(buttonPanel, BorderLayout.SOUTH);
		} else { // align the OK Cancel buttons like on Linux and Mac
		
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
			buttonPanel.add(Box.createHorizontalStrut(2));

			JPanel layoutPanel = new JPanel(new BorderLayout());

			layoutPanel.add(buttonPanel, BorderLayout.EAST);
			layoutPanel.add(new JPanel(), BorderLayout.CENTER);
			layoutPanel.add(Box.createHorizontalGlue(), BorderLayout.WEST);

			c.add(layoutPanel, BorderLayout.SOUTH);
			
		}
		
		// The text area is added only for editable text, so the toolbar-only constructor shows no
		// text pane.
		if (textIsEditable) {
			c.add(areaScrollPane, BorderLayout.CENTER);
		}
		
		c.add(toolsPanel, BorderLayout.NORTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		addButtonListeners();
		// and make sure the combo boxes are the right size
		pack();
		
		// Enter in the dialog triggers OK, which saves.
		getRootPane().setDefaultButton(okButton);
		
		if (!resMan.M$Windoze()) {
			resMan.runVirtualKeyboard();
		}
		
		// Keeps the toolbar in step with the style at the caret; it does nothing while a range is
		// selected. At the end of the document the input attributes are used, because they hold
		// the style that the next typed character will get.
		textPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent ce) {
				int dot = ce.getDot();
				int mark = ce.getMark();
				if (dot != mark) {
					return;
				}
				AttributeSet as = doc.getCharacterElement(dot).getAttributes();
				if (dot == doc.getLength()) {
				    as = textPane.getInputAttributes();
				}
				colourCombo.setColour(StyleConstants.getForeground(as));
				fontSizeCombo.setSelectedItem(new Integer(StyleConstants.getFontSize(as)));
				bold.setSelected(StyleConstants.isBold(as));
				italic.setSelected(StyleConstants.isItalic(as));
				underline.setSelected(StyleConstants.isUnderline(as));
				fontCombo.setFontName(StyleConstants.getFontFamily(as));
			}
		});
		
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				textPane.requestFocus();
			}
			
			
		});
	}
	

	/**
	 * The full-screen toolbar is told only when visibility really changes; hiding also cancels the
	 * keyboard.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b != isVisible()) {
			if (DrawDomain.getInstance().inFullScreen()) {
				resMan.getFullScreen().getFullScreenToolBar().setShowingToolWindow(b);
			}
		}
		
		DrawDomain.getInstance().setShowingFontchooser(b);
		super.setVisible(b);
		if (b) {
			textPane.requestFocus();
		}else{
			resMan.getMainForm().getControls().cancelKeyboard();
		}
	}

	/**
	 * Creative-pen restyle: applies the combos' font, size, colour, bold and italic to the whole
	 * document at once. A font name that contains "Italic" or "Bold" after its first character
	 * switches on the matching toggle. The metrics are reset because the font has changed. Nothing
	 * happens while the dialog is hidden.
	 */
	protected void updateDisplay() {

		if (!isVisible()) {
			return;
		}
		
		String f = fontCombo.getFontName();
		if (f.indexOf("Italic") > 0) {
			italic.setSelected(true);
		}
		if (f.indexOf("Bold") > 0) {
			bold.setSelected(true);
		}

		if (textPane != null) {
			Integer size = (Integer) fontSizeCombo.getItemAt(fontSizeCombo.getSelectedIndex());
			int fontMask = Font.PLAIN;
			
			if (bold.isSelected()) {
				fontMask |= Font.BOLD;
			}

			if (italic.isSelected()) {
				fontMask |= Font.ITALIC;
			}
			mas = textPane.getInputAttributes();

			StyleConstants.setFontFamily(mas, f);
			StyleConstants.setFontSize(mas, size);
			StyleConstants.setForeground(mas, textColour);
			StyleConstants.setBold(mas, bold.isSelected());
			StyleConstants.setItalic(mas, italic.isSelected());

			doc.setCharacterAttributes(0, doc.getLength(), mas, true);

			textPane.requestFocus();
			lineHeight = 0;
			charWidth = 0;
		}
	}

	/**
	 * Saves the selected font, size, style flags and colour to the font manager, then hides the
	 * dialog. Editable, non-creative text is then turned into page elements by dealWithFormat;
	 * creative-pen text goes to dealWithTextFormat. Finally the pen colour is set when one was
	 * chosen.
	 */
	protected void updateFontManager() {
		// The font combo's items are cast to String and the size combo's items to Integer.
		fm.setCurrentFont((String) fontCombo.getItemAt(fontCombo.getSelectedIndex()));
		Integer size = (Integer) fontSizeCombo.getItemAt(fontSizeCombo.getSelectedIndex());
		fm.setFontSize(size);
		fm.bold(bold.isSelected());
		fm.italic(italic.isSelected());
		fm.underline(underline.isSelected());
		fm.setCurrentColour(textColour);
		
		if(isVisible()) {
			setVisible(false);
		}
		
		if (textIsEditable && !isCreativePen) {
			try {
				dealWithFormat(doc.getText(0, doc.getLength()));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		if (isCreativePen) {
			dealWithTextFormat();
		} else {
			ToolbarHandler.updateFontInfo();
		}
		
		if (textColour != null) {
			myHandler.setPenColour(textColour);
		}

	}
	/**
	 * Runs the same save path as pressing OK.
	 */
	public void apply() {
		updateFontManager();
	}

}
