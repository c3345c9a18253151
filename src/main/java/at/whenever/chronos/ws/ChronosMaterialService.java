/*
 * Builds JAX-WS client proxies for the material service. The default WSDL URL is parsed once in
 * the static initializer. A parse error is stored rather than thrown, so the class still loads;
 * __getWsdlLocation rethrows it when a constructor without a URL runs. Constructors that take an
 * explicit WSDL URL skip that check. getChronosMaterialPort then returns a ChronosMaterial proxy
 * for the ChronosMaterialPort port.
 */
package at.whenever.chronos.ws;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "ChronosMaterialService", 
                  wsdlLocation = "http://localhost/Chronos/ws/ChronosMaterial?wsdl",
                  targetNamespace = "http://ws.chronos.whenever.at/") 
public class ChronosMaterialService extends Service {

    private final static URL CHRONOSMATERIALSERVICE_WSDL_LOCATION;
    /**
     * Holds the URL parse failure, or null when parsing succeeded; exactly one of this and the
     * WSDL location is non-null.
     */
    private final static WebServiceException CHRONOSMATERIALSERVICE_EXCEPTION;
    private final static QName CHRONOSMATERIALSERVICE_QNAME = new QName("http://ws.chronos.whenever.at/", "ChronosMaterialService");

    static {
        // Locals let both final statics be assigned exactly once after the try, whichever branch
        // runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("http://localhost/Chronos/ws/ChronosMaterial?wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        CHRONOSMATERIALSERVICE_WSDL_LOCATION = url;
        CHRONOSMATERIALSERVICE_EXCEPTION = e;
    }

    /**
     * Uses the default WSDL location and throws the stored WebServiceException if that URL could
     * not be parsed.
     */
    public ChronosMaterialService() {
        super(__getWsdlLocation(), CHRONOSMATERIALSERVICE_QNAME);
    }

    public ChronosMaterialService(WebServiceFeature... features) {
        super(__getWsdlLocation(), CHRONOSMATERIALSERVICE_QNAME, features);
    }

    /**
     * An explicit WSDL URL bypasses the default location and its stored error.
     */
    public ChronosMaterialService(URL wsdlLocation) {
        super(wsdlLocation, CHRONOSMATERIALSERVICE_QNAME);
    }

    public ChronosMaterialService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, CHRONOSMATERIALSERVICE_QNAME, features);
    }

    /**
     * Lets callers bind to a service QName other than the default one.
     */
    public ChronosMaterialService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public ChronosMaterialService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }
    

    /**
     *
     * @return
     *     returns ChronosMaterial
     */
    @WebEndpoint(name = "ChronosMaterialPort")
    public ChronosMaterial getChronosMaterialPort() {
        // The port QName must match a port declared in the WSDL for getPort to bind the
        // ChronosMaterial interface.
        return super.getPort(new QName("http://ws.chronos.whenever.at/", "ChronosMaterialPort"), ChronosMaterial.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns ChronosMaterial
     */
    @WebEndpoint(name = "ChronosMaterialPort")
    public ChronosMaterial getChronosMaterialPort(WebServiceFeature... features) {
        return super.getPort(new QName("http://ws.chronos.whenever.at/", "ChronosMaterialPort"), ChronosMaterial.class, features);
    }

    /**
     * Returns the default WSDL location, or throws the error raised while parsing it.
     */
    private static URL __getWsdlLocation() {
        if (CHRONOSMATERIALSERVICE_EXCEPTION != null) {
            throw CHRONOSMATERIALSERVICE_EXCEPTION;
        }
        return CHRONOSMATERIALSERVICE_WSDL_LOCATION;
    }

}
