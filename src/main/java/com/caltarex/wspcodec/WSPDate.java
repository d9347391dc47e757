package com.caltarex.wspcodec;

import com.caltarex.wspagent.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the Date-value WSP rule: this is a long integer counting the
 * number of seconds from 1st January 1970 00:00:00GMT
 */
public class WSPDate extends Syntax implements Constants
{
    /**
     * Returns the index after the long integer, or the offset unchanged if none is read; in that
     * case the previous date string is kept.
     */
    public int parse(byte[] data, int offset, int len) throws IllegalArgumentException
    {
        int readTo = offset;
        int index;
        
        if ((index = lint.parse(data, readTo, len)) > readTo)
        {
            // Date takes milliseconds, so seconds are scaled by 1000; for example 1 second becomes
            // 1000 ms.
            long seconds = lint.getVal().longValue() * 1000;
            Date seconds2date = new Date(seconds);
            
            // The formatter is static and SimpleDateFormat is not thread-safe, so all instances
            // lock on it.
            synchronized (sdf)
            {
                ansiDate = sdf.format(seconds2date);
            }
        }
        return index;
    }
    
    public String getVal()
    {
        return ansiDate;
    }
    
    /**
     * Unit test
     */
    public static void main(String[] param) throws Exception
    {
        final byte[] data =
            { (byte) 0x04, (byte) 0x39, (byte) 0x33, (byte) 0x8b, (byte) 0x15, };
        
        WSPDate dateValue = new WSPDate();
        byte[] data2 = data;
        System.out.println(dateValue.parse(data2, 0, data2.length));
        System.out.println(dateValue.getVal());
    }
    
    private String ansiDate;
    private LongInt lint = new LongInt();
    private static SimpleDateFormat sdf =
        new SimpleDateFormat("EEE',' dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    // The pattern labels the time as GMT, so format it in GMT
    static
    {
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
}
