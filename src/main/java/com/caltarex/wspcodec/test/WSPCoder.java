/*
 * Reads a plain HTTP response from a file and encodes it into WSP, writing the encoded headers and
 * the encoded body to two separate files. Steps run in order: argument parsing, optional logger
 * setup, creating the WBXML compiler from the configured directory, and parsing the HTTP file
 * through the facade. If the content type maps to a WBXML environment, the body and content type
 * are then replaced by their compiled form. Next, HTTPParser drives a WSPBuilder, and the result
 * is written out. Encoding sees the response as changed by compilation.
 */
package com.caltarex.wspcodec.test;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.http.HttpInputStream;
import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpResponseFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.CommandArgs;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.Hashtable;

import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.wspagent.utils.NxWbxmlCompiler;
import com.caltarex.wspagent.wbxml.WBXMLEnv;
import com.caltarex.wspagent.wbxml.WBXMLEnvBroker;
import com.caltarex.wspcodec.HTTPParser;
import com.caltarex.wspcodec.WSPBuilder;
import com.caltarex.wspcodec.WSPMessage;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Encode an HTTP Response in a WSPMessage (WSP encoded Headers and Body)
 */
public class WSPCoder {

    // main
    public static void main(String args[]) throws Exception {

        // The usage text shows -wbxml and -i as mandatory and -o, -n and -t in brackets as
        // optional, matching the two option lists given before it.
        CommandArgs argHandler = new CommandArgs(args,
                "-wbxml -i",
                "-o -t -n",
                "java MMSDecoder -wbxml <wbxml directory> -i <inputfile with plain http response> [-o <outfile (defaults to /tmp/wsp.encoded [-n <iteration>] [-t <Tracer.properties defaults to stdout>]");
        // The logger is configured from a properties file only when -t is given; the usage text
        // says tracing otherwise goes to stdout.
        if (argHandler.getArg("-t") != null)
            GWUtils.initLogger(new Config(argHandler.getArg("-t")), "mmscod");

        // Initialize the WBXML compiler resource
        Config cfg = new Config();
        // The directory must be set in the config before the compiler is constructed, since the
        // constructor receives this config.
        cfg.setProperty("wspagent.wbxml.confDir", argHandler.getArg("-wbxml"));
        NxWbxmlCompiler compiler = new NxWbxmlCompiler(cfg);

        Tracer tracer = TracerManager.getTracer();

        // Use caltarex http facade to parse the plain HTTP file
        HttpInputStream httpInput = new HttpInputStream(new FileInputStream(argHandler.getArg("-i")));
        // A response object is obtained from a request made over a session facade with null and
        // -1; readResponse then fills it from the file, and the cast assumes the returned response
        // is an HttpResponseFacade.
        HttpResponse httpRsp = HttpMessageManager
                .makeRequest(new HttpSessionFacade(null), -1).getResponse();
        httpInput.readResponse((HttpResponseFacade) httpRsp);

        // Compile an XML body (WML...) to WBXML, as the agent does
        String ct = httpRsp.getHeaders().getContentType();
        // env is null when the response has no Content-Type or when no WBXML environment matches
        // it; in that case the body is encoded unchanged.
        WBXMLEnv env = ct == null ? null : WBXMLEnvBroker.getByXMLContentType(ct);
        if (env != null) {
            Hashtable hdrs = new Hashtable();
            hdrs.put("Content-Type", httpRsp.getHeaders().getHeader("Content-Type"));
            Bytes wbxml = new Bytes();
            // The whole body, from offset 0 over its full size, is compiled into wbxml, with only
            // the Content-Type header passed along.
            compiler.compile(httpRsp.getBody().getInternalContent(), 0, httpRsp.getBody().getSize(), null, null, hdrs, wbxml);
            // The compiled bytes replace the body; the content type and Content-Length are then
            // updated so that the headers describe the new body.
            httpRsp.getBody().setContent(wbxml.getBytes(), 0, wbxml.getLength(), true);
            httpRsp.getHeaders().setContentType(env.contentTypeWBXML);
            httpRsp.setContentLength();
        }

        // Both outputs share the -o prefix, so the default yields /tmp/wsp.encoded.hdr and
        // /tmp/wsp.encoded.bdy.
        String headerOut = argHandler.getArg("-o", "/tmp/wsp.encoded") + ".hdr";
        String bodyOut = argHandler.getArg("-o", "/tmp/wsp.encoded") + ".bdy";

        // Encode in WSP
        tracer.logNotice("Starting parsing");
        HTTPParser parser = new HTTPParser();
        WSPBuilder builder = new WSPBuilder();
        WSPMessage msg = null;
        int m = argHandler.getArgInt("-n", 1);
        tracer.logNotice("will code " + m + " times ...");
        for (int l = 0; l < m; l++) {
            builder.reset("*/*", 3);
            parser.parse(builder, httpRsp);
            msg = builder.getResult();
        }

        // Write in files
        FileOutputStream fosHeader = new FileOutputStream(headerOut);
        FileOutputStream fosBody = new FileOutputStream(bodyOut);

        // Content-Type is written first, followed by the other headers
        Bytes contentType = msg.getContentType();
        // The header file holds the content-type bytes immediately followed by the other header
        // bytes, with no separator between them.
        fosHeader.write(contentType.getBytes(), 0, contentType.getLength());
        Bytes headers = msg.getHeaders();
        fosHeader.write(headers.getBytes(), 0, headers.getLength());
        Bytes body = msg.getBody();
        fosBody.write(body.getBytes(), 0, body.getLength());
        fosHeader.close();
        fosBody.close();

        tracer.logNotice("Encoded in " + headerOut + " and " + bodyOut);
    }
}
