/*
 * Describes a connected WAP user as a SysUser whose details sit in a nested WapUserInterface. The
 * constructor fills that interface from session values plus host, application name, instance and
 * pid taken from the running Agent. toByteArray and decode write and read the fields in one fixed
 * order, so the record can be rebuilt elsewhere. The interface also offers a single Disconnect
 * command, which messages the owning application instance and removes the user. matches treats two
 * records as the same user when id, host and pid agree.
 */
package com.caltarex.wspagent.wsp;

import alcatel.tess.hometop.gateways.utils.Traces;

import com.caltarex.mgmt.bos.CoreMessage;
import com.caltarex.mgmt.bos.SysUser;
import com.caltarex.mgmt.bos.SysUserInterface;
import com.caltarex.mgmt.reporter.Reporter;
import com.caltarex.wspagent.common.Headers;
import com.caltarex.wspagent.main.Agent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * WAP user representation.
 */
public class WapUser extends SysUser {
  /**
   * WSP user representation.
   */
  public static class WapUserInterface implements SysUserInterface {
    public WapUserInterface() {
    }

    /**
     * Must read the same fields, with the same types and in the same order, as toByteArray writes
     * them; a field added to one method must be added to the other at the same position.
     */
    public void decode(DataInputStream in) throws IOException {
      id = in.readInt();
      host = in.readUTF();
      appName = in.readUTF();
      instance = in.readUTF();
      pid = in.readInt();
      push = in.readBoolean();
      confirmedPush = in.readBoolean();
      stackInstance = in.readUTF();
      serverSduSize = in.readInt();
      clientSduSize = in.readInt();
      sessionResume = in.readBoolean();
      acknowledgmentHeaders = in.readBoolean();
      methodTransactions = in.readInt();
      pushTransactions = in.readInt();
      // Headers come after every fixed-size field, so they are always the last item in the stream.
      defHeaders = new Headers();
      defHeaders.readFrom(in);
    }

    /**
     * host, appName, instance, stackInstance and defHeaders must be non-null, since each is
     * written without a check.
     */
    public void toByteArray(DataOutputStream out) throws IOException {
      out.writeInt(this.id);
      out.writeUTF(this.host);
      out.writeUTF(this.appName);
      out.writeUTF(this.instance);
      out.writeInt(this.pid);
      out.writeBoolean(this.push);
      out.writeBoolean(this.confirmedPush);
      out.writeUTF(this.stackInstance);
      out.writeInt(this.serverSduSize);
      out.writeInt(this.clientSduSize);
      out.writeBoolean(this.sessionResume);
      out.writeBoolean(this.acknowledgmentHeaders);
      out.writeInt(this.methodTransactions);
      out.writeInt(this.pushTransactions);
      this.defHeaders.writeTo(out);
    }

    /**
     * Appends to the caller's buffer, with each entry starting with a comma, so the caller
     * supplies the leading text; host, appName, instance, pid and stackInstance are left out.
     */
    public void toString(StringBuffer sb) {
      sb.append(",connId=").append(getId());
      sb.append(",serverSduSize=").append(getServerSduSize());
      sb.append(",clientSduSize=").append(getClientSduSize());
      sb.append(",confirmedPush=").append(getConfirmedPush());
      sb.append(",push=").append(getPush());
      sb.append(",sessionResume=").append(getSessionResume());
      sb.append(",acknowledgmentHeaders=").append(getAcknowledgmentHeaders());
      sb.append(",methodTransactions=").append(getMethodTransactions());
      sb.append(",pushTransactions=").append(getPushTransactions());
      sb.append(",defHeaders=").append(getDefHeaders());
    }

    public String getType() {
      return "WAP";
    }

    public String getLocation() {
      return instance + "@" + host;
    }

    /**
     * Returns the connection id as decimal text, for example 42 gives "42".
     */
    public String getInfo() {
      return "" + id;
    }

    /**
     * With only one command, getCommandTitle and getCommandLabel ignore index.
     */
    public int getCommandCount() {
      return 1;
    }

    public String getCommandTitle(int index) {
      return "This will disconnect the selected user.";
    }

    public String getCommandLabel(int index) {
      return "Disconnect";
    }

    /**
     * Sends a CoreMessage whose only int is this connection id to the address "appName/instance/",
     * then removes the user by its key. The user is removed only if the send does not throw. Any
     * exception is logged and not rethrown, so the user stays listed.
     */
    public void execute(SysUser sysUser, int index) {
      CoreMessage cm = null;
      int[] data = new int[1];
      data[0] = this.id;
      try {
        cm = new CoreMessage(null, data);
        Reporter.sendApplicationMessage(appName + "/" + instance + "/", 2, false, null, cm);
        WapUser.remove(sysUser.getKey());
      } catch (Exception ex) {
        Traces.def.logNotice("WapUser: could not kill user " + sysUser.getUserDesc(), ex);
      }
    }

    /**
     * The other interface's host must be non-null, because equals is called on it.
     */
    public boolean matches(SysUserInterface sui) {
      if (!(sui instanceof WapUserInterface))
        return false;
      WapUserInterface wui = (WapUserInterface) sui;
      return(wui.getId() == id
          && wui.getHost().equals(host)
          && wui.getPid() == pid);
    }

    public int getId() {
      return id;
    }

    public String getHost() {
      return host;
    }

    public String getAppName() {
      return appName;
    }

    public String getInstance() {
      return instance;
    }

    public void setInstance(String name) {
      instance = name;
    }

    public int getPid() {
      return pid;
    }

    public boolean getPush() {
      return push;
    }

    public boolean getConfirmedPush() {
      return confirmedPush;
    }

    public String getStackInstance() {
      return stackInstance;
    }

    public int getServerSduSize() {
      return serverSduSize;
    }

    public int getClientSduSize() {
      return clientSduSize;
    }

    public boolean getSessionResume() {
      return sessionResume;
    }

    public boolean getAcknowledgmentHeaders() {
      return acknowledgmentHeaders;
    }

    public int getMethodTransactions() {
      return methodTransactions;
    }

    public int getPushTransactions() {
      return pushTransactions;
    }

    public Headers getDefHeaders() {
      return defHeaders;
    }

    private int id;
    private int pid;
    private String host, appName, instance;
    private boolean push, confirmedPush;
    private String stackInstance;
    private int serverSduSize;
    private int clientSduSize;
    private boolean sessionResume;
    private boolean acknowledgmentHeaders;
    private int methodTransactions;
    private int pushTransactions;
    private Headers defHeaders;
  }

  /**
   * Passes the stored key and data bytes straight to SysUser.
   */
  public WapUser(byte[] key, byte[] data) throws IOException {
    super(key, data);
  }

  /**
   * Only the session values come from the arguments. Host, application name, instance and pid are
   * read from Agent, so the record always names the process that built it.
   */
  public WapUser(String key, String idSession, boolean flag,
      int id,
      boolean push, boolean confirmedPush,
      String stackInstance, Headers defHeaders,
      int serverSduSize, int clientSduSize,
      boolean sessionResume, boolean acknowledgmentHeaders,
      int methodTransactions, int pushTransactions) {
    super(key, idSession, flag);
    WapUserInterface wui = new WapUserInterface();
    wui.id = id;
    wui.push = push;
    wui.confirmedPush = confirmedPush;
    wui.stackInstance = stackInstance;
    wui.host = Agent.getHostName();
    wui.appName = Agent.instance().getParams().getApplName();
    wui.instance = Agent.getApplInstance();
    wui.pid = Agent.getPid();
    wui.serverSduSize = serverSduSize;
    wui.clientSduSize = clientSduSize;
    wui.sessionResume = sessionResume;
    wui.acknowledgmentHeaders = acknowledgmentHeaders;
    wui.methodTransactions = methodTransactions;
    wui.pushTransactions = pushTransactions;
    wui.defHeaders = defHeaders;
    super.setUserInterface(wui);
  }

}
