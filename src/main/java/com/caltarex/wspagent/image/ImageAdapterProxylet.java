package com.caltarex.wspagent.image;

import alcatel.tess.hometop.gateways.proxylet.http.HttpSessionFacade;

import com.caltarex.converter.ConverterImplementations;
import com.caltarex.converter.interfaces.ImageConverterItf;
import com.caltarex.proxylet.ProxyletConfig;
import com.caltarex.proxylet.ProxyletContext;
import com.caltarex.proxylet.ProxyletException;
import com.caltarex.proxylet.event.ProxyletConfigEvent;
import com.caltarex.proxylet.event.ProxyletConfigListener;
import com.caltarex.proxylet.http.BufferedHttpResponseProxylet;
import com.caltarex.proxylet.http.HttpBody;
import com.caltarex.proxylet.http.HttpHeaders;
import com.caltarex.proxylet.http.HttpRequestProlog;
import com.caltarex.proxylet.http.HttpResponse;
import com.caltarex.proxylet.http.HttpResponseProlog;
import com.caltarex.proxylet.http.StreamedHttpRequestProxylet;
import com.caltarex.uaprof.wap.PropertyNotFoundException;
import com.caltarex.uaprof.wap.WapProfile;
import com.caltarex.uaprof.wap.WapProfileProxylet;

import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This proxylet :
 * - intercepts the accept header, and adds the image types
 * supported by the Image Converter that the device
 * does not already claim it can accept.
 * - convert image if needed.
 */
public class ImageAdapterProxylet
        implements StreamedHttpRequestProxylet, BufferedHttpResponseProxylet, ProxyletConfigListener {
    private static final Object ORIGINAL_ACCEPT = new Object();
    private static final Object SKIP = new Object();
    private static final String ACCEPT_HEADER = "accept";
    private static final String ACCEPTED_CONTENT_TYPES = "imageConverter.acceptedContentTypes";

    // config parameter
    private static final String DEFAULT_COLOR_SET = "imageConverter.defaultColorSet";
    private static final boolean BAW = false;
    private static final boolean COLOR = true;
    // internal
    private static Vector acceptedContentTypes = new Vector();
    private static boolean defaultColorSet;
    private ProxyletContext ctx;

    /**
     * Configured types go into a static list shared by every instance and appended to on each
     * init. A type's position in that list is its preference rank, lower meaning preferred. The
     * colour default is true when the parameter is unset.
     */
    public void init(ProxyletConfig proxyletConfig) throws ProxyletException {
        ctx = proxyletConfig.getProxyletContext();
        proxyletConfig.registerProxyletConfigListener(this);

        defaultColorSet = proxyletConfig.getBooleanParameter(DEFAULT_COLOR_SET, COLOR);

        String s = proxyletConfig.getStringParameter(ACCEPTED_CONTENT_TYPES);
        StringTokenizer st = new StringTokenizer(s);
        String type;
        while (st.hasMoreElements()) {
            type = (String) st.nextElement();
            acceptedContentTypes.addElement(type);
            if (ctx.isDebugEnabled()) {
                ctx.debug("supported content types " + type);
            }
        }
        ctx.log("image converter proxylet initialized");
    }

    public void destroy() {
    }

    public String getProxyletInfo() {
        return "[ImageAdapterProxylet] ";
    }

    public void configEvent(ProxyletConfigEvent proxyletConfigEvent) throws ProxyletException {
        if (ctx.isDebugEnabled()) {
            ctx.debug("Config event");
        }
    }

    public int accept(HttpRequestProlog httpRequestProlog, HttpHeaders headers) {
        return 3;
    }

    public int doRequestHeaders(HttpRequestProlog httpRequestProlog, HttpHeaders headers) throws ProxyletException {
        // intercept the accept headers. Keep the device request asked.
        // and modify the headers in order not to ask the converter what
        // the device has already said it supports ...

        String accept = headers.getHeader(ACCEPT_HEADER);
        if (ctx.isDebugEnabled()) {
            ctx.debug("received accept " + accept);
        }
        // keep the orginal accept headers.
        httpRequestProlog.getRequest().setAttribute(ORIGINAL_ACCEPT, accept);

        // step 1 : check which headers are already there
        Vector deviceAccepts = new Vector();
        // Only the start of each header value is tested, so a wildcard is seen only when a value
        // begins with it. Once one is found, the SKIP flag makes the response side ignore this
        // exchange, and the Accept header is left unchanged.
        Enumeration e;
        for (e = headers.getHeaders(ACCEPT_HEADER); (e != null) && e.hasMoreElements(); ) {
            String val = (String) e.nextElement();

            if (val.startsWith("image/*") || val.startsWith("*/*")) {
                if (ctx.isDebugEnabled()) {
                    ctx.debug("all image formats accepted by terminal");
                }
                // add a flag to skip the next body processing and return immediately
                httpRequestProlog.getRequest().setAttribute(SKIP, SKIP);
                return 10000;
            }

            if (val.startsWith("image/")) {
                deviceAccepts.addElement(val);
            }
        }

        ImageConverterItf imageConverter = ConverterImplementations.getImageConverter();
        Vector availableTypes = (Vector) imageConverter.getSupportedFormats();
        // the i loop goes through the converter accepted types
        for (int i = 0; i < availableTypes.size(); i++) {
            String availableType = (String) availableTypes.elementAt(i);
            // the j loop goes through the (multiple) device accept headers
            boolean alreadyAccepted = false;
            for (int j = 0; j < deviceAccepts.size(); j++) {
                String deviceType = (String) deviceAccepts.elementAt(j);
                // A converter type counts as accepted when some device value begins with it, so
                // "image/png;q=0.8" covers "image/png".
                if (deviceType.startsWith(availableType)) {
                    // the converter type is already accepted by the device.
                    alreadyAccepted = true;
                    break;
                }
            }

            if (!alreadyAccepted) {
                // the converter type is newly accepted. add it to the
                // new accept headers.
                if (accept == null) {
                    accept = availableType;
                } else {
                    accept += "," + availableType;
                }
            }
        }
        // modify the current accept headers, to get
        // images that the converter supports
        // and are not already accepted by the device.
        if (accept != null) {
            headers.setHeader(ACCEPT_HEADER, accept);
            if (ctx.isDebugEnabled()) {
                ctx.debug("accept header set to " + accept);
            }
        }
        return 10000;
    }

    // the body is not modified ...
    public void doRequestBody(HttpBody httpBody, boolean endOfBody) throws ProxyletException {
    }

    /**
     * Only 200 responses whose content type begins with a configured type are handled. Anything
     * else, or a request flagged SKIP, is passed through.
     */
    public int accept(HttpResponseProlog httpResponseProlog, HttpHeaders headers) {
        if (httpResponseProlog.getStatus() != 200)
            return 0;
        // the device accepts all image formats
        if (httpResponseProlog.getRequest().getAttribute(SKIP) != null) {
            return 0;
        }

        String contentType = headers.getContentType();

        if (null == contentType)
            return 0;

        for (Object acceptedContentType : acceptedContentTypes) {
            String type = (String) acceptedContentType;
            if (contentType.startsWith(type)) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * Drops parameters, so "image/png;q=0.5" gives "image/png".
     */
    private String getImageMimeType(String type) {
        int paramBegin = type.indexOf(';');
        String imageType;
        if (paramBegin == -1) {
            imageType = type;
        } else {
            imageType = type.substring(0, paramBegin);
        }

        return imageType;
    }

    private boolean isConversionSupported(String from, String to) {
        if ((from == null) || (to == null)) {
            return false;
        }
        ImageConverterItf imageConverter = ConverterImplementations.getImageConverter();
        // The source is looked up by subtype only ("image/gif" becomes "gif"), while the target is
        // compared with the converter's entries as given.
        if (from.indexOf("/") != -1)
            from = from.substring(from.indexOf("/") + 1);
        List supported = imageConverter.getSupportedTransformation(from);
        for (int i = 0; i < supported.size(); i++) {
            if (ctx.isDebugEnabled()) {
                ctx.debug("asking for conversion from " + from + " to " + supported.get(i));
            }
            if (to.equals(supported.get(i))) return true;
        }

        return false;
    }

    /**
     * Unlisted types get Integer.MAX_VALUE, so they rank last but can still be chosen while
     * nothing better has been found.
     */
    private int getPreferenceOrder(String contentType) {
        int pref = Integer.MAX_VALUE;
        if (contentType == null) {
            return pref;
        }
        for (int i = 0; i < acceptedContentTypes.size(); i++) {
            if (contentType.equalsIgnoreCase((String) acceptedContentTypes.elementAt(i))) {
                return i;
            }
        }

        return pref;
    }

    // 1st param   : Content_type header of the response
    // 2nd param   : the Accept header given by the original client
    // 3rd param   : the preference order of the best type found so far
    public String getDestinationContentType(String contentType, String originalAccept, int lastPreference) {
        String type;
        int preference;

        String imageType = getImageMimeType(originalAccept);

        String sourceType = getImageMimeType(contentType);

        String bestType = null;

        if (isConversionSupported(sourceType, imageType)) {
            if (ctx.isDebugEnabled()) {
                ctx.debug("conversion supported " + sourceType + " / " + imageType);
            }
            type = imageType;
            preference = getPreferenceOrder(type);
            // Using <= lets a later candidate of equal rank replace an earlier one. With
            // configured "image/png image/gif", a best of gif (rank 1) is replaced by png (rank
            // 0), but not the other way round.
            if (preference <= lastPreference) {
                bestType = type;
            }
        }

        return bestType;
    }

    public int doResponse(HttpResponse httpResponse) throws ProxyletException {
        httpResponse.setAttribute("FullBody", "true");
        HttpHeaders headers = httpResponse.getHeaders();
        String contentType = headers.getContentType();
        if (ctx.isDebugEnabled()) {
            ctx.debug("received ct " + contentType);
        }
        String bestType = null;
        int bestPreference = Integer.MAX_VALUE;
        ImageConverterItf imageConverter = ConverterImplementations.getImageConverter();
        boolean color = defaultColorSet;
        StringTokenizer st = null;
        // A missing original Accept header is read as an empty list, which leaves the choice to
        // the UAProf.
        String originalAccept = (String) httpResponse.getRequest().getAttribute(ORIGINAL_ACCEPT);
        // step 1 : check the accept headers.
        for (st = new StringTokenizer(originalAccept == null ? "" : originalAccept, ","); st.hasMoreElements(); ) {
            String destType = ((String) st.nextElement()).trim();
            // The device already accepts the source type, so the body goes out unchanged. This is
            // checked before any image candidate for the same entry.
            if (destType.startsWith(contentType)) {
                // the no conversion is OK by itself !
                if (ctx.isDebugEnabled()) {
                    ctx.debug("no image conversion needed");
                }
                return 10001;
            }

            if (!destType.startsWith("image")) {
                // the current accept is not an image
                continue;
            }

            // this is an image type. check the preference order
            String tmp = getDestinationContentType(contentType, destType, bestPreference);
            if (tmp != null) {
                bestPreference = getPreferenceOrder(tmp);
                bestType = tmp;
            }
        }

        if (bestType != null) {
            if (ctx.isDebugEnabled()) {
                ctx.debug("accept header : choosen conversion " + contentType + " to " + bestType);
            }
        }

        // now the uaprof ...
        HttpSessionFacade httpSession = (HttpSessionFacade) httpResponse.getSession();
        WapProfile wapProfile = (WapProfile) httpSession.getAttribute(WapProfileProxylet.WAP_PROFILE_ATTR, false);
        if (wapProfile == null) {
            if (ctx.isDebugEnabled()) {
                ctx.debug("no uaprof found ");
            }
        } else {

            // find if the device supported image type could help.
            if (bestType == null) {
                // The UAProf accept list is consulted only when the Accept header gave no
                // convertible type, and bestPreference carries over from that pass.
                String[] images = wapProfile.getBrowserUA() != null ? wapProfile.getBrowserUA().getCcppAccept() : null;

                if (images == null && ctx.isDebugEnabled()) {
                    ctx.debug("UAPROF: no CcppAccept information available");
                }

                if (images != null) {
                    for (int i = 0; i < images.length; i++) {
                        // Entries that do not begin with "image" are passed over; only image types
                        // are candidates.
                        if (!images[i].startsWith("image")) {
                            // image types are skipped here
                            continue;
                        }
                        String tmp = getDestinationContentType(contentType, images[i], bestPreference);
                        if (tmp != null) {
                            bestPreference = getPreferenceOrder(tmp);
                            bestType = tmp;
                        }
                    }

                    if (bestType != null) {
                        if (ctx.isDebugEnabled()) {
                            ctx.debug("UAProf : choosen conversion " + contentType + " to " + bestType);
                        }
                    }
                }
            }

            // use the device color capability if the profile provides it
            try {
                // The colour capability is taken from the profile whenever one is present. If the
                // property is missing, the configured default stays.
                color = wapProfile.getHardwarePlatform().getColorCapable();
            } catch (PropertyNotFoundException exeption) {
                // Nothing ...
            }
        }

        // set the 'black and white' flag, according to the config default or the uaprof.
        if (ctx.isDebugEnabled()) {
            ctx.debug("setting bw color to " + (!color));
        }
        // The flag is set on the converter before any early return and before convert, so the
        // conversion below uses this device's setting.
        imageConverter.setBwColor(!color);

        // no suitable type found. cannot convert the image ...
        if (bestType == null) {
            if (ctx.isDebugEnabled()) {
                ctx.debug("image converter pxlet : no suitable conversion found");
            }
            return 10001;
        }

        // the content type already is the best type
        if (color && contentType.startsWith(bestType)) {
            // Reached only for colour devices. A black-and-white device still goes through
            // conversion even for the same type, so the converter applies the black-and-white
            // setting.
            if (ctx.isDebugEnabled()) {
                ctx.debug("image converter pxlet : no needed conversion");
            }
            return 10001;
        }

        // ok, transform the body.
        // this is the head request case
        if ("HEAD".equalsIgnoreCase(httpResponse.getRequest().getProlog().getMethod())) {
            // set back the best type as content type
            httpResponse.getHeaders().setContentType(bestType);
            // A HEAD response has no body to convert, so only the content type is rewritten.
            return 10001;
        }
        // substring(6) removes "image/", so both types must start with it; the converter takes
        // subtypes such as "png".
        String from = getImageMimeType(contentType).substring(6);
        String to = getImageMimeType(bestType).substring(6);

        if (ctx.isDebugEnabled()) {
            ctx.debug("converting body from " + from + " to " + to);
        }
        // The whole buffered body is converted. The length is recomputed after the new content is
        // set so the header matches it.
        byte[] content = httpResponse.getBody().getContent();
        byte[] newContent = imageConverter.convert(content, from, to);

        // drop old body
        httpResponse.getBody().clearContent();
        // set the converted image
        httpResponse.getBody().setContent(newContent, false);
        // set back the best type as content type
        httpResponse.getHeaders().setContentType(bestType);
        // put correct length in header
        httpResponse.setContentLength();

        return 10001;
    }

}
