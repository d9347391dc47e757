/*
 * Response bean whose only result is the fixed page path /jsp/csr/removedone.jsp, returned by
 * getPageFile.
 */
package com.caltarex.wspagent.mgmt.servlet;

import com.caltarex.mgmt.servlet.ResponseBean;

public class RemoveDoneBean
  implements ResponseBean
{
  public String getPageFile()
  {
    return "/jsp/csr/removedone.jsp";
  }
}
