/*
 * Runs the Actebis, Wortmann, Meister and TechData price list imports end to end: each test writes
 * input files into the served or working folder, sets options, calls run() and then inspects the
 * materials, stock entries and batch sizes recorded on the service side. The asserted prices for
 * Actebis, Wortmann and TechData trace one chain: list price plus 5 % overhead, a markup chosen by
 * price tier, gross at factor 1.2 rounded to whole units, stored as that gross divided back by
 * 1.2. Row builders fill unused columns with indexed placeholders, so only the columns under test
 * carry real values.
 */
package elnedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import at.whenever.chronos.ws.Material;
import standins.ImportFixture;
import techdata.techDataMaterialUpdate;

/** Actebis, Wortmann, Meister and TechData price lists, run as their main does, against the stand-ins. */
class PriceListImportTest extends ImportFixture {

    /** An Actebis price list row: number, price and the three group levels. */
    private static String actebisRow(String number, String price, String g1, String g2, String g3) {
        // Eleven tab-separated columns: the number at 0, the price at 6 and the three group levels
        // at 8 to 10; the rest is filler derived from the number.
        return number + "\tV" + number + "\tMaker\tEAN" + number + "\tText " + number + "\tx\t" + price + "\tx\t" + g1 + "\t" + g2 + "\t" + g3 + "\n";
    }

    /**
     * Stock rows are number, tab, count, as in A1 followed by 7; an empty string gives an empty
     * stock file.
     */
    private static void actebisFiles(String rows, String stock) throws Exception {
        zip(SERVED, "pricelist-1.txt.zip", "pricelist-1.txt", rows);
        write(SERVED, "stock.txt", stock, "ISO-8859-1");
    }

    @Test
    void actebisFetchesListAndStockOverFtpAndStoresPricedMaterials() throws Exception {
        settings();
        // a row of eight columns, without the groups, is passed over
        actebisFiles("S0\tV\tM\tE\tT\tx\t5\tx\n" + actebisRow("A1", "40", "PC", "A", "X"), "A1\t7\n");
        new ActebisMaterialUpdate().run();
        Material mat = held("Actebis", "A1");
        assertNotNull(mat);
        assertEquals(40.0, mat.getListprice());
        // 42 is the list price 40 plus 5 %; the sales price is kept net, the rounded gross 71
        // divided back by 1.2.
        assertEquals(42.0, mat.getCalcpurchaseprice(), 1e-9);
        assertEquals(71 / 1.2, mat.getSalesprice(), 1e-9);
        assertEquals("Text A1", mat.getText());
        // Stock entries are keyed vendor/number/114, and the 7 is the count from stock.txt.
        assertEquals("7", chronos.stock.get("Actebis/A1/114"));
    }

    @Test
    void priceTiersRoundGrossToWholeUnitsAndSonderlisteAddsFixedAmount() throws Exception {
        settings();
        // Numbers in sonderliste.csv carry a fixed amount after a semicolon; of the rows below
        // only S1 is listed.
        write(WORK, "sonderliste.csv", "S1;10.5\n", "ISO-8859-1");
        actebisFiles(actebisRow("P40", "40", "PC", "A", "X") + actebisRow("P150", "150", "PC", "A", "X")
                + actebisRow("P1500", "1500", "PC", "A", "X") + actebisRow("S1", "200", "PC", "A", "X"), "");
        new ActebisMaterialUpdate().run();
        // 40: 40 % on 42 is 58.8, gross 70.56 rounds to 71
        assertEquals(71 / 1.2, held("Actebis", "P40").getSalesprice(), 1e-9);
        // 150: 18 % on 157.5 is 185.85, gross 223.02 rounds to 223
        assertEquals(223 / 1.2, held("Actebis", "P150").getSalesprice(), 1e-9);
        // 1500: 7 % on 1575 is 1685.25, gross 2022.3 rounds to 2022
        assertEquals(2022 / 1.2, held("Actebis", "P1500").getSalesprice(), 1e-9);
        // listed: no overhead, purchase 200 plus 10.5, gross 252.6 rounds to 253
        Material sonder = held("Actebis", "S1");
        // The purchase price stays the bare list price, while 200 plus 10.5 is 210.5, which times
        // 1.2 gives the gross 252.6.
        assertEquals(200.0, sonder.getCalcpurchaseprice());
        assertEquals(253 / 1.2, sonder.getSalesprice(), 1e-9);
    }

    @Test
    void actebisImportsOnlyRowsMatchingAllThreeGroupLevels() throws Exception {
        // The first level takes a ';' list, sub1 and sub2 name the second and third levels.
        settings("actebis.gruppen=PC;NB", "actebis.gruppen.sub1=A", "actebis.gruppen.sub2=X");
        actebisFiles(actebisRow("B1", "10", "PC", "A1", "X1") + actebisRow("B2", "10", "PC", "A", "Y")
                + actebisRow("B3", "10", "NB", "B", "X") + actebisRow("B4", "10", "TV", "A", "X"), "");
        new ActebisMaterialUpdate().run();
        // B1 passes with A1 and X1 against A and X, so a sub level need not equal its setting
        // exactly.
        assertNotNull(held("Actebis", "B1"));
        // A single batch of one: B2 fails at the third level, B3 at the second, B4 at the first.
        assertEquals(List.of(1), chronos.batches);
    }

    @Test
    void stockIsSentOnlyWhenLagerIsOn() throws Exception {
        settings("actebis.lager=false");
        actebisFiles(actebisRow("A1", "40", "PC", "A", "X"), "A1\t7\n");
        new ActebisMaterialUpdate().run();
        assertNotNull(held("Actebis", "A1"));
        // With lager off the material is still stored, but no stock entry is sent even though A1
        // is in stock.txt.
        assertTrue(chronos.stock.isEmpty());
    }

    @Test
    void batchesAreCutEveryCountLinesAndEveryRowIsStoredOnce() throws Exception {
        settings("actebis.count=2");
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            rows.append(actebisRow("C" + i, "10", "PC", "A", "X"));
        }
        actebisFiles(rows.toString(), "");
        new ActebisMaterialUpdate().run();
        for (int i = 1; i <= 5; i++) {
            assertNotNull(held("Actebis", "C" + i));
        }
        // Sorted so the check does not depend on the order batches are stored in; five rows at
        // count 2 cut into 2, 2 and 1.
        List<Integer> sizes = new ArrayList<Integer>(chronos.batches);
        sizes.sort(null);
        assertEquals(List.of(1, 2, 2), sizes);
        assertEquals(5, chronos.materials.size());
    }

    /** n placeholder fields named prefix + index. */
    private static String[] fields(int n, String prefix) {
        // For example fields(3, "f") gives f0, f1, f2; callers overwrite the columns they test.
        String[] f = new String[n];
        for (int i = 0; i < n; i++) {
            f[i] = prefix + i;
        }
        return f;
    }

    /** A Wortmann row of 23 quoted fields: number, text, price (7) and stock (6). */
    private static String wortmannRow(String number, String price, String stock) {
        // Column 16 holds 0 and column 9 the placeholder f9; the own-article test rewrites exactly
        // these two by string replace.
        String[] f = fields(23, "f");
        f[0] = number;
        f[1] = "Text " + number;
        f[6] = stock;
        f[7] = price;
        f[16] = "0";
        f[21] = "Lang " + number;
        // Each field is quoted and joined with a comma, so the row reads "W1","Text W1",... and
        // ends in a newline.
        return "\"" + String.join("\",\"", f) + "\"\n";
    }

    @Test
    void wortmannFetchesCsvOverFtpAndLeavesOutForeignNumbers() throws Exception {
        settings("wortmann.count=3");
        // Header plus two rows make three lines, so wortmann.count=3 cuts a batch exactly at the
        // last line; the price uses a decimal comma.
        write(SERVED, "Preislisten/artikelfull.csv", "\"header\"\n" + wortmannRow("W1", "99,90", "12 Stk") + wortmannRow("NL5", "10", "1"), "ISO-8859-1");
        new WortmannUpdate().run();
        // the batch cut at line 3 is stored before run returns
        assertTrue(chronos.materials.containsKey("Wortmann AG/W1"));
        Material mat = held("Wortmann AG", "W1");
        assertNotNull(mat);
        // 20 % on 104.895 is 125.874, gross 151.05 rounds to 151
        assertEquals(151 / 1.2, mat.getSalesprice(), 1e-9);
        assertEquals("Lang W1", mat.getPublictext());
        // The stock text 12 Stk is sent as 12.
        assertEquals("12", chronos.stock.get("Wortmann AG/W1/114"));
        assertFalse(chronos.materials.containsKey("Wortmann AG/NL5"));
    }

    @Test
    void wortmannTakesTheListsGrossPriceForItsOwnArticlesAndStartsWithoutGroupKeys() throws Exception {
        settings("wortmann.wortmannuvp=true", "wortmann.uvp=true");
        drop("actebis.gruppen", "actebis.gruppen.sub1", "actebis.gruppen.sub2");
        // W2 becomes an own article: column 9 names the maker WORTMANN AG and column 16 carries
        // the gross 119.
        String own = wortmannRow("W2", "50", "1").replace("\"f9\"", "\"WORTMANN AG\"").replace("\"0\"", "\"119\"");
        write(SERVED, "Preislisten/artikelfull.csv", "\"header\"\n" + own + wortmannRow("W3", "50", "1"), "ISO-8859-1");
        new WortmannUpdate().run();
        // 119 gross at 1.19 is 100 net, kept as it is above the purchase price
        assertEquals(100.0, held("Wortmann AG", "W2").getSalesprice(), 1e-9);
        // another maker's: 40 % on 52.5 is 73.5, gross 88.2 rounds to 88
        assertEquals(88 / 1.2, held("Wortmann AG", "W3").getSalesprice(), 1e-9);
    }

    /** A Meister row of 34 fields separated by ';'. */
    private static String meisterRow(String number, String price, String stock) {
        String[] f = fields(34, "m");
        // Only the number is quoted; the price sits at 12 and the stock at 6.
        f[0] = "\"" + number + "\"";
        f[1] = "Text " + number;
        f[6] = stock;
        f[12] = price;
        return String.join(";", f) + "\n";
    }

    @Test
    void meisterReadsCsvFromWorkingFolderWithGrossFactor() throws Exception {
        settings("meister.count=3");
        // Read from the working folder in UTF-8 rather than fetched; three lines again match
        // meister.count=3.
        write(WORK, "MeisterAlleArtikel.csv", "header\n" + meisterRow("M1", "12,34", "") + meisterRow("CH2", "5", "3"), "UTF-8");
        new MeisterUpdate().run();
        // the batch cut at line 3 is stored before run returns
        assertTrue(chronos.materials.containsKey("Meister/M1"));
        Material mat = held("Meister", "M1");
        assertNotNull(mat);
        assertEquals(12.34, mat.getListprice());
        // Compared without a tolerance, so the gross-factor result must come out already rounded
        // to cents.
        assertEquals(14.68, mat.getSalesprice());
        // The public text wraps columns 24 and 3 in paragraphs, 24 first.
        assertEquals("<p>m24</p><p>m3</p>", mat.getPublictext());
        // An empty stock column is sent as 0.
        assertEquals("0", chronos.stock.get("Meister/M1/114"));
        // No stock entry for M1 is sent under any other vendor.
        assertFalse(chronos.stock.keySet().stream().anyMatch(k -> k.endsWith("/M1/114") && !k.startsWith("Meister/")));
        assertFalse(chronos.materials.containsKey("Meister/CH2"));
    }

    /** A TechData row of 39 tab-separated columns. */
    private static String techRow(String number, String price, String group, String status) {
        // 39 tab-separated columns: number 0, text 4, group 8, price 34, stock 37 fixed at 5,
        // status 38.
        String[] f = fields(39, "t");
        f[0] = number;
        f[4] = "Text " + number;
        f[8] = group;
        f[34] = price;
        f[37] = "5";
        f[38] = status;
        return String.join("\t", f) + "\n";
    }

    @Test
    void techDataFiltersGroupsAndHidesStatusNine() throws Exception {
        settings("tech.gruppen=Drucker;Monitore", "ep.public=true");
        // The line starting kurz has only nine columns and yields no material; Drucker/Laser still
        // counts as the listed group Drucker.
        write(WORK, "123456_TD-ProductData_20030101.txt", "header\nkurz\tt1\tt2\tt3\tt4\tt5\tt6\tt7\tDrucker\n" + techRow("T1", "40,00", "Drucker/Laser", "1")
                + techRow("T2", "150", "Monitore", "9") + techRow("T3", "1500", "Notebooks", "1")
                + techRow("T4", "100", "Drucker", "1") + techRow("T5", "1500", "Drucker", "1"), "Cp1252");
        new techDataMaterialUpdate().run();
        Material mat = held("TechData", "T1");
        assertNotNull(mat);
        // The slash of the group path becomes a dash.
        assertEquals("Drucker-Laser", mat.getMaingroup());
        // The stock column, 5, is appended to the text as a paragraph.
        assertEquals("Text T1<p>(5 STK) auf Lager</p>", mat.getText());
        assertEquals(71 / 1.2, mat.getSalesprice(), 1e-9);
        assertTrue(mat.isVisible());
        // Status 9 is stored but hidden, while T3's group Notebooks is not listed, so T3 is left
        // out.
        assertFalse(held("TechData", "T2").isVisible());
        assertFalse(chronos.materials.containsKey("TechData/T3"));
        // on a tier's bound its own values: 20 % on 105 is 126, gross 151.2 rounds to 151
        assertEquals(151 / 1.2, held("TechData", "T4").getSalesprice(), 1e-9);
        // above 1000 the last tier: 7 % on 1575 is 1685.25, gross 2022.3 rounds to 2022
        assertEquals(2022 / 1.2, held("TechData", "T5").getSalesprice(), 1e-9);
    }

    @Test
    void techDataStoresTheBatchCutAtLine500BeforeReturning() throws Exception {
        settings();
        StringBuilder rows = new StringBuilder("header\n");
        // 499 rows plus the header make exactly 500 lines.
        for (int i = 1; i < 500; i++) {
            rows.append(techRow("B" + i, "10", "Drucker", "1"));
        }
        write(WORK, "123456_TD-ProductData_20030101.txt", rows.toString(), "Cp1252");
        new techDataMaterialUpdate().run();
        assertEquals(499, chronos.materials.size());
    }
}
