<% com.caltarex.wspagent.mgmt.servlet.CsrSelf bean = (com.caltarex.wspagent.mgmt.servlet.CsrSelf) request.getAttribute("bean");
   String field = bean.isPassword() ? "password" : "text"; %>
<%@ include file="wizard.jspf" %>
