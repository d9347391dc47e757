// Stand-in for the Caltarex management platform: what a plug-in answers: the page that shows it.
package com.caltarex.mgmt.servlet;

public interface ResponseBean {
  /** The page (JSP of the web application) that shows the bean. */
  public String getPageFile();
}
