/*
 * Decodes WSP-encoded headers and body, read from two files as either hex text or raw bytes, into
 * an HTTP POST request and writes that request to a file. WSPParser drives an HTTPBuilder in a
 * fixed order: reset with a fresh request, set method and URL, parse the headers, parse the body,
 * then take the result. The WBXML compiler is only constructed with the configured directory
 * before decoding; its instance is not kept.
 */
package com.caltarex.wspcodec.test;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpRequestFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.CommandArgs;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.wspagent.utils.NxWbxmlCompiler;
import com.caltarex.wspcodec.HTTPBuilder;
import com.caltarex.wspcodec.WSPParser;

import java.io.FileOutputStream;

/**
 * Decode a WSPMessage (WSP encoded Headers and Body) in an HTTP Request
 */
public class WSPDecoder {

    // main
    public static void main(String args[]) throws Exception {

        CommandArgs argHandler = new CommandArgs(
                args,
                "-wbxml -hdr -bdy",
                "-o -t -hex",
                "java MMSDecoder -wbxml <wbxml directory> -hdr <inputfile with wsp encoded hdrs> -bdy <inputfile with body> [-hex (only if the parsed file in in hexa] [-o <outfile defaults to /tmp/wsp.decoded>] [-t <Tracer.properties defaults to stdout>]");
        if (argHandler.getArg("-t") != null)
            GWUtils.initLogger(new Config(argHandler.getArg("-t")), "mmscod");

        // Initialize the WBXML compiler resource
        Config cfg = new Config();
        cfg.setProperty("wspagent.wbxml.confDir", argHandler.getArg("-wbxml"));
        // Only construction happens here; the instance is discarded right away.
        new NxWbxmlCompiler(cfg);

        Tracer tracer = TracerManager.getTracer();

        String headerIn = null;
        String bodyIn = null;
        byte[] wspBinHdr;
        byte[] wspBinBdy;
        // With -hex both input files are read as hexadecimal text; without it they are read as raw
        // binary.
        if (argHandler.getArg("-hex") != null) {
            wspBinHdr = argHandler.getArgHexFile("-hdr");
            wspBinBdy = argHandler.getArgHexFile("-bdy");
        } else {
            wspBinHdr = argHandler.getArgBinFile("-hdr");
            wspBinBdy = argHandler.getArgBinFile("-bdy");
        }
        String httpDecoded = argHandler.getArg("-o", "/tmp/wsp.decoded");

        // Decode in HTTPRequest
        tracer.logNotice("Starting decoding (will decode into " + httpDecoded + ")");
        WSPParser parser = new WSPParser();
        HTTPBuilder builder = new HTTPBuilder();
        // Method and URL are fixed values; only the headers and the body come from the input
        // files.
        builder.reset(HttpMessageManager.makeRequest(new HttpSessionFacade(null), -1));
        builder.method("POST");
        builder.url("http://url/");
        // The headers are parsed before the body, and the body is then parsed from offset 0 over
        // its full length into the same builder.
        parser.parseHeaders(builder, wspBinHdr, wspBinHdr.length, wspBinBdy.length, true);
        parser.parseBody(builder, wspBinBdy, 0, wspBinBdy.length);
        HttpRequest httpReq = builder.getResult();

        // Write in file
        FileOutputStream fosHttp = new FileOutputStream(httpDecoded);
        ((HttpRequestFacade) httpReq).writeTo(fosHttp, false);
        // The request is written with writeTo(..., false) and the stream is closed before the
        // final notice is logged.
        fosHttp.close();
        tracer.logNotice("Decoded in " + httpDecoded);
    }
}
