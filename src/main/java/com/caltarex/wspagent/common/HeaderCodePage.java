package com.caltarex.wspagent.common;

/**
 * A WSP header code page: its code and its name.
 */
public class HeaderCodePage {

  private int code;
  private String name;

  public HeaderCodePage(int code, String name) {
    this.code = code;
    this.name = name;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name + "(" + code + ")";
  }
}
