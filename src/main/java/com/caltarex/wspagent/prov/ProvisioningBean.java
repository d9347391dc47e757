/*
 * Builds an in-memory tree of provisioning settings from a stream of parser events and then checks
 * that tree for required fields. A parser calls characteristic when a characteristic element
 * opens, parm for each parameter inside it, and closeCharacteristic when it closes. These calls
 * must come in document order, because the open-characteristic stack decides which bean receives
 * each parm. Top-level characteristics land in the public lists and the clientidentity field, and
 * nested ones are stored in lists on their enclosing bean. Each nested bean class accepts only its
 * own child characteristics and parameter names, and throws IllegalStateException for anything
 * else. isValid then walks the finished tree.
 */
package com.caltarex.wspagent.prov;

import java.util.ArrayList;

public class ProvisioningBean {
	
	/**
	 * Stack of the characteristics that are currently open, with the innermost one last; each call
	 * to characteristic pushes one entry and each call to closeCharacteristic pops one.
	 */
	private ArrayList beans = new ArrayList(5) ;
	/**
	 * Innermost open characteristic, which is always the last element of beans, or null when the
	 * stack is empty; parm writes into it.
	 */
	private CharacteristicBean currentBean = null ;
	
	public ArrayList pxlogical = new ArrayList(5) ;
	public ArrayList napdef = new ArrayList(5) ;
	public ArrayList bootstrap = new ArrayList(5) ;
	public CLIENTIDENTITY clientidentity ;
	public ArrayList vendorconfig = new ArrayList(5) ;
	
	/**
	 * An empty stack sends the name to the top-level dispatcher; otherwise the open bean decides
	 * which children it allows. If the dispatch throws, nothing is pushed, so the stack stays as
	 * it was. For example, NAPDEF and then NAPAUTHINFO gives the stack [NAPDEF, NAPAUTHINFO].
	 */
	public void characteristic(String name) {
		if (currentBean == null) {
			currentBean = newCharacteristic(name) ;
		} else {
			currentBean = currentBean.newCharacteristic(name) ;
		}
		beans.add(currentBean) ;
	}
	
	/**
	 * Pops the innermost characteristic and points currentBean at the new top of the stack. With
	 * [NAPDEF, NAPAUTHINFO], the first close leaves NAPDEF current and the second empties the
	 * stack, so the next open is dispatched at top level again.
	 */
	public void closeCharacteristic() {
		switch(beans.size()) {
		case 0 : 
			throw new IllegalStateException("Invalid XML: unexpected close of tag <characteristic>") ;
		case 1 : 
			// Once the last entry is removed there is no top to read, so currentBean is cleared
			// directly instead of being read with get(size - 1).
			beans.remove(0) ;
			currentBean = null ;
			break ;
		default : 
			beans.remove(beans.size() - 1) ;
			currentBean = (CharacteristicBean) beans.get(beans.size() - 1) ;
		}
	}
	

	/**
	 * A parameter is only legal inside an open characteristic. The name is checked first because
	 * every bean's newParm calls name.equals.
	 */
	public void parm(String name, String value) {
		if (name == null) 
			throw new IllegalStateException("Invalid XML: invalid tag <parm name=\""+name+"\" value=\""+value+"\"> (name is null)") ;
		if (currentBean == null) 
			throw new IllegalStateException("Invalid XML: unexpected tag <parm name=\""+name+"\" value=\""+value+"\">") ;
		currentBean.newParm(name, value) ;
	}
	
	/**
	 * Dispatches top-level characteristic names and records each new bean in its list. A name
	 * matches only exactly, with case counting. A second CLIENTIDENTITY is rejected because it is
	 * held in a single field rather than a list.
	 */
	public CharacteristicBean newCharacteristic(String name) {
		if (name.equals("PXLOGICAL")) {
			PXLOGICAL bean = new PXLOGICAL(this) ;
			pxlogical.add(bean) ;
			return bean ;
		} 
		if (name.equals("NAPDEF")) {
			NAPDEF bean = new NAPDEF(this) ;
			napdef.add(bean) ;
			return bean ;
		} 
		if (name.equals("BOOTSTRAP")) {
			BOOTSTRAP bean = new BOOTSTRAP(this) ;
			bootstrap.add(bean) ;
			return bean ;
		}
		if (name.equals("CLIENTIDENTITY")) {
			if (clientidentity != null )
				throw new IllegalStateException("Invalid XML: duplicate declaration of CLIENTIDENTITY") ;
			clientidentity = new CLIENTIDENTITY(this) ;
			return clientidentity ;
		}
		if (name.equals("VENDORCONFIG")) {
			VENDORCONFIG bean = new VENDORCONFIG(this) ;
			vendorconfig.add(bean) ;
			return bean ;
		}
		throw new IllegalStateException("Invalid XML: unexpected tag <characteristic name=\""+name+"\">") ;
	}
		
	/**
	 * The checks short-circuit in the order written. pxlogical is checked with the flag false, so
	 * at least one PXLOGICAL must exist. The other lists may be empty, and a missing
	 * CLIENTIDENTITY also counts as valid.
	 */
	public boolean isValid() {
		return checkList(pxlogical,false)
		&& checkList(napdef,true)
		&& checkList(bootstrap,true)
		&& (clientidentity==null ? true : clientidentity.isValid())
		&& checkList(vendorconfig,true) ;
	}
	
	/**
	 * Returns false for an empty list only when the flag is false; otherwise it requires every
	 * element's own isValid to be true. An empty list with the flag true passes, because the loop
	 * runs zero times.
	 */
	protected static boolean checkList(ArrayList list, boolean mandatory) {
		if (!mandatory && list.size() == 0) {
			return false ;
		}
		for (int i = 0 ; i < list.size() ; i++) {
			if (!((CharacteristicBean)list.get(i)).isValid()) 
				return false ;
		}
		return true ;
	}
	
	/**
	 * Used for single-valued parameters. A non-null previous value means the name was already
	 * seen, so the parameter is a duplicate. After that check, the value itself must be non-null.
	 */
	protected static void checkParm(String oldValue, String name, String value) {
		if (oldValue != null) 
			throw new IllegalStateException("Invalid XML: duplicate tag <parm name=\""+name+"\" value=\""+value+"\"> (previous value:"+oldValue+")") ;
		checkParm(name, value) ;
	}
	
	/**
	 * Used for repeatable parameters that are appended to a list; only a null value is rejected,
	 * and duplicate values are allowed.
	 */
	protected static void checkParm(String name, String value) {
		if (value == null) 
			throw new IllegalStateException("Invalid XML: invalid tag <parm name=\""+name+"\" value=\""+value+"\"> (value is null)") ;
	}
	
	/**
	 * Used for flag parameters that must appear without a value. The caller then stores the string
	 * "true", so a second occurrence finds a non-null old value and fails.
	 */
	protected static void checkNullParm(String oldValue, String name, String value) {
		if (oldValue != null) 
			throw new IllegalStateException("Invalid XML: duplicate tag <parm name=\""+name+"\" value=\""+value+"\">") ;
		if (value != null) 
			throw new IllegalStateException("Invalid XML: invalid tag <parm name=\""+name+"\" value=\""+value+"\"> (value must be null)") ;
	}
	
	/**
	 * Base for all characteristic beans. By default it rejects every child characteristic and
	 * every parameter with IllegalStateException, and subclasses override these methods only for
	 * the names they accept.
	 */
	private static abstract class CharacteristicBean {
		
		/**
		 * Always the top-level ProvisioningBean, even for nested beans: children are built with
		 * their creator's parent rather than the creator itself.
		 */
		protected ProvisioningBean parent ;
		
		public CharacteristicBean(ProvisioningBean parent) {
			this.parent = parent ;
		}
		
		public CharacteristicBean newCharacteristic(String name) {
			throw new IllegalStateException("Invalid XML: unexpected tag <characteristic name=\""+name+"\">") ;
		}
		
		public void newParm(String name,String value) {
			throw new IllegalStateException("Invalid XML: unexpected tag <parm name=\""+name+"\" value=\""+value+"\">") ;
		}
		
		public abstract boolean isValid() ;
	}

	////////////////////// BEANS //////////////////////////////
	
	public static class PXLOGICAL extends CharacteristicBean {
		
		public String proxy_id ;
		public String proxy_provider_id ;
		public String name ;
		public ArrayList domain = new ArrayList(5) ;
		public String trust ;
		public String master ;
		public String startpage ;
		public String basauth_id ;
		public String basauth_pw ;
		public String wsp_version ;
		public String pushenabled ;

		public ArrayList pxauthinfo = new ArrayList(5) ;
		public ArrayList port = new ArrayList(5) ;
		public ArrayList pxphysical = new ArrayList(5) ;
		
		public PXLOGICAL(ProvisioningBean parent) { super(parent) ; }
		
		/**
		 * Child beans are created with parent, the root object, not this. The new bean is also
		 * added to this bean's own list, so the tree shape comes from these lists.
		 */
		public CharacteristicBean newCharacteristic(String name) {
			if (name.equals("PXAUTHINFO")) {
				PXAUTHINFO bean = new PXAUTHINFO(parent) ;
				pxauthinfo.add(bean) ;
				return bean ;
			}
			if (name.equals("PORT")) {
				PORT bean = new PORT(parent) ;
				port.add(bean) ;
				return bean ;
			}
			if (name.equals("PXPHYSICAL")) {
				PXPHYSICAL bean = new PXPHYSICAL(parent) ;
				pxphysical.add(bean) ;
				return bean ;
			}
			return super.newCharacteristic(name) ;
		}

		/**
		 * Names the bean does not handle fall through to the base class, which throws. TRUST and
		 * MASTER are flags and store "true". DOMAIN can repeat.
		 */
		public void newParm(String name, String value) {
			if (name.equals("PROXY-ID")) {
				checkParm(proxy_id, name, value) ;
				proxy_id = value ;
			} else if (name.equals("PROXY-PROVIDER-ID")) {
				checkParm(proxy_provider_id, name, value) ;
				proxy_provider_id = value ;
			} else if (name.equals("NAME")) {
				checkParm(this.name, name, value) ;
				this.name = value ;
			} else if (name.equals("DOMAIN")) {
				checkParm(name, value) ;
				domain.add(value) ;
			} else if (name.equals("TRUST")) {
				checkNullParm(trust, name, value) ;
				trust = "true" ;
			} else if (name.equals("MASTER")) {
				checkNullParm(master, name, value) ;
				master = "true" ;
			} else if (name.equals("STARTPAGE")) {
				checkParm(startpage, name, value) ;
				startpage = value ;
			} else if (name.equals("BASAUTH-ID")) {
				checkParm(basauth_id, name, value) ;
				basauth_id = value ;
			} else if (name.equals("BASAUTH-PW")) {
				checkParm(basauth_pw, name, value) ;
				basauth_pw = value ;
			} else if (name.equals("WSP-VERSION")) {
				// A null value is replaced before checkParm runs, so this parameter never fails
				// the null-value check, though a duplicate still fails.
				if (value == null) 
					value = "1.2" ; // val default if ommitted
				checkParm(wsp_version, name, value) ;
				wsp_version = value ;
			} else if (name.equals("PUSHENABLED")) {
				// Whatever value arrives, only "true" is stored, so the field records only that
				// the parameter was present.
				if (value == null) 
					value = "0" ; // val default if ommitted
				checkParm(pushenabled, name, value) ;
				pushenabled = "true" ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Requires PROXY-ID and NAME. It also requires every PXAUTHINFO and PORT child to be
		 * valid, where zero children is allowed, and at least one valid PXPHYSICAL, because that
		 * list is checked with the flag false.
		 */
		public boolean isValid() {
			return proxy_id != null 
				&& name != null 
				&& checkList(pxauthinfo,true) 
				&& checkList(port,true)
				&& checkList(pxphysical,false) ;
		}
	}

	public static class PXAUTHINFO extends CharacteristicBean {
		
		public String pxauth_type ;
		public String pxauth_id ;
		public String pxauth_pw ;
		
		public PXAUTHINFO(ProvisioningBean parent) { super(parent) ; }
		
		public void newParm(String name, String value) {
			if (name.equals("PXAUTH-TYPE")) {
				checkParm(pxauth_type, name, value) ;
				pxauth_type = value ;
			} else if (name.equals("PXAUTH-ID")) {
				checkParm(pxauth_id, name, value) ;
				pxauth_id = value ;
			} else if (name.equals("PXAUTH-PW")) {
				checkParm(pxauth_pw, name, value) ;
				pxauth_pw = value ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Only PXAUTH-TYPE is required; the id and password may be absent.
		 */
		public boolean isValid() {
			return pxauth_type != null ;
		}
	}

	public static class PORT extends CharacteristicBean {
		
		public String portnbr ;
		public ArrayList service = new ArrayList(5) ;
		
		public PORT(ProvisioningBean parent) { super(parent) ; }
	
		/**
		 * SERVICE can repeat and each value is appended, while PORTNBR may appear only once.
		 */
		public void newParm(String name, String value) {
			if (name.equals("PORTNBR")) {
				checkParm(portnbr, name, value) ;
				portnbr = value ;
			} else if (name.equals("SERVICE")) {
				checkParm(name, value) ;
				service.add(value) ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * A port counts as valid once PORTNBR is set; an empty service list is allowed.
		 */
		public boolean isValid() {
			return portnbr != null ;
		}
	}

	public static class PXPHYSICAL extends CharacteristicBean {

		public String physical_proxy_id ;
		public ArrayList domain = new ArrayList(5) ;
		public String pxaddr ;
		public String pxaddrtype ;
		public String wsp_version ;
		public String pushenabled ;
		public ArrayList to_napid = new ArrayList(5) ;
		public ArrayList port = new ArrayList(5) ;
		
		public PXPHYSICAL(ProvisioningBean parent) { super(parent) ; }
		
		/**
		 * PORT is the only nested characteristic allowed here. It goes into this bean's own port
		 * list, which is separate from the PXLOGICAL port list.
		 */
		public CharacteristicBean newCharacteristic(String name) {
			if (name.equals("PORT")) {
				PORT bean = new PORT(parent) ;
				port.add(bean) ;
				return bean ;
			}
			return super.newCharacteristic(name) ;
		}

		/**
		 * Unlike PXLOGICAL, PUSHENABLED here is a value-less flag checked by checkNullParm, and
		 * TO-NAPID can repeat.
		 */
		public void newParm(String name, String value) {
			if (name.equals("PHYSICAL-PROXY-ID")) {
				checkParm(physical_proxy_id, name, value) ;
				physical_proxy_id = value ;
			} else if (name.equals("DOMAIN")) {
				checkParm(name, value) ;
				domain.add(value) ;
			} else if (name.equals("PXADDR")) {
				checkParm(pxaddr, name, value) ;
				pxaddr = value ;
			} else if (name.equals("PXADDRTYPE")) {
				checkParm(pxaddrtype, name, value) ;
				pxaddrtype = value ;
			} else if (name.equals("WSP-VERSION")) {
				checkParm(wsp_version, name, value) ;
				wsp_version = value ;
			} else if (name.equals("PUSHENABLED")) {
				checkNullParm(pushenabled, name, value) ;
				pushenabled = "true" ;
			}  else if (name.equals("TO-NAPID")) {
				checkParm(name,value) ;
				to_napid.add(value) ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Requires PHYSICAL-PROXY-ID, PXADDR and at least one TO-NAPID value. Nested PORT beans
		 * must be valid if any exist.
		 */
		public boolean isValid() {
			return physical_proxy_id != null 
				&& pxaddr != null 
				&& to_napid.size() > 0
				&& checkList(port,true) ;
		}		
	
	}
	
	public static class NAPDEF extends CharacteristicBean {

		public String napid ;
		public ArrayList bearer = new ArrayList(5) ;
		public String name ;
		public String internet ;
		public String nap_address ;
		public String nap_addrtype ;
		public String calltype ;
		public String local_addr ;
		public String local_addrtype ;
		public String linkspeed ;
		public String dnlinkspeed ;
		public String linger ;
		public String delivery_err_sdu ;
		public String delivery_order ;
		public String traffic_class ;
		public String max_sdu_size ;
		public String max_bitrate_uplink ;
		public String max_bitrate_dnlink ;
		public String residual_ber ;
		public String sdu_error_ratio ;
		public String traffic_handl_prio ;
		public String transfer_delay ;
		public String guaranteed_bitrate_uplink ;
		public String guaranteed_bitrate_dnlink ;
		public ArrayList napauthinfo = new ArrayList(5) ;
		public ArrayList validity = new ArrayList(5) ;
		
		public NAPDEF(ProvisioningBean parent) { super(parent) ; }
		
		/**
		 * NAPAUTHINFO and VALIDITY can each appear any number of times, and each one is appended
		 * to its list.
		 */
		public CharacteristicBean newCharacteristic(String name) {
			if (name.equals("NAPAUTHINFO")) {
				NAPAUTHINFO bean = new NAPAUTHINFO(parent) ;
				napauthinfo.add(bean) ;
				return bean ;
			}
			if (name.equals("VALIDITY")) {
				VALIDITY bean = new VALIDITY(parent) ;
				validity.add(bean) ;
				return bean ;
			}
			return super.newCharacteristic(name) ;
		}

		/**
		 * BEARER is the only repeatable parameter and INTERNET is the only flag; every other
		 * parameter is single-valued and keeps its string unparsed.
		 */
		public void newParm(String name, String value) {
			if (name.equals("NAPID")) {
				checkParm(napid, name, value) ;
				napid = value ;
			} else if (name.equals("BEARER")) {
				checkParm(name, value) ;
				bearer.add(value) ;
			} else if (name.equals("NAME")) {
				checkParm(this.name, name, value) ;
				this.name = value ;
			} else if  (name.equals("INTERNET")) {
				checkNullParm(internet, name, value) ;
				internet = "true" ;
			} else if  (name.equals("NAP-ADDRESS")) {
				checkParm(nap_address, name, value) ;
				nap_address = value ;
			} else if  (name.equals("NAP-ADDRTYPE")) {
				checkParm(nap_addrtype, name, value) ;
				nap_addrtype = value ;
			} else if  (name.equals("CALLTYPE")) {
				checkParm(calltype, name, value) ;
				calltype = value ;
			} else if  (name.equals("LOCAL-ADDR")) {
				checkParm(local_addr, name, value) ;
				local_addr = value ;
			} else if  (name.equals("LOCAL-ADDRTYPE")) {
				checkParm(local_addrtype, name, value) ;
				local_addrtype = value ;
			} else if  (name.equals("LINKSPEED")) {
				checkParm(linkspeed, name, value) ;
				linkspeed = value ;
			} else if  (name.equals("DNLINKSPEED")) {
				checkParm(dnlinkspeed, name, value) ;
				dnlinkspeed = value ;
			} else if  (name.equals("LINGER")) {
				checkParm(linger, name, value) ;
				linger = value ;
			} else if  (name.equals("DELIVERY-ERR-SDU")) {
				checkParm(delivery_err_sdu, name, value) ;
				delivery_err_sdu = value ;
			} else if  (name.equals("DELIVERY-ORDER")) {
				checkParm(delivery_order, name, value) ;
				delivery_order = value ;
			} else if  (name.equals("TRAFFIC-CLASS")) {
				checkParm(traffic_class, name, value) ;
				traffic_class = value ;
			} else if  (name.equals("MAX-SDU-SIZE")) {
				checkParm(max_sdu_size, name, value) ;
				max_sdu_size = value ;
			} else if  (name.equals("MAX-BITRATE-UPLINK")) {
				checkParm(max_bitrate_uplink, name, value) ;
				max_bitrate_uplink = value ;
			} else if  (name.equals("MAX-BITRATE-DNLINK")) {
				checkParm(max_bitrate_dnlink, name, value) ;
				max_bitrate_dnlink = value ;
			} else if  (name.equals("RESIDUAL-BER")) {
				checkParm(residual_ber, name, value) ;
				residual_ber = value ;
			} else if  (name.equals("SDU-ERROR-RATIO")) {
				checkParm(sdu_error_ratio, name, value) ;
				sdu_error_ratio = value ;
			} else if  (name.equals("TRAFFIC-HANDL-PRIO")) {
				checkParm(traffic_handl_prio, name, value) ;
				traffic_handl_prio = value ;
			} else if  (name.equals("TRANSFER-DELAY")) {
				checkParm(transfer_delay, name, value) ;
				transfer_delay = value ;
			} else if  (name.equals("GUARANTEED-BITRATE-UPLINK")) {
				checkParm(guaranteed_bitrate_uplink, name, value) ;
				guaranteed_bitrate_uplink = value ;
			} else if  (name.equals("GUARANTEED-BITRATE-DNLINK")) {
				checkParm(guaranteed_bitrate_dnlink, name, value) ;
				guaranteed_bitrate_dnlink = value ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Requires NAPID, NAME and NAP-ADDRESS, plus valid auth and validity children if there are
		 * any. Since VALIDITY.isValid is always true, only NAPAUTHINFO children can fail here.
		 */
		public boolean isValid() {
			return napid != null 
				&& name != null 
				&& nap_address != null 
				&& checkList(napauthinfo,true)
				&& checkList(validity,true) ;
		}		
	}

	public static class NAPAUTHINFO extends CharacteristicBean {

		public String authtype ;
		public String authname ;
		public String authsecret ;
		
		public NAPAUTHINFO(ProvisioningBean parent) { super(parent) ; }
	
		public void newParm(String name, String value) {
			if (name.equals("AUTHTYPE")) {
				checkParm(authtype, name, value) ;
				authtype = value ;
			} else if (name.equals("AUTHNAME")) {
				checkParm(authname, name, value) ;
				authname = value ;
			} else if (name.equals("AUTHSECRET")) {
				checkParm(authsecret, name, value) ;
				authsecret = value ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Only AUTHTYPE is required; the name and secret may be absent.
		 */
		public boolean isValid() {
			return authtype != null ;
		}
	}

	public static class VALIDITY extends CharacteristicBean {

		public String country ;
		public String network ;
		public String sid ;
		public String soc ;
		public String validuntil ;
		
		public VALIDITY(ProvisioningBean parent) { super(parent) ; }
	
		/**
		 * All five parameters are optional and single-valued; a repeat of any of them throws
		 * through checkParm.
		 */
		public void newParm(String name, String value) {
			if (name.equals("COUNTRY")) {
				checkParm(this.country, name, value) ;
				country = value ;
			} else if (name.equals("NETWORK")) {
				checkParm(network, name, value) ;
				network = value ;
			} else if (name.equals("SID")) {
				checkParm(sid, name, value) ;
				sid = value ;
			} else if (name.equals("SOC")) {
				checkParm(soc, name, value) ;
				soc = value ;
			} else if (name.equals("VALIDUNTIL")) {
				checkParm(validuntil, name, value) ;
				validuntil = value ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Any combination of parameters, including none, counts as valid.
		 */
		public boolean isValid() {
			return true ;
		}
	}

	public static class BOOTSTRAP extends CharacteristicBean {

		public String name ;
		public ArrayList network = new ArrayList(5) ;
		public String country ;
		public ArrayList proxy_id = new ArrayList(5) ;
		public String provurl ;
		public String context_allow ;
		
		public BOOTSTRAP(ProvisioningBean parent) { super(parent) ; }
	
		/**
		 * NETWORK and PROXY-ID can repeat and are collected in lists. The other parameters may
		 * appear only once.
		 */
		public void newParm(String name, String value) {
			if (name.equals("NAME")) {
				checkParm(this.name, name, value) ;
				this.name = value ;
			} else if (name.equals("NETWORK")) {
				checkParm(name, value) ;
				network.add(value) ;
			} else if (name.equals("COUNTRY")) {
				checkParm(country, name, value) ;
				country = value ;
			} else if (name.equals("PROXY-ID")) {
				checkParm(name, value) ;
				proxy_id.add(value) ;
			} else if (name.equals("PROVURL")) {
				checkParm(provurl, name, value) ;
				provurl = value ;
			} else if (name.equals("CONTEXT-ALLOW")) {
				checkParm(context_allow, name, value) ;
				context_allow = value ;
			} else 
				super.newParm(name, value) ;
		}
		
		/**
		 * Every parameter is optional, so any BOOTSTRAP passes validation.
		 */
		public boolean isValid() {
			return true ;
		}
	}

	public static class CLIENTIDENTITY extends CharacteristicBean {
		
		public String client_id ;
		
		public CLIENTIDENTITY(ProvisioningBean parent) { super(parent) ; }
		
		public void newParm(String name, String value) {
			if (name.equals("CLIENT-ID")) {
				checkParm(client_id, name, value) ;
				client_id = value ;
			} else 
				super.newParm(name, value) ;
		}

		/**
		 * CLIENT-ID is required whenever a CLIENTIDENTITY is present.
		 */
		public boolean isValid() {
			return client_id != null ;
		}		
	}

	public static class VENDORCONFIG extends CharacteristicBean {

		public String name ;
		
		public VENDORCONFIG(ProvisioningBean parent) { super(parent) ; }
		
		/**
		 * NAME may appear only once. Parameter names other than NAME do not reach the base class,
		 * so they are dropped without an exception.
		 */
		public void newParm(String name, String value) {
			if (name.equals("NAME")) {
				checkParm(this.name, name, value) ;
				this.name = value ;
			}
		}

		/**
		 * NAME is required; an unrecognised parameter never affects the result.
		 */
		public boolean isValid() {
			return name != null ;
		}		
	}
}
