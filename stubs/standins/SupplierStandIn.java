// Stand-in for the suppliers' HTTPS host (Electronic Partner): serves the files of a folder to
// GET requests and answers the POSTed stock query from the table bestand.csv in that folder
// (lines artnr;lagernr;amount).
package standins;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * A POST gets one artikel element for each bestand.csv line whose three fields start with an artnr
 * of the query, scanning the whole table again for each artnr; any other request is a file GET,
 * answered with 404 outside the folder.
 */
public class SupplierStandIn implements HttpHandler {

    private final File folder;

    public SupplierStandIn(File folder) {
        this.folder = folder;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder answer = new StringBuilder("<?xml version=\"1.0\"?><bestandsantwort>");
            Matcher artnr = Pattern.compile("<artnr>(.*?)</artnr>").matcher(query);
            File table = new File(folder, "bestand.csv");
            List<String> lines = table.exists() ? Files.readAllLines(table.toPath()) : new ArrayList<String>();
            int count = 0;
            while (artnr.find()) {
                for (String line : lines) {
                    String[] cols = line.split(";");
                    if (cols.length == 3 && cols[0].equals(artnr.group(1))) {
                        answer.append("<artikel artnr=\"").append(cols[0]).append("\"><bestand lagernr=\"").append(cols[1])
                                .append("\">").append(cols[2]).append("</bestand></artikel>");
                        count++;
                    }
                }
            }
            answer.append("</bestandsantwort>");
            System.out.println("stock query " + path + ": " + count + " answered");
            StandIns.answer(exchange, 200, "text/xml", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(folder, path);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
            System.out.println("GET " + path + ": not found");
            StandIns.answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("GET " + path + ": " + file.length() + " bytes");
        StandIns.answer(exchange, 200, file.getName().endsWith(".zip") ? "application/zip" : "text/html", Files.readAllBytes(file.toPath()));
    }
}
