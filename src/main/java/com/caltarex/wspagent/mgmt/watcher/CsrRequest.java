/*
 * Drives a step-by-step Swing dialog, opened from a menu item, that collects the fields for
 * certificate signing requests and then generates them on a background thread. The numeric
 * processingPhase decides what setScreenContent shows: title, help page, input widget and buttons.
 * The Previous and Next handlers first validate and store the current input through
 * processUserInput, then step the phase down or up by one. When generation finishes, csrGenerated
 * moves back onto the event thread and advances or rewinds the phase. initPlugin must run before
 * setMenuItem, and setMenuItem before menuSelected, because each uses what the earlier one set up.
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
import java.io.FileOutputStream;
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
 * This plugin creates certificate signing requests. After storage in a file, they can be sent to a certificate
 * authority in order to get a CA certificate.
 */
public class CsrRequest
    extends JDialog
    implements MenuInterface {
  private static final int WIDTH = 600;
  private static final int HEIGHT = 350;

  // values used by processingPhase
  private static final int STA_INIT = 0;
  /**
   * The phase values are consecutive on purpose: Previous subtracts one and Next adds one, so
   * reordering or inserting a value changes the page order. setScreenContent also builds the help
   * page name from the number.
   */
  private static final int STA_AGAIN = 1;
  private static final int STA_GET_ORGANIZATION = 2;
  private static final int STA_GET_SERVICE = 3;
  private static final int STA_GET_COUNTRY = 4;
  private static final int STA_GET_COMMONNAME = 5;
  private static final int STA_GET_VALIDITY = 6;
  private static final int STA_GET_FILENAME = 7;
  private static final int STA_READY = 8;
  private static final int STA_GENERATING = 9;
  private static final int STA_DONE = 10;

  // internal pointer to itself, useful to dispose internal dialogues
  private static CsrRequest dialog;
  // This is the item in the Menu, so it can be disabled while the dialog is shown.
  private static JMenuItem menu;
  /**
   * Classpath-style folder for the help pages and icon, built in the constructor from the package
   * name with dots turned into slashes.
   */
  private static String helpPath;

  private int processingPhase = STA_INIT;
  private JLabel title = new JLabel();
  private JEditorPane editorPane = new JEditorPane();
  private JLabel inputLabel = new JLabel("", JLabel.RIGHT);
  private JTextField inputText = new JTextField(20);
  private JComboBox countries = new JComboBox(Locale.getISOCountries());
  /**
   * Each of these flags mirrors whether its widget is shown in the current phase. The click
   * handlers check them, so a click counts only when the matching control belongs to the phase.
   */
  private boolean inputHere = false;
  private JButton cancel = new JButton();
  private JButton previous = new JButton();
  private JButton next = new JButton();
  private boolean cancelHere = true;
  private boolean previousHere = true;
  private boolean nextHere = true;

  // dialog used to build a certificate request 
  private boolean cancelActive = false;
  private static boolean cancelButtonHit = false;
  // user input while creating a certificate request
  private String organization = null;
  private String serviceName = null;
  private String commonName = null;
  private int validity = 0;
  private String csrFileName = null;

  public CsrRequest() {
    helpPath = getClass().getPackage().getName().replace('.', '/') + "/help/proc/";
    dialog = this;
  }

  private String csrDir = null;

  /**
   * Returns null on success and an error message when the CsrStoreDir parameter is missing. A
   * trailing slash is appended so later code can concatenate file names directly onto csrDir.
   */
  public String initPlugin(Plugin plugin) {
    if ((csrDir = plugin.getParameter("CsrStoreDir")) == null)
      return "Csr plugin: did not get Store directory name";
    if (!csrDir.endsWith("/"))
      csrDir += "/";
    return null;
  }

  public String getRootMenu() {
    return "Certificates";
  }

  public String getMenuTitle() {
    return "Get Certificates";
  }
  
  public String getTooltipText() {
    return "Request a server certificate from a CA";
  }

  /**
   * Builds the whole dialog once and resets the default answers. The default file name is derived
   * from csrDir, so initPlugin has to have run first. The window listener both re-enables the menu
   * item and disposes the dialog; cancelButtonClicked reaches it by posting a WINDOW_CLOSING
   * event.
   */
  public void setMenuItem(JMenuItem menu) {
    CsrRequest.menu = menu;
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle("Certificate requests processing");
    setModal(false);
    setSize(WIDTH, HEIGHT);
    setResizable(true);
    addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              CsrRequest.menu.setEnabled(true);
              dialog.dispose();
            }
          });
    cancel.setText("Cancel");
    previous.setText("Previous");
    next.setText("Next");
    cancelButtonHit = false;
    organization = "";
    serviceName = "";
    countries.setSelectedItem(Locale.getDefault().getCountry());
    commonName = "";
    // Default validity in days. processUserInput accepts values from 1 to 1460 (4 * 365).
    validity = 180;
    csrFileName = csrDir + "csr";
    JPanel p = new JPanel();
    p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    getContentPane().add(p);
    p.setLayout(new BorderLayout());

    title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    p.add(title, BorderLayout.NORTH);
    title.setHorizontalAlignment(JLabel.CENTER);

    editorPane.setEditable(false);
    JScrollPane jsp = new JScrollPane(editorPane);
    jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    jsp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    p.add(jsp, BorderLayout.CENTER);

    JPanel qty = new javax.swing.JPanel();
    qty.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    p.add(qty, BorderLayout.SOUTH);

    // Two rows: the input row on top and the button row below.
    qty.setLayout(new GridLayout(2, 0));
    JPanel interact = new JPanel();
    qty.add(interact);
    // Left cell holds the label, right cell holds the text field and the country combo.
    // setScreenContent shows at most one of these two at a time.
    interact.setLayout(new GridLayout(0, 2));
    interact.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    inputLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    inputLabel.setForeground(Color.black);
    interact.add(inputLabel);

    JPanel wflow = new JPanel();
    wflow.setLayout(new FlowLayout());
    interact.add(wflow);
    inputText.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    wflow.add(inputText);
    countries.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    wflow.add(countries);

    JPanel cmd = new JPanel();
    qty.add(cmd);
    cmd.setLayout(new BoxLayout(cmd, BoxLayout.X_AXIS));
    cmd.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    cmd.add(Box.createHorizontalGlue());
    cmd.add(cancel);
    cancel.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                cancelButtonClicked();
              }
            });
    cmd.add(Box.createRigidArea(new Dimension(10, 0)));
    cmd.add(previous);
    previous.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                previousButtonClicked();
              }
            });
    cmd.add(Box.createRigidArea(new Dimension(10, 0)));
    cmd.add(next);
    next.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                nextButtonClicked();
              }
            });
  }

  /**
   * Makes sure csrDir is a usable directory before showing the dialog. mkdir creates only the last
   * path level, so a missing parent directory ends here with the error message. On success it
   * restarts at STA_INIT and disables the menu item until the window closes.
   */
  public void menuSelected() {
    File f = new File(csrDir);
    if (f.exists()) {
      if (!f.isDirectory()) {
        JOptionPane.showMessageDialog(Gui.getMainFrame(), csrDir + " exists and is not a directory", "Error",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    } else {
      if (!f.mkdir()) {
        JOptionPane.showMessageDialog(Gui.getMainFrame(), "Unable to create working directory " + csrDir, "Error",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    processingPhase = STA_INIT;
    cancelActive = false;
    setScreenContent();
    menu.setEnabled(false);
    setVisible(true);
  }

  public boolean canDialogExit() {
    return cancelButtonHit;
  }

  /**
   * Refreshes every visible part of the dialog from processingPhase alone, so it must be called
   * after each phase change. Any phase without its own case, which includes STA_DONE, gets the
   * final "generated" title.
   */
  private void setScreenContent() {
    String titleText = null;
    title.setIcon(null);
    switch (processingPhase) {
      case STA_INIT:
        titleText = "Certificate requests processing";
        break;
      case STA_AGAIN:
        titleText = "Certificate requests already generated";
        break;
      case STA_GET_ORGANIZATION:
        titleText = "Organization name input";
        break;
      case STA_GET_SERVICE:
        titleText = "Service name input";
        break;
      case STA_GET_COUNTRY:
        titleText = "Country input";
        break;
      case STA_GET_COMMONNAME:
        titleText = "Common name input";
        break;
      case STA_GET_VALIDITY:
        titleText = "Certificate validity input";
        break;
      case STA_GET_FILENAME:
        titleText = "CSRs file name input";
        break;
      case STA_READY:
        titleText = "Ready to generate Certificate requests";
        break;
      case STA_GENERATING:
        titleText = "Generating keys and CSRs";
        try {
          // Only the generating phase shows an animated icon. The icon is cleared at the top of
          // the method, so leaving this phase removes it again.
          URL runningIcon = Config.getResource(helpPath + "runnericon.gif");
          title.setIcon(new ImageIcon(runningIcon));
        } catch (Exception e) {
          System.out.println("Unable to load image icon");
        }
        break;
      default:
        titleText = "Certificate signing requests generated";
    }
    title.setText("<html><font color=red size=+1><B>" + titleText + "</B></font></html>");

    try {
      // The help page name carries the phase number; for example, STA_GET_COUNTRY (4) loads
      // request4.html from helpPath. If the page is missing, only a console message is printed and
      // the pane keeps its previous page.
      editorPane.setPage(Config.getResource(helpPath + "request" + processingPhase + ".html"));
    } catch (Exception e) {
      System.out.println("Help text (" + helpPath + "request" + processingPhase + ".html"
          + ") not found");
    }

    // Starts by assuming an input widget is shown. Only the six data-entry phases keep it true,
    // and each refills the field from the stored value, so going back shows what was entered
    // before.
    inputHere = true;
    boolean country = false;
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
        country = true;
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
      case STA_GET_FILENAME:
        inputLabel.setText("CSR file name:");
        inputText.setText(csrFileName);
        break;
      default:
        inputHere = false;
    }
    inputLabel.setVisible(inputHere);
    if (inputHere) {
      if (country) {
        inputText.setVisible(false);
        countries.setVisible(true);
      } else {
        inputText.setVisible(true);
        countries.setVisible(false);
      }
    } else {
      inputText.setVisible(false);
      countries.setVisible(false);
    }

    cancelHere = true;
    previousHere = true;
    nextHere = true;

    next.setText("Next");
    cancel.setText("Cancel");

    // Buttons default to visible with the labels Next and Cancel, and only the phases listed here
    // change that. STA_GENERATING hides all three, so the user cannot act until csrGenerated moves
    // the phase on.
    switch (processingPhase) {
      case STA_INIT:
        previousHere = false;
        next.setText("Start");
        break;
      case STA_AGAIN:
        previousHere = false;
        next.setText("New CSRs");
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
        cancel.setText("Exit");
        break;
    }

    cancel.setVisible(cancelHere);
    previous.setVisible(previousHere);
    next.setVisible(nextHere);
  }

  private void cancelButtonClicked() {
    if (!cancelHere)
      return;

    // Confirmation is asked only after some input has been stored. The modal option pane starts on
    // "No". Closing its window is ignored, and the property listener hides the dialog once a
    // button sets the value, which lets setVisible(true) return and the answer be read.
    if (cancelActive) {
      Object[] options = {"Yes", "No"};
      final JOptionPane optionPane = new JOptionPane(
          "You already entered some information which will be\nlost if you cancel now.\n\nAre you sure you want to cancel the CSR generation?",
          JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, options, options[1]);
      final JDialog dialog = new JDialog(this, "Cancel CSR generation", true);
      dialog.setContentPane(optionPane);
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
              String prop = e.getPropertyName();
              if (dialog.isVisible() && (e.getSource() == optionPane)
                  && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                dialog.setVisible(false);
              }
            }
          });
      dialog.pack();
      dialog.setVisible(true);
      if (optionPane.getValue().equals("No"))
        return;
    }
    cancelButtonHit = true;
    // Routes through the normal window-closing path so the listener from setMenuItem re-enables
    // the menu item and disposes the dialog.
    processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  /**
   * The current field is validated and stored before stepping back, so invalid input blocks going
   * back as well as going forward. Phases that have no input pass straight through.
   */
  private void previousButtonClicked() {
    if (!previousHere)
      return;
    if (!processUserInput())
      return;
    processingPhase -= 1;
    setScreenContent();
  }

  private void nextButtonClicked() {
    if (!nextHere)
      return;
    if (!processUserInput())
      return;
    // From STA_INIT, if a "store" file already exists in csrDir, only the common increment below
    // runs and the phase becomes STA_AGAIN. Otherwise the extra increment here skips STA_AGAIN and
    // lands on STA_GET_ORGANIZATION. From STA_AGAIN the store file is deleted and the phase moves
    // to STA_GET_ORGANIZATION.
    switch (processingPhase) {
      case STA_INIT:
        File check = new File(csrDir + "store");
        if (check.exists())
          break;
        processingPhase += 1;
        break;
      case STA_AGAIN:
        check = new File(csrDir + "store");
        check.delete();
        break;
      case STA_READY:
        (new CsrThread()).start();
        break;
    }
    processingPhase += 1;
    setScreenContent();
  }

  /**
   * Called by the worker thread, so it re-posts itself with invokeLater and touches the widgets
   * only on the event thread. Success moves from STA_GENERATING to STA_DONE. Failure shows an
   * error and restarts at the organization step, where the earlier answers are still filled in.
   */
  private void csrGenerated(boolean succeede) {
    // run on the event thread, after the click that started the thread
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(() -> csrGenerated(succeede));
      return;
    }
    if (succeede) {
      cancelActive = false;
      processingPhase += 1;
    } else {
      CsrInfo
          .showErrorDialog(
              this,
              "Unable to generate key pairs for this certificate.\nEither the JDK 1.3 was not fully installed on your\nmachine, or one of the fields you provided as input\nfor your certificate held illegal characters.\nCheck these fields and try to keep them as simple as\npossible, trying for example to avoid accents and\nponctuation signs...");
      processingPhase = STA_GET_ORGANIZATION;
    }
    setScreenContent();
  }

  /**
   * Returns true to let the phase change go ahead, or shows the alert and returns false. Every
   * branch stores the trimmed text before checking it, so a rejected value still replaces the
   * stored one. Phases without an input widget return true at once.
   */
  private boolean processUserInput() {
    if (!inputHere)
      return true;
    String alert = "";
    switch (processingPhase) {
      case STA_GET_ORGANIZATION:
        organization = inputText.getText().trim();
        if (organization.length() == 0)
          alert = "Organization name is mandatory";
        cancelActive = true;
        break;
      case STA_GET_SERVICE:
        serviceName = inputText.getText().trim();
        break;
      // The country is not copied here; the worker reads the combo's current selection directly.
      case STA_GET_COUNTRY:
        break;
      case STA_GET_COMMONNAME:
        commonName = inputText.getText().trim();
        if (commonName.length() == 0)
          alert = "Common name is mandatory";
        break;
      case STA_GET_VALIDITY:
        try {
          // For example, " 365 " trims to 365 and passes. "abc" fails to parse, 0 or -5 hits the
          // lower bound, and 1461 exceeds 4 * 365 = 1460.
          validity = Integer.parseInt(inputText.getText().trim());
        } catch (Exception e) {
          alert = "Non numeric validity range";
          break;
        }
        if (validity <= 0) {
          alert = "Validity range cannot be negative or null";
          break;
        }
        if (validity > 4 * 365)
          alert = "Validity range cannot exceed 4 years";
        break;
      case STA_GET_FILENAME:
        csrFileName = inputText.getText().trim();
        if (csrFileName.length() == 0) {
          alert = "CSR file name is mandatory";
          break;
        }
        FileOutputStream fos = null;
        // Checks that the name can be written by opening it in append mode, which leaves existing
        // content untouched. The file is deleted afterwards only if this probe created it, so an
        // existing file survives the check.
        boolean existed = new File(csrFileName).exists();
        try {
          fos = new FileOutputStream(csrFileName, true);
        } catch (Exception e) {
          alert = "Unable to create this file.\nMake sure this is a valid file name";
          break;
        }
        try {
          fos.close();
          if (!existed)
            new File(csrFileName).delete();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      default:
        alert = "Unexpected input in this state";
    }
    if (alert.equals(""))
      return true;
    CsrInfo.showErrorDialog(this, alert);
    return false;
  }

  /**
   * Inner thread that reads the dialog's stored answers and csrDir, and reports its outcome only
   * through csrGenerated.
   */
  class CsrThread
      extends Thread {
    public CsrThread() {
    }

    public void run() {
      Csr csr = new Csr(Gui.getPassword(), csrDir);
      csr.loadRequestInfo(csrFileName, serviceName, organization, (String) countries.getSelectedItem(), commonName,
          validity);

      // Requests are generated for key sizes 512, 768 and 1024 in that order. A null result counts
      // as failure and stops the chain, so the larger sizes are not attempted. csrGenerated is
      // called exactly once per run.
      if (csr.generateCertificateRequest(512) == null)
        csrGenerated(false);
      else if (csr.generateCertificateRequest(768) == null)
        csrGenerated(false);
      else if (csr.generateCertificateRequest(1024) == null)
        csrGenerated(false);
      else
        csrGenerated(true);
    }
  }
}
