// Stand-in for the Alcatel hometop gateway platform class of the same name.
package alcatel.tess.hometop.gateways.utils;

public class Hashtable extends java.util.Hashtable {
}
