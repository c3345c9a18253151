/*
 * Holds an item number and a price. The price is a Double, so it can be null.
 */
package main;

public class AktionMaterial {
    
    private String nummer;
    private Double Preis;

    public Double getPreis() {
        return Preis;
    }

    public void setPreis(Double Preis) {
        this.Preis = Preis;
    }

    public String getNummer() {
        return nummer;
    }

    public void setNummer(String nummer) {
        this.nummer = nummer;
    }
}
