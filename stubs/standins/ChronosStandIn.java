// Stand-in for the ERP's material service: the SOAP port of ChronosMaterial and the JSON stock
// calls (setStock, getStockData). It keeps in memory what it is sent and prints one line a call.
package standins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.Material;
import at.whenever.chronos.ws.MaterialList;

/**
 * Tests read back what an importer sent through the public maps and lists, and the methods that
 * touch them hold the object's lock. A material sent with textimport false keeps the text, long
 * text and public text of the one already held, so only a text import changes them, while
 * addMaterial always stores the texts as sent.
 */
@WebService(endpointInterface = "at.whenever.chronos.ws.ChronosMaterial", serviceName = "ChronosMaterialService",
        portName = "ChronosMaterialPort", targetNamespace = "http://ws.chronos.whenever.at/")
public class ChronosStandIn implements ChronosMaterial, HttpHandler {

    /** Held materials by vendor + "/" + number. */
    public final Map<String, Material> materials = new LinkedHashMap<String, Material>();
    /** Stock amounts by vendor + "/" + number + "/" + stock place. */
    public final Map<String, String> stock = new LinkedHashMap<String, String>();
    /** The size of every list addMaterialListe was sent, in order. */
    public final List<Integer> batches = new ArrayList<Integer>();
    /** Every getStockData path served, in order. */
    public final List<String> stockDataCalls = new ArrayList<String>();

    public synchronized Material getMaterial(String number, String vendor) {
        Material mat = materials.get(vendor + "/" + number);
        System.out.println("getMaterial " + vendor + "/" + number + (mat == null ? ": none" : ": held"));
        return mat;
    }

    public synchronized void addMaterial(Material mat) {
        System.out.println("addMaterial");
        store(mat, true);
    }

    public synchronized void addMaterialListe(MaterialList list, boolean textimport) {
        System.out.println("addMaterialListe: " + list.getListe().size() + " materials, textimport " + textimport);
        batches.add(list.getListe().size());
        for (Material mat : list.getListe()) {
            store(mat, textimport);
        }
    }

    private void store(Material mat, boolean textimport) {
        String key = mat.getVendor() + "/" + mat.getNumber();
        Material held = materials.get(key);
        if (!textimport && held != null) {
            mat.setText(held.getText());
            mat.setTextlong(held.getTextlong());
            mat.setPublictext(held.getPublictext());
        }
        materials.put(key, mat);
        System.out.println("  " + key + " \"" + mat.getText() + "\" list " + mat.getListprice() + " purchase " + mat.getPurchaseprice()
                + " calc " + mat.getCalcpurchaseprice() + " sales " + mat.getSalesprice() + " group " + mat.getMaingroup()
                + " visible " + mat.isVisible() + " picture " + mat.getPictureurl());
    }

    /** The JSON calls: .../setStock/{vendor}/{number}/{lagerort}/{amount} and .../getStockData[/{vendor}]. */
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(path.indexOf("/Material/") + "/Material/".length()).split("/");
        String answer;
        int code = 200;
        synchronized (this) {
            if ("setStock".equals(parts[0]) && parts.length == 5) {
                stock.put(parts[1] + "/" + parts[2] + "/" + parts[3], parts[4]);
                answer = "OK";
                System.out.println("setStock " + parts[1] + "/" + parts[2] + " at " + parts[3] + ": " + parts[4]);
            } else if ("getStockData".equals(parts[0]) && parts.length <= 2) {
                StringBuilder numbers = new StringBuilder();
                for (Material mat : materials.values()) {
                    if (parts.length == 1 || parts[1].equals(mat.getVendor())) {
                        numbers.append(mat.getNumber()).append(';');
                    }
                }
                answer = numbers.toString();
                stockDataCalls.add(path);
                System.out.println("getStockData" + (parts.length == 2 ? " of " + parts[1] : "") + ": " + answer);
            } else {
                code = 404;
                answer = "unknown call " + path;
                System.out.println(answer);
            }
        }
        StandIns.answer(exchange, code, "text/plain", answer.getBytes("UTF-8"));
    }
}
