// Stand-in for the Caltarex management platform: the application-specific part of a user record.
package com.caltarex.mgmt.bos;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface SysUserInterface {
  public void decode(DataInputStream in) throws IOException;

  public void toByteArray(DataOutputStream out) throws IOException;

  public void toString(StringBuffer sb);

  public String getType();

  public String getLocation();

  public String getInfo();

  public int getCommandCount();

  public String getCommandTitle(int index);

  public String getCommandLabel(int index);

  public void execute(SysUser user, int index);

  public boolean matches(SysUserInterface other);
}
