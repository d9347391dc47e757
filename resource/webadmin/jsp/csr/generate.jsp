<% com.caltarex.wspagent.mgmt.servlet.CsrGenerate bean = (com.caltarex.wspagent.mgmt.servlet.CsrGenerate) request.getAttribute("bean");
   String field = bean.isLine() ? "text" : "textarea"; %>
<%@ include file="wizard.jspf" %>
