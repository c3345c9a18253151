/*
 * Declares the three operations of the material SOAP service as a JAX-WS endpoint interface.
 * Callers get a proxy for it from ChronosMaterialService, and each call is marshalled through the
 * request and response wrapper beans named in its annotations.
 */
package at.whenever.chronos.ws;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Operations use the ws.chronos.whenever.at namespace, while parameters and results use the empty
 * namespace, so they appear unqualified inside the wrapper elements.
 */
@WebService(targetNamespace = "http://ws.chronos.whenever.at/", name = "ChronosMaterial")
@XmlSeeAlso({ObjectFactory.class})
public interface ChronosMaterial {

    // Sends two strings as arg0 and arg1 and returns the Material read from the return element of
    // getMaterialResponse; that element has minOccurs 0, so the result can be null.
    @WebMethod
    @RequestWrapper(localName = "getMaterial", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.GetMaterial")
    @ResponseWrapper(localName = "getMaterialResponse", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.GetMaterialResponse")
    @WebResult(targetNamespace = "")
    public Material getMaterial(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    );

    // Wraps one Material in an addMaterial request; the empty response type means nothing comes
    // back on success.
    @WebMethod
    @RequestWrapper(localName = "addMaterial", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.AddMaterial")
    @ResponseWrapper(localName = "addMaterialResponse", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.AddMaterialResponse")
    public void addMaterial(
        @WebParam(name = "arg0", targetNamespace = "")
        at.whenever.chronos.ws.Material arg0
    );

    // arg1 is a primitive boolean, so it is always sent, while a null arg0 may be left out.
    @WebMethod
    @RequestWrapper(localName = "addMaterialListe", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.AddMaterialListe")
    @ResponseWrapper(localName = "addMaterialListeResponse", targetNamespace = "http://ws.chronos.whenever.at/", className = "at.whenever.chronos.ws.AddMaterialListeResponse")
    public void addMaterialListe(
        @WebParam(name = "arg0", targetNamespace = "")
        at.whenever.chronos.ws.MaterialList arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        boolean arg1
    );
}
