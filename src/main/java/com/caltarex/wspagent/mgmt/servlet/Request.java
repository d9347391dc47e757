package com.caltarex.wspagent.mgmt.servlet;

/**
 * What a page of the certificates plug-in asks: the module (1 self signed,
 * 2 request, 3 use, 4 remove, 0 main page), the code (0 start, 1 next,
 * 2 previous, 3 cancel, 4 redisplay), the wizard's state and the text typed.
 * input.jsp fills it from the request's parameters.
 */
public class Request {

  private int module;
  private int code;
  private int state;
  private String info = "";

  public int getModule() {
    return module;
  }

  public void setModule(int module) {
    this.module = module;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }
}
