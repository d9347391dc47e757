/*
 * Sends a prepared set of string arguments as an SMS, an alarm or a mail.
 */
package cn.com.norverio.wapgw.tester;

public interface SendHandler {
    public void sendSms(String... messg);
    
    public void sendAlarm(String... information);
    
    public void sendMail(String[] mail );
}
