// Stand-in for the Alcatel hometop gateway platform interface of the same name: an object kept in an ObjectPool.
package alcatel.tess.hometop.gateways.utils;

public interface Recyclable {
  /** Called when the object goes back to its pool. */
  public void recycled();

  /** False when the object must not be reused. */
  public boolean isValid();
}
