package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.ObjectPool;

/**
 * A pool of WSPCodec instances.
 */
public class WSPCodecPool
{
  /**
   * Creates the pool.
   * 
   * @throws Exception
   */
  public WSPCodecPool() throws Exception
  {
    pool = new ObjectPool(WSPCodec.class);
  }

  /**
   * Releases all pooled codecs.
   */
  protected void finalize() throws Throwable
  {
    pool.releaseAll();
    pool = null;
  }

  /**
   * Retrieves a WSP codec instance.
   * 
   * @return the instance.
   */
  public WSPCodec acquire()
  {
    return (WSPCodec) pool.acquire();
  }

  /**
   * Release a WSP codec instance.
   * 
   * @param codec
   *          the instance.
   */
  public void release(WSPCodec codec)
  {
    if (codec != null)
      pool.release(codec);
  }

  private ObjectPool pool;
}
