/*
 * Response bean whose only result is the fixed page path /jsp/csr/generatedone.jsp, returned by
 * getPageFile.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ResponseBean;

public class GenerateDoneBean
  implements ResponseBean
{
  public String getPageFile()
  {
    return "/jsp/csr/generatedone.jsp";
  }
}
