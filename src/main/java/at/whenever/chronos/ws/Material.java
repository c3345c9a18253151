package at.whenever.chronos.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java-Klasse für material complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="material">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="calcpurchaseprice" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="companyid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="dateAdded" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="dateChanged" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="eancode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="icecat" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="listprice" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="machine1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="machine2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="maingroup" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="memberid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="mwstpercent" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="number" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="packageunit" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="pictureurl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="productiontime" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="publictext" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="purchaseprice" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="salesprice" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="stockalert" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="stocklastalerttime" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="stockminimum" type="{http://www.w3.org/2001/XMLSchema}double" minOccurs="0"/>
 *         &lt;element name="subgroup" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="subgroup1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tempData" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="text" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="textlong" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vendor" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vendorname" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="vendornumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="visible" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "material", propOrder = {
    "calcpurchaseprice",
    "companyid",
    "dateAdded",
    "dateChanged",
    "description",
    "eancode",
    "icecat",
    "id",
    "listprice",
    "machine1",
    "machine2",
    "maingroup",
    "memberid",
    "mwstpercent",
    "number",
    "packageunit",
    "pictureurl",
    "productiontime",
    "publictext",
    "purchaseprice",
    "salesprice",
    "stockalert",
    "stocklastalerttime",
    "stockminimum",
    "subgroup",
    "subgroup1",
    "tempData",
    "text",
    "textlong",
    "type",
    "vendor",
    "vendorname",
    "vendornumber",
    "visible"
})
public class Material {

    // The field names must stay equal to the propOrder entries, which fix the element order in the
    // schema sequence. Renaming one without the other makes JAXBContext creation fail.
    protected Double calcpurchaseprice;
    protected String companyid;
    // Mapped as xs:dateTime, so written values carry both a date and a time of day.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateAdded;
    // Same mapping as dateAdded. Nothing here keeps dateChanged at or after dateAdded.
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar dateChanged;
    protected String description;
    // A String, so leading zeros survive. No digit count or check digit is enforced.
    protected String eancode;
    protected String icecat;
    // A String, not a number. Nothing in this class checks its format or uniqueness.
    protected String id;
    // Prices are boxed Double so that null can mean the optional element is absent. Unboxing a
    // null result into a double throws a NullPointerException. Doubles are binary: 0.1 plus 0.2
    // gives 0.30000000000000004, so sums of prices can drift.
    protected Double listprice;
    protected String machine1;
    protected String machine2;
    protected String maingroup;
    protected String memberid;
    protected Double mwstpercent;
    // A String despite its name. No numeric parsing is applied.
    protected String number;
    protected String packageunit;
    protected String pictureurl;
    protected Double productiontime;
    protected String publictext;
    protected Double purchaseprice;
    protected Double salesprice;
    // A primitive because the schema requires the element. It is always marshalled, false by
    // default. A received message lacking it leaves false rather than failing, unless schema
    // validation is enabled.
    protected boolean stockalert;
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar stocklastalerttime;
    protected Double stockminimum;
    protected String subgroup;
    protected String subgroup1;
    protected String tempData;
    protected String text;
    protected String textlong;
    protected String type;
    protected String vendor;
    protected String vendorname;
    protected String vendornumber;
    // Required like stockalert. A new Material is sent with visible false unless it is set.
    protected boolean visible;

    /**
     * Ruft den Wert der calcpurchaseprice-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getCalcpurchaseprice() {
        // Returns null when the element was absent from the received message.
        return calcpurchaseprice;
    }

    /**
     * Legt den Wert der calcpurchaseprice-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setCalcpurchaseprice(Double value) {
        // Passing null drops the element from the next marshalled message instead of sending an
        // empty one.
        this.calcpurchaseprice = value;
    }

    /**
     * Ruft den Wert der companyid-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompanyid() {
        // An empty element is read as an empty string and an absent one as null. Callers that
        // treat both alike must check for both.
        return companyid;
    }

    /**
     * Legt den Wert der companyid-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompanyid(String value) {
        this.companyid = value;
    }

    /**
     * Ruft den Wert der dateAdded-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateAdded() {
        // Returns the stored calendar itself, not a copy. Changing it changes this Material.
        return dateAdded;
    }

    /**
     * Legt den Wert der dateAdded-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateAdded(XMLGregorianCalendar value) {
        // Keeps the caller's calendar object, so later changes the caller makes to it show up
        // here.
        this.dateAdded = value;
    }

    /**
     * Ruft den Wert der dateChanged-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getDateChanged() {
        return dateChanged;
    }

    /**
     * Legt den Wert der dateChanged-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setDateChanged(XMLGregorianCalendar value) {
        this.dateChanged = value;
    }

    /**
     * Ruft den Wert der description-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Legt den Wert der description-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Ruft den Wert der eancode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEancode() {
        return eancode;
    }

    /**
     * Legt den Wert der eancode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEancode(String value) {
        this.eancode = value;
    }

    /**
     * Ruft den Wert der icecat-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIcecat() {
        return icecat;
    }

    /**
     * Legt den Wert der icecat-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIcecat(String value) {
        this.icecat = value;
    }

    /**
     * Ruft den Wert der id-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Legt den Wert der id-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Ruft den Wert der listprice-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getListprice() {
        return listprice;
    }

    /**
     * Legt den Wert der listprice-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setListprice(Double value) {
        this.listprice = value;
    }

    /**
     * Ruft den Wert der machine1-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMachine1() {
        return machine1;
    }

    /**
     * Legt den Wert der machine1-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMachine1(String value) {
        this.machine1 = value;
    }

    /**
     * Ruft den Wert der machine2-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMachine2() {
        return machine2;
    }

    /**
     * Legt den Wert der machine2-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMachine2(String value) {
        this.machine2 = value;
    }

    /**
     * Ruft den Wert der maingroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaingroup() {
        return maingroup;
    }

    /**
     * Legt den Wert der maingroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaingroup(String value) {
        this.maingroup = value;
    }

    /**
     * Ruft den Wert der memberid-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMemberid() {
        return memberid;
    }

    /**
     * Legt den Wert der memberid-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMemberid(String value) {
        this.memberid = value;
    }

    /**
     * Ruft den Wert der mwstpercent-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getMwstpercent() {
        return mwstpercent;
    }

    /**
     * Legt den Wert der mwstpercent-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setMwstpercent(Double value) {
        // Stored as given. No range is checked.
        this.mwstpercent = value;
    }

    /**
     * Ruft den Wert der number-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
        return number;
    }

    /**
     * Legt den Wert der number-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Ruft den Wert der packageunit-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackageunit() {
        return packageunit;
    }

    /**
     * Legt den Wert der packageunit-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackageunit(String value) {
        this.packageunit = value;
    }

    /**
     * Ruft den Wert der pictureurl-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPictureurl() {
        return pictureurl;
    }

    /**
     * Legt den Wert der pictureurl-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPictureurl(String value) {
        // Kept as plain text and never parsed as a URL, so malformed values pass through
        // unchanged.
        this.pictureurl = value;
    }

    /**
     * Ruft den Wert der productiontime-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getProductiontime() {
        return productiontime;
    }

    /**
     * Legt den Wert der productiontime-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setProductiontime(Double value) {
        this.productiontime = value;
    }

    /**
     * Ruft den Wert der publictext-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublictext() {
        return publictext;
    }

    /**
     * Legt den Wert der publictext-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublictext(String value) {
        this.publictext = value;
    }

    /**
     * Ruft den Wert der purchaseprice-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getPurchaseprice() {
        // purchaseprice and calcpurchaseprice are separate fields. Neither is computed from the
        // other in this class.
        return purchaseprice;
    }

    /**
     * Legt den Wert der purchaseprice-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setPurchaseprice(Double value) {
        this.purchaseprice = value;
    }

    /**
     * Ruft den Wert der salesprice-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getSalesprice() {
        return salesprice;
    }

    /**
     * Legt den Wert der salesprice-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setSalesprice(Double value) {
        // No relation to purchaseprice or listprice is enforced. A sales price below the purchase
        // price is accepted.
        this.salesprice = value;
    }

    /**
     * Ruft den Wert der stockalert-Eigenschaft ab.
     * 
     */
    public boolean isStockalert() {
        // Uses the is prefix because the field is a primitive boolean. It can never return null.
        return stockalert;
    }

    /**
     * Legt den Wert der stockalert-Eigenschaft fest.
     * 
     */
    public void setStockalert(boolean value) {
        // Has no effect on stocklastalerttime. That field must be set separately if it should
        // change.
        this.stockalert = value;
    }

    /**
     * Ruft den Wert der stocklastalerttime-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStocklastalerttime() {
        return stocklastalerttime;
    }

    /**
     * Legt den Wert der stocklastalerttime-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStocklastalerttime(XMLGregorianCalendar value) {
        this.stocklastalerttime = value;
    }

    /**
     * Ruft den Wert der stockminimum-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getStockminimum() {
        return stockminimum;
    }

    /**
     * Legt den Wert der stockminimum-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setStockminimum(Double value) {
        // Accepts any value, including null, a negative number or NaN. No range is checked.
        this.stockminimum = value;
    }

    /**
     * Ruft den Wert der subgroup-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubgroup() {
        return subgroup;
    }

    /**
     * Legt den Wert der subgroup-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubgroup(String value) {
        this.subgroup = value;
    }

    /**
     * Ruft den Wert der subgroup1-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubgroup1() {
        return subgroup1;
    }

    /**
     * Legt den Wert der subgroup1-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubgroup1(String value) {
        this.subgroup1 = value;
    }

    /**
     * Ruft den Wert der tempData-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTempData() {
        return tempData;
    }

    /**
     * Legt den Wert der tempData-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTempData(String value) {
        this.tempData = value;
    }

    /**
     * Ruft den Wert der text-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getText() {
        return text;
    }

    /**
     * Legt den Wert der text-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setText(String value) {
        this.text = value;
    }

    /**
     * Ruft den Wert der textlong-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTextlong() {
        return textlong;
    }

    /**
     * Legt den Wert der textlong-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTextlong(String value) {
        this.textlong = value;
    }

    /**
     * Ruft den Wert der type-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Legt den Wert der type-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Ruft den Wert der vendor-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Legt den Wert der vendor-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendor(String value) {
        this.vendor = value;
    }

    /**
     * Ruft den Wert der vendorname-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorname() {
        return vendorname;
    }

    /**
     * Legt den Wert der vendorname-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorname(String value) {
        this.vendorname = value;
    }

    /**
     * Ruft den Wert der vendornumber-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendornumber() {
        return vendornumber;
    }

    /**
     * Legt den Wert der vendornumber-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendornumber(String value) {
        this.vendornumber = value;
    }

    /**
     * Ruft den Wert der visible-Eigenschaft ab.
     * 
     */
    public boolean isVisible() {
        // There is no way to tell an unset flag from an explicit false, since both read as false.
        return visible;
    }

    /**
     * Legt den Wert der visible-Eigenschaft fest.
     * 
     */
    public void setVisible(boolean value) {
        this.visible = value;
    }

}
