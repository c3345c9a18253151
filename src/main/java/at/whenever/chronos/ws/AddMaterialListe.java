package at.whenever.chronos.ws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für addMaterialListe complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="addMaterialListe">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://ws.chronos.whenever.at/}MaterialList" minOccurs="0"/>
 *         &lt;element name="arg1" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addMaterialListe", propOrder = { "arg0", "arg1" })
public class AddMaterialListe {

    // May be null. The request then omits arg0, and the server receives no list rather than an
    // empty one.
    protected MaterialList arg0;
    // A primitive because the schema requires arg1. It is always marshalled, and it is false
    // unless set. Unlike arg0, there is no way to leave it out.
    protected boolean arg1;

    /**
     * Ruft den Wert der arg0-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link MaterialList }
     *     
     */
    public MaterialList getArg0() {
        return arg0;
    }

    /**
     * Legt den Wert der arg0-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link MaterialList }
     *     
     */
    public void setArg0(MaterialList value) {
        this.arg0 = value;
    }

    /**
     * Ruft den Wert der arg1-Eigenschaft ab.
     * 
     */
    public boolean isArg1() {
        return arg1;
    }

    /**
     * Legt den Wert der arg1-Eigenschaft fest.
     * 
     */
    public void setArg1(boolean value) {
        // Only stores the flag. This class gives it no meaning and ties it to nothing in arg0.
        this.arg1 = value;
    }

}
