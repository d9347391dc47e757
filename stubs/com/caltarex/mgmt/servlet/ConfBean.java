// Stand-in for the Caltarex management platform: a question to confirm: the URLs of yes and no.
package com.caltarex.mgmt.servlet;

public class ConfBean implements ResponseBean {
  private final String yesUrl, noUrl, message;

  public ConfBean(String yesUrl, String noUrl, String message) {
    this.yesUrl = yesUrl;
    this.noUrl = noUrl;
    this.message = message;
  }

  public String getPageFile() { return "/jsp/mgmt/confirm.jsp"; }
  public String getYesUrl() { return yesUrl; }
  public String getNoUrl() { return noUrl; }
  public String getMessage() { return message; }
}
