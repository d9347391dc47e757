package com.caltarex.wspagent.wbxml;

import alcatel.tess.hometop.gateways.logger.Logger;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;
import alcatel.tess.hometop.gateways.utils.Hashtable;
import alcatel.tess.hometop.gateways.utils.IntHashtable;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class loads and registers any WBXML environment. It can look for environment either by looking
 * at a static directory, either looking at a parameter.<br> This is an all static class that acts as a
 * centralized registry.
 */
 
public class WBXMLEnvBroker {

  /*
   * Name of the parameter used for the directory where the WBXML conf files reside.
   */
  public static final String PARAM_WBXML_DIR = "wspagent.wbxml.confDir";  

  // Maps public key (Int) to WBXML env.
  private static IntHashtable wbxmlEnvMapByKey = new IntHashtable();

  // Maps public ID (String) to WBXML env.
  private static Hashtable wbxmlEnvMapByPublicId = new Hashtable();

  // Maps some XML content types (String) to WBXML env.
  private static Hashtable wbxmlEnvMapByXML = new Hashtable();

  // Maps some WBXML content types (String) to WBXML env.
  private static Hashtable wbxmlEnvMapByWBXML = new Hashtable();

  // Maps filename (String) to WBXML env.
  private static Hashtable wbxmlEnvs = new Hashtable();

  public static void init(Config cfg) throws ConfigException {
    try {
      // A bad directory or a failed load is reported as a ConfigException naming PARAM_WBXML_DIR.
      init(cfg.getString(PARAM_WBXML_DIR));
    }
    catch(WBXMLException e) {
      throw new ConfigException(cfg.getName(), PARAM_WBXML_DIR, e.getMessage());
    }
  }

  /*
   * Loads the environments found in the given directory.
   * Looking for WBXML files in this directory is done using the .wbxml extension only
   */
  public static void init(String dir) throws WBXMLException {
    FilenameFilter filter = null;
    try {
      File f = new File(dir);
      if (!f.exists())
	throw new WBXMLException("the specified directory does not exist.");

      if (!f.isDirectory())
	throw new WBXMLException("the specified location is not a directory.");

      filter = new FilenameFilter() {
	public boolean accept(File dir, String name) {
	  return (name.endsWith(".wbxml"));
	}
      };

      // Only names ending in .wbxml, case-sensitive. listFiles gives no set order, and when two
      // files share a key, public ID or content type, the one registered later replaces the other
      // in that map.
      File[] wbxmlFiles = f.listFiles(filter);
      for (int i = 0 ; i < wbxmlFiles.length ; i ++) {
	// The first file that fails ends the loop, and files loaded before it stay registered.
	load(wbxmlFiles[i]);
      }
    }
    catch (SecurityException e) {
      throw new WBXMLException("security exception encountered while loading the wbxml environments.");
    }
  }

  /*
   * Reads a WBXML environment file from the filesystem.
   */
  public synchronized static WBXMLEnv load(File f) throws WBXMLException {

    // Keyed on the absolute path, so the same file returns the cached env without being reread.
    // synchronized keeps this check and register together.
    WBXMLEnv wbxmlEnv = (WBXMLEnv)wbxmlEnvs.get(f.getAbsolutePath());
    if (wbxmlEnv != null) {
      if (Logger.isEnabled(3))
	Logger.log(3, "Ignoring the wbxml environment from : " + f.getAbsolutePath() + " (Already loaded)");
      
      return wbxmlEnv;
    }
    
    if (Logger.isEnabled(3))
      Logger.log(3, "Loading the wbxml environment from : " + f.getAbsolutePath());
    
    try {
      wbxmlEnv = new WBXMLEnv(f);
    }
    catch (Exception e) {
      // Any exception, including unchecked parse errors from the tokenizer, is wrapped with the
      // WBXMLENV_LOADING code.
      throw new WBXMLException("Exception while loading the environment from : "  + 
                               f.getAbsolutePath() + " : " + e.toString(), WBXMLEncodingProxyletException.WBXMLENV_LOADING);
    }
    register(wbxmlEnv);
    
    return wbxmlEnv;
  }

  /*
   * Registers a WBXML environment.
   */
  private static void register(WBXMLEnv wbxmlEnv) {

    if (Logger.isEnabled(3))
      Logger.log(3, "Registering the following wbxml environment (publicId : key) : " + wbxmlEnv.publicId + " : " + wbxmlEnv.publicKey);
    
    // 1 is the default publicKey of WBXMLEnv and means no key.
    if (wbxmlEnv.publicKey != 1) {
      wbxmlEnvMapByKey.put(wbxmlEnv.publicKey, wbxmlEnv);
    }
    
    if (wbxmlEnv.publicId != null) {
      wbxmlEnvMapByPublicId.put(wbxmlEnv.publicId, wbxmlEnv);
    }

    // Content types are indexed only when the file has a MIME_MATCH line.
    if (wbxmlEnv.mimeMatch) {
      wbxmlEnvMapByXML.put(wbxmlEnv.contentTypeXML, wbxmlEnv);
      wbxmlEnvMapByWBXML.put(wbxmlEnv.contentTypeWBXML, wbxmlEnv);
    }

    wbxmlEnvs.put(wbxmlEnv.filename, wbxmlEnv);
  }

  /*
   * Returns a WBXML environment with a given public ID.
   */
  public static WBXMLEnv getByPublicId(String publicId) {
    if (publicId == null)
      return null;
    
    return (WBXMLEnv) wbxmlEnvMapByPublicId.get(publicId);
  }

  /*
   * Returns a WBXML environment with a given public key.
   */
  public static WBXMLEnv getByKey(int key) {
    return (WBXMLEnv) wbxmlEnvMapByKey.get(key);
  }

  /*
   * Returns a WBXML environment that can handle a given XML mime-type.
   */
  public static WBXMLEnv getByXMLContentType(String mimeType) {
    return (WBXMLEnv) wbxmlEnvMapByXML.get(mimeType);
  }

  /*
   * Returns a WBXML environment that can handle a given WBXML mime-type.
   */
  public static WBXMLEnv getByWBXMLContentType(String mimeType) {
    return (WBXMLEnv) wbxmlEnvMapByWBXML.get(mimeType);
  }
}
