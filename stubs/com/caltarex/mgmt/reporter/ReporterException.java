// Stand-in for the Caltarex management platform: a failure to report, with its error code.
package com.caltarex.mgmt.reporter;

public class ReporterException extends Exception {
  public ReporterException(int code) {
    super("reporter error " + code);
  }
}
