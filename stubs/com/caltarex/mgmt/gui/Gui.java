// Stand-in for the Caltarex management console: its main frame, with a menu bar built from the
// menu plug-ins (the certificates plug-ins, each given CsrStoreDir), and the operator's password.
// Arguments: CSR-STORE-DIR PASSWORD.
package com.caltarex.mgmt.gui;

import com.caltarex.mgmt.bos.Plugin;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class Gui {
  private static final String[] PLUGINS = {
    "com.caltarex.wspagent.mgmt.watcher.CsrInfo", "com.caltarex.wspagent.mgmt.watcher.CsrRequest",
    "com.caltarex.wspagent.mgmt.watcher.CsrGenerate", "com.caltarex.wspagent.mgmt.watcher.CsrSelf",
    "com.caltarex.wspagent.mgmt.watcher.CsrRemove" };
  private static JFrame mainFrame;
  private static String password;

  public static Frame getMainFrame() {
    return mainFrame;
  }

  /** The password the operator logged in with. */
  public static String getPassword() {
    return password;
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: Gui CSR-STORE-DIR PASSWORD");
      System.exit(2);
    }
    password = args[1];
    Map<String, String> params = new HashMap<>();
    params.put("CsrStoreDir", args[0]);
    SwingUtilities.invokeAndWait(() -> {
      mainFrame = new JFrame("Management console");
      mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      JMenuBar bar = new JMenuBar();
      Map<String, JMenu> menus = new HashMap<>();
      for (String name : PLUGINS) {
        try {
          MenuInterface plugin = (MenuInterface) Class.forName(name).getDeclaredConstructor().newInstance();
          String error = plugin.initPlugin(new Plugin(params));
          if (error != null) {
            System.err.println(name + ": " + error);
            continue;
          }
          JMenu menu = menus.computeIfAbsent(plugin.getRootMenu(), t -> bar.add(new JMenu(t)));
          JMenuItem item = new JMenuItem(plugin.getMenuTitle());
          item.setToolTipText(plugin.getTooltipText());
          plugin.setMenuItem(item);
          item.addActionListener(e -> plugin.menuSelected());
          menu.add(item);
        } catch (ReflectiveOperationException e) {
          System.err.println(name + ": " + e);
        }
      }
      mainFrame.setJMenuBar(bar);
      mainFrame.setSize(800, 600);
      mainFrame.setVisible(true);
    });
  }
}
