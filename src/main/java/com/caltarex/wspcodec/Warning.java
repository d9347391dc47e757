package com.caltarex.wspcodec;

import com.caltarex.wspagent.utils.Constants;
import com.caltarex.wspagent.utils.Traces;

/**
 * Enables parsing and generating a wsp Warning header when a probable encoding
 * of the warning tag is known. Remark on the parsing: if the warning code is
 * unknown (matches no specified HTTP warning code) then no header is produced.
 */
class Warning extends Header implements Constants
{
  /**
   * Maps a WSP warn-code to its HTTP code, or -1. For example, 0x0e gives 214.
   */
  public static int getHttpWarnCode(int wspWarnCode)
  {
    switch (wspWarnCode)
    {
      case 0x0a:
        return 110;
      case 0x0b:
        return 111;
      case 0x0c:
        return 112;
      case 0x0d:
        return 113;
      case 0x0e:
        return 214;
      case 0x63:
        return 199;
      default:
        return -1;
    }
  }

  /**
   * Accepts either the WSP or the HTTP value. Both 199 and 299 map to 0x63, which maps back to
   * 199, so 299 does not round-trip.
   */
  public static int getWspWarnCode(int wapHttpWarnCode)
  {
    switch (wapHttpWarnCode)
    {
      case 0x0a:
      case 110:
        return 0x0a;
      case 0x0b:
      case 111:
        return 0x0b;
      case 0x0c:
      case 112:
        return 0x0c;
      case 0x0d:
      case 113:
        return 0x0d;
      case 0x0e:
      case 214:
        return 0x0e;
      case 0x63:
      case 199:
      case 299:
        return 0x63;
      default:
        return -1;
    }
  }

  Warning(Parameter paramParser, String name)
  {
    super(paramParser, name);
  }

  /**
   * Simply parses warn-code, warn-agent (as Text) and warn-text (as Text) and
   * joins them with spaces ' ' into a single Warning header value.
   */
  protected void parseValueData(byte[] data, int index, int length, int offset)
  {
    // Fields are read in order and parsing stops at the first malformed one. No partial header is
    // emitted.
    int startIndex = index + offset;
    int startOffset = startIndex;
    if ((startIndex = shint.parse(data, startOffset, length)) == startOffset)
    {
      Traces.def
          .logNotice("Ignoring wsp header Warning: malformed warncode (not a short int) at offset "
              + startOffset);
    }
    else
    {
      int warnCode = shint.getVal();
      warnCode = getHttpWarnCode(warnCode);
      if (warnCode == -1)
      {
        Traces.def.logNotice("Ignoring wsp header Warning: warncode unknown ("
            + shint.getVal() + ")");
      }
      else
      {
        // For example, code 0x0a with agent "a" and text "b" gives "110 a b".
        String res = String.valueOf(warnCode);
        startOffset = startIndex; // before warn-agent
        if ((startIndex = txt.parse(data, startOffset, length)) == startOffset)
        {
          Traces.def
              .logNotice("Ignoring wsp header Warning: malformed warn-agent");
        }
        else
        {
          res += " " + txt.getVal();
          startOffset = startIndex; // before warn-text
          if ((startIndex = txt.parse(data, startOffset, length)) == startOffset)
          {
            Traces.def
                .logNotice("Ignoring wsp header Warning: malformed warn-text");
          }
          else
          {
            res += " " + txt.getVal();
            builder.header("Warning", res);
          }
        }
      }
    }
  }

  protected void parseValueEncoded(int code)
  {
    int wspCode = code;
    code = getHttpWarnCode(code);
    if (code == -1)
    {
      Traces.def.logNotice("Ignoring invalid wsp Warning header value: "
          + wspCode);
    }
    else
    {
      StringBuffer buf = new StringBuffer();
      // The short form carries only the code, so agent and text are filled with "unknown". For
      // example, 0x63 gives "199 unknown unknown".
      buf.append(String.valueOf(code)).append(" unknown unknown");
      builder.header("Warning", buf.toString());
    }
  }

  protected ShortInt shint = new ShortInt();
  protected Text txt = new Text(1);
}
