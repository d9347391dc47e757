package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Recyclable;

/**
 * A Recyclable object bundling WSP and HTTP parsers and builders so that at a
 * time only one thread uses these objects.
 */
public class WSPCodec implements Recyclable
{
  /**
   * Constructor.
   */
  public WSPCodec()
  {
    hparser = new HTTPParser();
    wparser = new WSPParser();
    wbuilder = new WSPBuilder();
  }

  /**
   * Retrieves WSP parser encapsulated by this object.
   */
  public WSPParser getWSPParser()
  {
    return wparser;
  }

  /**
   * Retrieves HTTP parser encapsulated by this object.
   */
  public HTTPParser getHTTPParser()
  {
    return hparser;
  }

  /**
   * Retrieves HTTP builder encapsulated by this object.
   */
  public HTTPBuilder getHTTPBuilder()
  {
    return hbuilder;
  }

  /**
   * Retrieves WSP builder encapsulated by this object.
   */
  public WSPBuilder getWSPBuilder()
  {
    return wbuilder;
  }

  /**
   * Is this object still valid (always in fact)
   */
  public boolean isValid()
  {
	  return true;
  }

  /**
   * Cleans this object.
   */
  public void recycled()
  {
    hbuilder.reset(null);
    wbuilder.reset(null);
  }

  private WSPParser wparser;
  private HTTPParser hparser;
  private WSPBuilder wbuilder;
  private HTTPBuilder hbuilder = new HTTPBuilder();
}
