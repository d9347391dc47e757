// Stand-in for the Alcatel hometop gateway platform class of the same name: a pool of instances of one class.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;

public class ObjectPool {
  private final Class clazz;
  private final ArrayList free = new ArrayList();
  private int max = Integer.MAX_VALUE;

  public ObjectPool(Class clazz) throws ClassNotFoundException {
    this.clazz = clazz;
  }

  /** A pool that keeps at most max free instances (the min hint is not needed). */
  public ObjectPool(Class clazz, int min, int max) throws ClassNotFoundException {
    this(clazz);
    this.max = max;
  }

  public synchronized Object acquire() {
    while (free.size() > 0) {
      Object o = free.remove(free.size() - 1);
      if (!(o instanceof Recyclable) || ((Recyclable) o).isValid())
        return o;
    }
    try {
      return clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new RuntimeException("cannot create a " + clazz.getName(), e);
    }
  }

  public void release(Object o) {
    if (o instanceof Recyclable)
      ((Recyclable) o).recycled();
    synchronized (this) {
      if (free.size() < max)
        free.add(o);
    }
  }

  public synchronized void releaseAll() {
    free.clear();
  }
}
