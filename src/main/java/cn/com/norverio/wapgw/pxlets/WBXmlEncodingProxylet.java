/*
 * Encodes responses to WBXML through the inherited encoder and, when that throws, tries a chain of
 * recoveries in a fixed order. First the XML declaration is rewritten to a detected charset and
 * the body is text-encoded before encoding again; then the markup is repaired with Tidy and
 * encoded again. As a last resort either the configured error page or a saved copy of the original
 * body is encoded. A TextEncodingProxylet created in the constructor is configured alongside the
 * superclass in init and configEvent, and is used for the text-encoding steps. init must run
 * before doResponse, since the context is only set there.
 */
package cn.com.norverio.wapgw.pxlets;

import alcatel.tess.hometop.gateways.proxylets.encoding.JCharsetDetector;
import alcatel.tess.hometop.gateways.proxylets.encoding.TextEncodingProxylet;

import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.wspagent.wbxml.WBXMLEncodingProxylet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.w3c.tidy.Tidy;

/**
 * WBXML encoding proxylet which tries to recover when the encoding fails:
 * first by fixing the charset declared in the XML prolog, then by repairing
 * the markup with Tidy (a free Java opensource package), and finally by
 * encoding either a configured error page or the original content.
 */
public class WBXmlEncodingProxylet 
		extends WBXMLEncodingProxylet 
{
    private  ProxyletContext ctx=null;


  /**
   * Built in the constructor and given the same configuration as this proxylet, so that text
   * encoding follows the same parameters.
   */
  private TextEncodingProxylet encoding_pxlet=null;
  private  String err_page=null;
  /**
   * When true, the last resort encodes err_page; otherwise it restores the saved copy of the
   * original body.
   */
  private  boolean userDefaultErrPage=false;  


  /**
   * Returns the proxylet info.
   * @return the proxylet info
   */
  public String getProxyletInfo(){
	return getClass() + "  Copyright is Acme;  Version is:1.0  "; 
  }


  public WBXmlEncodingProxylet(){
  	encoding_pxlet = new TextEncodingProxylet();
  }
    


  public void init(ProxyletConfig config) 
  	throws ProxyletException
  {
    super.init(config);
    ctx=config.getProxyletContext();
    encoding_pxlet.init(config);
    err_page=config.getStringParameter("wbxml.errPage");
    userDefaultErrPage=config.getBooleanParameter("wbxml.userDefaultErrPage",false);       
  }

	/**
	 * Reload errors are swallowed so that the superclass still gets the event; the previous values
	 * stay in place if a parameter read throws before its assignment.
	 */
	public void configEvent(ProxyletConfigEvent event)
	{
    try
    {
		  encoding_pxlet.configEvent(event);
	 	  err_page=event.getProxyletConfig().getStringParameter("wbxml.errPage");
      userDefaultErrPage=event.getProxyletConfig().getBooleanParameter("wbxml.userDefaultErrPage",false);       
    }
    catch(Exception ex)
    {    	
    }
		super.configEvent(event);    		
  }


  public int doResponse(HttpResponse httpresponse) 
  	throws ProxyletException 
  {
    if (ctx.isDebugEnabled()) 
    		ctx.debug(getClass() + ".doResponse::httpresponse.getHeaders().getCharacterEncoding()==" + httpresponse.getHeaders().getCharacterEncoding());
    
    
    // The copy is taken before any encoding attempt, so the last resort can put back the bytes
    // exactly as received. It is skipped when the error page will replace the body anyway.
    byte[] backup=null;
    if(!userDefaultErrPage)
     backup=httpresponse.getBody().getContent().clone();    
    	  
    try 
    {	
      //NOTE:If the content is not encoded with UTF-8 , WBXMLEncodingProxylet may throw a ProxyletException!!!
      return super.doResponse(httpresponse);    		                
    }
    catch(Exception e) //try to fix the broken content-charset
    {
      try
      {
        if(ctx.isDebugEnabled())
          ctx.debug(getClass()+":error before handleCharsetErr::",e);
        // Each fallback in this chain starts only after the previous one has thrown.
        return handleCharsetErr(httpresponse);        
      }
      catch(Exception ex)
      {
        if(ctx.isDebugEnabled())
          ctx.debug(getClass()+":error before handleMalformErr::",e);
        try
        {
          return handleMalformErr(httpresponse);
        }
        catch(Exception ex01) //every procession has been tried failed !!
        {      
          if(ctx.isDebugEnabled())
            ctx.debug(getClass()+"::Unrecoverable Error! userDefaultErrPage="+userDefaultErrPage,ex01);
            
          HttpBody httpbody=httpresponse.getBody();              
          try
          {
              if(userDefaultErrPage)
              {
                 // The error page is text-encoded first and then WBXML-encoded, which is the same
                 // order that handleCharsetErr uses.
                 httpbody.setContent(err_page.getBytes());
                 //the error page is plain text: text-encode it first, then WBXML-encode it
                 encoding_pxlet.doResponse(httpresponse);
                 return super.doResponse(httpresponse);      
              }
              else
              {
                httpbody.setContent(backup);
                return super.doResponse(httpresponse); 
              }
          }
          catch(Exception see)
          {
            if (ctx.isDebugEnabled())
              ctx.debug(getClass() + "::Unrecoverable Error! errmsg="+see.getMessage());    			                    	
            // Reached only after every attempt has failed, including the final encode of the error
            // page or of the saved body.
            return 10001;
          }
        }
      }        
    }	
  }     

  
 
private int handleMalformErr(HttpResponse httpresponse) 
		  	throws ProxyletException 
  {
  	  HttpBody httpbody=httpresponse.getBody();
	  org.w3c.tidy.Tidy tidy = new org.w3c.tidy.Tidy();
			  
	  ByteArrayInputStream in = new ByteArrayInputStream(httpbody.getContent());
	  ByteArrayOutputStream out = new ByteArrayOutputStream();
	  if (ctx.isDebugEnabled())
    		ctx.debug("WBXML before tidy\n" + new String(httpbody.getContent()));
	  tidy.setXmlTags(true);
	  // The numeric encoding constant is passed to Tidy exactly as written.
	  tidy.setCharEncoding(3);
	  tidy.setQuoteAmpersand(false);		
	  tidy.parse(in, out);
	  if(ctx.isDebugEnabled()&&out!=null)
	    ctx.debug("out.size=="+out.size()+" WBXML after tidy\n"+new String(out.toByteArray()));
		  
	  // An empty Tidy result is turned into an exception, so doResponse moves on to its last
	  // resort instead of encoding an empty body.
	  if(out==null || out.size()==0){
	      throw new ProxyletException("cn.WBXmlEncodingProxylet.handleMalformErr::JTidy can not repaire it");
	  }
		  
	  httpbody.setContent(out.toByteArray());
	  return super.doResponse(httpresponse);
} 


  
 private int handleCharsetErr(HttpResponse httpresponse) 
		  	throws ProxyletException 
    {
      HttpBody httpbody=httpresponse.getBody();
      byte[] src=httpbody.getContent();
      // Used only when the detector reports neither a definite charset nor any probable ones;
      // otherwise the definite charset wins over the first probable one.
      String encoding="ISO-8859-1";      
      JCharsetDetector.JCharset charset = new JCharsetDetector().detect(httpresponse,ctx);
      if(null!=charset.getCharset())
         encoding=charset.getCharset();
      else
      if(charset.getProbCharsets()!=null && charset.getProbCharsets().length>0)
         encoding=charset.getProbCharsets()[0];          
      
      if(ctx.isDebugEnabled())
        ctx.debug(getClass()+".handleCharsetErr()::dest charset=="+encoding);
      
      byte[] dest=convertCoding(src,encoding);
      
      httpbody.setContent(dest,true);           
      // The body now declares the detected charset, and the text encoder runs before the WBXML
      // encoder sees it.
      encoding_pxlet.doResponse(httpresponse);    
      return super.doResponse(httpresponse);
    } 


    // replaces the first "<?...?>" declaration carrying an encoding by one declaring the given encoding
    private byte[] convertCoding(byte[] src,String encoding)
    {
      ByteArrayOutputStream bao=new ByteArrayOutputStream();
      String startToken="<?";
      String endToken="?>";      
      String temp=null;
      try
      {
        temp=new String(src);
        int sOffSet=temp.indexOf(startToken); //the first token
        if(sOffSet<0)
          return src;
        int eOffSet=temp.indexOf(endToken); 
        if(eOffSet<0)
          return src;
        // Taken from the first "<?" through the first "?>". For example, with src <?xml
        // version="1.0" encoding="GB2312"?><wml/> and encoding UTF-8, the result is <?xml
        // version="1.0" encoding="UTF-8"?><wml/>.
        String real=temp.substring(sOffSet,eOffSet+endToken.length());
         // A declaration without an encoding attribute is left as it is, and the source is
         // returned unchanged.
         if(real.indexOf("encoding")<0)
          return src;
        
        String declare="<?xml version=\"1.0\" encoding=\""+encoding+"\"?>";
        bao.write(src,0,sOffSet);
        bao.write(declare.getBytes());
        // Copies everything after the old declaration, so the bytes before and after it are kept
        // and only the declaration itself changes.
        bao.write(src,eOffSet+endToken.length(),src.length-eOffSet-endToken.length());
      }
      catch(Exception ex)
      {
        // On any failure the caller gets the unmodified source bytes.
        return src;
      }
      return bao.toByteArray();
  }

  
}
