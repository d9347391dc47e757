/*
 * Runs a two-step, non-modal dialog that removes the server certificates through Csr after the
 * user confirms. setMenuItem builds the window and stores the menu item, so it must run before
 * menuSelected, which resets to the first phase, disables the menu item and shows the dialog. Each
 * button click moves processingPhase forward, and setScreenContent redraws the title, help page
 * and buttons from it. Any way of closing ends in the window-closing listener, which re-enables
 * the menu item and disposes the dialog.
 */
package com.caltarex.wspagent.mgmt.watcher;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.gui.MenuInterface;
import com.caltarex.wspagent.mgmt.servlet.Csr;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Menu plugin removing the server certificates from the Gateway.
 */
public class CsrRemove
    extends JDialog
    implements MenuInterface {
  /**
   * Initial size in pixels; the dialog stays resizable.
   */
  private static final int WIDTH = 600;
  private static final int HEIGHT = 350;

  /**
   * Phase values also select the help page: remove0.html for STA_INIT, remove1.html for STA_DONE.
   */
  private static final int STA_INIT = 0;
  private static final int STA_DONE = 1;

  // internal pointer to itself, useful to dispose internal dialogues
  private static CsrRemove dialog;
  // This is the item in the Menu, so it can be disabled while the dialog is shown.
  private static JMenuItem menu;
  /**
   * Built from the package name, so com.caltarex.wspagent.mgmt.watcher becomes
   * com/caltarex/wspagent/mgmt/watcher/help/proc/.
   */
  private static String helpPath;

  private int processingPhase = STA_INIT;
  private JLabel title = new JLabel();
  private JEditorPane editorPane = new JEditorPane();
  private JButton cancel = new JButton();
  private JButton next = new JButton();
  /**
   * Mirror the buttons' visibility and are checked again in the click handlers before any action
   * runs.
   */
  private boolean cancelHere = true;
  private boolean nextHere = true;

  public CsrRemove() {
    helpPath = getClass().getPackage().getName().replace('.', '/') + "/help/proc/";
    // The closing listener disposes this static reference, meaning the most recently constructed
    // instance.
    dialog = this;
  }

  public String initPlugin(Plugin plugin) {
    return null;
  }

  public String getRootMenu() {
    return "Certificates";
  }

  public String getMenuTitle() {
    return "Remove Certificates";
  }
  
  public String getTooltipText() {
    return "Remove the server certificates from the Gateway";
  }

  public void setMenuItem(JMenuItem menu) {
    CsrRemove.menu = menu;
    // Closing is left to the listener below, so the menu item is always re-enabled before
    // disposal.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle("CA Certificate removal");
    setModal(false);
    setSize(WIDTH, HEIGHT);
    setResizable(true);
    addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
              CsrRemove.menu.setEnabled(true);
              dialog.dispose();
            }
          });
    cancel.setText("Cancel");
    next.setText("Next");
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
    qty.setLayout(new BoxLayout(qty, BoxLayout.X_AXIS));
    qty.add(Box.createHorizontalGlue());
    qty.add(cancel);
    cancel.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                cancelButtonClicked();
              }
            });
    qty.add(Box.createRigidArea(new Dimension(10, 0)));
    qty.add(next);
    next.addMouseListener(new MouseAdapter() {
              public void mouseClicked(MouseEvent e) {
                nextButtonClicked();
              }
            });
  }

  public void menuSelected() {
    // Each menu selection restarts at STA_INIT, even if an earlier run reached STA_DONE.
    processingPhase = STA_INIT;
    setScreenContent();
    menu.setEnabled(false);
    setVisible(true);
  }

  private void setScreenContent() {
    String titleText = null;
    title.setIcon(null);
    switch (processingPhase) {
      case STA_INIT:
        titleText = "CA Certificates removal";
        break;
      default:
        titleText = "CA Certificates removed";
    }
    title.setText("<html><font color=red size=+1><B>" + titleText + "</B></font></html>");

    // A missing or unreadable page is only reported on standard output; the dialog still opens.
    try {
      editorPane.setPage(Config.getResource(helpPath + "remove" + processingPhase + ".html"));
    } catch (Exception e) {
      System.out.println("Help text (" + helpPath + "remove" + processingPhase + ".html"
          + ") not found");
    }

    nextHere = true;
    cancelHere = true;

    next.setText("Next");
    cancel.setText("Cancel");

    // STA_INIT relabels Next as Remove; STA_DONE hides Next and relabels Cancel as Done.
    switch (processingPhase) {
      case STA_INIT:
        next.setText("Remove");
        break;
      case STA_DONE:
        nextHere = false;
        cancel.setText("Done");
        break;
    }

    cancel.setVisible(cancelHere);
    next.setVisible(nextHere);
  }

  private void cancelButtonClicked() {
    if (!cancelHere)
      return;
    // Goes through the same window-closing path as the frame's close box, so menu re-enabling and
    // disposal happen in one place.
    processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
  }

  private void nextButtonClicked() {
    if (!nextHere)
      return;
    switch (processingPhase) {
      case STA_INIT:
        // On rejection the phase is not advanced; the user sees the error and the dialog closes.
        if (!new Csr(null, null).removeCertificates()) {
          CsrInfo.showErrorDialog(this, "Requested operation rejected by the database");
          processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
          return;
        }
        break;
    }
    // Moves 0 to 1; at STA_DONE Next is hidden and nextHere is false, so the phase cannot go past
    // STA_DONE.
    processingPhase += 1;
    setScreenContent();
  }
}
