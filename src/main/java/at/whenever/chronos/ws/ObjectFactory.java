package at.whenever.chronos.ws;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the at.whenever.chronos.ws package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These local names must match the schema's global element names exactly, including case. The
     * wrapper elements start lowercase, while MaterialList and Material start uppercase.
     */
    private final static QName _AddMaterialListe_QNAME = new QName("http://ws.chronos.whenever.at/", "addMaterialListe");
    private final static QName _GetMaterial_QNAME = new QName("http://ws.chronos.whenever.at/", "getMaterial");
    private final static QName _MaterialList_QNAME = new QName("http://ws.chronos.whenever.at/", "MaterialList");
    private final static QName _GetMaterialResponse_QNAME = new QName("http://ws.chronos.whenever.at/", "getMaterialResponse");
    private final static QName _AddMaterial_QNAME = new QName("http://ws.chronos.whenever.at/", "addMaterial");
    private final static QName _AddMaterialResponse_QNAME = new QName("http://ws.chronos.whenever.at/", "addMaterialResponse");
    private final static QName _AddMaterialListeResponse_QNAME = new QName("http://ws.chronos.whenever.at/", "addMaterialListeResponse");
    /**
     * The element Material differs only in case from the type material that it carries. Both names
     * have to stay as they are to match the schema.
     */
    private final static QName _Material_QNAME = new QName("http://ws.chronos.whenever.at/", "Material");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: at.whenever.chronos.ws
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link MaterialList }
     * 
     */
    public MaterialList createMaterialList() {
        // Plain constructors. ChronosMaterial lists this factory in XmlSeeAlso, so the JAXBContext
        // learns every type through it.
        return new MaterialList();
    }

    /**
     * Create an instance of {@link AddMaterial }
     * 
     */
    public AddMaterial createAddMaterial() {
        return new AddMaterial();
    }

    /**
     * Create an instance of {@link Material }
     * 
     */
    public Material createMaterial() {
        return new Material();
    }

    /**
     * Create an instance of {@link AddMaterialListeResponse }
     * 
     */
    public AddMaterialListeResponse createAddMaterialListeResponse() {
        return new AddMaterialListeResponse();
    }

    /**
     * Create an instance of {@link GetMaterialResponse }
     * 
     */
    public GetMaterialResponse createGetMaterialResponse() {
        return new GetMaterialResponse();
    }

    /**
     * Create an instance of {@link AddMaterialListe }
     * 
     */
    public AddMaterialListe createAddMaterialListe() {
        return new AddMaterialListe();
    }

    /**
     * Create an instance of {@link AddMaterialResponse }
     * 
     */
    public AddMaterialResponse createAddMaterialResponse() {
        return new AddMaterialResponse();
    }

    /**
     * Create an instance of {@link GetMaterial }
     * 
     */
    public GetMaterial createGetMaterial() {
        // GetMaterial is the request wrapper named in the getMaterial operation's RequestWrapper.
        return new GetMaterial();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddMaterialListe }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "addMaterialListe")
    public JAXBElement<AddMaterialListe> createAddMaterialListe(AddMaterialListe value) {
        // A null scope declares a global element. The element name comes from the QName, not from
        // the class, so the same value could be wrapped under another name.
        return new JAXBElement<AddMaterialListe>(_AddMaterialListe_QNAME, AddMaterialListe.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetMaterial }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "getMaterial")
    public JAXBElement<GetMaterial> createGetMaterial(GetMaterial value) {
        return new JAXBElement<GetMaterial>(_GetMaterial_QNAME, GetMaterial.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link MaterialList }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "MaterialList")
    public JAXBElement<MaterialList> createMaterialList(MaterialList value) {
        // Same method name as the no-argument creator but takes the value to wrap. JAXB finds this
        // overload through XmlElementDecl, not by its name.
        return new JAXBElement<MaterialList>(_MaterialList_QNAME, MaterialList.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetMaterialResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "getMaterialResponse")
    public JAXBElement<GetMaterialResponse> createGetMaterialResponse(GetMaterialResponse value) {
        return new JAXBElement<GetMaterialResponse>(_GetMaterialResponse_QNAME, GetMaterialResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddMaterial }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "addMaterial")
    public JAXBElement<AddMaterial> createAddMaterial(AddMaterial value) {
        // The wrapped value is not copied. The element marshals whatever the object holds at that
        // moment.
        return new JAXBElement<AddMaterial>(_AddMaterial_QNAME, AddMaterial.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddMaterialResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "addMaterialResponse")
    public JAXBElement<AddMaterialResponse> createAddMaterialResponse(AddMaterialResponse value) {
        return new JAXBElement<AddMaterialResponse>(_AddMaterialResponse_QNAME, AddMaterialResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AddMaterialListeResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "addMaterialListeResponse")
    public JAXBElement<AddMaterialListeResponse> createAddMaterialListeResponse(AddMaterialListeResponse value) {
        return new JAXBElement<AddMaterialListeResponse>(_AddMaterialListeResponse_QNAME, AddMaterialListeResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Material }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.chronos.whenever.at/", name = "Material")
    public JAXBElement<Material> createMaterial(Material value) {
        // Wraps a material-typed value under the element named Material, using the fixed QName
        // declared above.
        return new JAXBElement<Material>(_Material_QNAME, Material.class, null, value);
    }

}
