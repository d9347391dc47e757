/*
 * Describes a request method by its one-byte code: the high nibble selects the method type and the
 * low nibble the code within it. init(int) accepts only the seven standard codes and takes the
 * name from the parallel stdNames array, while init(int, String) accepts any code with a name
 * supplied by the caller. The constructors delegate to these two methods, and the getters expose
 * the decoded fields.
 */
package com.caltarex.wspagent.common;

public class ExtendedMethod
{
    public static final int STD_GET = 0x40;
    public static final int STD_OPTIONS = 0x41;
    public static final int STD_HEAD = 0x42;
    public static final int STD_DELETE = 0x43;
    public static final int STD_TRACE = 0x44;
    public static final int STD_POST = 0x60;
    public static final int STD_PUT = 0x61;

    /**
     * stdCodes and stdNames are parallel arrays: index i of one matches index i of the other, so
     * both must be edited together.
     */
    public static final int[] stdCodes =
    {
	ExtendedMethod.STD_GET,
	ExtendedMethod.STD_OPTIONS,
	ExtendedMethod.STD_HEAD,
	ExtendedMethod.STD_DELETE,
	ExtendedMethod.STD_TRACE,
	ExtendedMethod.STD_POST,
	ExtendedMethod.STD_PUT
    };

    public static final String[] stdNames =
    {
	"GET",
	"OPTIONS",
	"HEAD",
	"DELETE",
	"TRACE",
	"POST",
	"PUT"
    };

    public static final int GET_TYPE = 0;
    public static final int POST_TYPE = 1;

    private static final int CODE_MASK = 0x0f;
    private static final int TYPE_MASK = 0xf0;

    private static final int GET_TYPEV = 0x40;
    private static final int EXTGET_TYPEV = 0x50;
    private static final int POST_TYPEV = 0x60;
    private static final int EXTPOST_TYPEV = 0x70;

    private int fullCode = 0;
    private int type = ExtendedMethod.GET_TYPE;
    private int code = 0;
    private String name = null;

    public ExtendedMethod()
    {}

    public ExtendedMethod(int fullCode)
    {
	this.init(fullCode);
    }

    public ExtendedMethod(int fullCode, String name)
    {
	this.init(fullCode, name);
    }

    public void init(int fullCode)
    {
	// A code outside stdCodes leaves every field at its prior value; for example, 0x61 gives
	// POST_TYPE (0x61 & 0xf0 is 0x60, not 0x40), code 1 and name PUT.
	for (int i=0; i<ExtendedMethod.stdCodes.length; i++) {
	    if (ExtendedMethod.stdCodes[i] == fullCode) {
		this.fullCode = fullCode;
		if ((fullCode & ExtendedMethod.TYPE_MASK) == ExtendedMethod.GET_TYPEV)
		    type = ExtendedMethod.GET_TYPE;
		else
		    type = ExtendedMethod.POST_TYPE;
		code = fullCode & ExtendedMethod.CODE_MASK;
		name = ExtendedMethod.stdNames[i];
	    }
	}
    }

    public void init(int fullCode, String name)
    {
	this.fullCode = fullCode;
	// Here only a 0x70 high nibble yields POST_TYPE; any other, including 0x60, yields GET_TYPE.
	if ((this.fullCode & ExtendedMethod.TYPE_MASK) == ExtendedMethod.EXTPOST_TYPEV)
	    type = ExtendedMethod.POST_TYPE;
	else
	    type = ExtendedMethod.GET_TYPE;
	code = this.fullCode & ExtendedMethod.CODE_MASK;
	this.name = name;
    }

    public static boolean isStandardMethod(int fullCode)
    {
	for (int i=0; i<ExtendedMethod.stdCodes.length; i++) {
	    if (ExtendedMethod.stdCodes[i] == fullCode)
		return true;
	}
	return false;
    }

    public int getFullCode()
    {
	return fullCode;
    }

    public int getType()
    {
	return type;
    }

    public int getCode()
    {
	return code;
    }

    public String getName()
    {
	return name;
    }
}
