/*
 * Describes the standard function libraries available to compiled scripts, in two versions
 * selected by number (1 or 2). Each library (Lib) has a name, a numeric library index and an array
 * of Func entries; each Func has a name, an argument count and a function index. get_library picks
 * the version's table, and the library and function overloads scan it by name or by index. Both
 * version tables reuse the same function arrays. They differ only in the WTAPhoneBook, WTAMisc and
 * WTAGSM entries, which use the 10 or 20 variants.
 */
package com.caltarex.wspagent.wmlscript.compiler;

class StdLib {

  /**
   * One callable function: num_args is how many arguments it takes, and findex is the number it is
   * looked up by within its library.
   */
  static class Func {
    public String name;
    public int num_args;
    /**
     * Stored explicitly rather than taken from array position, and only unique within one library,
     * so (lindex, findex) together identify a function.
     */
    public int findex;

    Func(String name, int num_args, int findex) {
      this.name = name;
      this.num_args = num_args;
      this.findex = findex;
    }
  }

  /**
   * Version 1 maps to libraries10 and version 2 to libraries20. Any other value yields null, so
   * the lookups below need a version of 1 or 2, because they read the array's length without
   * checking.
   */
  static Lib[] get_library(int version) {
    if (version == 1)
      return libraries10;
    else if (version == 2)
      return libraries20;
    else
      return null;
  }

  /**
   * Linear scan for a library by name, used when resolving a call like String.length; returns null
   * when no library has that name.
   */
  static Lib library(String name, int version) {

    Lib[] libs = get_library(version);
    for (int i = 0; i < libs.length; i++) {

      // compareTo returning 0 means an exact, case-sensitive match, so "string" does not find
      // "String"; the first match is returned.
      if (libs[i].name.compareTo(name) == 0)
        return libs[i];
    }
    return null;
  }

  /**
   * Linear scan of one library's function array by exact name; returns null if absent. A name such
   * as getFieldValue can appear in several libraries, so the library must already be resolved.
   */
  static Func function(Lib library, String name) {

    for (int i = 0; i < library.functions.length; i++) {

      if (library.functions[i].name.compareTo(name) == 0)
        return library.functions[i];
    }
    return null;
  }

  /**
   * Reverse lookup by library index, matching the stored lindex rather than array position. The
   * indices have gaps: for example 9 finds Pstor at position 8, and 512 finds WTAPublic. Returns
   * null for an index no library uses.
   */
  static Lib library(int lindex, int version) {

    Lib[] libs = get_library(version);
    for (int i = 0; i < libs.length; i++) {

      if (libs[i].lindex == lindex)
        return libs[i];
    }
    return null;
  }

  /**
   * Reverse lookup by the stored findex, not array position. For example, Crypto's only entry is
   * found with 16, not 0. Returns null if no function in the library has that index.
   */
  static Func function(Lib library, int findex) {

    for (int i = 0; i < library.functions.length; i++) {

      if (library.functions[i].findex == findex)
        return library.functions[i];
    }
    return null;
  }

  /**
   * A named group of functions, stored under a fixed numeric library index.
   */
  static class Lib {
    public String name;
    /**
     * Compared against the value passed to library(int, int). Each index appears once per version
     * table.
     */
    public int lindex;
    public Func[] functions;

    Lib(String name, int lindex, Func[] functions) {
      this.name = name;
      this.lindex = lindex;
      this.functions = functions;
    }
  }

  /**
   * Each table's findex values run 0, 1, 2 and so on in declaration order. The count passed to
   * Func is the function's arity, so maxInt, minInt, float and characterSet take none.
   */
  static Func[] lib_lang_functions = { new Func("abs", 1, 0), new Func("min", 2, 1),
      new Func("max", 2, 2), new Func("parseInt", 1, 3), new Func("parseFloat", 1, 4),
      new Func("isInt", 1, 5), new Func("isFloat", 1, 6), new Func("maxInt", 0, 7),
      new Func("minInt", 0, 8), new Func("float", 0, 9), new Func("exit", 1, 10),
      new Func("abort", 1, 11), new Func("random", 1, 12), new Func("seed", 1, 13),
      new Func("characterSet", 0, 14)

  };

  static Func[] lib_float_functions = { new Func("int", 1, 0), new Func("floor", 1, 1),
      new Func("ceil", 1, 2), new Func("pow", 2, 3), new Func("round", 1, 4),
      new Func("sqrt", 1, 5), new Func("maxFloat", 0, 6), new Func("minFloat", 0, 7)

  };

  static Func[] lib_string_functions = { new Func("length", 1, 0), new Func("isEmpty", 1, 1),
      new Func("charAt", 2, 2), new Func("subString", 3, 3), new Func("find", 2, 4),
      new Func("replace", 3, 5), new Func("elements", 2, 6), new Func("elementAt", 3, 7),
      new Func("removeAt", 3, 8), new Func("replaceAt", 4, 9), new Func("insertAt", 4, 10),
      new Func("squeeze", 1, 11), new Func("trim", 1, 12), new Func("compare", 2, 13),
      new Func("toString", 1, 14), new Func("format", 2, 15)

  };

  static Func[] lib_url_functions = { new Func("isValid", 1, 0), new Func("getScheme", 1, 1),
      new Func("getHost", 1, 2), new Func("getPort", 1, 3), new Func("getPath", 1, 4),
      new Func("getParameters", 1, 5), new Func("getQuery", 1, 6), new Func("getFragment", 1, 7),
      new Func("getBase", 0, 8), new Func("getReferer", 0, 9), new Func("resolve", 2, 10),
      new Func("escapeString", 1, 11), new Func("unescapeString", 1, 12),
      new Func("loadString", 2, 13)

  };

  static Func[] lib_wmlbrowser_functions = { new Func("getVar", 1, 0), new Func("setVar", 2, 1),
      new Func("go", 1, 2), new Func("prev", 0, 3), new Func("newContext", 0, 4),
      new Func("getCurrentCard", 0, 5), new Func("refresh", 0, 6)

  };

  static Func[] lib_dialogs_functions = { new Func("prompt", 2, 0), new Func("confirm", 3, 1),
      new Func("alert", 1, 2)

  };

  /**
   * The version 1 phone book has read at findex 1. The version 2 table puts search there and adds
   * change at 4, so the same index names different functions in the two versions.
   */
  static Func[] lib_phonebook10_functions = { new Func("write", 3, 0), new Func("read", 2, 1),
      new Func("remove", 1, 2), new Func("getFieldValue", 2, 3)

  };

  static Func[] lib_phonebook20_functions = { new Func("write", 3, 0), new Func("search", 2, 1),
      new Func("remove", 1, 2), new Func("getFieldValue", 2, 3), new Func("change", 3, 4)

  };

  static Func[] lib_wtamisc10_functions = { new Func("indication", 3, 0),
      new Func("endcontext", 0, 1), new Func("protected", 1, 2)

  };

  static Func[] lib_wtamisc20_functions = { new Func("setIndicator", 2, 0),
      new Func("endContext", 0, 1), new Func("getProtection", 0, 2), new Func("setProtection", 1, 3)

  };

  static Func[] lib_wtagsm10_functions = { new Func("reject", 1, 0), new Func("hold", 1, 1),
      new Func("transfer", 1, 2), new Func("multiparty", 0, 3), new Func("retrieve", 1, 4),
      new Func("location", 0, 5), new Func("sendUSSD", 4, 6)

  };

  static Func[] lib_wtagsm20_functions = { new Func("hold", 1, 0), new Func("retrieve", 1, 1),
      new Func("transfer", 2, 2), new Func("deflect", 2, 3), new Func("multiparty", 0, 4),
      new Func("separate", 1, 5), new Func("sendUSSD", 4, 6), new Func("netinfo", 1, 7),
      new Func("callWaiting", 1, 8), new Func("sendBusy", 1, 9)

  };

  static Func[] lib_wtanettext_functions = { new Func("send", 2, 0), new Func("list", 2, 1),
      new Func("remove", 1, 2), new Func("getFieldValue", 2, 3), new Func("markAsRead", 1, 4)

  };

  static Func[] lib_wtacalllog_functions = { new Func("dialled", 1, 0),
      new Func("missed", 1, 1), new Func("received", 1, 2), new Func("getFieldValue", 2, 3)

  };

  static Func[] lib_pstor_functions = { new Func("enum", 2, 0), new Func("getStatus", 0, 1),
      new Func("create", 2, 2), new Func("remove", 1, 3), new Func("getAttribute", 2, 4),
      new Func("setAttribute", 3, 5), new Func("getDataSize", 1, 6), new Func("getData", 3, 7),
      new Func("setData", 3, 8), new Func("setDataSize", 2, 9)

  };

  static Func[] lib_wtapdc_functions = { new Func("hold", 1, 0), new Func("retrieve", 1, 1),
      new Func("transfer", 2, 2), new Func("deflect", 2, 3), new Func("multiparty", 0, 4),
      new Func("separate", 1, 5)

  };

  static Func[] lib_wtapublic_functions = { new Func("makeCall", 1, 0), new Func("sendDTMF", 2, 1),
      new Func("addPBEntry", 2, 2)

  };

  static Func[] lib_wtavoicecall_functions = { new Func("setup", 2, 0), new Func("accept", 2, 1),
      new Func("release", 1, 2), new Func("sendDTMF", 2, 3), new Func("callStatus", 2, 4),
      new Func("list", 1, 5)

  };

  static Func[] lib_wtais95_functions = { new Func("sendText", 6, 0), new Func("cancelText", 1, 1),
      new Func("sendAck", 1, 2)

  };

  static Func[] lib_efi_functions = {

  new Func("set", 3, 0), new Func("get", 2, 1), new Func("getFirstName", 1, 2),
      new Func("getNextName", 2, 3), new Func("getAllAttributes", 1, 4),
      new Func("getAttribute", 2, 5), new Func("getClassProperty", 2, 6),
      new Func("getUnits", 1, 7), new Func("query", 1, 8), new Func("invoke", 3, 9),
      new Func("call", 3, 10), new Func("status", 1, 11), new Func("control", 3, 12)

  };

  static Func[] lib_wtaansi136_functions = {

  new Func("sendFlash", 2, 0), new Func("sendAlert", 2, 1)

  };

  /**
   * Its sole entry has findex 16 rather than 0, so only function(Lib, int) with 16 or a lookup by
   * name finds it.
   */
  static Func[] lib_crypto_functions = {

  new Func("signText", 4, 16)

  };

  /**
   * Used for version 2. Library indices run 0–7, then 9, then 512–521. This table is scanned
   * linearly, so order only affects which entry is found first.
   */
  static Lib[] libraries20 = {

  new Lib("Lang", 0, lib_lang_functions),

      new Lib("Float", 1, lib_float_functions),

      new Lib("String", 2, lib_string_functions),

      new Lib("URL", 3, lib_url_functions),

      new Lib("WMLBrowser", 4, lib_wmlbrowser_functions),

      new Lib("Dialogs", 5, lib_dialogs_functions),

      new Lib("Crypto", 6, lib_crypto_functions),

      new Lib("EFI", 7, lib_efi_functions),

      new Lib("Pstor", 9, lib_pstor_functions),

      new Lib("WTAPublic", 512, lib_wtapublic_functions),

      new Lib("WTAVoiceCall", 513, lib_wtavoicecall_functions),

      new Lib("WTANetText", 514, lib_wtanettext_functions),

      new Lib("WTAPhoneBook", 515, lib_phonebook20_functions),

      new Lib("WTAMisc", 516, lib_wtamisc20_functions),

      new Lib("WTAANSI136", 517, lib_wtaansi136_functions),

      new Lib("WTAGSM", 518, lib_wtagsm20_functions),

      new Lib("WTACallLog", 519, lib_wtacalllog_functions),

      new Lib("WTAPDC", 520, lib_wtapdc_functions),

      new Lib("WTAIS95", 521, lib_wtais95_functions)

  };

  /**
   * Used for version 1. It matches libraries20 entry for entry, except that WTAPhoneBook, WTAMisc
   * and WTAGSM point at their 10 function arrays.
   */
  static Lib[] libraries10 = {

  new Lib("Lang", 0, lib_lang_functions),

      new Lib("Float", 1, lib_float_functions),

      new Lib("String", 2, lib_string_functions),

      new Lib("URL", 3, lib_url_functions),

      new Lib("WMLBrowser", 4, lib_wmlbrowser_functions),

      new Lib("Dialogs", 5, lib_dialogs_functions),

      new Lib("Crypto", 6, lib_crypto_functions),

      new Lib("EFI", 7, lib_efi_functions),

      new Lib("Pstor", 9, lib_pstor_functions),

      new Lib("WTAPublic", 512, lib_wtapublic_functions),

      new Lib("WTAVoiceCall", 513, lib_wtavoicecall_functions),

      new Lib("WTANetText", 514, lib_wtanettext_functions),

      new Lib("WTAPhoneBook", 515, lib_phonebook10_functions),

      new Lib("WTAMisc", 516, lib_wtamisc10_functions),

      new Lib("WTAANSI136", 517, lib_wtaansi136_functions),

      new Lib("WTAGSM", 518, lib_wtagsm10_functions),

      new Lib("WTACallLog", 519, lib_wtacalllog_functions),

      new Lib("WTAPDC", 520, lib_wtapdc_functions),

      new Lib("WTAIS95", 521, lib_wtais95_functions)

  };
}
