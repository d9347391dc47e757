package com.caltarex.mmscodec.test;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.http.HttpMessageManager;
import alcatel.tess.hometop.gateways.proxylet.http.HttpRequestFacade;
import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.CommandArgs;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mmscodec.MMSParser;
import com.caltarex.mmscodec.MMSPlainBuilder;
import com.caltarex.proxylet.http.HttpRequest;
import com.caltarex.proxylet.http.HttpURL;
import com.caltarex.wspagent.wbxml.WBXMLEnvBroker;

import java.io.FileOutputStream;

public class MMSDecoder {

     /**
      * Default input, used only when neither -i nor -h is given; either option replaces it with
      * the file's bytes.
      */
     static byte[] WAP_HDRS = {
	 (byte) 0xb4,
	 (byte) 0x82,
	 (byte) 0x8d,
	 (byte) 0xaf 
     };

     static public void main(String[] argv) throws Exception {
        CommandArgs args = 
             new CommandArgs(argv, "-wbxml", "-h -i -o -t",
             "java MMSDecoder -i <wbxml conf dir (basically in $INSTALL_DIR/resource/wapAgent/wbxml> [-h <inputfile "
            + "with headers in hexa>] [-i <inputfile with headers>] [-o <outfile defaults to /tmp/mms.decoded>] "
            + "[-t <Tracer.properties defaults to stdout>]");

        WBXMLEnvBroker.init(args.getArg("-wbxml"));
 
        if (args.getArg("-t") != null) {
            // initialize the global tracer with the "mmsdec" label. 
            GWUtils.initLogger(new Config(args.getArg("-t")), "mmsdec");
        }
        // get a new parser/builder
        MMSParser parser = new MMSParser();
        MMSPlainBuilder builder = new MMSPlainBuilder();
        // get the global tracer instance
        Tracer tracer = TracerManager.getTracer();
        // -i is checked first, so it wins when both -i and -h are supplied.
        if (args.getArg("-i") != null) {
           WAP_HDRS = args.getArgBinFile("-i");
        } else if (args.getArg("-h") != null) { 
           WAP_HDRS = args.getArgHexFile("-h"); 
        }
        String outFileName = args.getArg("-o", "/tmp/mms.decoded");
        FileOutputStream out = null;
        HttpRequest request;
        tracer.logNotice("Starting decoding ...");

        request = HttpMessageManager.makeRequest(new HttpSessionFacade(null), -1);
        request.getProlog().setURL(new HttpURL("http://mms/"));
        request.getProlog().setMethod("POST");

        // The builder is reset so the result holds only what this run's parse calls add.
        builder.reset();
        int offset = 0;

        // parseHeaders returns the offset where the headers end; the body is everything from there
        // to the end of the array.
        offset = parser.parseHeaders(builder, WAP_HDRS, WAP_HDRS.length);
        parser.parseBody(builder, WAP_HDRS, offset, WAP_HDRS.length - offset);
        // Only the result and file-writing steps are caught here; an exception from parsing above
        // leaves main directly.
        try{ 
        	builder.getMMSResult(request);
        	out = new FileOutputStream(outFileName);
	
        	((HttpRequestFacade)request).writeTo(out, false);
	
        	out.close();
        	tracer.logNotice("Decoded in " + outFileName);
        }
        catch (Exception e) {
        	tracer.logNotice("got exception while getting result",e);
        }
        // The exit status is 0 even when the try block caught an exception.
        System.exit(0);
     }     

}
