package com.caltarex.wspcodec;

import alcatel.tess.hometop.gateways.utils.Bytes;

/**
 * Implements the Version-value WSP rule: &lt;A.B&gt; can be texted of parsed as
 * an octet value: Bit 8 Bit 7-5 Bit 4-1 Text element Version comment 1 MAJOR
 * MINOR 0x80 0xff &lt;A≥*7&gt; Parse errors raised: <LI>none (does almost never
 * fail...)
 * 
 */
class VersionValue extends Syntax
{
    /**
     * Empty constructor.
     */
    VersionValue()
    {
        shortInt = new ShortInt();
        text = new Text(1);
    }

    void build(Bytes res, String version)
    {
        boolean isText = false;
        int majorVersion = 0, minorVersion = 0;
        int dotPos = version.indexOf(".");
        try
        {
            if ((dotPos == -1) || (majorVersion == -1))
            {
                majorVersion = Integer.parseInt(version);
                minorVersion = 0x0f;
            }
            else
            {
                majorVersion = Integer.parseInt(version.substring(0, dotPos));
                minorVersion = Integer.parseInt(version.substring(dotPos + 1));
            }

        }
        catch (NumberFormatException e)
        {
            isText = true;
        }

        if ((isText) || (majorVersion < 1) || (majorVersion > 7)
                || (minorVersion < 0) || (minorVersion > 0x0f))
        {
            // Out of octet range: written as a null-terminated text
            for (int i = 0; i < version.length(); i++)
            {
                res.addByte((byte) version.charAt(i));
            }
            res.addByte((byte) 0);
            return;
        }

        else
        {
            byte myVersion = (byte) ((majorVersion << 4)
                    | (minorVersion & 0x0f) | 0x80);
            res.addByte(myVersion);
        }
    }

    int parse(byte[] from, int start, int maxIndex)
            throws IllegalArgumentException
    {
        int startPos = start;
        int endPos;
        if ((endPos = shortInt.parse(from, startPos, maxIndex)) > startPos)
        {
            // Is an octet. Continue as it was short int:
            int data = shortInt.getVal();
            // Extracts value:
            int majorVersion = (data >> 4) & 0x07;
            int minorVersion = (data & 0x0f);
            this.val = String.valueOf(majorVersion);
            if (minorVersion != 0x0f)
            { // Is 15 if only major version present.
                this.val += "." + minorVersion;
            }
        }
        else
        {
            // Not a short int. Is a Text:
            if ((endPos = text.parse(from, startPos, maxIndex)) > startPos)
            {
                this.val = text.getVal();
            }
        }
        return endPos;
    }

    /**
     * Gets the parsed Version Value. It is a String of the form "&lt;A&gt;*".
     */
    String getVal()
    {
        return val;
    }

    /**
     * Unit test
     */
    public static void main(String[] param) throws Exception
    {
        final byte[] data =
        { (byte) 0x91, };

        VersionValue vv = new VersionValue();
        System.out.println("offset=" + vv.parse(data, 0, data.length));
        System.out.println("val=" + vv.getVal());

        // Now test build
        Bytes res = new Bytes();
        vv.build(res, "1.1");
        System.out.println(res);
    }

    private ShortInt shortInt;
    private Text text;
    private String val;
}
