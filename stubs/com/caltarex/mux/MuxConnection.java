// Stand-in for the Caltarex mux library, the link between the agent and a WAP stack: one connection.
package com.caltarex.mux;

public interface MuxConnection {
  public void setAttributes(Object[] attributes);

  public Object[] getAttributes();

  public boolean sendMuxData(MuxHeader header, byte[] data, int off, int len, boolean copy);

  public void disconnect();
}
