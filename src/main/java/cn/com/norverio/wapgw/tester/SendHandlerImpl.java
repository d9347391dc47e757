/*
 * Sends one test short message or stores alarms, driven by string arguments. sendSms takes a log
 * level from args[0] and sets up a stdout tracer and the context monitor. It then creates a submit
 * message, or a deliver message when "-deliver" comes first, and fills it from option flags. Its
 * user data comes from the last argument, either literal text or a file, and it is submitted
 * through an SmsClient between two pauses. sendAlarm builds an Alarm for each non-empty
 * colon-separated IP and stores it in a new FastCache, going on to the next IP when storing fails.
 */
package cn.com.norverio.wapgw.tester;

import alcatel.tess.hometop.gateways.GWUtils;
import alcatel.tess.hometop.gateways.proxylet.engine.mgmt.ContextMonitor;
import alcatel.tess.hometop.gateways.utils.Config;
import alcatel.tess.hometop.gateways.utils.ConfigException;

import com.caltarex.dbase.api.FastCache;
import com.caltarex.dbase.api.FastCacheException;
import com.caltarex.mgmt.bos.Alarm;
import com.caltarex.mgmt.reporter.ReporterException;
import com.caltarex.proxylet.sms.DeliverMessage;
import com.caltarex.proxylet.sms.ShortMessage;
import com.caltarex.proxylet.sms.SmsClient;
import com.caltarex.proxylet.sms.SmsClientFactory;
import com.caltarex.proxylet.sms.SubmitMessage;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.StringTokenizer;

public class SendHandlerImpl implements SendHandler {

    /**
     * Shared static generator, used only to give each message a random application name suffix and
     * reference.
     */
    static Random rand = new Random();
    
    public void sendSms(String... args) {

        boolean submit = true;
        // "1" selects NOTICE, "2" selects WARN and any other value DEBUG; since i later starts at
        // 0, args[0] is also the first argument checked as an option.
        String logger = args[0];
        // Pause in milliseconds, 100 by default; "-wait" replaces it with whole seconds times
        // 1000.
        long wait = 1 * 100;
        // 0 means no concatenation method was requested; 1 is 8 bit and 2 is 16 bit.
        int concat = 0;
        
        String statu = "DEBUG";
        if("1".equalsIgnoreCase(logger)){
            statu = "NOTICE";
        }else if("2".equalsIgnoreCase(logger)){
            statu = "WARN";
        }
        
        //initLogger
        Config config = new Config();
        config.setProperty("tracer.maxFileSize", "1024000");
        config.setProperty("tracer.logDir", "/tmp/");
        config.setProperty("tracer.defaultTracer", "msg");
        config.setProperty("tracer.msg.level", statu);
        config.setProperty("tracer.msg.pxlet", statu);
        config.setProperty("tracer.msg.handlers", "stdout");
        config.setProperty("tracer.msg.applyAllHandlers", "true");
        config.setProperty("tracer.msg.stackTrace", "false");
        config.setProperty("tracer.handler.stdout.class", "alcatel.tess.hometop.gateways.tracer.StandardHandler");
        try {
            GWUtils.initLogger(config, "test");
        } catch (ConfigException e2) {
            e2.printStackTrace();
        }

        
        int i = 0;
        ContextMonitor.init("localhost", "Sms Clients", 1,
        GWUtils.getDbaseAddress(), 0);
        ShortMessage msg = null;
        SmsClient client = null;
        // "-deliver" is recognised only at index 0; consuming it here makes the option loop start
        // at index 1.
        if (args[i].equals("-deliver")) {
            System.setProperty("run.deliver.pxlet", "true");
            client = SmsClientFactory.newSmsClient();
            submit = false;
            i++;
            msg = client.newDeliverMessage();
            
        } else {
            client = SmsClientFactory.newSmsClient();
            msg = client.newSubmitMessage();
        }
        
        // nextInt(5) gives 0 to 4, so names run from MoniterCheck0 to MoniterCheck4; the reference
        // is 0 to 999998 as text.
        int app = rand.nextInt(5);
        msg.setAppliName("MoniterCheck"+app);
        int appref = rand.nextInt(999999);
        msg.setAppliRef(appref+"");
        
        // The loop stops before the last argument because that one is the user data; a flag taking
        // a value increments i to consume it. For example ["0","-srcaddr","123","hello"]: "0"
        // matches no flag, "-srcaddr" takes "123", and "hello" is left as user data.
        for (; i < args.length - 1; i++) {

            if (args[i].equals("-srcaddr")) {
                i++;
                msg.setSourceAddress(args[i]);
            } else if (args[i].equals("-destaddr")) {
                i++;
                // A value without a comma is one address; "100, 200" is split and trimmed into
                // ["100","200"], which only a submit message accepts, while a deliver message
                // makes the process exit with -1.
                if (args[i].indexOf(",") == -1)
                    msg.setDestinationAddress(args[i]);
                else {
                    if (msg instanceof DeliverMessage) {
                        System.err
                                .println("Invalid value for destaddr parameter: multiple destination addresses not allowed for deliver message");
                        System.exit(-1);
                    }
                    StringTokenizer st = new StringTokenizer(args[i], ",");
                    String[] addrs = new String[st.countTokens()];
                    int ii = 0;
                    while (st.hasMoreTokens()) {
                        addrs[ii] = st.nextToken().trim();
                        ii++;
                    }
                    ((SubmitMessage) msg).setDestinationAddresses(addrs);
                }

            } else if (args[i].equals("-bn")) {
                i++;
                msg.setBillingNumber(args[i]);
            } else if (args[i].equals("-hexa")) {
                msg.setType(0); // hexadecimal user data
            } else if (args[i].equals("-appliname")) {
                i++;
                msg.setAppliName(args[i]);
            } else if (args[i].equals("-udhi")) {
                msg.setUserDataHeaderIndicator(true);
            } else if (args[i].equals("-dcs")) {
                i++;
                // An unparsable value leaves 0; an out-of-range value such as 300 is only reported
                // and is still cast and set.
                int dcs = 0;
                try {
                    dcs = Integer.parseInt(args[i]);
                    if (dcs < 0 || dcs > 255)
                        System.err.println("Invalid DCS value: " + dcs);
                } catch (Exception e) {
                    System.err.println("Invalid DCS value: " + args[i]);
                }
                msg.setDCS((short) dcs);
            } else if (args[i].equals("-pid")) {
                i++;
                int pid = 0;
                try {
                    pid = Integer.parseInt(args[i]);
                    if (pid < 0 || pid > 255)
                        System.err.println("Invalid PID value: " + pid);
                } catch (Exception e) {
                    System.err.println("Invalid PID value: " + args[i]);
                }
                msg.setPID((short) pid);
            } else if (args[i].equals("-pc")) {
                i++;
                msg.setPriceCode(args[i]);
            } else if (args[i].equals("-srr")) {
                if (msg instanceof DeliverMessage) {
                    System.err
                            .println("Parameter srr not allowed for deliver message");
                    System.exit(-1);
                }
                ((SubmitMessage) msg).setStatusReportRequest(true);
            } else if (args[i].equals("-parts")) {
                if (msg instanceof DeliverMessage) {
                    System.err
                            .println("Parameter parts not allowed for deliver message");
                    System.exit(-1);
                }
                i++;
                // An unparsable part count is reported and 0 is set instead.
                int p = 0;
                try {
                    p = Integer.parseInt(args[i]);
                } catch (Exception e) {
                    System.err.println("Invalid nb of parts: " + args[i]);
                }
                ((SubmitMessage) msg).setMaxPartsToSend(p);
            } else if (args[i].equals("-channel")) {
                i++;
                msg.setChannel(args[i]);
            } else if (args[i].equals("-wait")) {
                i++;
                // "2" gives 2000 ms; a non-numeric value throws NumberFormatException, which this
                // loop does not catch.
                wait = Integer.parseInt(args[i]) * 1000;
            }

            else if (args[i].equals("-concat")) {
                // Any value other than "8" or "16" leaves the method unchanged.
                i++;
                // concatenation method: 1 for 8 bit, 2 for 16 bit
                if ("8".equals(args[i]))
                    concat = 1;
                else if ("16".equals(args[i]))
                    concat = 2;
            } else if (args[i].equals("-useCDMA")) {
                msg.setUseCDMA(true);
            }
            else if (args[i].equals("-serviceType")) {
                i++;
                msg.setSMPPServiceType(args[i]);
            } else if (args[i].equals("-sourcePort")) {
                i++;
                // The port text is parsed as a short, so a non-numeric or out-of-range value
                // throws.
                msg.setSMPPSourcePort(new Short(args[i]));
            }

            else if (args[i].equals("-destinationPort")) {
                i++;
                msg.setSMPPDestinationPort(new Short(args[i]));
            } else if (args[i].equals("-payloadType")) {
                i++;
                msg.setSMPPPayloadType(new Byte(args[i]));
            }

        }
        // Applied after the loop and only to submit messages; a deliver message ignores "-concat".
        if (concat != 0)
            if (msg instanceof SubmitMessage)
                ((SubmitMessage) msg).setConcatenationMethod(concat);

        // user data
        if (args[args.length - 1].startsWith("file:")) {
            // "file:UTF-8@/tmp/a.txt" reads /tmp/a.txt as UTF-8; without '@' the whole remainder
            // is the path and the platform default encoding is used.
            String file = args[args.length - 1].substring("file:".length());
            String encoding = System.getProperty("file.encoding");
            if (file.indexOf('@') != -1) {
                encoding = file.substring(0, file.indexOf('@'));
                file = file.substring(file.indexOf('@') + 1);
            }
            System.out.println("Reading contents from file: " + file);
            System.out.println("Using encoding: " + encoding);

            int c;
            StringBuffer strb = new StringBuffer();
            try {
                FileInputStream fin = new FileInputStream(file);
                InputStreamReader inReader = new InputStreamReader(fin, encoding);
                Reader in = new BufferedReader(inReader);
                while ((c = in.read()) > -1) {
                    // U+FEFF byte order marks are dropped wherever they occur in the text, not
                    // only at the start.
                    if (c == 0xfeff)
                        continue;
                    strb.append((char) c);
                }
                in.close();
                msg.setUserData(strb.toString());
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // A read failure stops here, so nothing is sent.
                return;
            }
        }

        else
            msg.setUserData(args[args.length - 1]);

        try {
            if (submit)
                System.out.println("Sending message:\n" + msg);
            else
                System.out.println("Received message:\n" + msg);

            // Pauses for the same wait both before and after the submit.
            Thread.sleep(wait);
            client.submitMessage(msg);
            Thread.sleep(wait);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    public void sendAlarm(String... information) {
        // information[0] holds colon-separated IPs, [1] the code, [2] the alarm code, [3] the
        // message and [4] the table name; empty segments, as in "a::b", are skipped.
        String[] ips = information[0].split(":");
        for(int i = 0 ; i < ips.length ; i++){
            if(!ips[i].isEmpty()){
            String ip = ips[i];
            int code = Integer.parseInt(information[1]);
            int alartCod = Integer.parseInt(information[2]);
            String message = information[3];
            Alarm a = new Alarm(ip,"FastCache",information[4]+" table ",code,alartCod,message);
            FastCache f = null;
            // A new FastCache is created for each IP; if construction fails, f stays null and is
            // still passed to store.
            try {
                f = new FastCache();
            } catch (FastCacheException e1) {
                e1.printStackTrace();
            }
            try {
                // A failed store prints a ReporterException with code 5 that is thrown and caught
                // here, then continue skips the success printout for that IP.
                a.store(f);
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    throw new ReporterException(5);
                } catch (ReporterException e) {
                    e.printStackTrace();
                }
                continue;
            }
            System.out.println("IP:"+ip+"\n"+"alartCod:"+alartCod+"\n"+"information:"+message);
            }
        }
    }

    public void sendMail(String[] mail) {
        
    }
}
