/*
 * Command-line tool that reads a plain-text MMS description given by -i, has MMSPlainParser feed
 * it into an MMSBuilder, and writes the builder's encoded bytes to the file given by -o. The
 * builder is reset before parsing, and its result is read only after parseMMS returns.
 */
package com.caltarex.mmscodec.test;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;
import alcatel.tess.hometop.gateways.utils.Bytes;
import alcatel.tess.hometop.gateways.utils.CommandArgs;
import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mmscodec.MMSBuilder;
import com.caltarex.mmscodec.MMSPlainParser;

import java.io.FileOutputStream;

public class MMSCoder {

     static public void main(String[] argv) throws Exception {
        // Options -i, -o and -t each take a value; the last string is the usage text.
        CommandArgs args = 
             new CommandArgs(argv, "", "-i -o -t",
             "java MMSCoder [-i <inputfile "
            + "with headers>] [-o <outfile defaults to /tmp/mms.encoded>] "
            + "[-t <Tracer.properties defaults to stdout>]");

        if (args.getArg("-t") != null) {
            // initialize the global tracer with the "mmscod" label. 
            GWUtils.initLogger(new Config(args.getArg("-t")), "mmscod");
        }

        // get the global tracer instance
        Tracer tracer = TracerManager.getTracer();
        String mmsText = args.getArgFile("-i");
        // Without -o the output goes to /tmp/mms.encoded.
        String outFileName = args.getArg("-o", "/tmp/mms.encoded");
        FileOutputStream out = null;
        MMSPlainParser parser = new MMSPlainParser();
        MMSBuilder builder = new MMSBuilder();
        builder.reset(null);
        tracer.logNotice("Starting encoding ...");
        parser.parseMMS(builder, mmsText);
        Bytes res = builder.getMMSResult();
        // FileOutputStream creates the file or truncates an existing one.
        out = new FileOutputStream(outFileName);
        if (out != null) {
            tracer.logNotice("body length="+res.getLength());
            out.write(res.getBytes(), 0, res.getLength());
            out.close();
        }
        tracer.logNotice("Encoded in " + outFileName);
     }     

}
