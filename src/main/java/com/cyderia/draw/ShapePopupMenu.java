/*
 * Builds the right-click menu for one selected page element or for a multi-element selection, and
 * wires each item to an operation on the page's PageData. Each constructor calls initComponents
 * first, which creates every item, adds most of them in a fixed order between separators s1 to s6,
 * and seeds the transparency slider. Then configureSingleSelectItems or configureMultiSelectItems
 * hides, relabels or removes items by element type and attaches the listeners. Each listener
 * changes the model through pageData and then calls updateDisplay, which re-renders the page,
 * fires its update event and cleans up the primary input handler.
 */
package com.cyderia.draw;

import com.cyderia.draw.drawshape.ArrowLine;
import com.cyderia.draw.drawshape.DrawingGroup;
import com.cyderia.draw.drawshape.FillCircleShape;
import com.cyderia.draw.drawshape.FillPerfectCircleShape;
import com.cyderia.draw.drawshape.FillRectangleShape;
import com.cyderia.draw.drawshape.FillTriangleShape;
import com.cyderia.draw.drawshape.FreeFormShape;
import com.cyderia.draw.drawshape.ImageObject;
import com.cyderia.draw.drawshape.MoviePlayer;
import com.cyderia.draw.drawshape.PolyLine;
import com.cyderia.draw.drawshape.PolygonShape;
import com.cyderia.draw.drawshape.SVGFillAngleShape;
import com.cyderia.draw.drawshape.Sentance;
import com.cyderia.draw.drawshape.StraightLine;
import com.cyderia.draw.drawshape.TextObject;
import com.cyderia.draw.drawshape.TuioPageElement;
import com.cyderia.draw.imaging.SVGExporter;
import com.cyderia.draw.svg.SVGImporter;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ShapePopupMenu extends JPopupMenu {
	private static final long serialVersionUID = 1L;
	private ResourceManager resourceManager;
	private Page page; 
	private PageData pageData;
	/**
	 * The single element the menu acts on. It stays null when the Vector constructor receives more
	 * than one element.
	 */
	private TuioPageElement element;
	/**
	 * The multi-selection array. The single-select style, colour and alpha listeners, and
	 * initComponents, overwrite it with a DrawingGroup's member shapes before passing it to
	 * pageData.
	 */
	private TuioPageElement[] elements;
	/**
	 * Created and added in initComponents; their listeners are attached only later, by the
	 * configure methods, so the same item acts on either element or elements.
	 */
	private JMenuItem toTopJmi,toBotJmi,upJmi,downJmi,deleteJmi,linecolourJmi;
	private JMenu lineWidthJmi;
	private JMenu flipJmi;
	private JMenuItem flipHorJmi,flipVerJmi,flipImageBothJmi;
	private JMenuItem lineWidthOption2Jmi,lineWidthOption4Jmi,lineWidthOption6Jmi;
	private JMenuItem  lineStyleOption1Jmi,lineStyleOption2Jmi;
	/**
	 * ungroupJmi, groupJmi, fontJmi and editJmi are created in initComponents without being added
	 * to the menu; the configure methods append the ones that apply, at the end of the menu.
	 */
	private JMenuItem fillcolourJmi,ungroupJmi, groupJmi,linkJmi,
		fontJmi, editPointJmi,editJmi;

	/**
	 * Transparency control whose value is 100 minus the element's alpha, so a fully opaque alpha
	 * of 100 shows as 0.
	 */
	protected JSlider slider;
	/**
	 * Items that receive keyboard mnemonics; the slider is also stored here but is skipped because
	 * it is not a JMenuItem.
	 */
	private Vector<Object> menuItems;

	/**
	 * Set only for a single DrawingGroup whose allText() is true; it routes the font item to the
	 * group's members and hides the colour and width items.
	 */
	private boolean textDrawingGroup=false;
	private ToolsHandler myHandler;

	private JMenuItem lockJmi;

	/**
	 * Separators kept as fields so configureSingleSelectItems can remove them for locked, cloned
	 * or movie elements; s7 exists only when the ungroup item was appended, hence its null check
	 * there.
	 */
	private JComponent s1;
	private JComponent s2;
	private JComponent s3;
	private JComponent s4;
	private JComponent s5;
	private JComponent s6;
	private JComponent s7;

	private JMenuItem cutJmi;
	private JMenuItem copyJmi;
	private JMenuItem exportToClipartJmi;
	private JRadioButtonMenuItem cloneJmi;
	/**
	 * Set only by the MouseEvent constructor and handed to the selection tool by the edit-points
	 * item; it is null for the other constructors.
	 */
	private MouseEvent mouseevt;

	public ShapePopupMenu(Page pPage, TuioPageElement pElement, ToolsHandler handler){
		myHandler=handler;
		page = pPage;
		pageData = page.pageData;
		element = pElement;
		// initComponents must run before the configure step, because configuring hides, relabels
		// and attaches listeners to the items it creates; element is already set here, so the
		// slider is seeded from it.
		initComponents();
		configureSingleSelectItems();
	}
	public ShapePopupMenu(Page pPage, TuioPageElement pElement, MouseEvent pevt, ToolsHandler handler){
		myHandler=handler;
		page = pPage;
		pageData = page.pageData;
		mouseevt=pevt;
		element = pElement;
		initComponents();
		configureSingleSelectItems();
	}
	public ShapePopupMenu(Page pPage, Vector<TuioPageElement> pElements, ToolsHandler handler){
		myHandler=handler;
		page = pPage;
		pageData = page.pageData;
		// The array is built before initComponents, but element is still null at that point, so
		// the slider keeps the default JSlider value of 50 for this constructor.
		elements = pElements.toArray(new TuioPageElement[0]);
		initComponents();
		// A one-element vector is treated as a single selection so it gets the type-specific
		// items; zero or several elements go to the multi-select setup.
		if (pElements.size() == 1) {
			element = (TuioPageElement)pElements.elementAt(0);
			configureSingleSelectItems();
		} else {
			configureMultiSelectItems();
		}
	}

	/**
	 * Adds the font item when every selected element is text, appends the group item, and points
	 * the four ordering items at the array forms of the pageData operations.
	 */
	private void configureMultiSelectItems(){
		// If all elements are text objects add menu item
		boolean alltext = true;
		// Stops at the first non-text element. For an empty array the loop never runs, so alltext
		// stays true and the font item is still added.
		for (int i=0; i<elements.length;i++) {
			if(!(elements[i] instanceof TextObject)) {
				alltext = false;
				break;
			}
		}
		if(alltext) {
			add(fontJmi);
			fontJmi.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					// The dialog's parent is the full-screen frame when in full-screen mode and
					// the main form otherwise; setFont is then called for every element after the
					// dialog's show call returns.
					if (DrawDomain.getInstance().inFullScreen()) {
						TextEditDlg fontChooser = new TextEditDlg(ResourceManager.getInstance().getFullScreen().getFrame(),ResourceManager.getInstance().getString("choosefont"), true , myHandler);
						fontChooser.setVisible(true);
					} else {
						TextEditDlg fontChooser = new TextEditDlg(ResourceManager.getInstance().getMainForm(),ResourceManager.getInstance().getString("choosefont"), true , myHandler);
						fontChooser.show();
					}
					for (int i=0; i < elements.length; i++) {
						pageData.setFont((TextObject)elements[i]);
					}
					updateDisplay();
				}
			});
		}
		groupJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.group(elements);
				updateDisplay();
			}
		});
		// The separator and the group item go after the slider, at the end of the menu built by
		// initComponents.
		addSeparator();
		add(groupJmi);
		// Same items as in single-select mode, but each listener passes the whole elements array
		// so the selection moves as one.
		toTopJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveToTop(elements);
				updateDisplay();
			}
		});
		toBotJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveToBottom(elements);
				updateDisplay();
			}
		});
		upJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveUp(elements);
				updateDisplay();
			}
		});
		downJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveDown(elements);
				updateDisplay();
			}
		});
	}

	/**
	 * Picks which items show, and with which labels, from the element's type through an if/else
	 * chain, then strips editing items from locked, cloned and movie elements, and finally
	 * attaches every single-select listener.
	 */
	private void configureSingleSelectItems() {
		if(element instanceof DrawingGroup){
			textDrawingGroup = ((DrawingGroup)element).allText();
			// Ungrouping is offered only for a DrawingGroup not flagged isGrouped and not a
			// Sentance; its separator and item are appended after the slider.
			if(!((DrawingGroup)element).isGrouped&&!(element instanceof Sentance)){
				ungroupJmi.addActionListener(new ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						pageData.ungroup((DrawingGroup)element);
						updateDisplay();
					}
				});
				s7=new javax.swing.JPopupMenu.Separator();
				this.add(s7);
				this.add(ungroupJmi);
			}
		}

		// Text, or a group made only of text, gets the font item, and the line colour item is
		// relabelled as text colour, with fill colour and width hidden.
		if((element instanceof TextObject) || textDrawingGroup){
			add(fontJmi);
			fontJmi.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					if (DrawDomain.getInstance().inFullScreen()) {
						TextEditDlg fontChooser = new TextEditDlg(ResourceManager.getInstance().getFullScreen().getFrame(),ResourceManager.getInstance().getString("choosefont"), true , myHandler);
						fontChooser.setVisible(true);
					} else {
						TextEditDlg fontChooser = new TextEditDlg(ResourceManager.getInstance().getMainForm(),ResourceManager.getInstance().getString("choosefont"), true , myHandler);
						fontChooser.show();
					}
					// For a text group, each member TextObject gets the chosen font; for a
					// Sentance member the font goes to its first shape, cast to TextObject.
					if(textDrawingGroup){
						Enumeration<TuioPageElement> en = ((DrawingGroup)element).shapes.elements();
						while(en.hasMoreElements()){
							Object obj=en.nextElement();
							if(obj instanceof TextObject)
								pageData.setFont((TextObject)obj);
							else if(obj instanceof Sentance)
								pageData.setFont((TextObject)((Sentance)obj).getShapeAt(0));
						}
					} else
						pageData.setFont((TextObject)element);
					updateDisplay();
				}
			});
			fillcolourJmi.setVisible(false);
			linecolourJmi.setVisible(true);
			lineWidthJmi.setVisible(false);
			this.linecolourJmi.setText(resourceManager.getString("textcolour"));
			linecolourJmi.setToolTipText(resourceManager.getString("textcolourtt"));
		} else if(element instanceof ImageObject){
			fillcolourJmi.setVisible(false);
			linecolourJmi.setVisible(false);
			lineWidthJmi.setVisible(false);

			exportToClipartJmi.setVisible(false);
			remove(s5);

		} else if((element instanceof StraightLine)|| (element instanceof ArrowLine)||(element instanceof DrawingGroup)){ // Lines
			if((element instanceof DrawingGroup)&&(((DrawingGroup)element).isGrouped ||textDrawingGroup)){
				fillcolourJmi.setVisible(false);
				linecolourJmi.setVisible(false);
				lineWidthJmi.setVisible(false);
			}
			else{
				fillcolourJmi.setVisible(false);
				linecolourJmi.setVisible(true);
				lineWidthJmi.setVisible(true);
				linecolourJmi.setText(resourceManager.getString("shapecolour"));
				linecolourJmi.setToolTipText(resourceManager.getString("shapecolourtt"));
			}
		} else if((element instanceof FillCircleShape) || (element instanceof FillRectangleShape)||(element instanceof FillTriangleShape)||(element instanceof FillPerfectCircleShape)||(element instanceof SVGFillAngleShape)) {
			fillcolourJmi.setVisible(false);
			linecolourJmi.setVisible(true);
			lineWidthJmi.setVisible(false);
			this.linecolourJmi.setText(resourceManager.getString("shapecolour"));
			linecolourJmi.setToolTipText(resourceManager.getString("shapecolourtt"));
		} else if((element instanceof PolygonShape) && ((PolygonShape)element).isFilledPolygon()) {
			fillcolourJmi.setVisible(false);
			lineWidthJmi.setVisible(true);
			linecolourJmi.setVisible(true);
			this.linecolourJmi.setText(resourceManager.getString("shapecolour"));
			linecolourJmi.setToolTipText(resourceManager.getString("shapecolourtt"));
		} 
		else if(element instanceof PolyLine){

			// A PolyLine drawn with a non-zero creative pen loses the width and export items; with
			// pen 0 nothing is changed, so the defaults from initComponents stay, including the
			// fill colour item.
			if(((PolyLine)element).getCreativePenNo()!=0){  //not standard pen
				lineWidthJmi.setVisible(false);
				exportToClipartJmi.setVisible(false);
			}
		}
		else{
			fillcolourJmi.setVisible(true);
			lineWidthJmi.setVisible(true);
			linecolourJmi.setVisible(true);	
			linecolourJmi.setText(resourceManager.getString("linecolour"));
			linecolourJmi.setToolTipText(resourceManager.getString("linecolourtt"));
		}
		// Movie players, locked elements and clones lose every separator, the ordering items and
		// all styling items; what survives depends on the checks below.
		if((element instanceof MoviePlayer) || element.getIsLocked() || element.getIsClone()){
			remove(s1);
			remove(s2);
			remove(s3);
			remove(s4);
			remove(s5);
			remove(s6);
			if(s7!=null)
				remove(s7);
			// A locked non-clone keeps the lock item, relabelled to unlock, and hides the clone
			// item.
			if(element.getIsLocked() && !(element.getIsClone())){
				this.lockJmi.setText(resourceManager.getString("unlock"));
				lockJmi.setToolTipText(resourceManager.getString("unlocktt"));
				cloneJmi.setVisible(false);
			}
			// A clone hides the lock item and shows the clone radio item selected, so the next
			// click on it un-clones.
			if(element.getIsClone()){
				lockJmi.setVisible(false);
				cloneJmi.setSelected(true);
			}
			toTopJmi.setVisible(false);
			toBotJmi.setVisible(false);
			upJmi.setVisible(false);
			downJmi.setVisible(false);
			// Movie players keep delete, cut and copy, but lose lock, clone and export.
			if(element instanceof MoviePlayer){
				lockJmi.setVisible(false);
				cloneJmi.setVisible(false);
				exportToClipartJmi.setVisible(false);
			}
			// Locked or cloned elements cannot be deleted, cut, copied or exported from this menu.
			if(!(element instanceof MoviePlayer)){
				deleteJmi.setVisible(false);
				cutJmi.setVisible(false);
				copyJmi.setVisible(false);
				exportToClipartJmi.setVisible(false);
			}
			if(element instanceof Sentance){
				ungroupJmi.setVisible(true);
				groupJmi.setVisible(true);
			}
			lineWidthJmi.setVisible(false);
			this.linecolourJmi.setVisible(false);
			fillcolourJmi.setVisible(false);
			ungroupJmi.setVisible(false);
			groupJmi.setVisible(false);
			fontJmi.setVisible(false);
			editJmi.setVisible(false);
			slider.setVisible(false);
			linkJmi.setVisible(false);
		}
		// Point editing is offered only for FreeFormShape.
		if(element instanceof FreeFormShape){
			editPointJmi.setVisible(true);
		} else{
			editPointJmi.setVisible(false);
		}

		// Add rest of menu items
		toTopJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveToTop(element);
				updateDisplay();
			}
		});
		toBotJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveToBottom(element);
				updateDisplay();
			}
		});
		upJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveUp(element);
				updateDisplay();
			}
		});
		downJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pageData.moveDown(element);
				updateDisplay();
			}
		});
		// After deletion the handler is told to go back to its last used tool group.
		deleteJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					pageData.deleteElement(element);
					updateDisplay();
					myHandler.setLastUsedGroup();
				}
			}
		});

		// Cut is a copy to the application clipboard followed by deletion from the page data, in
		// that order.
		cutJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(element);
					pageData.deleteElement(element);					

					updateDisplay();
					myHandler.setLastUsedGroup();
				}
			}
		});

		copyJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					ResourceManager.getInstance().getClipboardController().copyShapeToClipboard(element);
					updateDisplay();
					// After copying, the current tool switches to the clipboard tool.
					myHandler.setCurrentTool("CLIPBOARD_TOOL");
				}
			}
		});
		// Exports the element as an SVG file into a clipart directory, imports it back as an image
		// into the docking clipart panel, and shows the clipart viewer when it is hidden.
		exportToClipartJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					DockingClipart dockclip = DrawDomain.getInstance().getPageSorter().getDockingClipart();
					String currentCategory = dockclip.getCurrentCategory();
					String pngpath =null;
					// Defaults to the MyCollections category when getCurrentCategory returns
					// "none".
					String Clip_Category="MyCollections";
					//generate svg name.
					String svgFileName = DrawDomain.getInstance().getCurrentFileName();

					if (!currentCategory.equals("none")) //category selected
						Clip_Category=currentCategory;
					// Slashes and colons become single underscores and the space becomes a double
					// underscore, giving a stamp shaped yy_MM_dd__HH_mm_ss that can be used in a
					// file name.
					DateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
					Date date = new Date();
					String datestr = dateFormat.format(date).replaceAll("/", "_");
					datestr = datestr.replaceAll(":", "_");    

					datestr=datestr.replaceAll(" ", "__");
					// The document name loses its extension and its directory before the stamp is
					// appended: "/work/plan.cyd" becomes "plan" followed by the stamp. With no
					// current file the stamp alone is the name.
					if (DrawDomain.getInstance().getCurrentFileName() != null) {
						svgFileName = svgFileName.substring(0, svgFileName.lastIndexOf('.'));    
						svgFileName=svgFileName.substring(svgFileName.lastIndexOf(File.separator)+1);
						svgFileName=svgFileName+datestr;
					}else{
						svgFileName=datestr;
					}
					// By default the directory is the clipart root plus the category; when a
					// category is selected, the category string itself replaces the whole path.
					String dirPath=ResourceManager.getInstance().getClipartDirPath();

					dirPath+=File.separator+Clip_Category;

					if (!currentCategory.equals("none")) //category selected
						dirPath=Clip_Category;
					// mkdirs creates any missing parents so the exporter can write into a new
					// category folder.
					File dir = new File(dirPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}          

					if(svgFileName!=null) {
						// The PNG and SVG files share the same directory and base name.
						pngpath = dir + File.separator + svgFileName + ".png";
						svgFileName = dir + File.separator + svgFileName + ".svg";               
					}    
					new SVGExporter(svgFileName,element);
					File svgfile= new File(svgFileName);
					// The import runs only when the exporter produced the SVG file; the PNG path
					// is stored on the panel before importSVGasImage is called.
					if (svgfile.exists()) {
						dockclip.savedPngFilename = pngpath;
						SVGImporter.getInstance().importSVGasImage(dockclip, svgFileName);	
						// When the clipart viewer is not showing, it is opened and switched to the
						// directory just written to.
						if (!DrawDomain.getInstance().getPageSorter().displayingClipart) {
							ResourceManager.getInstance().getMainForm().showClipartViewer(true);
							dockclip.setCurrentCategory(dirPath);
							dockclip.repaint();
						}
					}


					updateDisplay();
					myHandler.setLastUsedGroup();
				}
			}
		});
		// Cloning and locking move together: turning clone on locks the element, and turning it
		// off unlocks it, with the radio item's selection kept in step.
		cloneJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					if(element.getIsClone()){
						cloneJmi.setSelected(false);
						pageData.lockElement(element, false);
						pageData.cloneElement(element, false);
					} else{
						cloneJmi.setSelected(true);
						pageData.lockElement(element, true);
						pageData.cloneElement(element, true);
					} 
					updateDisplay();
				}
			}
		});

		// Toggles the lock using the element's current state; the unlock label was set earlier
		// from that same state.
		lockJmi.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					if(element.getIsLocked()){
						pageData.lockElement(element, false);
					} else{
						pageData.lockElement(element, true);
					}
					updateDisplay();
				}
			}
		});

		// Images store a flip mode; other shapes are mirrored about the origin and shifted back so
		// their bounds stay in place.
		flipHorJmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if(element!=null){
					if(element instanceof ImageObject){
						((ImageObject)element).setFlip("horizontal");

					}else{
						AffineTransform scat = AffineTransform.getScaleInstance(-1, 1);
						Shape sh = scat.createTransformedShape(element.getShape());
						Rectangle shRect = sh.getBounds();
						Rectangle origBounds = element.getShape().getBounds();
						// Example: bounds spanning x 10 to 30 mirror to -30 to -10, so difx is 10
						// minus -30, which is 40. The combined transform maps x to 40 minus x,
						// which sends 10 to 30 and 30 to 10.
						double difx = origBounds.getMinX()-shRect.getBounds().getMinX() ;
						double dify = origBounds.getMinY()-shRect.getBounds().getMinY() ;

						AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
						// Scaling after the translation makes the combined transform mirror first
						// and then shift by the offset.
						mvat.scale(-1,1);
						pageData.scale(element, mvat);
					}
					updateDisplay();
				}
			} 
		});      
		// Same technique as the horizontal flip, using the y offset; this listener has no null
		// check on element.
		flipVerJmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if(element instanceof ImageObject){
					((ImageObject)element).setFlip("vertical");

				}else{
					AffineTransform scat = AffineTransform.getScaleInstance(1, -1);
					Shape sh = scat.createTransformedShape(element.getShape());
					Rectangle shRect = sh.getBounds();
					Rectangle origBounds = element.getShape().getBounds();
					double difx = origBounds.getMinX()-shRect.getBounds().getMinX() ;
					double dify = origBounds.getMinY()-shRect.getBounds().getMinY() ;

					AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
					mvat.scale(1,-1);
					pageData.scale(element, mvat);
				}
				updateDisplay();
			} 
		});  
		// Mirrors both axes, so both offsets are non-zero and the shape keeps its bounding box
		// after a half turn.
		flipImageBothJmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if(element instanceof ImageObject){
					((ImageObject)element).setFlip("both");

				}else{
					AffineTransform scat = AffineTransform.getScaleInstance(-1, -1);
					Shape sh = scat.createTransformedShape(element.getShape());
					Rectangle shRect = sh.getBounds();
					Rectangle origBounds = element.getShape().getBounds();
					double difx = origBounds.getMinX()-shRect.getBounds().getMinX() ;
					double dify = origBounds.getMinY()-shRect.getBounds().getMinY() ;

					AffineTransform mvat = AffineTransform.getTranslateInstance(difx, dify);
					mvat.scale(-1,-1);
					pageData.scale(element, mvat);
				}
				updateDisplay();
			} 
		}); 
		// Turns on point-editing mode, refreshes the page, and hands the stored mouse event, null
		// unless the MouseEvent constructor was used, to the extended selection tool.
		editPointJmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				if (element != null) {
					DrawDomain.getInstance().setEditingPoints(true);
					ShapePopupMenu.this.page.fireUpdateEvent();
					System.out.println("\n shapepopup mousedown:"+(mouseevt));
					myHandler.selectExtSelectionTool(mouseevt, false);
				}
			}
		});
		// Opens the embed or link dialog parented on the full-screen frame or on the main form,
		// then refreshes the page.
		linkJmi.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (DrawDomain.getInstance().inFullScreen()) {
					new EmbedControlDlg(ResourceManager.getInstance().getFullScreen().getFrame(), element);
				} else {
					new EmbedControlDlg(ResourceManager.getInstance().getMainForm(), element);
				}

				updateDisplay();
			}
		});
		// Style 1 is solid. For a group, the member shapes are copied into elements and styled
		// together; otherwise only the element itself is styled.
		lineStyleOption1Jmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				int strokeStyle = 1; // solid
				if(ShapePopupMenu.this.element instanceof DrawingGroup){
					ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
					pageData.setStrokeStyle(elements,strokeStyle);
				} else{
					pageData.setStrokeStyle(ShapePopupMenu.this.element, strokeStyle);
				}
				updateDisplay();
			}
		});

		// Style 2 is a dashed line, applied the same way as the solid style.
		lineStyleOption2Jmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				System.out.println("set dash line");
				int strokeStyle = 2; // option2 dash line
				if(ShapePopupMenu.this.element instanceof DrawingGroup){
					ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
					pageData.setStrokeStyle(elements,strokeStyle);
				} else{
					pageData.setStrokeStyle(ShapePopupMenu.this.element, strokeStyle);
				}
				updateDisplay();
			}
		});

		// The three width items apply widths of 2, 4 and 6 to the element or to all members of a
		// group, matching their line icons.
		lineWidthOption2Jmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				float lineWidth = 2.0f;
				if(ShapePopupMenu.this.element instanceof DrawingGroup){
					ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
					pageData.setLineWidth(elements,lineWidth);
				} else{
					pageData.setLineWidth(ShapePopupMenu.this.element, lineWidth);
				}
				updateDisplay();
			}
		});

		lineWidthOption4Jmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				float lineWidth = 4.0f;
				if(ShapePopupMenu.this.element instanceof DrawingGroup){
					ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
					pageData.setLineWidth(elements,lineWidth);
				} else{
					pageData.setLineWidth(ShapePopupMenu.this.element, lineWidth);
				}
				updateDisplay();
			}
		});

		lineWidthOption6Jmi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				float lineWidth = 6.0f;
				if(ShapePopupMenu.this.element instanceof DrawingGroup){
					ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
					pageData.setLineWidth(elements,lineWidth);
				} else{
					pageData.setLineWidth(ShapePopupMenu.this.element, lineWidth);
				}
				updateDisplay();
			}
		});

		// A null colour from the chooser leaves the colours unchanged, but the display is still
		// refreshed.
		linecolourJmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color newColour = null;
				if (DrawDomain.getInstance().inFullScreen()) {
					newColour = ToolbarHandler.showFullscreenColourChooser();
				} else {
					newColour = ToolbarHandler.showColourChooser();
				}

				if (newColour != null) {
					if((ShapePopupMenu.this.element instanceof DrawingGroup)){
						ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
						pageData.setColour(ShapePopupMenu.this.elements, newColour);
					}else{
						pageData.setColour(ShapePopupMenu.this.element, newColour);
					}
				}
				updateDisplay();
			}
		});
		// Same chooser flow as line colour, but it sets the fill colour and passes true as the
		// third argument.
		fillcolourJmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color newColour = null;
				if (DrawDomain.getInstance().inFullScreen()) {

					newColour = ToolbarHandler.showFullscreenColourChooser();
				} else {
					newColour = ToolbarHandler.showColourChooser();

				}
				if (newColour != null) {
					if((ShapePopupMenu.this.element instanceof DrawingGroup)){
						ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
						pageData.setFillColour(ShapePopupMenu.this.elements, newColour,true);
					}else{
						pageData.setFillColour(ShapePopupMenu.this.element, newColour,true);
					}
				}
				updateDisplay();
			}
		});

		// Acts only once the user releases the slider, so a drag applies one change rather than
		// many. For example, a slider value of 30 gives an alpha of 70.
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				Object source = changeEvent.getSource();
				if (source instanceof JSlider) {
					JSlider theJSlider = (JSlider)source;
					if (!theJSlider.getValueIsAdjusting()) {
						int newAlpha = 100-theJSlider.getValue();
						if((ShapePopupMenu.this.element instanceof DrawingGroup)){
							ShapePopupMenu.this.elements = ((DrawingGroup)ShapePopupMenu.this.element).shapes.toArray(new TuioPageElement[0]);
							pageData.setAlpha(elements,newAlpha);
						}else{
							// A single element's alpha is set through pageData and also directly
							// on the element.
							pageData.setAlpha(ShapePopupMenu.this.element, newAlpha);
							element.setAlpha(newAlpha);
						}
					}
				} else {
					System.out.println("Something changed: " + source);
				}
				updateDisplay();
			}
		});
	}

	/**
	 * Converts a point to screen coordinates by dividing by the current page's scaling factor,
	 * truncating to ints; for example, x 100 at scale 2.0 gives 50. It reuses the caller's Point
	 * when one is given.
	 */
	public Point getOnScreenLocation(int x, int y, Point dim) {
		if(dim==null){
			dim = new Point();
		}
		Point2D.Double p = DrawDomain.getInstance().getCurrentPage().getScalingFactor();
		dim.setLocation((int)(x/p.x), (int)(y/p.y));
		return dim;
	}   
	/**
	 * The order of the add calls fixes the menu layout; the separators are kept in fields so they
	 * can be removed later by type.
	 */
	private void initComponents() {
		resourceManager = ResourceManager.getInstance();
		menuItems = new Vector<Object>();

		toTopJmi = new JMenuItem(resourceManager.getString("shapetotop"));
		toTopJmi.setToolTipText(resourceManager.getString("shapetotoptt"));
		add(toTopJmi);
		menuItems.add(toTopJmi);

		toBotJmi = new JMenuItem(resourceManager.getString("shapetobottom"));
		toBotJmi.setToolTipText(resourceManager.getString("shapetobottomtt"));
		add(toBotJmi);
		menuItems.add(toBotJmi);
		s1=new javax.swing.JPopupMenu.Separator();
		add(s1);


		upJmi = new JMenuItem(resourceManager.getString("shapeup"));
		upJmi.setToolTipText(resourceManager.getString("shapeuptt"));
		add(upJmi);
		menuItems.add(upJmi);

		downJmi = new JMenuItem(resourceManager.getString("shapedown"));
		downJmi.setToolTipText(resourceManager.getString("shapedowntt"));
		add(downJmi);
		menuItems.add(downJmi);
		s2=new javax.swing.JPopupMenu.Separator();
		add(s2);
		linkJmi = new JMenuItem(resourceManager.getString("link"));
		linkJmi.setToolTipText(resourceManager.getString("linkttt"));
		add(linkJmi);
		menuItems.add(linkJmi);

		exportToClipartJmi=new JMenuItem(resourceManager.getString("exporttoclipartitem"));
		exportToClipartJmi.setToolTipText(resourceManager.getString("exporttocliparttt"));
		add(exportToClipartJmi);
		menuItems.add(exportToClipartJmi);
		s3=new javax.swing.JPopupMenu.Separator();
		add(s3);
		deleteJmi = new JMenuItem(resourceManager.getString("delete"));
		deleteJmi.setToolTipText(resourceManager.getString("deletett"));	
		add(deleteJmi);
		menuItems.add(deleteJmi);

		cutJmi=new JMenuItem(resourceManager.getString("cutitem"));
		cutJmi.setToolTipText(resourceManager.getString("cuttt"));
		add(cutJmi);
		menuItems.add(cutJmi);

		copyJmi=new JMenuItem(resourceManager.getString("copyitem"));
		copyJmi.setToolTipText(resourceManager.getString("copytt"));
		add(copyJmi);
		menuItems.add(copyJmi);

		s4=new javax.swing.JPopupMenu.Separator();
		add(s4);
		cloneJmi=new JRadioButtonMenuItem(resourceManager.getString("cloneitem"));
		cloneJmi.setToolTipText(resourceManager.getString("clonett"));
		add(cloneJmi);
		menuItems.add(cloneJmi);

		lockJmi=new JMenuItem(resourceManager.getString("lock"));
		lockJmi.setToolTipText(resourceManager.getString("locktt"));
		add(lockJmi);
		menuItems.add(lockJmi);
		s5=new javax.swing.JPopupMenu.Separator();
		add(s5);

		flipJmi = new JMenu(resourceManager.getString("flip"));
		flipJmi.setToolTipText(resourceManager.getString("flip"));
		this.add(flipJmi);
		menuItems.add(flipJmi);

		flipHorJmi= new JMenuItem(resourceManager.getString("fliphorizontal"));
		flipJmi.add(flipHorJmi);

		flipVerJmi= new JMenuItem(resourceManager.getString("flipvertical"));
		flipJmi.add(flipVerJmi);

		flipImageBothJmi= new JMenuItem(resourceManager.getString("flipboth"));
		flipJmi.add(flipImageBothJmi);

		editPointJmi = new JMenuItem(resourceManager.getString("editpoint"));
		editPointJmi.setToolTipText(resourceManager.getString("editpoint"));
		add(editPointJmi);
		menuItems.add(editPointJmi);

		// The two line-style items are created here but added inside the line-width submenu, after
		// its separator.
		lineStyleOption1Jmi = new JMenuItem(resourceManager.getIcon("line2.png"));
		lineStyleOption2Jmi = new JMenuItem(resourceManager.getIcon("line3.png"));
		
		lineWidthJmi = new JMenu(resourceManager.getString("linewidth"));
		lineWidthJmi.setToolTipText(resourceManager.getString("linewidthtt"));
		add(lineWidthJmi);
		menuItems.add(lineWidthJmi);

		lineWidthOption2Jmi= new JMenuItem(resourceManager.getIcon("line2.png")); 
		lineWidthJmi.add(lineWidthOption2Jmi); 

		lineWidthOption4Jmi = new JMenuItem(resourceManager.getIcon("line4.png"));
		lineWidthJmi.add(lineWidthOption4Jmi); 

		lineWidthOption6Jmi = new JMenuItem(resourceManager.getIcon("line6.png"));
		lineWidthJmi.add(lineWidthOption6Jmi); 
		lineWidthJmi.addSeparator();
		lineWidthJmi.add(lineStyleOption1Jmi);
		lineWidthJmi.add(lineStyleOption2Jmi);

		linecolourJmi = new JMenuItem(resourceManager.getString("linecolour"));
		linecolourJmi.setToolTipText(resourceManager.getString("linecolourtt"));
		add(linecolourJmi);
		menuItems.add(linecolourJmi);

		fillcolourJmi = new JMenuItem(resourceManager.getString("fillcolour"));
		fillcolourJmi.setToolTipText(resourceManager.getString("fillcolourtt"));
		add(fillcolourJmi);
		menuItems.add(fillcolourJmi);
		s6=new javax.swing.JPopupMenu.Separator();
		add(s6);

		slider = new JSlider();
		slider.setBorder(new CompoundBorder(
				new TitledBorder(resourceManager.getString("Transparency")),
				new EmptyBorder(3, 3, 3, 3)));
		slider.setBackground(linecolourJmi.getBackground());

		add(slider);
		menuItems.add(slider);
		// A group seeds the slider from the alpha of its first member; with no element, the slider
		// keeps the default JSlider value of 50.
		if((element instanceof DrawingGroup)){
			elements = ((DrawingGroup)element).shapes.toArray(new TuioPageElement[0]);
			slider.setValue(100-(int)elements[0].getAlpha());
		}else if(element!=null){
			slider.setValue(100-(int)element.getAlpha());
		}
		ungroupJmi = new JMenuItem(resourceManager.getString("ungroup"));
		ungroupJmi.setToolTipText(resourceManager.getString("ungrouptt"));
		menuItems.add(ungroupJmi);

		groupJmi = new JMenuItem(resourceManager.getString("group"));
		groupJmi.setToolTipText(resourceManager.getString("grouptt"));
		menuItems.add(groupJmi);

		fontJmi = new JMenuItem(resourceManager.getString("font"));
		fontJmi.setToolTipText(resourceManager.getString("fonttt"));
		menuItems.add(fontJmi);

		editJmi = new JMenuItem(resourceManager.getString("edittext"));
		editJmi.setToolTipText(resourceManager.getString("edittexttt"));
		menuItems.add(editJmi);

		// Mnemonics are assigned after all items exist, so every entry in menuItems receives one.
		if (resourceManager.mneumonicsSupported()) {
			processMenuForMnemonics();
		}
	}

	/**
	 * JMenu extends JMenuItem, so the flip and line-width submenus get mnemonics too; the slider
	 * is skipped.
	 */
	private void processMenuForMnemonics() {
		MnemonicHandler mh = new MnemonicHandler();
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.elementAt(i) instanceof JMenuItem) {
				((JMenuItem)menuItems.elementAt(i)).setMnemonic(mh.getMnemonic(((JMenuItem)menuItems.elementAt(i)).getText()));
			}
		}
	} 

	// Copies oldFileName to pngFileName on a background thread
	public void saveAsInClipartDir(String pngFileName, String oldFileName){
		// Copies the file in 1024-byte chunks on a new thread, so the caller returns at once. The
		// printed count is always -1, the value that ended the loop, and errors are only printed.
		final String  newfile = pngFileName;
		Thread doWork = new Thread(){
			public void run(){
				try{
					FileInputStream fis = new FileInputStream(oldFileName);
					FileOutputStream fos = new FileOutputStream(newfile);
					byte[] buf = new byte[1024];
					int i = 0;
					while((i=fis.read(buf))!=-1){
						fos.write(buf, 0, i);
					}
					fos.flush();
					fis.close();
					fos.close();
					System.out.println("finished " +i);
				}catch(Exception e){
					System.out.println(e.getMessage());
				}
			}
		};
		doWork.start();
	}  

	/**
	 * DrawDomain is told the menu's open state before Swing shows or hides it.
	 */
	public void setVisible(boolean flag){
		DrawDomain.getInstance().menuActivated(flag);
		super.setVisible(flag);
	}

	/**
	 * Re-renders the page, notifies its listeners, then clears the primary input handler's state,
	 * in that order, after each menu action.
	 */
	private void updateDisplay() {
		page.render();
		page.fireUpdateEvent();
		page.getPrimaryInputHandler().cleanUp();
	}
}
