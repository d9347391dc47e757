/*
 * Turns an encoded Allow method code into its HTTP method name under the configured header name;
 * any code outside the seven listed constants throws.
 */
package com.caltarex.wspcodec;

class Allow extends Header {

  Allow(Parameter p, String hdrName) {
    super(p, hdrName);
  }

  @Override
  protected void parseValueEncoded(int code) {
    switch (code) {
      case GET:
        builder.header(headerName, "GET");
        break;
      case OPTIONS:
        builder.header(headerName, "OPTIONS");
        break;
      case HEAD:
        builder.header(headerName, "HEAD");
        break;
      case DELETE:
        builder.header(headerName, "DELETE");
        break;
      case TRACE:
        builder.header(headerName, "TRACE");
        break;
      case POST:
        builder.header(headerName, "POST");
        break;
      case PUT:
        builder.header(headerName, "PUT");
        break;
      default:
        throw new IllegalArgumentException("bad " + headerName + " code:" + code);
    }
  }

  /**
   * Method codes form two runs: 0x40 to 0x44 for GET, OPTIONS, HEAD, DELETE and TRACE, and 0x60 to
   * 0x61 for POST and PUT.
   */
  protected final static int GET = 0x40;

  protected final static int OPTIONS = 0x41;

  protected final static int HEAD = 0x42;

  protected final static int DELETE = 0x43;

  protected final static int TRACE = 0x44;

  protected final static int POST = 0x60;

  protected final static int PUT = 0x61;

  protected ShortInt shint = new ShortInt();

}
