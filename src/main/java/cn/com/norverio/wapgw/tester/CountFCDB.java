/*
 * Command-line entry that asks CheckFastCache for a table's state and, when the result carries a
 * message, forwards it by SMS, alarm or mail through SendHandlerImpl. It splits the result on its
 * "-message=", "-status=" and "-code=" markers and packs the parts into one argument array per
 * channel.
 */
package cn.com.norverio.wapgw.tester;

public class CountFCDB {
    
    public static void main(String[] args) {
        
        // At least four arguments are needed; the fifth, a mail address, is optional and defaults
        // to empty.
        if(args.length<4){
                System.out.println("Usage: java cn.com.norverio.wapgw.tester.CountFCDB <tableId> <send-level> <limit-level> <srcaddr-destaddr<=-deliver=>> <destmail>");
                System.exit(1);
        }

        //data acquisition 
        int tableId = Integer.valueOf(args[0]).intValue() ;
        int sendLevel = Integer.valueOf(args[1]).intValue();
        String limitLevel = args[2];
        // The fourth argument must contain a dash, as in source-destination, or aor[1] does not
        // exist.
        String[] aor = args[3].split("-");
        String sourceNumber = aor[0];
        String destinationNumber = aor[1];
        String destinationMail = "";
        if(args.length==5){
            destinationMail = args[4];
        }
        //get put message by get table using status include IP and code and message
        CheckFastCache checks = new CheckFastCache();
        
        String information = checks.fastCaheStatus(tableId,limitLevel);
        
        // A result with nothing after "-message=" splits into one part because trailing empty
        // strings are dropped, so no level was crossed and nothing is sent.
        if(information.split("-message=").length==1){
            System.exit(0);
        }
        
        String IP = information.split("-message=")[0];
        // For a result ending "-status=1-code=200", code becomes "1-code=200", which yields status
        // 1 and code 200 below.
        String code = information.split("-status=")[1];
        String message = information.split("-message=")[1];
        
        
        //packed of array send variable
        String[] msgs = new String[6];
        msgs[0] = code.split("-code=")[0];
        msgs[1] = "-destaddr";
        msgs[2] = destinationNumber;
        msgs[3] = "-srcaddr";
        msgs[4] = sourceNumber;
        msgs[5] = IP + message.split("-status=")[0];
        String[] ales = new String[5];
        ales[0] = IP;
        ales[1] = code.split("-code=")[0];
        ales[2] = code.split("-code=")[1];
        ales[3] = message.split("-status=")[0];
        ales[4] = args[0];
        String[] mail = new String[2];
        mail[0] = destinationMail;
        mail[1] = information;
        
        SendHandler handler = new SendHandlerImpl();
        
        // The low three bits select channels: 1 is SMS, 2 is alarm and 4 is mail. So 6 sends an
        // alarm and a mail, and 9 acts as 1. Zero or a negative sendLevel falls to the default.
        switch(sendLevel%8){
            case 1:
                handler.sendSms(msgs);
            break;
            case 2:
                handler.sendAlarm(ales);
            break;
            case 3:
                handler.sendAlarm(ales);
                handler.sendSms(msgs);
            break;
            case 4:
                handler.sendMail(mail);
            break;
            case 5:
                handler.sendSms(msgs);
                handler.sendMail(mail);
            break;
            case 6:
                handler.sendAlarm(ales);
                handler.sendMail(mail);
            break;
            case 7:
                handler.sendSms(msgs);
                handler.sendAlarm(ales);
                handler.sendMail(mail);
            break;
            default:
                System.out.println("you set a invalid parameter: "+sendLevel);
        }
    }

}
