/*
 * A non-modal Swing wizard, plugged into the management GUI as a menu item, collects the details
 * for self-signed certificates one step at a time and then generates them on a worker thread. The
 * integer field processingPhase drives every screen: the button handlers validate the current
 * input with processUserInput, move the phase up or down, and call setScreenContent to redraw the
 * title, help page, input widget and buttons. At the ready step, CsrThread asks Csr for
 * certificates with 512, 768 and 1024-bit keys and then WTLS data, and reports back through
 * certificatesGenerated on the event thread. menuSelected relies on csrDir from initPlugin and on
 * the menu item stored by setMenuItem.
 */
package com.caltarex.wspagent.mgmt.watcher;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.gui.Gui;
import com.caltarex.mgmt.gui.MenuInterface;
import com.caltarex.wspagent.mgmt.servlet.Csr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Control page allowing to generate self signed certificates
 */
public class CsrSelf extends JDialog implements MenuInterface {

  // Attributes defining the window
  private final static int WIDTH = 600;
  /**
   * Initial dialog size in pixels; the dialog stays resizable.
   */
  private final static int HEIGHT = 350;

  /**
   * The phases are consecutive integers because next and previous move with ++ and --, and the
   * help page name embeds the number, e.g. STA_GET_COUNTRY loads "self3.html".
   */
  private final static int STA_INIT = 0;             // Initial state
  private final static int STA_GET_ORGANIZATION = 1; // Getting organization
  private final static int STA_GET_SERVICE = 2;      // Getting requested service
  private final static int STA_GET_COUNTRY = 3;      // Getting requested country
  private final static int STA_GET_COMMONNAME = 4;   // Getting common name
  private final static int STA_GET_VALIDITY = 5;     // Getting certificate validity
  private final static int STA_GET_STORE = 6;        // Getting keystore for the CA certificate
  private final static int STA_GET_ALIAS = 7;        // Getting alias for the CA certificate
  private final static int STA_GET_STOREPASS = 8;    // Getting store password for CA certificate
  private final static int STA_GET_KEYPASS = 9;      // Getting key password for CA certificate
  private final static int STA_READY = 10;           // Ready for CSR generation, getting last confirmation
  private final static int STA_GENERATING = 11;      // CSR generating
  private final static int STA_DONE = 12;            // CSR generated

  /**
   * Holds the most recently constructed instance; the window listener disposes the dialog through
   * it.
   */
  private static CsrSelf dialog = null;

  /**
   * Disabled while the dialog is open and re-enabled by the window listener when it closes, so
   * only one wizard runs at a time.
   */
  private static JMenuItem menu = null; // Menu item housing this page

  /**
   * Resource prefix built from the package name, with dots turned into slashes and "/help/proc/"
   * appended; help pages and the icon are resolved against it.
   */
  private static String helpPath = null;

  /**
   * Only the button handlers and certificatesGenerated change this, always followed by
   * setScreenContent.
   */
  private int processingPhase = STA_INIT; // Current state of the process

  private JLabel title = new JLabel();
  private JEditorPane editorPane = new JEditorPane();  // To display help within an HTML page

  private JLabel inputLabel = new JLabel("", JLabel.RIGHT);      // Label for the input field
  private JTextField inputText = new JTextField(20); // Input text field
  /**
   * Holds the two-letter ISO country codes; the worker thread reads the selected item directly
   * instead of a stored field.
   */
  private JComboBox countries = new JComboBox( Locale.getISOCountries() ); // List of countries
  /**
   * False on screens without an input widget, which makes processUserInput accept the step without
   * checks.
   */
  private boolean inputHere = false;

  private JButton cancel = new JButton();  // Cancel (or exit at the end) button
  private JButton previous = new JButton(); // Previous button
  private JButton next = new JButton();     // Next button
  /**
   * These mirror the visibility set by setScreenContent, and each click handler returns early when
   * its flag is false.
   */
  private boolean cancelHere = true;
  private boolean previousHere = true;
  private boolean nextHere = true;
  /**
   * When true, cancelling asks for confirmation; it is set once the organization step has been
   * submitted and cleared after a successful generation.
   */
  private boolean cancelActive = false;
  /**
   * Set just before the dialog closes through the cancel/exit button, and reported by
   * canDialogExit.
   */
  private static boolean cancelButtonHit = false;

  // User provided information
  private String organization = null;
  private String serviceName = null;
  private String commonName = null;
  /**
   * Number of days; it starts at 180 and processUserInput accepts 1 to 1460.
   */
  private int validity = 0;
  /**
   * An empty store makes the wizard skip the alias and password steps in both directions.
   */
  private String store = null;
  private String alias = null;
  private String storePass = null;
  private String keyPass = null;

  /** 
   * Constructor
   */
  public CsrSelf() {
    // Recomputed and the static reference replaced on each construction.
    helpPath = getClass().getPackage().getName().replace('.', '/') + "/help/proc/";
    dialog = this;
  }

  /**
   * Working directory with a guaranteed trailing slash; menuSelected checks that it exists or
   * creates it.
   */
  private String csrDir = null;

  /** 
   * Initialization
   */
  public String initPlugin(Plugin plugin) {
    // Returns null on success or an error message. For example, "/var/csr" becomes "/var/csr/".
    if ((csrDir = plugin.getParameter("CsrStoreDir")) == null)
      return "Csr plugin: did not get Store directory name";
    if (!csrDir.endsWith("/"))
      csrDir = csrDir + "/";

    return null;
  }

  /**
   * Retrieve the root menu to insert this menu to.
   */
  public String getRootMenu() {
    return "Certificates";
  }

  /**
   * Retrieve the title of this menu, if this menu represents a leaf menu.
   */
  public String getMenuTitle() {
    return "Self signed certificates";
  }

  /**
   * Retrieve the help message for this menu.
   */
  public String getTooltipText() {
    return "Generate self signed certificates";
  }

  /**
   * If this menu is a leaf menu (see getMenuTitle()), the JMenuItem is sent to this method
   * before displaying the menu. You thus have a last chance to customize your menu.
   */
  public void setMenuItem(JMenuItem menuItem) {
    // Stored in a static field because the window listener re-enables it on close.
    menu = menuItem;

    // The close button is routed to the window listener below, which re-enables the menu and
    // disposes the dialog; cancelButtonClicked reuses the same path.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    setTitle("Self-signed certificate generation");
    // Non-modal, so the main GUI stays usable while the wizard is open.
    setModal(false);
    setSize(WIDTH, HEIGHT);

    setResizable(true);
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt) {
          menu.setEnabled(true);
          dialog.dispose();
        }
      });

    cancel.setText("Cancel");
    previous.setText("Previous");
    next.setText("Next");
    
    // Initialize some fields
    cancelButtonHit = false;
    organization = "";
    serviceName = "";
    // Preselects the country code of the default locale; the store and password fields stay null
    // until their steps are reached.
    countries.setSelectedItem(Locale.getDefault().getCountry());
    commonName = "";
    validity = 180;

    // Create the screen
    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    getContentPane().add(mainPanel);
    mainPanel.setLayout(new BorderLayout());

    // North part: a title
    title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mainPanel.add(title, BorderLayout.NORTH);
    title.setHorizontalAlignment(JLabel.CENTER);

    // Center part: a text
    editorPane.setEditable(false);
    JScrollPane scroll = new JScrollPane(editorPane);
    scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    mainPanel.add(scroll, BorderLayout.CENTER);

    // South part: another panel, with 2 rows
    JPanel South = new JPanel();
    South.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    mainPanel.add(South, BorderLayout.SOUTH);
    // Two rows: the label and input on top, the buttons below.
    South.setLayout(new GridLayout(2, 0));

    // which creates an input panel
    final JPanel inputPanel = new JPanel();
    South.add(inputPanel); 
    // Two columns: the right-aligned label, then a panel that holds whichever input widget is
    // visible.
    inputPanel.setLayout(new GridLayout(0, 2));
    inputPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    inputLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    inputLabel.setForeground(Color.black);
    inputPanel.add(inputLabel); // and an input area
    final JPanel inputFieldPanel = new JPanel();
    inputFieldPanel.setLayout(new FlowLayout());
    inputPanel.add(inputFieldPanel); 
    inputText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    inputFieldPanel.add(inputText);
    countries.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // Both widgets live in the same panel, and setScreenContent shows at most one of them.
    inputFieldPanel.add(countries);

    // and add a button panel
    final JPanel buttonPanel = new JPanel();
    South.add(buttonPanel); 
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(cancel);
    // The click handlers are mouse listeners, so each handler checks its visibility flag itself.
    cancel.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
          cancelButtonClicked();
        }
      });
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(previous);
    previous.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
          previousButtonClicked();
        }
      });
    buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
    buttonPanel.add(next);
    next.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent evt) {
          nextButtonClicked();
        }
      });
  }

  /**
   * Method called just before menu is displayed
   */
  public void menuSelected() {
    // mkdir creates only the last path element, so a missing parent directory makes the wizard
    // refuse to open.
    File workDir = new File(csrDir);
    if (workDir.exists()) {
      if (!workDir.isDirectory()) {
        JOptionPane.showMessageDialog(Gui.getMainFrame(), csrDir + " exists and is not a directory", "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    else if (!workDir.mkdir()) {
      JOptionPane.showMessageDialog(Gui.getMainFrame(), "Unable to create working directory " + csrDir, "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    // Display the dialog
    processingPhase = STA_INIT;
    cancelActive = false;
    setScreenContent();
    menu.setEnabled(false);
    setVisible(true);
  }

  // Whether the user hit the cancel button
  public boolean canDialogExit() {
    return cancelButtonHit;
  }

  // Set the screen according to the current phase
  private void setScreenContent() {
    // Set the title
    String title_str = null;
    // Cleared on every redraw because only the generating phase shows an icon.
    title.setIcon(null);
    switch (processingPhase) {
    case STA_INIT:
      title_str = "Self-signed certificates generation";
      break;
    case STA_GET_ORGANIZATION:
      title_str = "Organization name input";
      break;
    case STA_GET_SERVICE:
      title_str = "Service name input";
      break;
    case STA_GET_COUNTRY:
      title_str = "Country input";
      break;
    case STA_GET_COMMONNAME:
      title_str = "Common name input";
      break;
    case STA_GET_VALIDITY:
      title_str = "Certificate validity input";
      break;
    case STA_GET_STORE:
      title_str = "Path to KeyStore with signing certificate";
      break;
    case STA_GET_ALIAS:
      title_str = "Alias of signing certificate";
      break;
    case STA_GET_STOREPASS:
      title_str = "Store password for signing certificate";
      break;
    case STA_GET_KEYPASS:
      title_str = "Key password for signing certificate";
      break;
    case STA_READY:
      title_str = "Ready to generate Certificate requests";
      break;
    case STA_GENERATING:
      title_str = "Generating keys and CSRs";
      try {
        URL image = Config.getResource(helpPath + "runnericon.gif");
        this.title.setIcon(new ImageIcon(image));
      }
      catch (Exception e) {
        // A missing icon is only logged; generation carries on.
        System.out.println("Unable to load image icon");
      }
      break;
    // Reached for STA_DONE.
    default:
      title_str = "Self-signed certificates generated";
      break;
    }
    title.setText("<html><font color=red size=+1><B>" + title_str + "</B></font></html>");

    // Update the text
    try {
      // A missing page is only logged, and the previously loaded page stays on screen.
      editorPane.setPage(Config.getResource(helpPath + "self" + processingPhase + ".html"));
    }
    catch (Exception e) {
      System.out.println("Help text (" + helpPath + "self" + processingPhase + ".html" + ") not found");
    }

    // Do we have an input area ?
    inputHere = true;
    boolean countryInput = false;
    switch (processingPhase) {
    case STA_GET_ORGANIZATION:
      inputLabel.setText("Name of your organization:");
      inputText.setText(organization);
      break;
    case STA_GET_SERVICE:
      inputLabel.setText("Service name in your organization:");
      inputText.setText(serviceName);
      break;
    case STA_GET_COUNTRY:
      // The country has no text value; the combo box keeps its own selection between visits.
      countryInput = true;
      inputLabel.setText("Country:");
      break;
    case STA_GET_COMMONNAME:
      inputLabel.setText("Common name:");
      inputText.setText(commonName);
      break;
    case STA_GET_VALIDITY:
      inputLabel.setText("Certificate validity (days):");
      inputText.setText("" + validity);
      break;
    case STA_GET_STORE:
      inputLabel.setText("Store file name:");
      inputText.setText(store);
      break;
    case STA_GET_ALIAS:
      inputLabel.setText("Signing certificate alias:");
      inputText.setText(alias);
      break;
    case STA_GET_STOREPASS:
      inputLabel.setText("Store password:");
      inputText.setText(storePass);
      break;
    case STA_GET_KEYPASS:
      inputLabel.setText("Key password:");
      inputText.setText(keyPass);
      break;
    default:
      inputHere = false;
      break;
    }
    inputLabel.setVisible(inputHere);
    if (inputHere) {
      if (countryInput) {
        inputText.setVisible(false);
        countries.setVisible(true);
      }
      else {
        inputText.setVisible(true);
        countries.setVisible(false);
      }
    }
    else {
      inputText.setVisible(false);
      countries.setVisible(false);
    }

    // Activate or deactivate buttons
    cancelHere = true;
    previousHere = true;
    nextHere = true;
    next.setText("Next");

    switch (processingPhase) {
    case STA_INIT:
      previousHere = false;
      next.setText("Start");
      break;
    case STA_GET_ORGANIZATION:
      previousHere = false;
      break;
    case STA_READY:
      next.setText("Generate");
      break;
    case STA_GENERATING:
      cancelHere = false;
      previousHere = false;
      nextHere = false;
      break;
    case STA_DONE:
      previousHere = false;
      nextHere = false;
      // At the end, cancel becomes the only exit; cancelActive is already false, so no
      // confirmation appears.
      cancel.setText("Exit");
      break;
    }

    cancel.setVisible(cancelHere);
    previous.setVisible(previousHere);
    next.setVisible(nextHere);
  }
  
  //
  // Button clicked
  //
  private void cancelButtonClicked() {
    if (!cancelHere)
      return;

    // If the screen is past the organization name step, creation is confirmed
    if (cancelActive) {
      Object[] options = { "Yes", "No" };
      final JOptionPane optionPane = new JOptionPane("You already entered some information which will be\n" + "lost if you cancel now.\n\n" + "Are you sure you want to cancel the CSR generation?", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options,
                                                     options[1]);

      // This local dialog hides the static field of the same name. Being modal, setVisible below
      // blocks until the property listener hides it.
      final JDialog dialog = new JDialog(this, "Cancel CSR generation", true);
      dialog.setContentPane(optionPane);
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      optionPane.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // Hides the confirmation as soon as the option pane records a chosen value.
            if (dialog.isVisible() && (e.getSource() == optionPane) && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
              dialog.setVisible(false);
            }
          }
        });
      dialog.pack();
      dialog.setVisible(true);
      // The chosen option string is returned; "No" leaves the wizard open unchanged.
      if (optionPane.getValue().equals("No"))
        return;
    }

    // Destroy the dialog
    cancelButtonHit = true;
    // Feeds a synthetic closing event through the normal window listener, which re-enables the
    // menu and disposes the dialog.
    processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  private void previousButtonClicked() {
    if (!previousHere)
      return;
    
    // The current screen must hold valid input even when going back, because the value is saved
    // before leaving.
    if (!processUserInput())
      return;

    // From READY with an empty store, the wizard returns to STA_GET_STORE (6) instead of the
    // skipped key password step (9).
    if ((processingPhase == STA_READY) && (store.equals("")))
      processingPhase = STA_GET_STORE; // Certificates will be generated without signature
    else
      processingPhase--;

    setScreenContent();
  }

  private void nextButtonClicked() {
    if (!nextHere)
      return;

    if (!processUserInput())
      return;

    // For example, an empty store sets the phase to STA_GET_KEYPASS (9), and the increment below
    // turns it into STA_READY (10).
    switch(processingPhase) {
    case STA_GET_STORE:
      if (store.equals(""))
        processingPhase = STA_GET_KEYPASS; // Only get the signing certificate if user provided a cert store
      break;
    case STA_READY:
      // Start the generation thread
      (new CsrThread()).start();
      break;
    }

    processingPhase++;
    setScreenContent();
  }

  // Callback from the thread generating the certificates
  // null value indicates sucessful completion, else the error message is provided
  // (run on the event thread, after the click that started the thread)
  private void certificatesGenerated(String error) {
    // Called from CsrThread; the call is reposted to the event thread so that all Swing and phase
    // updates happen there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> certificatesGenerated(error));
      return;
    }
    // Success moves GENERATING (11) to DONE (12), and cancel no longer needs confirmation.
    if (error == null) {
      cancelActive = false;
      processingPhase++;
    }
    else {
      CsrInfo.showErrorDialog(this, "Unable to generate self signed certificates:\n   " + error + ".");
      // After a failure, the wizard restarts at the organization step with all entered values
      // kept.
      processingPhase = STA_GET_ORGANIZATION;
    }
    setScreenContent();
  }

  // Validation and storage of the provided input
  private boolean processUserInput() {
    // An empty string means the input was accepted; any other text is shown to the user and blocks
    // the move.
    String error = "";

    if (!inputHere)
      return true;

    // Constraint information
    switch (processingPhase) {
    case STA_GET_ORGANIZATION:
      organization = inputText.getText().trim();
      if (organization.length() == 0)
        error = "Organization name is mandatory";
      // Set even when the name is rejected, so any later cancel asks for confirmation.
      cancelActive = true;
      break;
    case STA_GET_SERVICE:
      serviceName = inputText.getText().trim();
      break;
    case STA_GET_COUNTRY:
      break; // No restrictin on country
    case STA_GET_COMMONNAME:
      commonName = inputText.getText().trim();
      if (commonName.length() == 0)
        error = "Common name is mandatory";
      break;
    case STA_GET_VALIDITY:
      try {
        // For example, " 365 " parses to 365; "abc" fails here and skips the range checks.
        validity = Integer.parseInt(inputText.getText().trim());
      }
      catch (Exception e) {
        error = "Non numeric validity range";
        break;
      }
      // The upper bound of 1460 days is 4 × 365, so 1460 passes and 1461 is refused.
      if (validity <= 0)
        error = "Validity range cannot be negative or null";
      else if (validity > 1460)
        error = "Validity range cannot exceed 4 years";
      break;
    case STA_GET_STORE:
      // No check here, because an empty value deliberately selects the path that skips the alias
      // and passwords.
      store = inputText.getText().trim();
      break;
    case STA_GET_ALIAS:
      alias = inputText.getText().trim();
      if (alias.length() == 0)
        error = "Alias name is mandatory";
      break;
    case STA_GET_STOREPASS:
      storePass = inputText.getText().trim();
      if (storePass.length() == 0)
        error = "Store password is mandatory";
      break;
    case STA_GET_KEYPASS:
      keyPass = inputText.getText().trim();
      if (keyPass.length() == 0)
        error = "Key password is mandatory";
      break;
    default:
      error = "Unexpected input in this state";
    }

    if (error.equals(""))
      return true;

    CsrInfo.showErrorDialog(this, error);
    return false;
  }

  //
  // A thread generating all the certificates
  //
  class CsrThread extends Thread {
    /**
     * Inner class, so run reads the wizard's collected fields directly.
     */
    public CsrThread() {}

    public void run() {
      Csr csr = new Csr(null, null);

      // Passes the values collected by the wizard; countries holds the ISO code selected on the
      // country step.
      csr.loadRequestInfo(null,
                          serviceName, organization, (String)countries.getSelectedItem(),
                          commonName, validity);

      String error = null;
      // Generation stops at the first key size that returns an error string, and that message goes
      // to certificatesGenerated.
      if ((error = csr.generateSelfSignedCertificate(512, store, alias, storePass, keyPass)) != null) {
        certificatesGenerated(error);
        return;
      }

      if ((error = csr.generateSelfSignedCertificate(768, store, alias, storePass, keyPass)) != null) {
        certificatesGenerated(error);
        return;
      }

      if ((error = csr.generateSelfSignedCertificate(1024, store, alias, storePass, keyPass)) != null) {
        certificatesGenerated(error);
        return;
      }

      // The WTLS result is the final outcome: null reports success, and any other value is shown
      // as the error.
      certificatesGenerated(csr.generateWtlsData());
    }
  }

}
