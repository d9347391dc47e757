package cn.com.norverio.wapgw.pxlets.stat;

/**
 * The access-log proxylet's names.
 */
public class LogProxylet {

	/** Response header carrying the client's local address behind a NAT; it is not sent to the phone. */
	public static final String HEADERNAME_NATLOCALIP = "X-Nat-Local-Ip";
}
