<%-- Entry of the certificates plug-in: the request's parameters fill csrRequest, which the plug-in reads. --%>
<jsp:useBean id="csrRequest" class="com.caltarex.wspagent.mgmt.servlet.Request" scope="request"/>
<jsp:setProperty name="csrRequest" property="*"/>
<jsp:forward page="/mgmt"/>
