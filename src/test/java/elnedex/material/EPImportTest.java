/*
 * Drives the Electronic Partner imports: the group update that writes catalog categories into
 * einstellungen.cfg.txt, the XML product import, and the |-separated price list import that also
 * reads a promotions page. Each test prepares served files or settings, calls run(), then checks
 * the stored materials or the written settings; a download address that is no URL must end a run
 * without an exception. runMain starts a class's main in a separate JVM, so the entry points are
 * checked as well as run().
 */
package elnedex.material;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import at.whenever.chronos.ws.Material;
import standins.ImportFixture;

/** Electronic Partner catalog groups, product XML and the |-separated price list with promotions. */
class EPImportTest extends ImportFixture {

    @Test
    void groupUpdateWritesCatalogGroupsIntoSettings() throws Exception {
        settings();
        // The first category spans several lines and the second sits on one line; both are read.
        zip(SERVED, "ep/catalog.zip", "catalog.xml", "<catalog>\n<category>\n <id>10</id>\n <attribute>Fernseher</attribute>\n</category>\n"
                + "<category><id>20</id><attribute>Audio</attribute></category>\n</catalog>\n");
        new EPGroupUpdateXML().run();
        Properties written = new Properties();
        written.load(new FileInputStream("einstellungen.cfg.txt"));
        // Categories become id=name pairs, each ending in ';', in file order.
        assertEquals("10=Fernseher;20=Audio;", written.getProperty("alleepgruppen"));
        // a download address that is no URL leaves the settings as they are
        settings("ep.gruppenurl=kaputt");
        assertDoesNotThrow(() -> new EPGroupUpdateXML().run());
    }

    private static String product(String id, String category, String prices) {
        // One product with id, name, category link, maker, EAN, text and the given price elements.
        return "<product>\n <product-id>" + id + "</product-id>\n <name>Name " + id + "</name>\n <category-link id=\"" + category + "\"/>\n"
                + " <manufacturer><name>Acme</name><manufacturer-product-id>AC-" + id + "</manufacturer-product-id></manufacturer>\n"
                + " <ean>EAN" + id + "</ean>\n <text>Text " + id + "</text>\n <prices>" + prices + "</prices>\n</product>\n";
    }

    @Test
    void materialXmlPricesProductsOfListedGroups() throws Exception {
        // alleepgruppen maps ids to names, ep.gruppen selects the ids to import.
        settings("alleepgruppen=10=Fernseher;20=Audio;", "ep.gruppen=10");
        zip(SERVED, "ep/content.zip", "products.xml", "<products>\n"
                + product("900001", "10", "<price type=\"ZVK0\" value=\"500.0\"/><price type=\"ZEVP\" value=\"599.0\"/>")
                + product("900002", "10", "<price type=\"ZVK0\" value=\"40.0\"/>")
                + product("900003", "10", "<price type=\"ZEVP\" value=\"99.0\"/>")
                + product("900004", "20", "<price type=\"ZVK0\" value=\"40.0\"/>") + "</products>\n");
        new EPMaterialUpdateXML().run();
        Material tv = held("Electronic Partner", "900001");
        assertNotNull(tv);
        assertEquals("Fernseher", tv.getMaingroup());
        assertEquals("Acme", tv.getVendorname());
        assertEquals("<p>Text 900001</p>", tv.getPublictext());
        // ZVK0 becomes the list price.
        assertEquals(500.0, tv.getListprice());
        // ZEVP is the gross sales price as it is
        assertEquals(599 / 1.2, tv.getSalesprice(), 1e-9);
        // ZVK0 40 less 2 % is 39.2, 5 % overhead 41.16, 40 % markup 57.624, gross 69.15 rounds to 69
        assertEquals(69 / 1.2, held("Electronic Partner", "900002").getSalesprice(), 1e-9);
        // no list price, and a group not in ep.gruppen
        assertEquals(2, chronos.materials.size());
    }

    @Test
    void materialXmlRunsWithoutGroupNamesAndSurvivesABadUrl() throws Exception {
        settings("ep.gruppen=10");
        zip(SERVED, "ep/content.zip", "products.xml", "<products>" + product("900006", "10", "<price type=\"ZVK0\" value=\"40.0\"/>") + "</products>");
        new EPMaterialUpdateXML().run();
        // Without alleepgruppen the main group falls back to the bare id.
        assertEquals("10", held("Electronic Partner", "900006").getMaingroup());
        settings("ep.url=kaputt");
        assertDoesNotThrow(() -> new EPMaterialUpdateXML().run());
    }

    /** A |-separated EP price list row of 55 columns. */
    private static String epRow(String number, String group, String maker, String list, String status) {
        // All 55 columns start empty; the last, 54, holds Hinweis, which 710006 blanks so its row
        // ends in empty columns.
        String[] f = new String[55];
        for (int i = 0; i < f.length; i++) {
            f[i] = "";
        }
        f[0] = number;
        f[1] = "Name " + number;
        f[4] = group;
        f[6] = maker;
        f[10] = "schwarz";
        f[13] = "ST";
        f[18] = status;
        f[25] = list;
        f[46] = "Lang " + number;
        f[54] = "Hinweis";
        return String.join("|", f) + "\n";
    }

    @Test
    void materialUpdateImportsPriceListWithPromotionsAndRules() throws Exception {
        settings("ep.gruppen=TV;Handys", "ep.picBase=pics");
        // The fourth cell of a promotions row is the article number, the sixth the gross price in
        // German format, 1.299,00 meaning 1299.
        write(SERVED, "ep/aktion.html", "<html><body><table border=1>\n<TBODY>\n"
                + "<tr><td>1</td><td>2</td><td>3</td><td>710002</td><td>5</td><td>1.299,00</td></tr>\n"
                + "</TBODY>\n</table></body></html>\n", "UTF-8");
        // 710006 ends in empty columns
        zip(SERVED, "ep/content.zip", "preisliste.txt", epRow("710000", "TV", "Acme", "10", "aktuell")
                + epRow("710006", "TV", "Acme", "10", "aktuell").replace("|Hinweis\n", "|\n")
                + epRow("710001", "TV", "Acme", "150", "aktuell") + epRow("710002", "TV", "Acme", "1000", "alt")
                + epRow("710003", "Handys", "HTC", "100", "aktuell") + epRow("710004", "Handys", "Acme", "100", "aktuell")
                + epRow("710005", "Audio", "Acme", "100", "aktuell"));
        // The picture path is the number zero-padded to seven digits, 0710001, under the folders
        // 071 and 07100; only 710001 gets a file.
        write(WORK, "pics/img/products400/071/07100/0710001.jpg", "jpg", "UTF-8");
        new EPMaterialUpdate().run();

        Material mat = held("Electronic Partner", "710001");
        assertNotNull(mat);
        // 150 less 2 % is 147, 5 % overhead 154.35, 5 % markup 162.07, gross 194.48 rounds to 194
        assertEquals(147.0, mat.getPurchaseprice(), 1e-9);
        assertEquals(194 / 1.2, mat.getSalesprice(), 1e-9);
        assertEquals("Acme Name 710001", mat.getText());
        assertTrue(mat.getPublictext().contains("Farbe: schwarz"));
        // The stored URL is relative to ep.picBase.
        assertEquals("/img/products400/071/07100/0710001.jpg", mat.getPictureurl());
        assertTrue(mat.isVisible());
        // the promotion price from the page is the gross price
        Material aktion = held("Electronic Partner", "710002");
        assertEquals(1299 / 1.2, aktion.getSalesprice(), 1e-9);
        assertNull(aktion.getPictureurl());
        // Status alt hides the material, though it is still stored.
        assertFalse(aktion.isVisible());
        assertNotNull(held("Electronic Partner", "710003"));
        // the header line, a phone of a maker not in ep.handy, a group not in ep.gruppen
        assertFalse(chronos.materials.containsKey("Electronic Partner/710000"));
        assertFalse(chronos.materials.containsKey("Electronic Partner/710004"));
        assertFalse(chronos.materials.containsKey("Electronic Partner/710005"));
        // A row ending in empty columns is still imported.
        assertNotNull(held("Electronic Partner", "710006"));
        // Left are 710001, 710002, 710003 and 710006.
        assertEquals(4, chronos.materials.size());
    }

    @Test
    void materialUpdateSendsEveryBatchBeforeReturningAndForgetsEndedPromotions() throws Exception {
        settings("ep.gruppen=TV");
        write(SERVED, "ep/aktion.html", "<html><body><table>\n<TBODY>\n"
                + "<tr><td>1</td><td>2</td><td>3</td><td>710002</td><td>5</td><td>1.299,00</td></tr>\n</TBODY>\n</table></body></html>\n", "UTF-8");
        StringBuilder rows = new StringBuilder(epRow("710000", "TV", "Acme", "10", "aktuell") + epRow("710002", "TV", "Acme", "150", "aktuell"));
        // 710000 as header, 710002 and 501 more rows give 502 materials.
        for (int i = 0; i < 501; i++) {
            rows.append(epRow(String.valueOf(720000 + i), "TV", "Acme", "10", "aktuell"));
        }
        zip(SERVED, "ep/content.zip", "preisliste.txt", rows.toString());
        // One instance runs twice, to show what it keeps between runs.
        EPMaterialUpdate update = new EPMaterialUpdate();
        update.run();
        // a batch of 501 went to the insert thread, the last one from run itself
        assertEquals(502, chronos.materials.size());
        assertEquals(1299 / 1.2, chronos.materials.get("Electronic Partner/710002").getSalesprice(), 1e-9);
        // the next run finds a page without the promotions table, as a login page
        write(SERVED, "ep/aktion.html", "<html><body>Anmeldung</body></html>\n", "UTF-8");
        zip(SERVED, "ep/content.zip", "preisliste.txt", epRow("710000", "TV", "Acme", "10", "aktuell") + epRow("710002", "TV", "Acme", "150", "aktuell"));
        update.run();
        // Without the table the promotion price is gone and 710002 falls back to the computed
        // gross 194.
        assertEquals(194 / 1.2, chronos.materials.get("Electronic Partner/710002").getSalesprice(), 1e-9);
        // a price list address that is no URL
        settings("ep.url=kaputt");
        assertDoesNotThrow(() -> new EPMaterialUpdate().run());
    }

    /** Each main runs its own class: the group update writes groups, the product import sends materials. */
    @Test
    void mainsRunTheirOwnClass() throws Exception {
        // The product import runs first, while alleepgruppen still names group 10; the group run
        // then replaces the list with 30=Foto; alone rather than adding to it.
        settings("alleepgruppen=10=Fernseher;", "ep.gruppen=10");
        zip(SERVED, "ep/catalog.zip", "catalog.xml", "<catalog><category><id>30</id><attribute>Foto</attribute></category></catalog>");
        zip(SERVED, "ep/content.zip", "products.xml", "<products>" + product("900005", "10", "<price type=\"ZVK0\" value=\"40.0\"/>") + "</products>");
        runMain(EPMaterialUpdateXML.class);
        assertNotNull(held("Electronic Partner", "900005"));
        runMain(EPGroupUpdateXML.class);
        Properties written = new Properties();
        written.load(new FileInputStream("einstellungen.cfg.txt"));
        assertEquals("30=Foto;", written.getProperty("alleepgruppen"));
    }

    /** Starts the class's main in a new JVM in the working folder, as a user does. */
    static void runMain(Class<?> main) throws Exception {
        // The folder above WORK holds the compiled classes, the lib jars and the log files.
        File target = WORK.getParentFile();
        // Headless, with the test key store as trust store, and a class path of classes plus every
        // jar in lib through the launcher's * wildcard; output and errors go to a log named after
        // the class.
        Process java = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Djavax.net.ssl.trustStore=" + KEYSTORE.getPath(), "-Djavax.net.ssl.trustStorePassword=changeit",
                "-cp", new File(target, "classes") + File.pathSeparator + new File(target, "lib") + "/*", main.getName())
                .directory(WORK).redirectErrorStream(true).redirectOutput(new File(target, main.getSimpleName() + ".log")).start();
        // waitFor blocks until the child ends; any exit code but 0 fails the test.
        assertEquals(0, java.waitFor());
    }
}
