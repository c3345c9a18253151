/*
 * Checks the Electronic Partner stock updates: the CSV update EPLagerUpdate and the XML updates
 * EPLagerUpdateXML and EPAktionUpdateXML. Before each test a local SMTP server with one user is
 * started, mail.properties is copied into the working folder and the static _batchRun flag of all
 * three classes is set, so each run mails a report. Tests then compare the recorded stock entries
 * and getStockData calls and read that report for the articles left over.
 */
package elnedex.material;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import standins.ImportFixture;

/** Electronic Partner stock updates, run with _batchRun set so the report goes out as a mail. */
class EPStockTest extends ImportFixture {

    private GreenMail smtp;

    @BeforeEach
    void startSmtp() throws Exception {
        smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("report", "report-secret"));
        smtp.start();
        Files.copy(new File(EXAMPLE.getParentFile(), "mail.properties").toPath(), new File(WORK, "mail.properties").toPath());
        // Being static, these flags are set on the classes, not on an instance, and stay set for
        // the runs that follow.
        EPLagerUpdate._batchRun = true;
        EPLagerUpdateXML._batchRun = true;
        EPAktionUpdateXML._batchRun = true;
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    private String report() throws Exception {
        // Waits up to five seconds for one mail and returns the body of the first received.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        return GreenMailUtil.getBody(mail);
    }

    @Test
    void lagerUpdateSendsQueriedStockAndMailsNumbersLeftOver() throws Exception {
        settings();
        hold("Electronic Partner", "800001", "a");
        hold("Electronic Partner", "800002", "b");
        hold("Electronic Partner", "800003", "c");
        // Rows are number;house;count, and 800003 is held but missing from the file, so the report
        // lists it.
        write(SERVED, "bestand.csv", "800001;5400;7\n800002;1234;0\n", "UTF-8");
        new EPLagerUpdate().run();
        // The house from the file, 5400 or 1234, becomes the third key part; a count of 0 is still
        // sent.
        assertEquals(Map.of("Electronic Partner/800001/5400", "7", "Electronic Partner/800002/1234", "0"), chronos.stock);
        String report = report();
        assertTrue(report.contains("1 STK nicht importiert"), report);
        assertTrue(report.contains("Artnr: 800003"), report);
    }

    @Test
    void lagerUpdateEndsQuietlyWhenTheArticlesOrTheStockCannotBeFetched() throws Exception {
        // A wrong service password stops the run at fetching the articles, a wrong EP password at
        // fetching the stock; neither throws.
        settings("whenever.pass=falsch");
        assertDoesNotThrow(() -> new EPLagerUpdate().run());
        settings("ep.pass=falsch");
        hold("Electronic Partner", "800001", "a");
        assertDoesNotThrow(() -> new EPLagerUpdate().run());
        assertTrue(chronos.stock.isEmpty());
    }

    /**
     * 800001 has stock in houses 1000 and 5400, 800002 only in 1000, and 800009 is not held.
     */
    private static final String STOCKS = "<products>\n"
            + "<product><product-id>800001</product-id><stocks><stock house=\"1000\"><count>99</count></stock>"
            + "<stock house=\"5400\"><count>7</count></stock></stocks></product>\n"
            + "<product><product-id>800002</product-id><stocks><stock house=\"1000\"><count>3</count></stock></stocks></product>\n"
            + "<product><product-id>800009</product-id><stocks><stock house=\"5400\"><count>1</count></stock></stocks></product>\n"
            + "</products>\n";

    private void holdStock() throws Exception {
        settings();
        hold("Electronic Partner", "800001", "a");
        hold("Electronic Partner", "800002", "b");
        hold("Actebis", "A1", "c");
        zip(SERVED, "ep/catalog.zip", "stocks.xml", STOCKS);
    }

    @Test
    void lagerUpdateXmlSendsOnlyTheStandardHouseOfTheVendorsArticles() throws Exception {
        holdStock();
        new EPLagerUpdateXML().run();
        assertEquals(List.of("/Chronos/ws/json/Material/getStockData/Electronic Partner"), chronos.stockDataCalls);
        // Only house 5400 is sent, under 114, so 800002 with just house 1000 ends up in the
        // report.
        assertEquals(Map.of("Electronic Partner/800001/114", "7"), chronos.stock);
        String report = report();
        assertTrue(report.contains("1 STK nicht importiert"), report);
        assertTrue(report.contains("Artnr: 800002"), report);
    }

    @Test
    void aktionUpdateXmlAsksForAllArticles() throws Exception {
        holdStock();
        drop("ep.gruppen");
        new EPAktionUpdateXML().run();
        // Without the vendor in the path all articles come back, so Actebis A1 is left over too:
        // two in the report.
        assertEquals(List.of("/Chronos/ws/json/Material/getStockData"), chronos.stockDataCalls);
        assertEquals(Map.of("Electronic Partner/800001/114", "7"), chronos.stock);
        String report = report();
        assertTrue(report.contains("2 STK nicht importiert"), report);
        assertTrue(report.contains("Artnr: A1"), report);
    }

    /** Each main runs its own class: the XML stock update asks for its vendor's articles only. */
    @Test
    void mainsRunTheirOwnClass() throws Exception {
        holdStock();
        // Each main runs in its own JVM, and the calls are recorded in run order.
        EPImportTest.runMain(EPLagerUpdateXML.class);
        EPImportTest.runMain(EPAktionUpdateXML.class);
        assertEquals(List.of("/Chronos/ws/json/Material/getStockData/Electronic Partner", "/Chronos/ws/json/Material/getStockData"),
                chronos.stockDataCalls);
    }
}
