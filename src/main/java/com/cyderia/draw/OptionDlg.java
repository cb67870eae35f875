/*
 * Presents the application's settings in a tabbed dialog, filling each tab's controls from the
 * DrawDomain singleton and ResourceManager when the dialog is built. Apply and OK write back only
 * the tab currently shown, through a switch whose case numbers follow the order in which
 * initComponents adds the tabs. OK then closes the dialog, while Cancel and the window close
 * button close it without writing anything. The grid tab converts its width and height between
 * inches, centimetres and pixels as units are picked, remembering the previous unit in
 * lastGridUnit. Visibility changes are reported to the domain through the overridden setVisible.
 */
package com.cyderia.draw;

import com.cyderia.draw.appcontrol.ControledAppsPanel;
import com.cyderia.draw.toolbars.ToolbarHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.Document;

public class OptionDlg extends JDialog{

    private static final long serialVersionUID = 1L;
	private final DrawDomain domain;
    /**
     * The parent frame, cast to MainForm in the constructor; autosave, recent files, help and the
     * toolbar updates are all passed back to it.
     */
    private final MainForm myParent;
    private final ResourceManager resMan;

    private JComboBox devCombo;
    private JTextField autosaveTf;
    private JTabbedPane tp;

    private JButton okBtn;
    private JButton cancelBtn;
    private JButton applyBtn;
    private JButton helpBtn;
    private JPanel buttonpanel;

    private JRadioButton printPageNumber;
    private JRadioButton printFilename;
    private JRadioButton printPageDate;
    private JRadioButton printall;

    private JTextField maxrecentTf;

    private PenColourCombo colourCombo;
    private JButton colourBtn;
    private JTextField gridwidthTf;
    private JTextField gridheightTf;
    private JCheckBox gridAllCB;

    private JComboBox graphicsDeviceCB;
    private ControledAppsPanel appControlPanel;
    private CustomToolbarPanel customToolbarPanel;

    private LocaleCombo localeCombo=null;

    private PenColourCombo spotColourCombo;
    private JCheckBox spotSquareCB, spotEllipseCB, spotStarCB;
    private JSlider slider;

    private JComboBox pageSizeCombo;
    private JTextField vkTf;
    //store the last selected grid unit
    private String lastGridUnit = null;
    
    /**
     * One chooser reference shared by every dialog, replaced with a new ColourChooser on each
     * showColourChooser call.
     */
    private static ColourChooser colourChooser = null;

    //number formats used by the text fields
    private NumberFormat nfDefault =
		NumberFormat .getNumberInstance(Locale.getDefault());
    /**
     * The pattern keeps at most three fraction digits, so 2.54321 formats as "2.543";
     * initComponents turns grouping off on this shared static instance.
     */
    protected static DecimalFormat decFormat = new DecimalFormat("###.###");
    /**
     * initComponents sets this to parse integers only; it is the filter format of the autosave and
     * recent files fields.
     */
    protected static DecimalFormat integerFormat =  new java.text.DecimalFormat();


    /** Creates the options dialog */
    public OptionDlg(Frame parent, boolean modal) {

      super(parent, modal);   //call superclass constructor
      // The parent passed in must be a MainForm, or this cast throws ClassCastException.
      myParent = (MainForm)parent;
      domain = DrawDomain.getInstance();
      resMan = ResourceManager.getInstance();

      // The controls must exist before setMnemonics, which walks buttonpanel, and before pack,
      // which sizes the dialog from them.
      initComponents();
      if (resMan.mneumonicsSupported()) {
        setMnemonics();
      }
      setResizable(false);
      pack();
      setTitle(resMan.getString("appName") + " - " + resMan.getString("optionsitem"));
      //center dialog box relative to parent
      setLocationRelativeTo(parent);
    }

    //closes the dialog box
    private void closeDialog() {
      // The parent is raised before the dialog hides, so the main window comes forward as the
      // dialog goes; dispose then releases the dialog's native window resources.
      myParent.toFront();
      setVisible(false);
      dispose();
    }

  private void doApplicationControl() {
    appControlPanel.updateChanges();
    // The panel commits its edits first, so the annotation toolbar refresh works from the updated
    // state.
    myParent.getAnnotationToolbar().update();
  }

  //apply the changes of the selected tab
  private void doApply () {
    // Case 0 is devices, 4 grid, 7 spotlight and 11 virtual keyboard; a tab added or moved in
    // initComponents needs the same change here, and case 11 is reachable only on Linux, where
    // that tab is added.
    switch (tp.getSelectedIndex()) {
	  case 0: doDevices();
		  break;
	  case 1: doAutosave();
		break;
         case 2: doPrintOptions(); 
                break;
         case 3: doRecentFiles(); 
                break;
         case 4: doGridOptions(); 
		break;
	 case 5: doApplicationControl(); 
		break;
	 case 6: doLocaleChange(); 
		break;
         case 7: doSpotlight();
		break;
         case 8: doCustomToolbar(); 
		break;
         case 9: doPageSize();
                 break;
	 case 10: doExtendedDesktop();
		 break;
	 case 11: doVKPath();
	  	 break;
	default: break;
    } 
  }

  private void doAutosave () {
    int mins;
    try {
    // Empty or non-integer text throws NumberFormatException, so the autosave interval becomes 0
    // minutes.
    mins = Integer.parseInt(autosaveTf.getText());
    } catch (NumberFormatException nfe) {
      mins = 0;
    }
    myParent.setAutosave(mins);
  }

  //cancel the dialog
  private void doCancel() {
    closeDialog();
  }
  
  private void doCustomToolbar() {
    // The panel commits first and the toolbar is rebuilt from it; if the rebuilt toolbar reports
    // it cannot be shown, its menu item is unchecked to match.
    customToolbarPanel.updateChanges();
    myParent.getCustomToolbar().update();
    if (!myParent.getCustomToolbar().canBeShown()) {
      myParent.selectCustomToolbarMenuItem(false);
    }
  }
  
  private void doDevices() {
    String dev = (String)devCombo.getSelectedItem();
    if (dev == null || dev.length()==0)
      dev = (String)devCombo.getItemAt(0);
  }
  
  private void doExtendedDesktop() {
    // Combo entries were added in screen-device order, so index i names device i; getSelectedIndex
    // returns -1 when nothing is selected.
    domain.setCurrentGraphicsDevice(graphicsDeviceCB.getSelectedIndex());
  }

  //handles changes to the grid options
  private void doGridOptions () {
    // Each combo item is an Object[] whose first element is the Color; new Color(int) ignores the
    // alpha byte of getRGB, so the stored grid colour is always opaque.
    Object[] colour = (Object[])colourCombo.getItemAt(colourCombo.getSelectedIndex());
    Color col = new Color(((Color)colour[0]).getRGB());
    domain.setGridColour(col);
    // The unit stored is the last one picked with the radio buttons, in the same localized text as
    // their labels.
    domain.setGridUnit(lastGridUnit);

    double w, h;
    try {
      // DecimalFormat.parse reads a leading number and ignores what follows, so "12px" gives 12,
      // while text with no leading number gives 0.
      w = decFormat.parse(gridwidthTf.getText()).doubleValue();
    } catch (ParseException pe) {
        w = 0;
    }
    domain.setGridWidth(w);
    try {
      h = decFormat.parse(gridheightTf.getText()).doubleValue();
    } catch (ParseException nfe) {
        h = 0;
    }
    domain.setGridHeight(h);
    // The page is redrawn after the colour, unit and sizes have been stored.
    domain.getPageRenderer().render();
    boolean selected = gridAllCB.isSelected();
    domain.setGridAll(selected);
    // The parsed values are written back through decFormat, so "7.12345" shows as "7.123" and
    // unparseable text shows as "0".
    gridwidthTf.setText(decFormat.format(w));
    gridheightTf.setText(decFormat.format(h));
  }

private void doHelp() {
// Help is delegated entirely to the main form.
myParent.doHelp();
} //end doHelp


  private void doLocaleChange() {
    // A null locale from the combo leaves the language as it is; a locale equal to the current one
    // only prints a message.
    if (localeCombo.getLocale()!=null) {
        if (!ResourceManager.getInstance().currentLocale.equals(localeCombo.getLocale()))
        	ResourceManager.getInstance().changeLocaleTo(localeCombo.getLocale());
        else
        	System.out.println("Already translated");
    }
  }
  
  private void doPageSize() {
      // Indices follow the order items were added in initComponents; index 3, the custom entry,
      // matches no test, so choosing it keeps the domain's current page size.
      int index = pageSizeCombo.getSelectedIndex();
      if (index==0)
	  domain.setPageSize(DrawDomain.STANDARD_PAGESIZE);
      if (index==1)
	  domain.setPageSize("WIDESCREEN_PAGESIZE_16_9");
      if (index==2)
	  domain.setPageSize("WIDESCREEN_PAGESIZE_16_10");
      
  }

  //perform changes and close the dialog
  private void doOk() {
      doApply();
      closeDialog();
  }
  
  //handles changes to print option
  private void doPrintOptions () {
    // These four buttons are not in a ButtonGroup, so each flag is set on its own.
    domain.setPrintPageNumbers(printPageNumber.isSelected());
    domain.setPrintDate(printPageDate.isSelected());
    domain.setPrintFilename(printFilename.isSelected());
    domain.setPrintAllPages(printall.isSelected());
  }

  private void doRecentFiles(){
    // There is no fallback value here as in doAutosave; Integer.parseInt throws
    // NumberFormatException on empty text, and then neither the domain nor the recent files are
    // updated.
    int max = Integer.parseInt(maxrecentTf.getText()) ;
    domain.setMaxRecentFiles(max);
    myParent.updateRecentFiles();
  }
  
  private void doSpotlight () {
    // Same Object[] item layout and opaque copy as for the grid colour.
    Object[] colour = (Object[])spotColourCombo.getItemAt(spotColourCombo.getSelectedIndex());
    Color col = new Color(((Color)colour[0]).getRGB());
    domain.setSpotColour(col);
    
    // The shape codes match those read in initComponents: 0 ellipse, which is also the result when
    // neither square nor star is checked, 1 square, 2 star.
    int shape = 0;
    if (spotSquareCB.isSelected())
      shape = 1;
    else if (spotStarCB.isSelected()) {
      shape = 2;
    }
    domain.setSpotlightShape(shape);
    // Slider values 0 to 100 map to alpha 255 down to 55, so a higher slider value means a more
    // transparent spot; for example slider 25 gives 255 - 50 = 205.
    int newAlpha = 255 - (2*slider.getValue());
    domain.setSpotAlpha(newAlpha);

  }

  //handles changes to the grid unit selection
public void doUnitSelection (String unitSelected){

    // Width and height are converted from the last selected unit to the chosen one,
    // using 2.54 cm per inch and the screen dpi. At 96 dpi, 15 px becomes 0.156 in or 0.397 cm.
    // lastGridUnit must be non-null here; setLastSelectedUnit sets it to pixels before any
    // button can fire.
    double centi = 2.54;
    double dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    double w;
    try {
      w = decFormat.parse(gridwidthTf.getText()).doubleValue();
    } catch (ParseException ex) {
        System.out.println("\n error"+ ex.toString());
        w=0;
    }

    double h;
    try {
      h = decFormat.parse(gridheightTf.getText()).doubleValue();
    } catch (ParseException ex) {
        System.out.println("\n error"+ ex.toString());
        h=0;
    }

    // The unit strings come from the radio buttons' action commands, which are the localized
    // labels, so each comparison uses the same resMan strings. Picking the unit already in effect
    // skips every conversion but still reformats both fields through decFormat.
    if( unitSelected.equals(resMan.getString("inches"))){

        if (lastGridUnit.equals(resMan.getString("pixels"))){
            w = w/dpi;
            h = h/dpi;
        }else if (lastGridUnit.equals(resMan.getString("cm"))){
            w = w/centi;
            h = h/centi;
        }
        // Recording the new unit makes the next switch convert from it; a second switch would
        // otherwise convert from the wrong starting unit.
        lastGridUnit = resMan.getString("inches");
    }else if ( unitSelected.equals(resMan.getString("cm"))){

        if (lastGridUnit.equals(resMan.getString("pixels"))){
            w = centi*w/dpi;
            h = centi*h/dpi;
        }else if (lastGridUnit.equals(resMan.getString("inches"))){
            w = centi*w;
            h = centi*h;
        }
        lastGridUnit = resMan.getString("cm");
    }else if ( unitSelected.equals(resMan.getString("pixels"))){

        if (lastGridUnit.equals(resMan.getString("inches"))){
            w = w*dpi;
            h = h*dpi;
        }else if (lastGridUnit.equals(resMan.getString("cm"))){
            w = w*dpi/centi;
            h = h*dpi/centi;
        }
        lastGridUnit = resMan.getString("pixels");
    }
    // The converted sizes go only to the text fields; the unit and the sizes reach the domain
    // only through doGridOptions.
    gridwidthTf.setText(decFormat.format(w));
    gridheightTf.setText(decFormat.format(h));
  }


private void doVKPath () {
    if (vkTf.getText().length()!=0)
	domain.setVirtualKeyboardPath(vkTf.getText());
}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

      // Both calls change the shared static formats; with grouping off, decFormat writes 1234.5 as
      // "1234.5" without a thousands separator.
      integerFormat.setParseIntegerOnly(true);
      decFormat.setGroupingUsed(false);

      tp = new JTabbedPane ();

    // The tooltip shows the full selected device name, since the combo is held to a fixed size.
    devCombo = new JComboBox() {
      private static final long serialVersionUID = 1L;
      @Override
      public String getToolTipText() {
          return (String)getSelectedItem();
      }
    };
    // The combo is filled with just one entry, the domain's most recent device.
    devCombo.addItem(domain.getMostRecentDevice());
    devCombo.setMaximumSize(ToolbarHandler.fontComboSize);
    devCombo.setPreferredSize(ToolbarHandler.fontComboSize);
    devCombo.setMinimumSize(ToolbarHandler.fontComboSize);

    // Each dialog button uses its own localized text as its tooltip.
    okBtn = new JButton() {
        @Override
        public String getToolTipText() {
            return getText();
        }
    };
    okBtn.setText(resMan.getString("OK"));
    okBtn.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	  doOk();
	}
      });
    cancelBtn = new JButton() {
        @Override
        public String getToolTipText() {
            return getText();
        }
    };
    cancelBtn.setText(resMan.getString("Cancel"));
    cancelBtn.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	  doCancel();
	}
      });

    applyBtn = new JButton() {
        @Override
        public String getToolTipText() {
            return getText();
        }
    };
    applyBtn.setText(resMan.getString("Apply"));
    applyBtn.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	  doApply();
	}
      });


    helpBtn = new JButton() {
        @Override
        public String getToolTipText() {
            return getText();
        }
    };
    helpBtn.setText(resMan.getString("Help"));
    helpBtn.addActionListener(new java.awt.event.ActionListener() {
	public void actionPerformed(java.awt.event.ActionEvent evt) {
	  doHelp();
	}
      });


    // Closing from the window frame follows the same path as Cancel, so no setting is applied.
    addWindowListener(new java.awt.event.WindowAdapter() {

      @Override
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog();
      }
    });


    // A JDialog content pane uses BorderLayout by default, so the tabs fill the centre and the
    // buttons sit at the bottom.
    Container c = getContentPane();

    // DEVICES PANEL
    JPanel devPanel = new JPanel();
    devPanel.add(devCombo);

    JPanel jp = new JPanel(new BorderLayout());
    jp.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    jp.add(new JLabel(resMan.getString("DevName")), BorderLayout.NORTH);
    jp.add(devPanel,BorderLayout.CENTER);

    tp.addTab(resMan.getString("DTs"), jp);

    // AUTOSAVE PANEL

    JPanel asPanel = new JPanel();
    asPanel.add(new JLabel(resMan.getString("AutoInt")));

    // JTextField calls createDefaultModel while constructing, so the FilteredDocument built on
    // integerFormat is in place before the initial text is inserted.
    autosaveTf = new JTextField(Integer.toString(domain.getAutosave())) {
	@Override
	protected Document createDefaultModel() {
	  return new FilteredDocument(integerFormat);
	}
      };
    autosaveTf.setPreferredSize(new Dimension(38,28));
    asPanel.add(autosaveTf);

    tp.addTab(resMan.getString("Autosave"), asPanel);

    c.add(tp, BorderLayout.CENTER);

    buttonpanel = new JPanel();
    buttonpanel.add(okBtn);
    buttonpanel.add(cancelBtn);
    buttonpanel.add(applyBtn);
    buttonpanel.add(helpBtn);

    c.add(buttonpanel, BorderLayout.SOUTH);

    JPanel printStyle = new JPanel();
    printStyle.setLayout(new BoxLayout(printStyle,BoxLayout.Y_AXIS));
    printStyle.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    Border indentBorder = BorderFactory.createEmptyBorder(5,10,5,5);
    // Each button starts checked or unchecked from the matching domain flag.
    printPageNumber = new JRadioButton(resMan.getString("printpagenumber"), domain.getPrintPageNumbers());
    printPageDate = new JRadioButton(resMan.getString("printpagedate"), domain.getPrintDate());
    printFilename = new JRadioButton(resMan.getString("printfilename"), domain.getPrintFilename());
    printall = new JRadioButton(resMan.getString("printallpages"), domain.getPrintAllPages()); 
    printPageNumber.setBorder(indentBorder);
    printPageDate.setBorder(indentBorder);
    printFilename.setBorder(indentBorder);
    printall.setBorder(indentBorder);

    printStyle.add (printPageNumber);
    printStyle.add (printPageDate);
    printStyle.add (printFilename);
    printStyle.add (new JSeparator());
    printStyle.add (printall); 

    tp.add(resMan.getString("printoptions"),printStyle);

    JPanel recentFiles = new JPanel();
    recentFiles.add(new JLabel(resMan.getString("maxrecentfiles")));
    maxrecentTf =  new JTextField(Integer.toString(domain.getMaxRecentFiles())) {
    protected Document createDefaultModel() {
      return new FilteredDocument(integerFormat);
    }
  };
  maxrecentTf.setPreferredSize(new Dimension(38,28));
  recentFiles.add(maxrecentTf);

  tp.addTab(resMan.getString("recentfiles"), recentFiles);

    JPanel gridOps = new JPanel();
    gridOps.setLayout(new BoxLayout(gridOps, BoxLayout.Y_AXIS));
    JPanel unitOptions = new JPanel();
    JPanel whPanel = new JPanel(new FlowLayout());

    //add width
    whPanel.add(new JLabel(resMan.getString("gridwidth")));
    // The initial text comes from nfDefault, the default locale format, while doGridOptions and
    // doUnitSelection parse the text with decFormat.
    gridwidthTf =  new JTextField(nfDefault.format(domain.getGridWidth())) {
    protected Document createDefaultModel() {
      return new FilteredDocument(decFormat);
    }
  };
  gridwidthTf.setPreferredSize(new Dimension(60,28));
  whPanel.add(gridwidthTf);
  // whPanel holds both the width and the height controls; adding it again at the height step does
  // not duplicate it, since a component has only one parent.
  gridOps.add(whPanel);
      //add height
  whPanel.add(new JLabel(resMan.getString("gridheight")));
  gridheightTf =  new JTextField(nfDefault.format(domain.getGridHeight())) {
  protected Document createDefaultModel() {
    return new FilteredDocument(decFormat);
  }
};
gridheightTf.setPreferredSize(new Dimension(60,28));
whPanel.add(gridheightTf);
gridOps.add(whPanel);

    //create grid unit radio buttons
    JPanel gridUnitPanel = new JPanel();

    gridUnitPanel.setBorder(BorderFactory.createTitledBorder(
				resMan.getString("units")));
    JRadioButton inchButton = new JRadioButton (resMan.getString("inches"));
    inchButton.setMnemonic(KeyEvent.VK_I);
    inchButton.setActionCommand(resMan.getString("inches"));
    inchButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent evt){
            doUnitSelection(evt.getActionCommand());
        }
    });

    JRadioButton cmButton = new JRadioButton(resMan.getString("cm"));
    cmButton.setMnemonic(KeyEvent.VK_M);
    cmButton.setActionCommand(resMan.getString("cm"));
    cmButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent evt){
            doUnitSelection(evt.getActionCommand());
        }
    });

    JRadioButton pixelsButton = new JRadioButton(resMan.getString("pixels"));
    pixelsButton.setMnemonic(KeyEvent.VK_P);
    pixelsButton.setActionCommand(resMan.getString("pixels"));

    pixelsButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent evt){
            doUnitSelection(evt.getActionCommand());
        }
    });

    // Runs before the buttons are grouped; setSelected on a JRadioButton fires no ActionEvent, so
    // restoring the saved unit triggers no conversion.
    setLastSelectedUnit (cmButton,inchButton, pixelsButton);

    ButtonGroup unitGroup = new ButtonGroup();
    unitGroup.add(inchButton);
    unitGroup.add(cmButton);
    unitGroup.add(pixelsButton);
    gridUnitPanel.add(inchButton);
    gridUnitPanel.add(cmButton);
    gridUnitPanel.add(pixelsButton);
    unitOptions.add(gridUnitPanel);
    gridOps.add(unitOptions);

    JPanel colour = new JPanel();
    colour.add(new JLabel(resMan.getString("gridcolour")));
    colourCombo = new PenColourCombo(new Dimension(45,22),
				     domain.getToolshandler());

    //remove the old action listener
	ActionListener[] listeners = colourCombo.getListeners(ActionListener.class);
	// Removing every action listener and the property change registration leaves the combo as a
	// plain picker whose value this dialog reads only in doGridOptions.
	for (int i=0; i<listeners.length; i++) {
	    colourCombo.removeActionListener(listeners[i]);
	}
        domain.getToolshandler().removePropertyChangeListener(colourCombo);
        colourCombo.setColour(domain.getGridColour());
    colour.add(colourCombo);
    colourBtn = new JButton(resMan.getIcon("wbcolour.png"));
    colourBtn.setPreferredSize(new Dimension(25,25));
    colourBtn.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
	  Color newColour = null;
	  newColour = showColourChooser();
	  // A null result from the chooser leaves the combo's colour unchanged.
	  if (newColour != null)
	      colourCombo.setColour(newColour);
	}
      });
    colour.add(colourBtn);

    gridOps.add(colour);


    JPanel gridAllPanel = new JPanel();
    JLabel gridAllLabel = new JLabel(resMan.getString("gridall"));
    gridAllCB = new JCheckBox();
    // The checkbox starts from the domain's stored grid-all flag.
    gridAllCB.setSelected(domain.getGridAll());
    gridAllPanel.add(gridAllLabel);
    gridAllPanel.add(gridAllCB);
    gridOps.add(gridAllPanel);

    tp.addTab(resMan.getString("griditem"), gridOps);

    //APPLICATION CONTROL TAB
    appControlPanel = new ControledAppsPanel();
    tp.addTab(resMan.getString("appcontrolitem"), appControlPanel);

    //LANGUAGE TAB

    JPanel localePanel = new JPanel();
    localeCombo = new LocaleCombo(new Dimension(220, 22));
    localePanel.add (localeCombo);
    JPanel locjp = new JPanel(new BorderLayout());
    locjp.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    locjp.add(new JLabel(resMan.getString("locNamech")), BorderLayout.NORTH);
    locjp.add(localePanel,BorderLayout.CENTER);
    tp.addTab(resMan.getString("locName"), locjp);   

    // SPOTLIGHT TAB

    JPanel spotpanel = new JPanel(new BorderLayout());
    JPanel spotjp = new JPanel();

    spotColourCombo = new PenColourCombo(new Dimension(45,22),
					   domain.getToolshandler());

    //remove the old action listener
	ActionListener[] listenerz = spotColourCombo.getListeners(ActionListener.class);
	// The same detachment is applied to the spotlight combo, whose value is read in doSpotlight.
	for (int i=0; i<listenerz.length; i++) {
	    spotColourCombo.removeActionListener(listenerz[i]);
	}
        domain.getToolshandler().removePropertyChangeListener(spotColourCombo);
        spotColourCombo.setColour(domain.getSpotColour());
    JButton spotColourBtn = new JButton(resMan.getIcon("wbcolour.png"));
    spotColourBtn.setPreferredSize(new Dimension(25,25));
    spotColourBtn.addActionListener(new java.awt.event.ActionListener() {

        public void actionPerformed(java.awt.event.ActionEvent evt) {
	  Color newColour = null;
	  newColour = showColourChooser();
	  if (newColour != null)
	      spotColourCombo.setColour(newColour);
	}
      });

    spotjp.add(new JLabel(resMan.getString("spotcol")));
    spotjp.add(spotColourCombo);
    spotjp.add(spotColourBtn);
    spotpanel.add(spotjp, BorderLayout.NORTH);

    JLabel jl = new JLabel(resMan.getIcon("rectangle.png"));
    JPanel sjp = new JPanel();
    spotSquareCB = new JCheckBox();
    sjp.add(jl);
    sjp.add(spotSquareCB);
    spotEllipseCB = new JCheckBox();
    JLabel j2 = new JLabel(resMan.getIcon("circle.png"));
    spotStarCB = new JCheckBox();
    JLabel j3 = new JLabel(resMan.getIcon("star.png"));
    // In a ButtonGroup the checkboxes act like radio buttons, so at most one shape stays checked.
    ButtonGroup spotBG = new ButtonGroup();
    spotBG.add(spotEllipseCB);
    spotBG.add(spotSquareCB);
    spotBG.add(spotStarCB);
    sjp.add(j2);
    sjp.add(spotEllipseCB);
    sjp.add(j3);
    sjp.add(spotStarCB);
    // Any shape code other than 0 or 1 shows the star as checked.
    int shape = domain.getSpotlightShape();
    if (shape==0){
      spotEllipseCB.setSelected(true);
    } else if (shape==1){
      spotSquareCB.setSelected(true);
    } else {
      spotStarCB.setSelected(true);
    }


    spotpanel.add (sjp, BorderLayout.CENTER);
    
    //slider position derived from the spotlight alpha, the inverse of doSpotlight
    double alpha =  Math.max(0, Math.min(100, (255 - domain.getSpotAlpha()) / 2.0));
    slider = new JSlider(JSlider.HORIZONTAL, 0,
                         100, (int)Math.round(alpha));
      slider.setBorder( new CompoundBorder(
                        new TitledBorder(resMan.getString("Transparency")),
                        new EmptyBorder(3, 3, 3, 3)));
        // Labels are drawn every 25 steps: 0, 25, 50, 75 and 100.
        slider.setLabelTable(slider.createStandardLabels(25));
        slider.setPaintLabels(true);

        Box sb = Box.createVerticalBox();
        // Adding sjp to the box takes it out of spotpanel, and the box then takes the CENTER
        // position, so the shapes and the slider appear under the colour row.
        sb.add (sjp);
        sb.add(slider);
        sb.add(Box.createVerticalGlue());
    spotpanel.add(sb, BorderLayout.CENTER);
    spotpanel.add(Box.createVerticalGlue(), BorderLayout.SOUTH);
    tp.addTab(resMan.getString("spotopts"), spotpanel);

    customToolbarPanel = new CustomToolbarPanel();
    tp.addTab(resMan.getString("customtoolbaritem"), customToolbarPanel);
    
    pageSizeCombo = new JComboBox();
    pageSizeCombo.addItem(resMan.getString("STANDARD_PAGESIZE"));
    pageSizeCombo.addItem(resMan.getString("WIDESCREEN_PAGESIZE_16_9"));
    pageSizeCombo.addItem(resMan.getString("WIDESCREEN_PAGESIZE_16_10"));
    pageSizeCombo.addItem(resMan.getString("CUSTOM_PAGESIZE"));
    pageSizeCombo.setMaximumSize(ToolbarHandler.fontComboSize);
    pageSizeCombo.setPreferredSize(ToolbarHandler.fontComboSize);
    pageSizeCombo.setMinimumSize(ToolbarHandler.fontComboSize);
    // The domain stores the page size as a key string; a value matching none of the tests leaves
    // index 0 selected.
    String pagesize = domain.getPageSize();
    int index = 0;
    if (pagesize.equals(DrawDomain.STANDARD_PAGESIZE))
	index = 0;
    else if (pagesize.equals("WIDESCREEN_PAGESIZE_16_9"))
	index = 1;
    else if (pagesize.equals("WIDESCREEN_PAGESIZE_16_10"))
	index = 2;
    else if (pagesize.startsWith("CUSTOM")) {
	// The custom entry is relabelled with the part of the key after its last underscore, in
	// parentheses; removing it and adding it back keeps it as the fourth item, index 3.
	index = 3;
	pageSizeCombo.removeItem(resMan.getString("CUSTOM_PAGESIZE"));
	pageSizeCombo.addItem(resMan.getString("CUSTOM_PAGESIZE")+"("+
		pagesize.substring(pagesize.lastIndexOf('_')+1)+')');
    }
    JPanel pageSizeComboPanel = new JPanel ();
    // JPanel uses FlowLayout by default, which ignores the BorderLayout.CENTER constraint.
    pageSizeComboPanel.add(pageSizeCombo, BorderLayout.CENTER); 
    pageSizeCombo.setSelectedIndex(index);   
    tp.addTab(resMan.getString("pagesize"), pageSizeComboPanel);
    
    graphicsDeviceCB = new JComboBox();
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice[] gs = ge.getScreenDevices();
    System.out.println("there are "+gs.length+" screen devices");
    // Entries are labelled "1" to "n" while the indices stay zero-based; the entry matching the
    // domain's current device index is preselected.
    for (int i = 0; i < gs.length; i++) {
          graphicsDeviceCB.addItem(""+(i+1));
          if (domain.getCurrentGraphicsDevice()==i)
              graphicsDeviceCB.setSelectedIndex(i);
    }

    JPanel gdPanel = new JPanel();
    gdPanel.add(graphicsDeviceCB);

    JPanel jpgd = new JPanel(new BorderLayout());
    jpgd.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    jpgd.add(new JLabel(resMan.getString("extended")), BorderLayout.NORTH);
    jpgd.add(gdPanel,BorderLayout.CENTER);

    tp.addTab(resMan.getString("ed"), jpgd);
    
    // vkTf and tab 11 exist only on Linux, so doVKPath runs only when the field has been created.
    if (resMan.isLinux()) {
        //VIRTUAL KEYBOARD PANEL
        JPanel vkPanel = new JPanel();
	vkPanel.add(new JLabel(resMan.getString("vkpath")));
        vkTf = new JTextField(domain.getVirtualKeyboardPath());
        vkTf.setPreferredSize(new Dimension(48,28));
        vkPanel.add(vkTf);

        tp.addTab(resMan.getString("virtual_keyboardtt"), vkPanel);
    }

}//end initComponents

    /**
     * Opens a ColourChooser owned by the main form, starting from the current pen colour rather
     * than the colour of the combo it will feed, and returns whatever getColour reports; both
     * callers treat null as no choice.
     */
    public static Color showColourChooser () {	
	Color colour = DrawDomain.getInstance().getToolshandler().getPenColour();

	String title = ResourceManager.getInstance().getString("choosepencolour");

	colourChooser = new ColourChooser(colour, ResourceManager.getInstance().getMainForm(),
									title, true);

	colourChooser.setVisible(true);

	return colourChooser.getColour();
    }


  /**
   * Copies the domain's saved unit into lastGridUnit and checks the matching button; a non-null
   * unit matching none of the labels checks no button. With no saved unit, pixels and a 15 by 15
   * grid are written to the domain at once, before OK or Apply.
   */
  public void setLastSelectedUnit(JRadioButton cmButton,JRadioButton incheButton, JRadioButton pixelsButton){

    lastGridUnit = domain.getGridUnit();
    if(lastGridUnit != null){
      if(lastGridUnit.equals(resMan.getString("cm"))){
          cmButton.setSelected(true);
      }else if (lastGridUnit.equals(resMan.getString("inches"))) {
        incheButton.setSelected(true);
      }else if(lastGridUnit.equals(resMan.getString("pixels"))){
          pixelsButton.setSelected(true);
      }
    }else{
			pixelsButton.setSelected(true);
			domain.setGridUnit((resMan.getString("pixels")));
			lastGridUnit = resMan.getString("pixels");
			domain.setGridHeight(15);
			domain.setGridWidth(15);
    }
}

/**
 * Each button gets its mnemonic from MnemonicHandler; every component of buttonpanel must be a
 * JButton for these casts to succeed.
 */
private void setMnemonics() {
  MnemonicHandler mh = new MnemonicHandler();
  for (int i=0; i<buttonpanel.getComponentCount(); i++) {
      JButton jbtn =(JButton)buttonpanel.getComponent(i);
      jbtn.setMnemonic(mh.getMnemonic(jbtn.getText()));
  }
  // A typed key is matched to the first letter of a button's text after upper-casing the key, so
  // typing "a" clicks a button whose text begins with "A", and a text beginning in lower case
  // never matches.
  addKeyListener(new KeyAdapter() {
  public void keyTyped(KeyEvent e) {
    for (int i=0; i<buttonpanel.getComponentCount(); i++) {
      if (((JButton)buttonpanel.getComponent(i)).getText().charAt(0) ==
				Character.toUpperCase(e.getKeyChar()))
			      ((JButton)buttonpanel.getComponent(i)).doClick();
    }
  }
  });
}

	/*
 	* Override setVisible to notify the domain of menu activation
 	* whenever the visibility of the dialog changes.
 	*/
	public void setVisible(boolean flag){

		// The domain is told only when the visibility really changes, so repeated calls with the
		// same flag report once.
		if (flag != isVisible())
			domain.menuActivated(flag);

		super.setVisible(flag);
	}
}
