package com.caltarex.wspagent.wmlscript.compiler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.ListIterator;

class ByteCode {

  static class Pragma {
    private int type;
    private int index_1;
    private int index_2;
    private int index_3;   

    Pragma(int type) {
      this.type = type;
    }
  }
  
  /**
   * Binds an external function name to the function's position in the functions list, as returned
   * by add_function.
   */
  static class FunctionName {
    private String name;
    private int index;
    
    FunctionName(String name, int index) {
      this.name = name;
      this.index = index;
    }
  }

  /**
   * A compiled function body: argument and local counts plus the code bytes and their length, as
   * taken from the encoder.
   */
  static class Function {
    private int num_arguments;
    private int num_locals;
    private int code_size;
    private byte[] code;

    Function(int num_arguments, int num_locals, int code_size, byte[] code) {
      this.num_arguments = num_arguments;
      this.num_locals = num_locals;
      this.code_size = code_size;
      this.code = code;
    }
  }

  /**
   * Ranges linearize uses to pick the smallest integer constant encoding.
   */
  static final int INT16_MIN = -32768;
  static final int INT16_MAX = 32767;
  static final int INT8_MIN = -128;
  static final int INT8_MAX = 127;

  /**
   * Values accepted for string_encoding; linearize throws CompilerException for a string constant
   * under any other value.
   */
  static final int STRING_ENC_ISO_8859_1 = 4;
  static final int STRING_ENC_UTF8 = 106; /* MIBenum IANA charset reference */

  /**
   * Bytes reserved at the start of the image for the version byte and the put_mb-encoded body
   * size, which linearize fills in once the body is written.
   */
  static final int MAX_HEADER_LEN = 6;
  static final int VERSION_MAJOR = 1;
  static final int VERSION_MINOR = 1;
  /**
   * The header stores only the major number, so the version byte written is 1.
   */
  static final int VERSION       = VERSION_MAJOR;
      
  static final int PRAGMA_TYPE_ACCESS_DOMAIN                 =  1;
  static final int PRAGMA_TYPE_ACCESS_PATH                   =  2;
  static final int PRAGMA_TYPE_USER_AGENT_PROPERTY           =  3;
  static final int PRAGMA_TYPE_USER_AGENT_PROPERTY_AND_SCHEME =  4;

  private final static int PRAGMA_ACCESS_DOMAIN                 = 0x00;
  private final static int PRAGMA_ACCESS_PATH                   = 0x01;
  private final static int PRAGMA_USER_AGENT_PROPERTY           = 0x02;
  private final static int PRAGMA_USER_AGENT_PROPERTY_AND_SCHEME= 0x03;
  private final static int PRAGMA_FIRST_RESERVED                = 0x04;

  /**
   * Tag bytes written before each constant in the image; these differ from the BcConstantType
   * codes used in memory.
   */
  private final static int CONST_INT8                   =0x00;
  private final static int CONST_INT16                  =0x01;
  private final static int CONST_INT32                  =0x02;
  private final static int CONST_FLOAT32                =0x03;
  private final static int CONST_UTF8_STRING            =0x04;
  private final static int CONST_EMPTY_STRING           =0x05;
  private final static int CONST_EXT_ENC_STRING         =0x06;
  private final static int CONST_FIRST_RESERVED         =0x07;

  /**
   * A constant's list position is its pool index; every add_const_* method increments
   * num_constants when it appends, keeping it equal to the list size, and linearize writes and
   * loops over that count.
   */
  private ArrayList constants;
  private int num_constants;
  private ArrayList pragmas;
  private int num_pragmas;
  private ArrayList functions;
  private ArrayList function_names;
  private int num_functions;
  private int num_function_names;
  /**
   * One of the STRING_ENC_* values; it is written into the image and chooses how string constants
   * are encoded.
   */
  private int string_encoding;

  /**
   * Counters start at zero by default, so only the lists and the encoding need setting.
   */
  protected ByteCode(int string_encoding) {
    constants = new ArrayList();
    pragmas = new ArrayList();
    functions = new ArrayList();
    
    function_names = new ArrayList();
    this.string_encoding = string_encoding; 
  }

  /**
   * Returns the pool index of an int constant equal to value, appending one if none exists. After
   * the search loop the iterator sits past the last element, so nextIndex() equals the old list
   * size, which is the new entry's index: with three constants already pooled, a new value gets
   * index 3, and asking for it again returns 3.
   */
  protected short add_const_int(int value) {
    ListIterator iterator;
    BcConstant constant;
    BcConstantInt bci;

    /* search exisiting constant */
    iterator = constants.listIterator();
    while(iterator.hasNext()) {
      int index = iterator.nextIndex();
      constant = (BcConstant) iterator.next();
      // Both type and value must match, so an int entry is never shared with a float or string
      // entry.
      if(   constant.type == BcConstantType.CONST_TYPE_INT
         && ((BcConstantInt)constant).v_int == value ) {
        return (short) index;
      }
    }

    /* add new constant */
    bci = new BcConstantInt(value, BcConstantType.CONST_TYPE_INT);
    constants.add(bci);
    int index = iterator.nextIndex();
    num_constants++;
    return (short) index;
  }

  /**
   * The empty string is stored with a null value under its own type, so this method adds at most
   * one such entry and later calls return its index.
   */
  protected short add_const_empty_string() {
    ListIterator iterator;
    BcConstant constant;

    /* search exisiting constant */
    iterator = constants.listIterator();
    while(iterator.hasNext()) {
      int index = iterator.nextIndex();
      constant = (BcConstant) iterator.next();
      if(constant.type == BcConstantType.CONST_TYPE_EMPTY_STRING)
        return (short) index;
    }

    /* add new constant */
    BcConstantString constant_string = 
      new BcConstantString(null, BcConstantType.CONST_TYPE_EMPTY_STRING);
    constants.add((BcConstant) constant_string);
    int index = iterator.nextIndex();
    num_constants++;
    return (short) index;
  }

  /**
   * Same search-then-append scheme for non-empty strings; compareTo reuses only an identical
   * character sequence, and the empty-string entry never matches because its type differs.
   */
  protected short add_const_utf8_string(String value) {
    ListIterator iterator;
    BcConstant constant;
    BcConstantString string;

    /* search exisiting constant */
    iterator = constants.listIterator();
    while(iterator.hasNext()) {
      int index = iterator.nextIndex();
      constant = (BcConstant) iterator.next();
      if(   constant.type == BcConstantType.CONST_TYPE_UTF8_STRING 	
         && ((BcConstantString)constant).v_string.compareTo(value) == 0) {
        return (short) index;
      }
    }

    /* add new constant */
    string = new BcConstantString(value, BcConstantType.CONST_TYPE_UTF8_STRING);
    constants.add((BcConstant) string);
    int index = iterator.nextIndex();
    num_constants++;
    return (short) index;
  }

  /**
   * Same search-then-append scheme for plain float constants, matched with ==.
   */
  protected short add_const_float(float value) {
    ListIterator iterator;
    BcConstant constant;
    BcConstantFloat float_f;

    /* search exisiting constant */
    iterator = constants.listIterator();
    while(iterator.hasNext()) {
      int index = iterator.nextIndex();
      constant = (BcConstant) iterator.next();
      if(   constant.type == BcConstantType.CONST_TYPE_FLOAT32
         && ((BcConstantFloat)constant).v_float == value ) {
        return (short) index;
      }
    }

    /* add new constant */
    float_f = new BcConstantFloat(value, BcConstantType.CONST_TYPE_FLOAT32);
    constants.add(float_f);
    int index = iterator.nextIndex();
    num_constants++;
    return (short) index;
  }

  protected Pragma add_pragma(int type) {
    Pragma pragma = new Pragma(type);
    pragmas.add(pragma);
    num_pragmas++;
    return pragma;
  }

  protected void add_pragma_access_domain(String access_domain) {
    Pragma pragma;

    pragma = add_pragma(ByteCode.PRAGMA_TYPE_ACCESS_DOMAIN);
    pragma.index_1 = add_const_utf8_string(access_domain);
  }

  protected void add_pragma_access_path(String access_path) {
    Pragma pragma;

    pragma = add_pragma(ByteCode.PRAGMA_TYPE_ACCESS_PATH);
    pragma.index_1 = add_const_utf8_string(access_path);
  }

  /**
   * user_agent holds a property name and value, plus a scheme when it has three elements; it needs
   * at least two. The scheme string is pooled first, so with an empty pool {"a","b","c"} gives
   * index_3 = 0, index_1 = 1, index_2 = 2.
   */
  protected void add_pragma_user_agent(String[] user_agent) {
    Pragma pragma;
  
    if(user_agent.length == 3) {
      pragma = add_pragma(ByteCode.PRAGMA_TYPE_USER_AGENT_PROPERTY_AND_SCHEME);
      pragma.index_3 = add_const_utf8_string(user_agent[2]);
    } else {
      pragma = add_pragma(ByteCode.PRAGMA_TYPE_USER_AGENT_PROPERTY);
    }
    pragma.index_1 = add_const_utf8_string(user_agent[0]);
    pragma.index_2 = add_const_utf8_string(user_agent[1]);
  }

  /**
   * Reads the encoder's code and size at call time, so Compiler.eval calls this before resetting
   * the encoder. The returned index is the function's position; only a non-null ext_name adds a
   * name entry pointing at it.
   */
  protected int add_function(Encoder encoder, String ext_name, int num_arguments, int num_locals) {
    Function function;
    FunctionName fn;

    function = new Function(num_arguments, num_locals, encoder.code_size(), encoder.code());
    functions.add(function);
    int index = num_functions++;
    if(ext_name != null) {
      fn = new FunctionName(ext_name, index);
      function_names.add(fn);
      num_function_names++;
    }
    return index;
  }

  /**
   * Writes the whole image into the encoder, discarding what it held, and leaves encoder.start()
   * at the version byte so readers begin there.
   */
  protected void linearize(Encoder encoder) {
    int i;
    Pragma pragma;
    Function function;
    BcConstant constant;
    int body_size;
    int body_size_len;
    int saved_current;
    FunctionName fn;
    byte[] idata;

    encoder.reset();
    // Reserve the header first; its content depends on the body size, known only at the end.
    encoder.reserve(ByteCode.MAX_HEADER_LEN);
    encoder.put_mb(num_constants);
    encoder.put_mb(string_encoding);
    // Constants go out in pool order so their positions match the indices already handed out.
    for (i = 0; i < num_constants; i++) {
      constant = (BcConstant) constants.get(i);
      switch (constant.type) {
      case BcConstantType.CONST_TYPE_EMPTY_STRING:
        encoder.put_8(ByteCode.CONST_EMPTY_STRING);
        break;  
      case BcConstantType.CONST_TYPE_UTF8_STRING:
        // POSSIBILITE d'ajouter d'autres encodage de string string_encoding
        switch(string_encoding) {
        case ByteCode.STRING_ENC_UTF8:
          encoder.put_8(ByteCode.CONST_UTF8_STRING);
          try {
            idata =  ((BcConstantString)constant).v_string.getBytes("UTF-8");
          } catch (UnsupportedEncodingException e) {
            throw new CompilerException(e.getMessage());
          }
          break;
        case ByteCode.STRING_ENC_ISO_8859_1:
          encoder.put_8(ByteCode.CONST_EXT_ENC_STRING);
          try {
            idata =  ((BcConstantString)constant).v_string.getBytes("ISO-8859-1");
          } catch (UnsupportedEncodingException e) {
            throw new CompilerException(e.getMessage());
          }
          break;
        default:
          throw new CompilerException("Unknown string encoding" 
                                      + Integer.toString(string_encoding));
        }
        encoder.put_mb(idata.length);
        encoder.put_data(idata); 
	break;
      case BcConstantType.CONST_TYPE_INT:
        int v_int =  ((BcConstantInt)constant).v_int;
        // Smallest form that fits: 100 goes out as CONST_INT8 together with its value via put_88,
        // 300 as CONST_INT16, 40000 as CONST_INT32.
        if (ByteCode.INT8_MIN <= v_int && v_int <=  ByteCode.INT8_MAX) {
          encoder.put_88(ByteCode.CONST_INT8, v_int);
        }  else {
          if (ByteCode.INT16_MIN <= v_int && v_int <= ByteCode.INT16_MAX) {
            encoder.put_8(ByteCode.CONST_INT16);
            encoder.put_16(v_int);
          } else	{
            encoder.put_8(ByteCode.CONST_INT32);
            encoder.put_32(v_int);
          }
        }
	break;
      case BcConstantType.CONST_TYPE_FLOAT32_POSITIVE_INF:
      case BcConstantType.CONST_TYPE_FLOAT32_NEGATIVE_INF:
      case BcConstantType.CONST_TYPE_FLOAT32_NAN:
      case BcConstantType.CONST_TYPE_FLOAT32:
        // All four float kinds share the CONST_FLOAT32 tag; only the 32-bit payload differs, with
        // the special kinds written as fixed bit patterns.
        encoder.put_8(ByteCode.CONST_FLOAT32);
        switch (constant.type)    {
        case BcConstantType.CONST_TYPE_FLOAT32:
          encoder.put_float(((BcConstantFloat)constant).v_float); 
	  break;
        case BcConstantType.CONST_TYPE_FLOAT32_NAN:
          encoder.put_32(0xFFFFFFFF);
	  break;
        case BcConstantType.CONST_TYPE_FLOAT32_POSITIVE_INF:
          encoder.put_32(0x7f800000);
	  break;
        case BcConstantType.CONST_TYPE_FLOAT32_NEGATIVE_INF:
          encoder.put_32(0xff800000);
	  break;
        default:
          throw new CompilerException("ByteCode linearize: internal inconsistency");
        }
        break;
      default:
        break;
      }
    }
    encoder.put_mb(num_pragmas);
    for (i = 0; i < num_pragmas; i++) {
      pragma = (Pragma) pragmas.get(i);
      switch(pragma.type) {
      case ByteCode.PRAGMA_TYPE_ACCESS_DOMAIN:
        encoder.put_8(ByteCode.PRAGMA_ACCESS_DOMAIN);
        encoder.put_mb(pragma.index_1);
        break;
      case ByteCode.PRAGMA_TYPE_ACCESS_PATH:
        encoder.put_8(ByteCode.PRAGMA_ACCESS_PATH);
        encoder.put_mb(pragma.index_1);
        break;
      case ByteCode.PRAGMA_TYPE_USER_AGENT_PROPERTY:
        encoder.put_8(ByteCode.PRAGMA_USER_AGENT_PROPERTY);
        encoder.put_mb(pragma.index_1);
        encoder.put_mb(pragma.index_2);
        break;
      case ByteCode.PRAGMA_TYPE_USER_AGENT_PROPERTY_AND_SCHEME:
        encoder.put_8(ByteCode.PRAGMA_USER_AGENT_PROPERTY_AND_SCHEME);
        encoder.put_mb(pragma.index_1);
        encoder.put_mb(pragma.index_2);
        encoder.put_mb(pragma.index_3);
        break;
      default:
        break;
      }
    }
    // Both counts come first, then each name entry as function index and name length followed by
    // the name's UTF-8 bytes.
    encoder.put_8(num_functions);
    encoder.put_8(num_function_names);
    for (i = 0;  i < num_function_names; i++) {
      fn =(FunctionName) function_names.get(i);
      encoder.put_88(fn.index, fn.name.length());
      try  {
        encoder.put_data(fn.name.getBytes("UTF-8"));
      } catch (UnsupportedEncodingException e) {
        throw new CompilerException(e.getMessage());
      }
    }
    // Bodies follow in add_function order, which is what name entries' indices count.
    for(i = 0; i < num_functions; i++) {
      function = (Function) functions.get(i);
      encoder.put_88(function.num_arguments, function.num_locals);
      encoder.put_mb(function.code_size);
      encoder.put_data(function.code);
    }
    // The body size excludes the reserved header. The header then starts at MAX_HEADER_LEN -
    // body_size_len - 1, so the version byte and size bytes end exactly at offset 6 where the body
    // begins: if size_mb reports 2, version is at 3 and size at 4 and 5.
    body_size = encoder.code_size() - ByteCode.MAX_HEADER_LEN;
    body_size_len = encoder.size_mb(body_size);
    saved_current = encoder.current();
    encoder.current(ByteCode.MAX_HEADER_LEN-body_size_len-1);
    // start marks where the image begins, skipping unused reserved bytes.
    encoder.start(ByteCode.MAX_HEADER_LEN-body_size_len-1);
    encoder.put_8(ByteCode.VERSION);
    encoder.put_mb(body_size);
    // Restore the write position to the end of the body.
    encoder.current(saved_current);
  }
}
