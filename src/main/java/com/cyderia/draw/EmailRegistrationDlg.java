/*
 * Shows a modal, always-on-top form that collects a person's name, e-mail, organisation, market
 * and postal address, checks the required entries and submits them over HTTP as one '&'-joined
 * string. Pressing OK runs validateFields, which returns the code of the first bad field. doOK
 * then either marks that label red and refocuses its field, or builds the body and hands it to
 * sendMail, which picks a direct or proxy URL and calls postData. postData stores the server's
 * HTTP response message in postResult, and doOK counts the registration as sent only when that
 * message reads ok in any letter case. The static proxy host and port are shared by all instances:
 * needsProxy fills them and sendMail reads them. Cancelling, by button or by closing the window,
 * goes through doCancel.
 */
package com.cyderia.draw;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *  modal dialog that collects registration details and posts them to the registration server
 */
public class EmailRegistrationDlg extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Proxy host and port shared by every dialog instance. needsProxy overwrites both with the
     * first system proxy that has an address. sendMail reads them only right after needsProxy has
     * returned true, and by then both have just been set.
     */
    private static String proxyName = "localhost";
    private static int proxyPort = 1;

    /**
     * Each label below is painted red by doOK when its field fails validation, and set back to
     * black by setVisible(true).
     */
    protected JLabel address1Lbl;
    protected JTextField address1Tf;
    protected JLabel address2Lbl;
    protected JTextField address2Tf;
    protected transient JButton cancelBtn;
    protected JLabel cityLbl;
    protected JTextField cityTf;
    protected JLabel company1Lbl;
    protected JTextField company1Tf;
    protected JLabel company2Lbl;
    protected JTextField company2Tf;
    protected JLabel countryLbl;
    protected JTextField countryTf;
    protected JLabel emailLbl;
    protected transient JTextField emailTf;
    protected DecimalFormat integerFormat;
    protected JLabel lastNameLbl;
    protected transient JTextField lastNameTf;
    /**
     * Market choice: entry 0 is a single-space placeholder, followed by six localized options.
     */
    protected JComboBox marketCb;
    protected JLabel marketLbl;
    protected JLabel nameLbl;
    protected transient JTextField nameTf;
    protected transient JButton okBtn;

    /**
     * Reports whether a direct GET and a small POST to two fixed hosts both complete; any
     * exception along the way gives false.
     */
    public static boolean isInternetReachable()
    {
    // A configured proxy makes this return false at once, without trying any connection. As a side
    // effect, needsProxy also stores the proxy host and port.
    if(needsProxy())
    	return false;
    	
    try {
        //make a URL to a known source
        URL url = new URL("http://www.google.com");

        //open a connection to that source
        HttpURLConnection urlConnect = (HttpURLConnection)url.openConnection();

        //trying to retrieve data from the source. If there
        //is no connection, this line will fail
        urlConnect.getContent();
        
        // check that a POST request can be sent as well
        URL submitUrl = new URL("http://posttest.example/xml/crud/posttest.cgi");
        // setDoOutput(true) makes the HTTP connection send a POST. The response message is
        // requested so that the request is actually sent and answered.
        URLConnection conn = submitUrl.openConnection();
        conn.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
        writer.write("fname");
        writer.flush();
        ((HttpURLConnection)conn).getResponseMessage();

        } catch (Exception e) {
        	// An unknown host, a refused connection or a failed cast to HttpURLConnection all land
        	// here and yield false.
        	e.printStackTrace();
        	return false;
        }
    	
        return true;
    }
    
    /**
     * Returns true and records host and port when the default ProxySelector offers a proxy with an
     * address for a plain http URI; otherwise returns false.
     */
    public static boolean needsProxy()
    {
       boolean ret = false;
       
    // Detect whether a system proxy is configured and remember its host and port
    	try{
		    // Asks the platform's default ProxySelector to use the operating-system proxy
		    // settings. The property is process-wide, so it stays set for every later connection.
		    System.setProperty("java.net.useSystemProxies", "true");
		
		    // The list is in preference order, and a DIRECT entry has a null address.
		    List<Proxy> proxies = ProxySelector.getDefault()
		        .select(new URI("http://www.yahoo.com/"));
			
			for (Iterator<Proxy> iter = proxies.iterator(); iter.hasNext();) 
			{
			    Proxy proxy = iter.next();
			    System.out.println("proxy hostname = "+proxy.type());
			    // The cast assumes an InetSocketAddress. Any other address type throws
			    // ClassCastException, which the catch below turns into a printed message and the
			    // current return value.
			    InetSocketAddress addr = (InetSocketAddress)proxy.address();
			
			    if(addr == null) 
			    	System.out.println("No proxy");
			    else 
			    {
			        // Only the first entry with an address is kept, and break stops later entries
			        // from overwriting it. E.g. [DIRECT, HTTP at port 8080] prints No proxy, then
			        // stores the second entry's host and 8080 and returns true.
			        proxyName = addr.getHostName();
			        System.out.println("proxy hostname : " + proxyName);
			        proxyPort = addr.getPort();
			        System.out.println("proxy port : " + proxyPort);
			        ret = true;
			        break;
			    }
			}
        }catch (Exception e) {
        		// A failure before any proxy is found leaves ret false, so errors read the same as
        		// having no proxy.
        		System.out.println("proxy exception " +e.getMessage());
        }		

        return ret;
	}

    /**
     * HTTP response message from the last post. It starts empty, so doOK's ok check fails unless
     * postData actually received a reply.
     */
    protected String postResult = "";
    /**
     * Resource singleton, set in initComponents. It supplies the localized strings and the
     * registration manager.
     */
    protected ResourceManager resMan;
    protected JLabel stateLbl;
    protected JTextField stateTf;
    protected JLabel zipcodeLbl;
    protected JTextField zipcodeTf;

    /**
     * The owner is a fresh hidden JFrame and the dialog is modal, so showing it blocks the caller
     * until doCancel or doOK hides it.
     */
    public EmailRegistrationDlg() {
	super(new JFrame(), ResourceManager.getInstance().getString("Registration"), true);
	initComponents();
	setAlwaysOnTop(true);
	pack();
	// Closing the window does nothing on its own; the window listener added in initComponents
	// turns it into doCancel.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	// Centers the dialog on the screen. E.g. a 1920x1080 screen and a 500x600 dialog give x = 960
	// - 250 = 710 and y = 540 - 300 = 240. This must follow pack so that getWidth and getHeight
	// hold real sizes.
	setLocation((dim.width / 2) - (getWidth() / 2), (dim.height / 2) - (getHeight() / 2));
    }

    /**
     * Records the cancellation through the registration manager, then hides and releases the
     * dialog. The window's close box also reaches this method.
     */
    protected void doCancel() {
        resMan.getRegistrationManager().updateRegInfo("USERCANCELLED");
	    setVisible(false);
	    dispose();
    }

    /**
     * validateFields checks fields in a fixed order and returns the code of the first failure.
     * Each case therefore turns black only the labels of fields checked earlier, which passed, and
     * turns its own label red. Labels after the failing field keep whatever colour they had.
     */
    protected void doOK() {
        int error = validateFields();
        if (error > 0) {
            switch (error) {            
                case 1: // name
                    nameLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    nameTf.requestFocusInWindow();
                    break;

                case 2: // lastname
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    lastNameTf.requestFocusInWindow();
                    break;

                // E-mail has its own message key; every other case shows the generic
                // invalid-fields message.
                case 3: // e-mail
                    emailLbl.setForeground(Color.red);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidemail"));
                    emailTf.requestFocusInWindow();
                    break;

                case 4: // company
                    emailLbl.setForeground(Color.black);                    
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    company2Tf.requestFocusInWindow();
                    break;

                case 5: // market
                    emailLbl.setForeground(Color.black);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.black);
                    marketLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    marketCb.requestFocusInWindow();
                    break;

                case 6: // address1
                    emailLbl.setForeground(Color.black);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.black);
                    address1Lbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    address1Tf.requestFocusInWindow();
                    break;

                case 7: // city
                    emailLbl.setForeground(Color.black);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.black);
                    address1Lbl.setForeground(Color.black);
                    cityLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    cityTf.requestFocusInWindow();
                    break;

                case 8: // state
                    emailLbl.setForeground(Color.black);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.black);
                    address1Lbl.setForeground(Color.black);
                    cityLbl.setForeground(Color.black);
                    stateLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    stateTf.requestFocusInWindow();
                    break;

                case 9: // country
                    emailLbl.setForeground(Color.black);
                    nameLbl.setForeground(Color.black);
                    lastNameLbl.setForeground(Color.black);
                    company2Lbl.setForeground(Color.black);
                    address1Lbl.setForeground(Color.black);
                    cityLbl.setForeground(Color.black);
                    stateLbl.setForeground(Color.black);
                    countryLbl.setForeground(Color.red);
                    JOptionPane.showMessageDialog(this, resMan.getString("invalidfields"));
                    countryTf.requestFocusInWindow();
                    break;
                default:
                    break;
            }
        } else {

            String body = "";
            body = body + "Name=" + nameTf.getText() + "&lastname=" + lastNameTf.getText() + "&";
            body = body + "Email=" + emailTf.getText() + "&";
            body = body + "Company/School=" + company1Tf.getText() + "&Company2=" + company2Tf.getText() + "&";
            body = body + "Market=" + marketCb.getSelectedItem() + "&";
            body = body + "Address1=" + address1Tf.getText() + "&Address2=" + address2Tf.getText() + "&";
            body = body + "City=" + cityTf.getText() + "&";
            body = body + "State=" + stateTf.getText() + "&";
            body = body + "Country=" + countryTf.getText() + "&";
            body = body + "Zipcode=" + zipcodeTf.getText();

            // sendMail runs first, and postResult is compared only after it returns true. A reply
            // whose reason phrase is OK passes after lowercasing. An IOException swallowed inside
            // postData leaves postResult empty, so this branch is skipped.
            if(sendMail(body) && postResult.toLowerCase().equals("ok"))
                {
                // Only a post the server confirmed marks the registration as sent.
                resMan.getRegistrationManager().writeRegInfo("EMAILSENT");
                JOptionPane jop = new JOptionPane(resMan.getString("regthank"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
                JDialog dialog = jop.createDialog(this, resMan.getString("appName"));
                dialog.setAlwaysOnTop(true);
                // The option-pane dialog is modal, so this call blocks until the user closes the
                // thank-you message.
                dialog.setVisible(true); 
                }    
            else            
                {
                JOptionPane jop = new JOptionPane(resMan.getString("cantemail"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
                JDialog dialog = jop.createDialog(this, resMan.getString("appName"));
                dialog.setAlwaysOnTop(true);
                dialog.setVisible(true); 
                }
            // On success or failure alike, the form closes after the message; a failed post is not
            // retried here.
            setVisible(false);
            dispose();
        }
    }

    /**
     * Creates every control with localized text and lays the label/field pairs out in a two-column
     * grid. It also wires the buttons and window closing to doOK and doCancel. The constructor
     * calls it once, before its own pack.
     */
    protected void initComponents() {
        integerFormat = new DecimalFormat();
        integerFormat.setParseIntegerOnly(true);
        // resMan must be set before any getString call below, and before doOK or doCancel can run.
        resMan = ResourceManager.getInstance();
        okBtn = new JButton( resMan.getString("OK"));
        cancelBtn = new JButton(resMan.getString("Cancel"));
        nameTf = new JTextField(40);
        lastNameTf = new JTextField(40);
        emailTf = new JTextField(40);
        company1Tf = new JTextField(40);
        company2Tf = new JTextField(40);
        nameLbl = new JLabel(resMan.getString("name"));
        lastNameLbl = new JLabel(resMan.getString("lastname"));
        company1Lbl = new JLabel(resMan.getString("company"));
        company2Lbl = new JLabel(resMan.getString("company2"));
        emailLbl = new JLabel(resMan.getString("email"));
        address1Tf = new JTextField(40);
        address2Tf = new JTextField(40);
        address1Lbl = new JLabel(resMan.getString("address"));
        address2Lbl = new JLabel(resMan.getString("address2"));
        zipcodeTf = new JTextField(40);
        zipcodeLbl = new JLabel(resMan.getString("zipcode"));
        cityTf = new JTextField(40);
        cityLbl = new JLabel(resMan.getString("city"));
        marketLbl = new JLabel(resMan.getString("market"));
        stateTf = new JTextField(40);
        stateLbl = new JLabel(resMan.getString("state"));
        countryTf = new JTextField(40);
        countryLbl = new JLabel(resMan.getString("country"));

        okBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doOK();
	    }
    });

        cancelBtn.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		doCancel();
	    }
    });

        // Index 0 holds a single space, so the box starts with no real market shown.
        String[] marketStrs= new String[7];    
            marketStrs[0] = " ";
            marketStrs[1] = resMan.getString("corporate");
            marketStrs[2] = resMan.getString("edujk");
            marketStrs[3] = resMan.getString("edupostsec");
            marketStrs[4] = resMan.getString("healthcare");
            marketStrs[5] = resMan.getString("govt");
            marketStrs[6] = resMan.getString("other");
        marketCb = new JComboBox(marketStrs);


        JPanel contents = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        // One constraints object is changed and reused for every cell. setConstraints stores a
        // copy, so each component keeps the values in force at its own call.
        GridBagConstraints c = new GridBagConstraints();
        // Margins are 5 px above and below and 8 px left and right, plus internal padding of 8 on
        // each component.
        c.insets = new Insets(5, 8, 5, 8);
        c.fill = GridBagConstraints.NONE;
        c.ipadx = 8;
        c.ipady = 8;
        contents.setLayout(gridbag);

        // Labels sit in columns 0–1, anchored top-right so they hug their fields; fields start at
        // column 2, anchored top-left. Rows run from 1 to 12 in form order.
        c.gridx = 0;
        c.gridy = 1;
        c.weighty = 0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(nameLbl, c);
        contents.add(nameLbl);
        c.gridx = 2;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(nameTf, c);
        contents.add(nameTf);

        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        // The last-name and e-mail labels span four rows. gridheight is set back to 1 for their
        // fields and stays 1 for all later rows.
        c.gridheight = 4;
        gridbag.setConstraints(lastNameLbl, c);
        contents.add(lastNameLbl);
        c.gridx = 2;
        c.gridy = 2;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridheight = 1;
        gridbag.setConstraints(lastNameTf, c);
        contents.add(lastNameTf);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.gridheight = 4;
        gridbag.setConstraints(emailLbl, c);
        contents.add(emailLbl);
        c.gridx = 2;
        c.gridy = 3;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridheight = 1;
        gridbag.setConstraints(emailTf, c);
        contents.add(emailTf);

        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(company1Lbl, c);
        contents.add(company1Lbl);
        c.gridx = 2;
        c.gridy = 4;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(company1Tf, c);
        contents.add(company1Tf);

        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(company2Lbl, c);
        contents.add(company2Lbl);
        c.gridx = 2;
        c.gridy = 5;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(company2Tf, c);
        contents.add(company2Tf);

        c.gridx = 0;
        c.gridy = 6;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(marketLbl, c);
        contents.add(marketLbl);
        c.gridx = 2;
        c.gridy = 6;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(marketCb, c);
        contents.add(marketCb);

        c.gridx = 0;
        c.gridy = 7;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(address1Lbl, c);
        contents.add(address1Lbl);
        c.gridx = 2;
        c.gridy = 7;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(address1Tf, c);
        contents.add(address1Tf);

        c.gridx = 0;
        c.gridy = 8;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(address2Lbl, c);
        contents.add(address2Lbl);
        c.gridx = 2;
        c.gridy = 8;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(address2Tf, c);
        contents.add(address2Tf);

        c.gridx = 0;
        c.gridy = 9;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(cityLbl, c);
        contents.add(cityLbl);
        c.gridx = 2;
        c.gridy = 9;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(cityTf, c);
        contents.add(cityTf);

        c.gridx = 0;
        c.gridy = 10;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(stateLbl, c);
        contents.add(stateLbl);
        c.gridx = 2;
        c.gridy = 10;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(stateTf, c);
        contents.add(stateTf);

        c.gridx = 0;
        c.gridy = 11;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(countryLbl, c);
        contents.add(countryLbl);
        c.gridx = 2;
        c.gridy = 11;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(countryTf, c);
        contents.add(countryTf);

        c.gridx = 0;
        c.gridy = 12;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHEAST;
        gridbag.setConstraints(zipcodeLbl, c);
        contents.add(zipcodeLbl);
        c.gridx = 2;
        c.gridy = 12;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.NORTHWEST;
        gridbag.setConstraints(zipcodeTf, c);
        contents.add(zipcodeTf);

    // Add everything to the dialog
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);
        // Struts pad the form with 15 px above and 24 px on the left and right; the buttons sit
        // below the grid.
        Container container = getContentPane();
        container.setLayout(new java.awt.BorderLayout());
        container.add(Box.createVerticalStrut(15), BorderLayout.NORTH);
        container.add(contents, BorderLayout.CENTER);
        container.add(Box.createHorizontalStrut(24), BorderLayout.EAST);
        container.add(Box.createHorizontalStrut(24), BorderLayout.WEST);
        container.add(buttonPanel, BorderLayout.SOUTH);

        // Because the constructor sets DO_NOTHING_ON_CLOSE, this listener is the only thing that
        // reacts to the close box.
        addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent we) {
		doCancel();
	    }
        });
        
        // Fixes the size and packs it here; the constructor packs again after setAlwaysOnTop.
        setResizable(false);
        pack();
        
        // A focus request only takes effect once the window is shown, so setVisible(true) repeats
        // this call.
        nameTf.requestFocusInWindow();
    }
    
    /**
     * Sends data as the request body to submitUrl and stores the server's status reason phrase in
     * postResult. The body is written in the platform default charset. Malformed-URL and I/O
     * errors are printed and swallowed, so the caller still sees success and must check
     * postResult. Other exceptions, such as a failed cast for a non-HTTP connection, propagate.
     */
    public void postData(String data, URL submitUrl) throws Exception {
        try {
            URLConnection conn = submitUrl.openConnection();
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(data);
            writer.flush();
            // Asking for the response message sends the request and waits for the status line.
            postResult = ((HttpURLConnection)conn).getResponseMessage();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }


    }
    
    /**
     * Returns true when postData returned without throwing, not when the server accepted the data;
     * doOK checks postResult for that.
     */
    protected boolean sendMail(String data)
    {
    try{
    	    URL formAction = new URL("http://signup.example/sa_reg_submit.php");
    	    
    	    // Re-detects the proxy on every send, refreshing the shared host and port.
    	    if(needsProxy())
    	    {
    	    // Connects to the proxy's host and port and puts the full target URL in the file part.
    	    // The request line therefore carries the absolute URL for the proxy to forward.
    	    formAction = new URL("http",proxyName,proxyPort,"http://signup.example/sa_reg_submit.php");
    	    }

            postData(data, formAction);

    	    return true;
    	}catch(Exception e)
    	{
    		// A malformed URL, or any exception escaping postData, ends here as false.
    		e.printStackTrace();
    		return false;
    	}
    }
    
    
    /**
     * Showing the dialog clears every red validation mark and refocuses the first-name field.
     * Hiding skips the reset, so marks persist until the next time the dialog is shown.
     */
    public void setVisible(boolean flag) {
	if ( flag) {
	    emailLbl.setForeground(Color.black);        
        nameLbl.setForeground(Color.black); 
        lastNameLbl.setForeground(Color.black); 
        company2Lbl.setForeground(Color.black); 
        address1Lbl.setForeground(Color.black); 
        marketLbl.setForeground(Color.black); 
        cityLbl.setForeground(Color.black); 
        stateLbl.setForeground(Color.black); 
        countryLbl.setForeground(Color.black); 
	    nameTf.requestFocusInWindow();
	}
	super.setVisible(flag);
    }

    /**
     * Returns 0 when all required fields pass. Otherwise it returns the code of the first failure,
     * in the order: name 1, last name 2, e-mail 3, second company field 4, market 5, first address
     * 6, city 7, state 8, country 9. The first company field, the second address and the zip code
     * are not checked.
     */
    protected int validateFields() {

    if (nameTf.getText() == null || nameTf.getText().equals(""))    
        return 1;
    else if (lastNameTf.getText() == null || lastNameTf.getText().equals(""))    
        return 2;

    else
    {
        String emStr = emailTf.getText();
        
    if (emStr == null || emStr.equals( "")) {
        return 3;
    }
    else{
        char at = '@';
        char dot= '.';
        int atIndex = emStr.indexOf(at);
        int emailLength= emStr.length();
        
    if (emStr.indexOf(at) == -1)
        return 3;
    else if (emStr.indexOf(at)==-1 || emStr.indexOf(at)==0 || emStr.indexOf(at)==emailLength - 1)
        return 3;    
    else if (emStr.indexOf(dot)==-1 || emStr.indexOf(dot)==0 || emStr.indexOf(dot)==emailLength)
        return 3;

    else if (emStr.indexOf(at,(atIndex+1))!=-1)
        return 3;

    else if (emStr.charAt(atIndex-1)==dot || emStr.charAt(atIndex+1)==dot)
        return 3;
        
    else if (emStr.indexOf(dot,(atIndex+2))==-1)
        return 3;
        
    else if (emStr.indexOf(64)<1)
        return 3;
    else
    {
        StringTokenizer strtok = new StringTokenizer(emStr,"()<>[],;:\\ *",true);
            strtok.nextToken();
            if (strtok.hasMoreTokens() )
            {
            return 3;  // special characters found, do not allow
            }
        }
    }
    
        // Reached only when the e-mail has passed; the remaining checks run in form order.
        if (company2Tf.getText() == null || company2Tf.getText().equals(""))    
            return 4;
        else if (marketCb.getSelectedItem() == "")    
            return 5;    
        else if (address1Tf.getText() == null || address1Tf.getText().equals(""))    
            return 6;    
        else if (cityTf.getText() == null || cityTf.getText().equals(""))    
            return 7;
        else if (stateTf.getText() == null || stateTf.getText().equals(""))    
            return 8;         
        else if (countryTf.getText() == null || countryTf.getText().equals(""))    
            return 9;         
        else
            return 0;
        }
    }

/**
 * Once installed as the default Authenticator, answers every credential request with the user name
 * and password given at construction. As an inner class, it can only be created through an
 * enclosing dialog instance.
 */
protected class SimpleAuthenticator extends Authenticator {

  private String username, password;

  public SimpleAuthenticator(String user, String pass) {
    this.username = user;
    this.password = pass;
  }

  /**
   * Builds a new PasswordAuthentication for each request, copying the password into a fresh char
   * array. A null password throws NullPointerException here.
   */
  protected PasswordAuthentication getPasswordAuthentication() {
    return new PasswordAuthentication(username, password.toCharArray());
  }
}

}
