/*
 * Accept-Application header, decoded entirely by inherited XWapApplicationId logic.
 */
package com.caltarex.wspcodec;

class AcceptApplication extends XWapApplicationId {

  AcceptApplication(Parameter p, String hdrName) {
    super(p, hdrName);
  }

}
