package com.caltarex.wspagent.utils;

import com.caltarex.proxylet.http.HttpResponse;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Utils
{
  /**
   * SimpleDateFormat keeps mutable state, so every use must hold its lock, as getGMT does.
   */
  private static final SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MMM/yyyy:H:mm:ss:SSS");
	private static String GMTOffset;  
  
	static
  {
    // Raw offset in minutes with no daylight saving; an offset of -330 gives sign '-', then 05 and
    // 30, so "-0530".
    long minutes = TimeZone.getDefault().getRawOffset() / (1000 * 60);
    int sign = (minutes < 0)?'-':'+';
    if(minutes < 0) minutes =- minutes;
    DecimalFormat fmt = new DecimalFormat("00");
    GMTOffset=(char)sign + fmt.format(minutes/60) + fmt.format(minutes%60);
  }
  
  private Utils()
  {
    // no instanciation allowed.
  }
  
  static public StringBuffer getGMT(StringBuffer buffer)
  {
    // the formatter is shared by the threads of all requests
    synchronized (dtFormat) {
      buffer.append(dtFormat.format(new Date()));
    }
    buffer.append(" ").append(GMTOffset);
    return buffer;
  }
  
  /**
   * All existing headers are removed first, so only Date, Server and Content-Type remain before
   * the length is set from the new body.
   */
  public static void formatResponse(HttpResponse response, int status, String reason, String contentType, byte[] body){
   	  response.getProlog().setProtocol("HTTP/1.1");
      response.getProlog().setStatus(status);
      response.getProlog().setReason(reason);
      response.getHeaders().removeHeaders();
      response.getHeaders().setHeader("Date", new java.util.Date().toString());
	  response.getHeaders().setHeader("Server", "NxWapGw");
	  response.getHeaders().setHeader("Content-Type", contentType);
	  // Set body
	  response.getBody().setContent(body,false);
	  // Called after the body is set so the length matches that body.
	  response.setContentLength();
  	}

		public static String cleanURL(String url) {
			if (null == url)
				return null;
			if (url.startsWith("uplink:download"))
				return url;
			int idx = 0;
			int de = url.length();
			// Trims characters with code 32 or below from both ends, covering spaces and control
			// characters.
			while (de > 0) {
				if (url.charAt(de - 1) > 32)
					break;
				de--;
			}
			while (idx < de) {
				if (url.charAt(idx) > 32)
					break;
				idx++;
			}
			boolean need_build = false;
			String small_url = url;
			// Skips a "url:" prefix in any case, then trims blanks again.
			if (url.regionMatches(true, idx, "url:", 0, 4)) {
				idx += 4;
			}
			while (idx < de) {
				if (url.charAt(idx) > 32)
					break;
				idx++;
			}
			int max = de - idx;
			// A URL with nothing left after trimming becomes the bare scheme.
			if (max <= 0)
				return "http://";
			StringBuffer sb = null;
			for (int i = idx; i < de; i++) {
				char chr = url.charAt(i);
				if (chr <= 32) {
					// The builder is created only at the first embedded blank, copying the clean
					// prefix; after that, only characters above 32 are appended.
					if (need_build == false) {
						need_build = true;
						sb = new StringBuffer(max);
						for (int j = idx; j < i; j++)
							sb.append(url.charAt(j));
					}
				} else if (need_build)
					sb.append(chr);
			}
			if (need_build) {
				small_url = sb.toString();
			} else if (max != url.length()) {
				small_url = url.substring(idx, de);
			}
      String cl_url = cleanProtocol(small_url);
      // Logs only at trace level 5, and only when blanks were removed or cleanProtocol returned a
      // different string object.
      if ((need_build || cl_url != small_url) && Traces.def.isEnabled(5)) {
        Traces.def.logNotice("Rewrote invalid URL from <" + url + "> to <" + cl_url + ">");
      }
			return cl_url;
		}

	/* returns the "cleaned" URL (correct http://, add / for address with no
	   path) */
	private static String cleanProtocol(String str) {
		boolean add_protocol = false;
		boolean is_https = false;
		int idx = 0;
		if (str.startsWith("http://")) {
			is_https = false;
			idx += 7;
		} else if (str.startsWith("https://")) {
			is_https = true;
			idx += 8;
		} else {
			add_protocol = true;
			if (str.regionMatches(true, 0, "http", 0, 4)) {
				idx += 4;
				if ((is_https = (str.length() > 4 && (str.charAt(4) == 's' || str
						.charAt(4) == 'S')))) {
					idx++;
				}
			}
		}
		// Any skipped separator means the scheme was malformed, so it must be rebuilt.
		while (idx < str.length()) {
			char c = str.charAt(idx);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c <= '9' && c >= '0')) {
				break;
			}
			idx++;
			add_protocol = true;
		}
		if (idx == str.length()) {
			if (add_protocol) {
				if (is_https) {
					return "https://";
				} else {
					return "http://";
				}
			}
			return str;
		}
		if ((str.charAt(idx) == 'h' || str.charAt(idx) == 'H')
				&& str.regionMatches(true, idx, "http", 0, 4)
				&& (idx + 4 < str.length())) {
			// utilisateur a mis 2 fois le protocole : correction recursive
			boolean nouv_https = false;
			char c = str.charAt(idx + 4);
			if ((c == 's' || c == 'S') && (idx + 5 < str.length())) {
				nouv_https = true;
				c = str.charAt(idx + 5);
			}
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c <= '9' && c >= '0') || (c == '-') || (c == '.')) {
				// "http" is the start of the host name: keep it
			} else {
				if ((nouv_https == false) && is_https) {
					return cleanProtocol("https:" + str.substring(idx + 4));
				}
				return cleanProtocol(str.substring(idx));
			}
		}
		if (add_protocol) {
			if (is_https) {
				str = "https://" + str.substring(idx);
			} else {
				str = "http://" + str.substring(idx);
			}
		}
		int start = is_https ? 8 : 7;
		idx = start;
		while (idx < str.length()) {
			char c = str.charAt(idx);
			if ((c == '/') || (c == '?') || (c == '#')) {
				break;
			}
			idx++;
		}
		int de = idx;
		idx--;
		while (idx >= start) { // la derniere path doit etre displayable
			char c = str.charAt(idx);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c <= '9' && c >= '0')) {
				break;
			}
			idx--;
		}
		if (de != idx + 1) {
			// Removes only the trailing junk of the host and keeps any path, query or fragment
			// that follows.
			str = str.substring(0, idx + 1) + ((de != str.length())? str.substring(de): "");
		}
		return str;
	}

	// passer des parametres en commande
	public static void main(String[] arg) {
		if (arg.length == 0) {
			// Entries come in pairs: input at an even index, expected result just after it.
			for (int i = 0; i < testURLs.length; i += 2) {
				if (!cleanURL(testURLs[i]).equals(testURLs[i + 1])) {
					System.out.println("******** Error while correcting : "
							+ testURLs[i]);
				}
			}
		} else {
			System.out.println("<" + cleanURL(arg[0]) + ">");
		}
	}

	private static String testURLs[] = {
			"http://www.gateway.example",
			"http://www.gateway.example",
			"http://www.gateway.example/index?a=2#ref",
			"http://www.gateway.example/index?a=2#ref",
			"http://127.0.0.1",
			"http://127.0.0.1",
			"Ht T p/ / / 127.0. 0.1",
			"http://127.0.0.1",
			" h t t p S :: /// www.gateway.example ",
			"https://www.gateway.example",
			"http:www.gateway.example/",
			"http://www.gateway.example/",
			"http//:www.gateway.example:80:",
			"http://www.gateway.example:80",
			"https://http:www.gateway.example-",
			"https://www.gateway.example",
			"http/ https:www.gateway.example",
			"https://www.gateway.example",
			"http/ https:http/www.gateway.example",
			"https://www.gateway.example",
			"http/www.gateway.example.:-:.",
			"http://www.gateway.example",
			"http/www.gateway.example.: -:.?",
			"http://www.gateway.example?",
			"http://http.com",
			"http://http.com",
			"http://httpserver", "http://httpserver", "www.gateway.example",
			"http://www.gateway.example" };
  }
