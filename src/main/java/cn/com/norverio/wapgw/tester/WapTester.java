/*
 * Runs a UDP test exchange with a WAP gateway. The build methods put request datagrams together in
 * Bytes buffers, and each starts with one byte and the two-byte transaction id from buildTid. The
 * send methods push a request to server_ip, and most of them wait for one reply and then answer it
 * with the datagram from buildWtpAck. sendWspConnect opens the socket and stores the session id it
 * reads from the reply in session_id. buildWspResume and buildWspDisconnect embed that field, so
 * they only make sense after a successful connect. main runs accounting-start, connect and get
 * cycles and hands the socket returned by connect to the later senders.
 */
package cn.com.norverio.wapgw.tester;

import alcatel.tess.hometop.gateways.utils.Bytes;

import com.caltarex.wspcodec.Int;
import com.caltarex.wspcodec.Text;
import com.caltarex.wspcodec.UintVar;
import com.caltarex.wspcodec.WSPUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class WapTester {

	/**
	 * Destination host for every datagram; it is resolved with InetAddress.getByName on each send.
	 */
	String server_ip = null ;
	/**
	 * Stays null under the one-argument constructor, and InetAddress.getByName(null) then makes
	 * sendWspConnect bind to the loopback address.
	 */
	String local_ip ;

	int local_port = 4433 ;
	int server_port = 9201 ;
	/**
	 * Set by sendWspConnect and read by buildWspDisconnect and buildWspResume; it stays 0 until a
	 * connect reply has been parsed.
	 */
	int session_id = 0 ;
	/**
	 * Receive timeout in milliseconds for connect, get and the new-address resume; the resume on
	 * an existing socket uses a fixed 5000 instead.
	 */
	int time_out = 5000 ;

	public WapTester(String server_ip) {
		super();
		this.server_ip = server_ip;
	}

	public WapTester(String server_ip , int server_port , String local_ip , int local_port , int time_out) {
		super();
		this.server_ip = server_ip;
		this.server_port = server_port ;
		this.local_ip = local_ip;
		this.local_port = local_port;
		this.time_out = time_out ;
	}

	/**
	 * Binds a fresh socket, sends the connect datagram, blocks for one reply, takes session_id
	 * from it and acknowledges it with the same transaction id. The open socket is returned for
	 * the later requests, and the caller owns it and must close it.
	 */
	public DatagramSocket sendWspConnect(int transaction_id, byte[] connect_array) throws Exception {
		DatagramSocket local_socket = null ;
		long begin_time = 0 , end_time = 0 ;
		try{
			begin_time = System.currentTimeMillis() ;
			// A second call while a socket from an earlier call is still open on the same address
			// and port fails to bind, so the caller closes the previous socket first.
			local_socket = new DatagramSocket(local_port , InetAddress.getByName(local_ip)) ;
			DatagramPacket local_packet = null ;
			DatagramPacket reverse_packet = null ;
			local_packet = new DatagramPacket(connect_array, 0, connect_array.length) ;
			local_packet.setAddress(InetAddress.getByName(server_ip)) ;
			local_packet.setPort(9201) ;
			local_socket.send(local_packet) ;
			// The reply buffer holds only 100 bytes, and receive drops any part of a longer
			// datagram beyond that.
			byte[] buff = new byte[100] ;
			reverse_packet = new DatagramPacket(buff, 0, buff.length) ;
			local_socket.setSoTimeout(time_out) ;
			local_socket.receive(reverse_packet) ;
			UintVar session_var = new UintVar() ;
			// The session id is read as a UintVar from the reply starting at offset 4, so a reply
			// with a different layout yields a wrong id with no error.
			session_var.parse(buff, 4, 9) ;
			session_id = session_var.getVal() ;
			System.out.println("WSP session created, sid="+session_id);
			//send ack wtp
			byte[] ack_array = buildWtpAck(transaction_id) ;
			DatagramPacket reverse_packet2 = null ;
			reverse_packet2 = new DatagramPacket(ack_array, 0, ack_array.length) ;
			reverse_packet2.setAddress(InetAddress.getByName(server_ip)) ;
			reverse_packet2.setPort(9201) ;
			local_socket.send(reverse_packet2) ;
		}catch(SocketTimeoutException e){
			System.out.println("Return status of wap12 monitor: timeout") ;
			local_socket.close() ;
			throw e ;
		}catch(Exception e){
			e.printStackTrace() ;
			if (local_socket != null) local_socket.close() ;
			throw new Exception(e.toString()) ;
		}finally{
			end_time = System.currentTimeMillis() ;
			System.out.println("Connection Delay for "+local_ip+" :" + (end_time - begin_time)) ;
		}
		return local_socket ;
	}

	/**
	 * Builds the connect datagram as a five-byte lead-in including the tid, then the capability
	 * length and the header length as UintVars, then the capability block and the header block.
	 */
	public byte[] buildWspConnect(int transaction_id){
		Bytes connect_bytes = new Bytes() ;
		connect_bytes.addByte((byte)14) ;
		connect_bytes.addByte(buildTid(transaction_id)) ;
		connect_bytes.addByte((byte)2) ;
		connect_bytes.addByte((byte)1) ;
		connect_bytes.addByte((byte)0x10) ;
		//Capabilities
		Bytes cap_bytes = new Bytes() ;
		Int int_builder = new Int() ;
		Text text_builder = new Text(1) ;
		UintVar uintvar_builder = new UintVar() ;
		// Capability entries are written as a count byte followed by that many bytes; for example
		// 2 is followed by 0x82 and 0x30.
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x80) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x81) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x82) ;
		cap_bytes.addByte((byte)0x30) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x83) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x84) ;
		cap_bytes.addByte((byte)1) ;
		// The count 9 covers 0x86, 0x10 and whatever Text.build writes for client_sid, so changing
		// that string means changing this count.
		cap_bytes.addByte((byte)9) ;
		cap_bytes.addByte((byte)0x86) ;
		cap_bytes.addByte((byte)0x10) ;
		String client_sid = "x-up-1" ;
		text_builder.build(cap_bytes, client_sid) ;
		//Header
		WSPUtils wsp_utils = new WSPUtils() ;
		Bytes header_bytes = new Bytes() ;
		// Each header is a WSPUtils header code written with Int, followed by its value as an Int
		// code or as Text.
		int_builder.build(header_bytes, wsp_utils.getHeaderCode("User-Agent")) ;
		text_builder.build(header_bytes, "UA Test") ;
		int_builder.build(header_bytes, wsp_utils.getHeaderCode("Profile")) ;
		text_builder.build(header_bytes, "http://192.168.51.15:2080/www/a2.rdf") ;
		int_builder.build(header_bytes, wsp_utils.getHeaderCode("Accept-Charset")) ;
		int_builder.build(header_bytes, wsp_utils.getCharSet("utf-8")) ;
		int_builder.build(header_bytes, wsp_utils.getHeaderCode("Accept-Language")) ;
		int_builder.build(header_bytes, wsp_utils.getLanguageCode("zh")) ;
		//Accept Types
		String[] accept_types = { "application/vnd.wap.wmlc",
				                     "application/vnd.wap.wmlc;type=1108",
				                     "application/octet-stream"} ;

		int type_code = wsp_utils.getContentTypeCode("application/vnd.wap.wmlc");
		for(int i = 0 ; i < accept_types.length ; i ++){
			String type = accept_types[i] ;
			type_code = wsp_utils.getContentTypeCode(type) ;
			int_builder.build(header_bytes, wsp_utils.getHeaderCode("Accept")) ;
			// When getContentTypeCode returns -1 there is no code for the type, so its full string
			// is written as text instead.
			if(type_code != -1)
				int_builder.build(header_bytes, type_code) ;
			else{
				text_builder.build(header_bytes, type) ;
			}
		}
		//end accept types
		//Data: capabilities length, headers length, capabilities, headers
		cap_bytes.trim() ;
		// Both lengths are written before either block so that the receiver can split the
		// capability and header blocks. Each length is taken after trim from the same
		// getBytes(true) form that is appended below.
		uintvar_builder.build(connect_bytes ,cap_bytes.getBytes(true).length);
		header_bytes.trim() ;
		uintvar_builder.build(connect_bytes ,header_bytes.getBytes(true).length);
		connect_bytes.addByte(cap_bytes.getBytes(true) , 0 , cap_bytes.getBytes(true).length);
		connect_bytes.addByte(header_bytes.getBytes(true) , 0 , header_bytes.getBytes(true).length);
		connect_bytes.trim();
		return connect_bytes.getBytes() ;
	}


	/**
	 * Same lead-in and capabilities as the other overload, but the caller's content bytes take the
	 * place of the header block, and content.length goes into the header-length slot.
	 */
	public byte[] buildWspConnect(int transaction_id , byte[] content){
		Bytes connect_bytes = new Bytes() ;
		connect_bytes.addByte((byte)14) ;
		connect_bytes.addByte(buildTid(transaction_id)) ;
		connect_bytes.addByte((byte)2) ;
		connect_bytes.addByte((byte)1) ;
		connect_bytes.addByte((byte)0x10) ;
		//Capabilities
		Bytes cap_bytes = new Bytes() ;
		Int int_builder = new Int() ;
		Text text_builder = new Text(1) ;
		UintVar uintvar_builder = new UintVar() ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x80) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x81) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x82) ;
		cap_bytes.addByte((byte)0x30) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x83) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x84) ;
		cap_bytes.addByte((byte)1) ;
		cap_bytes.addByte((byte)9) ;
		cap_bytes.addByte((byte)0x86) ;
		cap_bytes.addByte((byte)0x10) ;
		String client_sid = "x-up-1" ;
		text_builder.build(cap_bytes, client_sid) ;
		//Header
		WSPUtils wsp_utils = new WSPUtils() ;
		Bytes header_bytes = new Bytes() ;
		//Data: capabilities length, content length, capabilities, content
		cap_bytes.trim() ;
		uintvar_builder.build(connect_bytes ,cap_bytes.getBytes(true).length);
		header_bytes.trim() ;
		uintvar_builder.build(connect_bytes ,content.length);
		connect_bytes.addByte(cap_bytes.getBytes(true) , 0 , cap_bytes.getBytes(true).length);
		connect_bytes.addByte(content);
		connect_bytes.trim();
		return connect_bytes.getBytes() ;
	}



	/**
	 * Each pass creates a tester on local port 8502 with a 50-second timeout, sends an accounting
	 * start for the username and then does a connect and a get.
	 */
	public static void main(String[] args) {
		// the gateway's and this machine's addresses, and the page's URL, as arguments
		String server_ip = args.length > 0 ? args[0] : "10.199.4.34" ;
		String local_ip = args.length > 1 ? args[1] : "10.199.4.27" ;
		WapTester wap_tester = null ;
		DatagramSocket local_socket = null ;
		byte[] send_array = null ;
		int transaction_id = 1 ;
		// Number of cycles to run; each one opens and closes its own socket.
		int loop_for_user = 1 ;
		String username = "460000000000001" ;
		RadiusTester radius = new RadiusTester(server_ip, "RADIUS_SHARED_SECRET", local_ip) ;
		for(int i = 0 ; i < loop_for_user ; i ++){
			wap_tester = new WapTester(server_ip,9201,local_ip,8502,50000 ) ;
			radius.SendAcctStart(username, local_ip) ;
			// The id is incremented before every request, so the first pass uses 2 for connect, 3
			// for get, 4 for resume and 5 for disconnect.
			transaction_id ++ ;
			byte[] hs_cap = null ;
			try (RandomAccessFile file = new RandomAccessFile("C:\\ethereal_cap\\hs_connect_wsp_headers" , "r")) {
				hs_cap = new byte[(int)file.length()] ;
				file.read(hs_cap) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			send_array = wap_tester.buildWspConnect(transaction_id);
			try{
				local_socket = wap_tester.sendWspConnect(transaction_id , send_array) ;
			}catch(SocketTimeoutException e){
				System.out.println("Return status of wap12 monitor: timeout") ;
			}catch(Exception e){
			}
			transaction_id ++ ;
			// Without a socket from connect there is no session to send the get on, so the rest of
			// the pass is skipped.
			if (local_socket == null) continue ;
			// The username is appended to the page URL given as the third argument or to the
			// default.
			send_array = wap_tester.buildWspGet(transaction_id ,(args.length > 2 ? args[2] : "http://192.168.51.16:2080/red.jsp?")+ username) ;
			byte[] get_reply = wap_tester.sendWspGet(transaction_id , send_array , local_socket) ;

			transaction_id ++ ;
			send_array = wap_tester.buildWspResume(transaction_id) ;

			transaction_id ++ ;
			byte[] hs_cap2 = null ;
			try {
				RandomAccessFile file2 = new RandomAccessFile("C:\\ethereal_cap\\DownloadFun\\df.post.hsc668" , "r") ;
				hs_cap2 = new byte[(int)file2.length()] ;
				file2.read(hs_cap2) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
			send_array = wap_tester.buildWspDisconnect(transaction_id) ;
			// Closing here frees local port 8502 so that the next pass can bind it again.
			local_socket.close() ;
		}
	}

	/**
	 * Three bytes: 24 followed by the two tid bytes.
	 */
	public byte[] buildWtpAck(int transaction_id){
		Bytes ack_bytes = new Bytes(new byte[18],0) ;
		ack_bytes.addByte((byte)24) ;
		ack_bytes.addByte(buildTid(transaction_id)) ;
		ack_bytes.trim() ;
		return ack_bytes.getBytes() ;
	}

	/**
	 * The URL length is written as a UintVar before the URL bytes. It is the character count, so
	 * it matches the bytes from getBytes only when every character encodes to one byte in the
	 * platform charset.
	 */
	public byte[] buildWspGet(int transaction_id , String ws_url){
		Bytes get_bytes = new Bytes() ;
		get_bytes.addByte((byte)0x0e) ;
		get_bytes.addByte(buildTid(transaction_id)) ;
		get_bytes.addByte((byte)0x12) ;
		UintVar uintvar_bulder = new UintVar() ;
		get_bytes.addByte((byte)0x40) ;
		uintvar_bulder.build(get_bytes, ws_url.length()) ;
		Int int_builder = new Int() ;
		Text text_builder = new Text(1) ;
		get_bytes.addByte(ws_url.getBytes()) ;
		WSPUtils wsp_utils = new WSPUtils() ;
		// Content-Id is looked up with getHeaderCode(2, ...), and its value is written as Text.
		int_builder.build(get_bytes, wsp_utils.getHeaderCode(2,"Content-Id")) ;
		text_builder.build(get_bytes, "<element.2@wapgw.example>" ) ;
		get_bytes.addByte((byte)0x10) ;
		int_builder.build(get_bytes, 2) ;
		int_builder.build(get_bytes, 15) ;
		get_bytes.trim() ;
		return get_bytes.getBytes() ;
	}

	/**
	 * Sends on the socket from sendWspConnect, waits up to time_out for one reply and acknowledges
	 * it. It returns the reply cut to its real length, so a 300-byte reply in the 8192-byte buffer
	 * comes back as 300 bytes. On timeout or any other failure it returns null.
	 */
	public byte[] sendWspGet(int transaction_id, byte[] get_array , DatagramSocket local_socket){
		byte[] reverse_array = null ;
	   try {
		DatagramPacket local_packet = null ;
		DatagramPacket reverse_packet = null ;
		local_packet = new DatagramPacket(get_array , 0 , get_array.length) ;
		local_packet.setAddress(InetAddress.getByName(server_ip)) ;
		local_packet.setPort(server_port) ;
		local_socket.send(local_packet) ;
		//reverse message
		byte[] buff = new byte[8192] ;
		reverse_packet = new DatagramPacket(buff,0,buff.length) ;
		local_socket.setSoTimeout(time_out) ;
		local_socket.receive(reverse_packet) ;
		// Copying to getLength keeps the unused tail of the buffer out of the result.
		reverse_array = java.util.Arrays.copyOf(buff, reverse_packet.getLength()) ;
		//send ack wtp
		byte[] ack_array = buildWtpAck(transaction_id) ;
		DatagramPacket reverse_packet2 = null ;
		reverse_packet2 = new DatagramPacket(ack_array, 0, ack_array.length) ;
		reverse_packet2.setAddress(InetAddress.getByName(server_ip)) ;
		reverse_packet2.setPort(9201) ;
		local_socket.send(reverse_packet2) ;
	    }catch(SocketTimeoutException e){
			System.out.println("Return status of wap12 monitor: timeout") ;
		}catch(Exception e){
			reverse_array = null ;
			e.printStackTrace() ;
		}
		return reverse_array ;
	}

	/**
	 * Sends a resume on an existing socket and acknowledges the single reply, whose contents are
	 * discarded. A timeout is only printed and other IOExceptions are ignored, so the caller gets
	 * no sign of failure.
	 */
	public void sendWspResume(int transaction_id, byte[] resume_array , DatagramSocket local_socket){
		   try {
			DatagramPacket local_packet = null ;
			DatagramPacket reverse_packet = null ;
			local_packet = new DatagramPacket(resume_array , 0 , resume_array.length) ;
			local_packet.setAddress(InetAddress.getByName(server_ip)) ;
			local_packet.setPort(server_port) ;
			local_socket.send(local_packet) ;
			//recieve from server
			byte[] buff = new byte[8192] ;
			reverse_packet = new DatagramPacket(buff,0,buff.length) ;
			local_socket.setSoTimeout(5000) ;
			local_socket.receive(reverse_packet) ;
			//send ack wtp
			byte[] ack_array = buildWtpAck(transaction_id) ;
			DatagramPacket reverse_packet2 = null ;
			reverse_packet2 = new DatagramPacket(ack_array, 0, ack_array.length) ;
			reverse_packet2.setAddress(InetAddress.getByName(server_ip)) ;
			reverse_packet2.setPort(9201) ;
			local_socket.send(reverse_packet2) ;
			}catch(SocketTimeoutException e){
				System.out.println("Return status of wap12 monitor: timeout") ;
			}catch(IOException e){
			}
	}


	/**
	 * Layout is byte 14, the tid, bytes 0 and 5, then session_id as a UintVar; a value of 0 is
	 * sent as is when no connect has succeeded.
	 */
	public byte[] buildWspDisconnect(int transaction_id){
		Bytes disconnect_bytes = new Bytes() ;
		disconnect_bytes.addByte((byte)14) ;
		disconnect_bytes.addByte(buildTid(transaction_id)) ;
		disconnect_bytes.addByte((byte)0) ;
		disconnect_bytes.addByte((byte)5) ;
		//Add session id
		UintVar uintvar_builder = new UintVar() ;
		uintvar_builder.build(disconnect_bytes, session_id) ;
		disconnect_bytes.trim() ;
		return disconnect_bytes.getBytes() ;
	}

	/**
	 * Only sends the disconnect datagram; it waits for no reply and sends no ack, and the socket
	 * stays open for the caller to close.
	 */
	public void sendWspDisconnect(int transaction_id ,byte[] disconnect_array , DatagramSocket local_socket){
		DatagramPacket local_packet = null ;
		DatagramPacket reverse_packet = null ;
		   try {
			local_packet = new DatagramPacket(disconnect_array , 0 , disconnect_array.length) ;
			local_packet.setAddress(InetAddress.getByName(server_ip)) ;
			local_packet.setPort(server_port) ;
			local_socket.send(local_packet) ;
		   }catch(Exception e){
			e.printStackTrace() ;
		   }
	}

	/**
	 * Keeps the low 16 bits of the id, high byte first. For example 300 becomes 0x01 and 0x2C, and
	 * 65537 encodes the same as 1.
	 */
	private byte[] buildTid(int transaction_id){
		byte[] tid_array = new byte[2] ;
		tid_array[0] = ((byte)(( transaction_id >> 8) & 0xff)) ;
		tid_array[1] = ((byte)(transaction_id & 0xff)) ;
		return tid_array ;
	}

	/**
	 * Same lead-in as the get request, then the URL length, a byte 7 and the URL, fixed header
	 * bytes, and finally header_array appended verbatim.
	 */
	public byte[] buildWspPost(int transaction_id , String ws_url , byte[] header_array){
		Bytes post_bytes = new Bytes() ;
		post_bytes.addByte((byte)0x0e) ;
		post_bytes.addByte(buildTid(transaction_id)) ;
		post_bytes.addByte((byte)0x12) ;
		UintVar uintvar_bulder = new UintVar() ;
		post_bytes.addByte((byte)0x60) ;
		uintvar_bulder.build(post_bytes, ws_url.length()) ;
		post_bytes.addByte((byte)7) ;
		Int int_builder = new Int() ;
		Text text_builder = new Text(1) ;
		post_bytes.addByte(ws_url.getBytes()) ;
		WSPUtils wsp_utils = new WSPUtils() ;
		post_bytes.addByte((byte)0xb3) ;
		post_bytes.addByte((byte)0x10) ;
		int_builder.build(post_bytes, 2) ;
		int_builder.build(post_bytes, 15) ;
		post_bytes.addByte((byte)0x10) ;
		int_builder.build(post_bytes, 0x10) ;
		int_builder.build(post_bytes, 0) ;
		post_bytes.addByte(header_array) ;
		post_bytes.trim() ;
		return post_bytes.getBytes() ;
	}

	/**
	 * Puts session_id right after the lead-in, then the capability length as a UintVar and the
	 * capability block.
	 */
	public byte[] buildWspResume(int transaction_id){
		Bytes resume_bytes = new Bytes() ;
		resume_bytes.addByte(((byte)0x0e)) ;
		resume_bytes.addByte(buildTid(transaction_id)) ;
		resume_bytes.addByte((byte)0x12) ;
		UintVar uintvar_builder = new UintVar() ;
		resume_bytes.addByte((byte)0x09) ;
		uintvar_builder.build(resume_bytes, session_id) ;
		//build headers
		Bytes cap_bytes = new Bytes() ;
		Int int_builder = new Int() ;
		Text text_builder = new Text(1) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x80) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)0x81) ;
		uintvar_builder.build(cap_bytes, 8192) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x82) ;
		cap_bytes.addByte((byte)0x30) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x83) ;
		cap_bytes.addByte((byte)3) ;
		cap_bytes.addByte((byte)2) ;
		cap_bytes.addByte((byte)0x84) ;
		cap_bytes.addByte((byte)1) ;
		// The length goes into resume_bytes ahead of the block it counts, so that the receiver
		// reads the count first.
		uintvar_builder.build(resume_bytes, cap_bytes.getLength()) ;
		cap_bytes.trim() ;
		resume_bytes.addByte(cap_bytes.getBytes()) ;
		resume_bytes.trim() ;
		return resume_bytes.getBytes() ;
	}

	/**
	 * Binds a new socket at new_ip on the same local_port, sends the resume, acknowledges one
	 * reply and returns the socket even after a timeout. If new_ip is the address of a still-open
	 * socket on that port, the bind fails and null is returned, so that socket must be closed
	 * first. Every other failure is swallowed.
	 */
	public DatagramSocket sendWspResume(int transaction_id, byte[] resume_array , String new_ip){
		DatagramSocket new_socket = null ;
	    try {
			new_socket = new DatagramSocket(local_port,InetAddress.getByName(new_ip)) ;
			DatagramPacket local_packet = null ;
			DatagramPacket reverse_packet = null ;
			local_packet = new DatagramPacket(resume_array , 0 , resume_array.length) ;
			local_packet.setAddress(InetAddress.getByName(server_ip)) ;
			local_packet.setPort(server_port) ;
			new_socket.send(local_packet) ;
			//recieve from server
			byte[] buff = new byte[8192] ;
			reverse_packet = new DatagramPacket(buff,0,buff.length) ;
			new_socket.setSoTimeout(time_out) ;
			new_socket.receive(reverse_packet) ;
			//send ack wtp
			byte[] ack_array = buildWtpAck(transaction_id) ;
			DatagramPacket reverse_packet2 = null ;
			reverse_packet2 = new DatagramPacket(ack_array, 0, ack_array.length) ;
			reverse_packet2.setAddress(InetAddress.getByName(server_ip)) ;
			reverse_packet2.setPort(server_port) ;
			new_socket.send(reverse_packet2) ;
			}catch(SocketTimeoutException e){
				System.out.println("Return status of wap12 monitor: timeout") ;
			}catch(Exception e){
			}
		return new_socket ;
	}
}
