<% com.caltarex.wspagent.mgmt.servlet.CsrRequest bean = (com.caltarex.wspagent.mgmt.servlet.CsrRequest) request.getAttribute("bean");
   String field = "text"; %>
<%@ include file="wizard.jspf" %>
