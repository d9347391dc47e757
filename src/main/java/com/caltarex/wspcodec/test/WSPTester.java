/*
 * Runs WSP codec test scenarios from a text file and prints "passed" or "failed" for each test. A
 * line starting with WSP opens a decoding test: hex WSP bytes are decoded into an HTTP request and
 * checked against expected headers and, for multipart, expected part headers. A line starting with
 * HTTP opens an encoding test: single HTTP headers are encoded and compared byte for byte with
 * expected hex. main and both test methods read from the same BufferedReader, so each test
 * consumes its own blank-line-delimited blocks, and main resumes after them. The static lineno
 * counter is shared by all readers for error messages.
 */
package com.caltarex.wspcodec.test;

import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.GetOpt;
import alcatel.tess.hometop.gateways.utils.Multipart;
import alcatel.tess.hometop.gateways.utils.QuotedStringTokenizer;
import alcatel.tess.hometop.gateways.utils.Utils;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.wspagent.utils.NxWbxmlCompiler;
import com.caltarex.wspcodec.HTTPBuilder;
import com.caltarex.wspcodec.HTTPParser;
import com.caltarex.wspcodec.WSPBuilder;
import com.caltarex.wspcodec.WSPMessage;
import com.caltarex.wspcodec.WSPParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * WSP codec Tester. This class parses a WSP test file and display the result on the std output.
 */
public class WSPTester {

    /**
     * Unrecognized options are reported on stderr together with any value they carry, and parsing
     * continues.
     */
    public static void main(String[] args) throws Exception {
        // Options
        String inputFile = null;
        String wbxmlDir = null;
        int debug = 0;

        // Parse options
        GetOpt go = new GetOpt(args, "wbxml: d e: i:");
        String arg;
        String param;
        while ((arg = go.nextArg()) != null) {
            if (arg.equals("wbxml")) {
                wbxmlDir = go.nextValue();
            } else if (arg.equals("d")) {
                debug = 1;
            } else if (arg.equals("i")) {
                inputFile = go.nextValue();
            } else {
                System.err.print("Invalid Argument: " + arg);
                if ((param = go.nextValue()) != null) {
                    System.err.println(" " + param);
                } else {
                    System.err.println();
                }
            }
        }
        // usage() exits with status 1, so execution never continues without both an input file and
        // a WBXML directory.
        if ((inputFile == null) || (wbxmlDir == null)) {
            usage();
        }

        // Initialize the tracer level
        Tracer tracer = TracerManager.getTracer();
        // The -d flag raises the tracer level from 4 to 7.
        if (debug == 0) {
            tracer.setLevel(4);
        } else {
            tracer.setLevel(7);
        }

        // Initialize the WBXML compiler resource with the provided dir
        Config cfg = new Config();
        cfg.setProperty("wspagent.wbxml.confDir", wbxmlDir);
        // The instance is discarded; only its construction with the WBXML directory happens before
        // the tests.
        new NxWbxmlCompiler(cfg);

        // Parse the input file
        BufferedReader rd = new BufferedReader(new FileReader(inputFile));
        String line;
        String tok1;
        int dataLen;
        // Outside a test, blank lines and # lines are skipped, and trailing # text is cut off;
        // lines that start with neither WSP nor HTTP are ignored.
        while ((line = rd.readLine()) != null) {
            lineno++;
            line = line.trim();
            // Empty line or comment
            if ((line.length() == 0) || (line.charAt(0) == '#'))
                continue;
            // some comments may be after the entry
            line = removeComments(line);

            // Encoding wsp
            if (line.startsWith("WSP")) {
                // Syntax is "WSP <name> [version]". The version defaults to 0, and 0 means no body
                // block is read; "WSP t1 2" runs test t1 with version 2 and a body block.
                String headerType = null;
                StringTokenizer st = new StringTokenizer(line, " ");
                dataLen = st.countTokens();
                if (dataLen < 2) {
                    System.err.println("Syntax error at line " + lineno + ": missing test name");
                    System.exit(1);
                }
                // The first token is the keyword itself and is discarded.
                tok1 = st.nextToken();
                String test = st.nextToken();
                int m = 0;
                // A non-numeric third token makes Integer.parseInt throw NumberFormatException,
                // which ends the run.
                if (dataLen >= 3)
                    m = Integer.parseInt(st.nextToken().trim());
                testWspRequestHeaders(rd, test, m);
            } else if (line.startsWith("HTTP")) {
                line = removeComments(line);
                StringTokenizer st = new StringTokenizer(line, " ");
                dataLen = st.countTokens();
                if (dataLen < 2) {
                    System.err.println("Syntax error at line " + lineno + ": missing test name");
                    System.exit(1);
                }
                tok1 = st.nextToken();
                String test = st.nextToken().trim();
                // The number on an HTTP line is one more than the version passed to the builder:
                // "HTTP t1" gives 1, and "HTTP t1 3" gives 2.
                int m = 2;
                if (dataLen >= 3)
                    m = Integer.parseInt(st.nextToken().trim());
                m--;
                testHttpResponseHeaders(rd, test, m);
            }
        }
    }

    /**
     * Reads up to four blocks in order, each ended by a blank line: hex WSP headers, hex body
     * (only when wspVersion > 0), expected "Name: value" headers, and for multipart the expected
     * body up to its closing boundary. It decodes the first two blocks with WSPParser into an
     * HTTPBuilder, then checks every expected header instead of stopping at the first mismatch.
     */
    private static void testWspRequestHeaders(BufferedReader rd, String testName, int wspVersion) throws Exception {
        String line;
        String headerType = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while ((line = rd.readLine()) != null) {
            lineno++;
            line = line.trim();

            // End of section
            if (line.length() == 0) {
                break;
            }
            // Empty line or comment
            if (line.charAt(0) == '#')
                continue;
            // some comments may be after the entry
            line = removeComments(line);
            // Each hex line adds its bytes to os, so header bytes may span several lines.
            Utils.parseHexaString(line, os);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (wspVersion > 0) {
            while ((line = rd.readLine()) != null) {
                lineno++;
                line = line.trim();

                // End of section
                if (line.length() == 0) {
                    break;
                }
                // Empty line or comment
                if (line.charAt(0) == '#')
                    continue;
                // some comments may be after the entry
                line = removeComments(line);
                Utils.parseHexaString(line, body);
            }
        }
        WSPParser parser = new WSPParser();
        HTTPBuilder builder = new HTTPBuilder();
        builder.reset(HttpMessageManager.makeRequest(new HttpSessionFacade(null), -1));
        builder.method("POST");
        builder.url("http://test.example/");
        byte[] hdr = os.toByteArray();

        // The fifth argument tells the parser whether a body follows, matching the condition under
        // which the body block was read.
        parser.parseHeaders(builder, hdr, hdr.length, wspVersion, wspVersion > 0);
        if (wspVersion > 0) {
            byte[] bdy = body.toByteArray();
            parser.parseBody(builder, bdy, 0, bdy.length);
        }
        HttpRequest httpReq = builder.getResult();

        boolean result = true;
        String _contentType = null;
        while ((line = rd.readLine()) != null) {
            lineno++;
            line = line.trim();

            // End of section
            if (line.length() == 0) {
                break;
            }
            // Empty line or comment
            if (line.charAt(0) == '#')
                continue;
            // The line is split at its first colon, so a value may itself contain colons.
            int semi = line.indexOf(':');
            String key = line.substring(0, semi).trim();
            String value = line.substring(semi + 1).trim();
            // The boundary parameter is removed before comparing, and the decoded side gets the
            // same treatment at 386; for example "multipart/mixed; boundary=abc; type=x" becomes
            // "multipart/mixed;type=x". The full expected value is kept in _contentType for the
            // multipart check.
            if (key.equalsIgnoreCase("Content-Type")) {
                _contentType = value;
                value = setHeaderParamValue(value, "boundary", null);
            }
            boolean found = false;
            // The first value is tried first; if it does not match, all values for the key are
            // scanned, so a header present more than once passes when any of its values matches,
            // ignoring case.
            String val = httpReq.getHeaders().getHeader(key);
            if (val != null) {
                val = val.trim();
                if ((val != null) && val.equalsIgnoreCase(value)) {
                    found = true;
                }
            }
            if (!found) {
                for (Enumeration values = httpReq.getHeaders().getHeaders(key); values != null && values.hasMoreElements();) {
                    val = (String) values.nextElement();
                    if (val != null) {
                        val = val.trim();
                        if (key.equalsIgnoreCase("Content-Type")) {
                            val = setHeaderParamValue(val, "boundary", null);
                        }
                    }
                    if (val.equalsIgnoreCase(value)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                result = false;
                System.err.println("Did not find expected header " + key + " for test " + testName + ":\n\n"
                        + "Expected:" + key + ":" + value + "\n\n" + "Decoded request:\n\n" + httpReq.toString());
            }
        }
        // Part headers are compared only when a body was decoded and the decoded content type is
        // multipart.
        if ((wspVersion > 0) && httpReq.getHeaders().getContentType().startsWith("multipart/")) {
            // Dump expected body parts in a temp buffer
            StringWriter sw = new StringWriter();
            // The closing delimiter comes from the expected Content-Type; boundary=abc gives
            // "--abc--", and expected body lines are gathered, trimmed, up to and including that
            // line.
            String boundary = "--" + getHeaderParamValue(_contentType, "boundary") + "--";
            while ((line = rd.readLine()) != null) {
                line = line.trim();
                sw.write(line);
                sw.write('\n');
                if (line.equals(boundary)) {
                    break;
                }
            }

            // Both bodies are parsed and their parts paired by index. Only header names present in
            // each expected part are checked, values are compared ignoring case, and part contents
            // are not compared.
            Multipart mpart1 = new Multipart(_contentType, sw.toString().getBytes());
            Multipart mpart2 = new Multipart(httpReq.getHeaders().getHeader("Content-Type"), httpReq.getBody()
                    .getContent());
            parts: for (int i = 0; i < mpart1.getPartsSize(); i++) {
                Multipart.Part part1 = mpart1.getPart(i);
                Multipart.Part part2 = mpart2.getPart(i);
                for (Enumeration e = part1.getHeaderNames(); e.hasMoreElements();) {
                    String hdrName = (String) e.nextElement();
                    String val1 = part1.getHeader(hdrName);
                    if ((part2.getHeader(hdrName) == null) || !val1.equalsIgnoreCase(part2.getHeader(hdrName))) {
                        System.err.println("Did not find expected body: decodec wsp body=\n"
                                + httpReq.getBody().getContentAsString() + "\n\n" + "expected http body=\n"
                                + sw.toString());
                        result = false;
                        // The first mismatch prints both bodies and stops the part comparison
                        // entirely.
                        break parts;
                    }
                }
            }
        }
        if (result) {
            System.out.println("test " + testName + " passed");
        } else {
            System.out.println("test " + testName + " failed");
        }
    }

    /**
     * Reads pairs of lines until a blank line: an HTTP header "Name: value", then the expected WSP
     * encoding as hex. Each pair builds a fresh status-200 response with that single header,
     * encodes it through the shared WSPBuilder (reset for each pair), and reports its own passed
     * or failed line.
     */
    private static void testHttpResponseHeaders(BufferedReader rd, String testName, int wspVersion)
            throws Exception {
        String line;
        String headerType = null;
        HTTPParser parser = new HTTPParser();
        WSPBuilder builder = new WSPBuilder();
        while ((line = rd.readLine()) != null) {
            lineno++;
            // End of section
            if (line.length() == 0) {
                break;
            }
            line = line.trim();
            // Empty line or comment
            if (line.charAt(0) == '#')
                continue;
            // A header line without a colon stops the whole run with exit code 1.
            int semi = line.indexOf(':');
            if (semi == -1) {
                System.err.println("Syntax Error at line " + lineno + ": invalid http header: " + line);
                System.exit(1);
            }
            HttpRequest httpReq = HttpMessageManager
                    .makeRequest(new HttpSessionFacade(null), -1);
            httpReq.getProlog().setURL(new HttpURL("http://www.test.example/"));
            HttpResponse httpRsp = httpReq.getResponse();
            httpRsp.getProlog().setStatus(200);
            String name = line.substring(0, semi);
            // The value is not trimmed here, so the space after the colon is passed on to
            // addHeader as is.
            String content = line.substring(semi + 1);
            httpRsp.getHeaders().addHeader(name, content);
            // expected response:
            if ((line = rd.readLine()) == null) {
                lineno++;
                System.err.println("Syntax error at line " + lineno);
                System.exit(1);
            }
            line = line.trim();
            // An empty expected line exits with status 1, while an expected line starting with #
            // skips the whole pair without encoding it.
            if (line.length() == 0) {
                System.err.println("Syntax error at line " + lineno);
                System.exit(1);
            }
            // Comment
            if (line.charAt(0) == '#')
                continue;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            Utils.parseHexaString(removeComments(line), os);
            byte[] expectedResult = os.toByteArray();
            // The charset argument comes from the request's Accept-Charset header, which this
            // method never sets.
            builder.reset(httpReq.getHeaders().getHeader("Accept-Charset"), wspVersion);
            parser.parse(builder, httpRsp);
            WSPMessage message = builder.getResult();
            boolean result = true;
            Bytes res = null;
            // Content-Type is checked against the builder's separate content-type bytes, and every
            // other header against the header bytes; for "Content-Type: text/plain" only
            // getContentType() is compared.
            if (name.equalsIgnoreCase("Content-Type")) {
                res = message.getContentType();
            } else {
                res = message.getHeaders();
            }
            // Only the first getLength() bytes of the buffer are valid, so the lengths must match
            // before the bytes are compared one by one.
            if (res.getLength() == expectedResult.length) {
                for (int j = 0; j < expectedResult.length; j++) {
                    if (expectedResult[j] != res.getBytes()[j]) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
            if (!result) {
                System.out.println("test " + testName + " failed for http header " + name);
                System.out.println(Utils.dumpByteArray("Expected result:", expectedResult));
                System.out.println("Found:" + message.toString());
            } else {
                System.out.println("test " + testName + " passed");
            }
        }
    }

    // Remove comments if some are present on the line (must begin with #)
    private static String removeComments(String line) {
        // The line is cut at the first # anywhere, even inside a value, and the rest is trimmed:
        // "0a 1b # note" becomes "0a 1b".
        int index = line.indexOf("#");
        if (index != -1) {
            line = line.substring(0, index).trim();
        }
        return line;
    }

    // Return the "myParam=value" token, i.e. for header = "text/html; param1=value; myParam=value"
    private static String getHeaderParam(String header, String myParam) {
        // Without a ';' there can be no parameter, so null is returned. Otherwise the first token,
        // the media type, is skipped, and the first matching trimmed token is returned: for
        // "text/html; charset=x; boundary=y" and "boundary" it returns "boundary=y".
        if ((header == null) || (header.indexOf(';') == -1)) {
            return null;
        }
        QuotedStringTokenizer st = new QuotedStringTokenizer(header, ";");
        int index = 0;
        while (st.hasMoreTokens()) {
            if (index == 0) {
                st.nextToken();
            } else {
                String token = st.nextToken().trim();
                if (headerParamMatches(myParam, token)) {
                    return token;
                }
            }
            index++;
        }
        return null;
    }

    // Return the param value for headerParamName:  name=value
    private static String getHeaderParamValue(String header, String headerParamName) {
        String headerParam = getHeaderParam(header, headerParamName);
        if (headerParam == null) {
            return null;
        }
        // Everything after the first '=' is returned unchanged, so any quotes stay: boundary="ab"
        // yields "ab" with its quote marks.
        int index = headerParam.indexOf('=');
        if (index == -1) {
            return null;
        }
        return headerParam.substring(index + 1);
    }

    // Add or update the header param value for headerParamName so that one has headerParamName=paramValue 
    // i.e. header = "text/html; param1=value; myParam=newValue"
    // If paramValue is null, then all occurences of myParam are removed
    private static String setHeaderParamValue(String header, String myParam, String paramValue) {
        // With no ';' the header is returned as is, or with ";name=value" appended when paramValue
        // is non-null.
        if (header.indexOf(';') == -1) {
            StringBuffer buffer = new StringBuffer(header);
            if (paramValue != null) {
                buffer.append(';');
                buffer.append(myParam);
                buffer.append('=');
                buffer.append(paramValue);
            }
            return buffer.toString();
        }

        // Tokens are trimmed and rejoined with ';' without spaces; every matching token is
        // replaced, or dropped when paramValue is null, and the parameter is added at the end if
        // it was absent. For example, ("text/html; a=1", "b", "2") gives "text/html;a=1;b=2".
        QuotedStringTokenizer st = new QuotedStringTokenizer(header, ";");
        StringBuffer buffer = new StringBuffer();
        boolean paramExists = false;
        int index = 0;
        while (st.hasMoreTokens()) {
            if (index == 0) {
                buffer.append(st.nextToken().trim());
            } else {
                String token = st.nextToken().trim();
                if (headerParamMatches(myParam, token)) {
                    paramExists = true;
                    if (paramValue != null) {
                        buffer.append(';');
                        buffer.append(myParam);
                        buffer.append('=');
                        buffer.append(paramValue);
                    }
                } else {
                    buffer.append(';');
                    buffer.append(token);
                }
            }
            index++;
        }
        if ((!paramExists) && (paramValue != null)) {
            buffer.append(';');
            buffer.append(myParam);
            buffer.append('=');
            buffer.append(paramValue);
        }
        return buffer.toString();
    }

    /**
     * The part before '=' is compared with the name ignoring case but without trimming, so
     * "Boundary=x" matches "boundary" but "boundary =x" does not; a token without '=' is compared
     * as a whole.
     */
    private static boolean headerParamMatches(String param, String headerParam) {
        int index = headerParam.indexOf('=');
        if (index == -1) {
            return headerParam.equalsIgnoreCase(param);
        }
        String name = headerParam.substring(0, index);
        if (name.equalsIgnoreCase(param)) {
            return true;
        }
        return false;
    }

    /**
     * One counter is shared by main and both test methods, each of which increments it as it
     * reads, and syntax error messages report its value.
     */
    private static int lineno = 0;

    /**
     * Prints the option help and exits with status 1.
     */
    private static void usage() {
        System.err.println("Usage: java " + WSPTester.class.getName()
                + " -wbxml <wbxmlDir> -i <inputFile> [-e <wspEncodingVersion] -d]");
        System.err.println("\n\t-wbxml wbmlDir: The wbxml directory (typically $INSTALL_DIR/resource/wapAgent/wbxml");
        System.err.println("\t-i inputFile: The file which contains wsp codec scenarios");
        System.err.println("\t-e wspEncodingVersion: the wsp encoding version used (0, 1, 2, 3 or 4)");
        System.err.println("\t-d: debug info are displayed if this flag is present");
        System.exit(1);
    }
}
