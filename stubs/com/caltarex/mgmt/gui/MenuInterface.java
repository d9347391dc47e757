// Stand-in for the Caltarex management console: a menu plug-in of the console.
package com.caltarex.mgmt.gui;

import com.caltarex.mgmt.bos.Plugin;

import javax.swing.JMenuItem;

public interface MenuInterface {
  /** Null when the plug-in is ready, else why it is not. */
  public String initPlugin(Plugin plugin);

  public String getRootMenu();

  public String getMenuTitle();

  public String getTooltipText();

  /** The item the console made for the plug-in, given once. */
  public void setMenuItem(JMenuItem menuItem);

  /** Each click on the item. */
  public void menuSelected();
}
