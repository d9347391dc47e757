// Stand-in for the Alcatel hometop gateway platform class of the same name: a pool of instances of one class.
package alcatel.tess.hometop.gateways.utils;

import java.util.ArrayList;

public class ObjectPool {
  private final Class clazz;
  private final ArrayList free = new ArrayList();

  public ObjectPool(Class clazz) throws Exception {
    clazz.getDeclaredConstructor().newInstance();
    this.clazz = clazz;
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
      free.add(o);
    }
  }

  public synchronized void releaseAll() {
    free.clear();
  }
}
