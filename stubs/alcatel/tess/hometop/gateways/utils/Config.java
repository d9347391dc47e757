// Stand-in for the Alcatel hometop gateway platform class of the same name: settings read from a
// properties file, with typed getters and listeners called when a setting changes.
package alcatel.tess.hometop.gateways.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

public class Config extends Properties {
  private String name = "config";
  private final ArrayList<Object[]> listeners = new ArrayList<>();

  public Config() {
  }

  /** Loads the properties file, from the file system or else from the class path. */
  public Config(String file) throws IOException {
    name = file;
    InputStream in;
    try {
      in = new FileInputStream(file);
    } catch (IOException e) {
      in = Config.class.getClassLoader().getResourceAsStream(file);
      if (in == null)
        throw e;
    }
    try {
      load(in);
    } finally {
      in.close();
    }
  }

  /** A resource of the class path (a path with '/' separators), or null. */
  public static java.net.URL getResource(String path) {
    return Config.class.getClassLoader().getResource(path);
  }

  public static java.io.Reader getResourceAsReader(String path) throws IOException {
    InputStream in = Config.class.getClassLoader().getResourceAsStream(path);
    if (in == null)
      throw new IOException("resource not found: " + path);
    return new java.io.InputStreamReader(in, StandardCharsets.UTF_8);
  }

  public String getName() {
    return name;
  }

  public String getString(String key) throws ConfigException {
    String v = getProperty(key);
    if (v == null)
      throw new ConfigException(name, key, "missing property");
    return v.trim();
  }

  public String getString(String key, String def) {
    String v = getProperty(key);
    return v == null ? def : v.trim();
  }

  public int getInt(String key) throws ConfigException {
    try {
      return Integer.parseInt(getString(key));
    } catch (NumberFormatException e) {
      throw new ConfigException(name, key, "not an integer");
    }
  }

  public int getInt(String key, int def) {
    String v = getString(key, null);
    return v == null ? def : Integer.parseInt(v);
  }

  public boolean getBoolean(String key, boolean def) {
    String v = getString(key, null);
    return v == null ? def : Boolean.valueOf(v).booleanValue();
  }

  public String[] getStringArray(String key, String sep) throws ConfigException {
    return new Splitter().splitrim(getString(key), sep);
  }

  /** The content of the file named by the property, looked up in the file system, then in the class path. */
  public String getContentFileFromCP(String key) throws ConfigException {
    String file = getString(key);
    try {
      InputStream in = Config.class.getClassLoader().getResourceAsStream(file);
      if (in == null)
        in = new FileInputStream(file);
      try {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new ConfigException(name, key, "cannot read " + file + ": " + e);
    }
  }

  /** An instance of the class the property names, built with ctorArg when given (a null is ignored when optional). */
  public Object getClass(String key, Object ctorArg, boolean optional) throws ConfigException {
    String cl = getString(key, null);
    if (cl == null || cl.length() == 0) {
      if (optional)
        return null;
      throw new ConfigException(name, key, "missing class name");
    }
    try {
      Class c = Class.forName(cl);
      if (ctorArg == null)
        return c.getDeclaredConstructor().newInstance();
      for (java.lang.reflect.Constructor k : c.getConstructors())
        if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isInstance(ctorArg))
          return k.newInstance(ctorArg);
      return c.getDeclaredConstructor().newInstance();
    } catch (java.lang.reflect.InvocationTargetException e) {
      throw new ConfigException(name, key, "cannot create " + cl + ": " + e.getCause());
    } catch (Exception e) {
      throw new ConfigException(name, key, "cannot create " + cl + ": " + e);
    }
  }

  /** Registers a listener for the properties whose names match the pattern ("prefix.*" or an exact name). */
  public void registerListener(ConfigListener l, String pattern) {
    listeners.add(new Object[] { l, pattern });
  }

  public synchronized Object setProperty(String key, String value) {
    Object old = super.setProperty(key, value);
    for (Object[] l : new ArrayList<>(listeners)) {
      String p = (String) l[1];
      if (p.endsWith("*") ? key.startsWith(p.substring(0, p.length() - 1)) : key.equals(p)) {
        try {
          ((ConfigListener) l[0]).propertyChanged(this, new String[] { key });
        } catch (ConfigException e) {
          Traces.def.logWarn("bad value for " + key + ": " + e.getMessage());
        }
      }
    }
    return old;
  }
}
