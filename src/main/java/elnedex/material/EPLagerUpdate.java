/*
 * Keeps supplier stock levels in step with a web service. run() first calls connect() to load
 * settings, fetches a semicolon-separated list of article numbers from the service, posts them as
 * an XML stock query to the supplier, then parses the XML reply with SAX and sends one HTTPS GET
 * per article to the service's setStock path. The list liste is shared by these steps: each
 * article whose setStock call completes is removed from it, and what is left is reported as not
 * imported, in a dialog or, when _batchRun is set, by mail. connect() must run before any
 * download, because it sets the URLs, the credentials and the JVM-wide HTTPS defaults that every
 * later connection uses.
 */
package elnedex.material;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import mail.MailSender;

import elnedex.UserPasswordInfo;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import java.util.Base64;

/**
 * Extends TimerTask so a java.util.Timer can call run() repeatedly; main calls it once directly.
 * Each run rebuilds liste, and connect() overwrites the URL and credential fields, so little state
 * carries over between runs.
 */
public class EPLagerUpdate extends TimerTask {

    private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getRootLogger();
    /**
     * Placeholder supplier credentials; connect() replaces both with ep.user and ep.pass, which
     * are null when those keys are absent from the settings.
     */
    private String username = "YOUR_EP_USER";
    private String password = "YOUR_EP_PASSWORD";
    /**
     * Both service URLs are rebuilt in connect() from the whenever.url host, so these values only
     * apply if run() is skipped.
     */
    private String artikelurl = "https://localhost/Chronos/ws/json/Material/getStockData";
    private String url = "https://de.ep-es.com/stock_v1/atde/content.php";
    private String insertUrl = "https://localhost/Chronos/ws/json/Material/setStock/";
    private File preisliste = null;
    private Properties basicProperties = null;
    /**
     * Prefixes from ep.gruppen split on ';'. With the empty default, "".split(";") gives one empty
     * string, so inListe matches every text.
     */
    private String[] listeImport;
    public static boolean _batchRun = false;
    private Thread insertThread;
    /**
     * Article numbers still pending: filled from the service, sent to the supplier by getStock,
     * shrunk by the SAX handler, and reported at the end of run().
     */
    private List<String> liste = new ArrayList<String>();

    /**
     * The settings file is looked up in the working directory and created empty when missing, so
     * load() does not fail on a first start; an empty file leaves every key unset and connect()
     * falls back to its defaults. Errors are only logged, so the object is still built with
     * whatever properties were read.
     */
    public EPLagerUpdate() {
        basicProperties = new Properties();
        try {
            File einstellungen = new File("einstellungen.cfg.txt");
            if (!einstellungen.exists()) {
                einstellungen.createNewFile();
            }
            basicProperties.load(new FileInputStream(einstellungen));
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error(exc);
        }

    }

    public void connect() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
        elnedex.UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
        elnedex.UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
        insertUrl = "https://" + basicProperties.getProperty("whenever.url", "www.service-host.example") + "/Chronos/ws/json/Material/setStock/";
        artikelurl = "https://" + basicProperties.getProperty("whenever.url", "www.service-host.example") + "/Chronos/ws/json/Material/getStockData";

        listeImport = basicProperties.getProperty("ep.gruppen", "").split(";");
        this.username = basicProperties.getProperty("ep.user");
        this.password = basicProperties.getProperty("ep.pass");
        url = basicProperties.getProperty("ep.lagerurl", "https://de.ep-es.com/stock_v1/atde/content.php");
        // Activate the default trust managers (the trust store of javax.net.ssl.trustStore)
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            SSLContext.setDefault(sc);
            logger.info("RANDOM BEG");
            sc.init(null, null, new java.security.SecureRandom());
            logger.info("RANDOM END");
            // Installed as the default for HttpsURLConnection, so it applies to every HTTPS
            // connection opened afterwards in the JVM, including the per-article setStock calls.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            logger.error(e1);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            logger.error(e);
        }
        // Called only for a host name that does not match its certificate: logged and refused
        HostnameVerifier hv = new HostnameVerifier() {

            public boolean verify(String urlHostName, SSLSession session) {
                logger.info("Warning: URL Host: " + urlHostName + " vs. " + session.getPeerHost());
                return false;
            }
        };
        // Process-wide, like the socket factory above, so it also covers connections made by other
        // code in the same JVM.
        HttpsURLConnection.setDefaultHostnameVerifier(hv);

    }

    @Override
    public void run() {
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp ende = null;
        File tempfile = null;
        String ID = null;
        // Failures in connect() are only logged and the run continues with whatever the fields
        // hold at that point.
        try {
            connect();
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdate.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            System.out.println("preisliste: " + preisliste);
            // getStockData returns null on failure; the split below then throws a
            // NullPointerException, which the final catch logs, skipping the import and the
            // report.
            String buffer = getStockData();
            logger.info("DATA: " + buffer);
            logger.info("BEGIN IMPORT");
            // Example: "A1;B2;C3" gives liste [A1, B2, C3]; an empty reply gives one empty entry.
            String[] temp = buffer.split(";");
            liste = new ArrayList<String>();
            for (int i = 0; i < temp.length; i++) {
                liste.add(temp[i]);
            }
            // Must follow the filling of liste, since getStock sends every entry of it as an
            // artnr.
            String data = getStock();


            // The response is written to test.xml in the working directory and parsed back from
            // there; a null response fails in write() and ends the run through the final catch.
            File xmlFile = new File("test.xml");
            Writer fw = new FileWriter(xmlFile);
            fw.write(data);
            fw.flush();
            fw.close();

            // Uses the default SAX2 parser, whose namespace processing is on by default, so the
            // handler can match on localName.
            XMLReader parser = XMLReaderFactory.createXMLReader();
            // Do not resolve external entities from the downloaded response
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setContentHandler(new ContentHandler() {

                // Per-article state: filled by startElement and the bestand text, consumed when
                // the artikel element ends, then number and lagerort are reset to "0".
                private String number = "0";
                private String lagerort = "0";
                private String amount = "0";
                private StringBuilder builder = new StringBuilder();

                @Override
                public void setDocumentLocator(Locator locator) {
                }

                @Override
                public void startDocument() throws SAXException {
                }

                @Override
                public void endDocument() throws SAXException {
                }

                @Override
                public void startPrefixMapping(String prefix, String uri) throws SAXException {
                }

                @Override
                public void endPrefixMapping(String prefix) throws SAXException {
                }

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
                    // A missing artnr attribute makes getValue return null, which ends up as
                    // "null" in the request URL.
                    if ("artikel".equals(localName)) {
                        number = atts.getValue("artnr");
                    }
                    // If one artikel holds several bestand elements, each overwrites lagerort and
                    // amount, so only the last one reaches setStock.
                    if ("bestand".equals(localName)) {
                        lagerort = atts.getValue("lagernr");
                        // Cleared here so amount holds only the text gathered since this bestand
                        // started.
                        builder.setLength(0);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if ("bestand".equals(localName)) {
                        amount = builder.toString();
                    }
                    if ("artikel".equals(localName)) {
                        try {
                            // Example: artnr 4711, lagernr 1, text 5 gives insertUrl +
                            // "Electronic%20Partner/4711/1/5"; the values are appended as they
                            // are.
                            String tempUrl = insertUrl + "Electronic%20Partner" + "/" + number + "/" + lagerort + "/" + amount;


                            URL url = new URL(tempUrl);
                            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                            // The service credentials are set as a header here, since the default
                            // Authenticator was last installed by getStock with the supplier
                            // credentials.
                            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((elnedex.UserPasswordInfo.getUsername() + ":" + elnedex.UserPasswordInfo.getPassword()).getBytes()));
                            // Opening the input stream sends the request; only the first line of
                            // the reply is read and it is not used.
                            BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                            String line = r.readLine();
                            r.close();
                            // Reached only when the call succeeded, so a failing article stays in
                            // liste and is reported; remove(Object) drops the first equal entry
                            // and does nothing for a number that was never requested.
                            liste.remove(number);
                            number = "0";
                            lagerort = "0";
                        } catch (Exception exc) {
                            exc.printStackTrace();
                            number = "0";
                            lagerort = "0";
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length) throws SAXException {
                    // SAX may deliver one text node in several chunks, so they are appended rather
                    // than stored.
                    builder.append(ch, start, length);
                }

                @Override
                public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
                }

                @Override
                public void processingInstruction(String target, String data) throws SAXException {
                }

                @Override
                public void skippedEntity(String name) throws SAXException {
                }
            });
            FileInputStream xmlStream = new FileInputStream(xmlFile);
            parser.parse(new InputSource(xmlStream));
            xmlStream.close();
            xmlFile.delete();


            // Interactive runs show a modal dialog and block until it is closed; batch runs send a
            // mail instead.
            if (!_batchRun) {

                String itemListe = "";
                for (String item : liste) {
                    itemListe += " < " + item + " > \n";

                }

                JTextArea area = new JTextArea();
                // Example: two remaining numbers give "2 STK nicht importiert" followed by each
                // number in angle brackets on its own line.
                area.setText(liste.size() + " STK nicht importiert\n Liste:" + itemListe);

                JOptionPane.showMessageDialog(null, area);
            } else {
                try {

                    MailSender mail = new MailSender("service@service-host.example", "office@office-host.example");
                    mail.setSubject("service-host.example EP Lager Import");
                    StringBuilder builder = new StringBuilder();
                    builder.append("<html><body>Guten Tag, <br><br> Actebis EP Lager fertig! ");
                    builder.append("<p><strong>" + liste.size() + " STK nicht importiert</strong></p> ");

                    for (String item : liste) {
                        builder.append("<p> Artnr: " + item + " </p> \n");

                    }
                    builder.append("</body></html>");
                    mail.setContent(builder.toString());
                    // Mail failures are only logged, so a batch run still finishes and logs its
                    // time.
                    mail.send();
                } catch (Exception exc) {
                    logger.error(exc);
                }
            }
        } catch (SAXException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            logger.error(e1);
        } catch (Exception ioexc) {
            ioexc.printStackTrace();
            logger.error(ioexc);
        }
        logger.info("EP FERTIG!");
        // Subtracting the raw zone offset makes Timestamp's local-time formatting show the
        // duration: 90000 ms in UTC+1 becomes -3510000, printed as 1970-01-01 00:01:30.0.
        Timestamp zeit = new Timestamp(System.currentTimeMillis() - start.getTime() - TimeZone.getDefault().getRawOffset());
        logger.info("Zeit: " + zeit);
    }

private String getStock() throws MalformedURLException {//posts the article numbers as an XML stock query and returns the response, or null on failure
        int reply = 0;
        URL requestURI = new URL(url);
        File tempfile = null;
        // Installs a JVM-wide default Authenticator with the supplier credentials; the Basic
        // header below is also sent on the first request.
        Authenticator.setDefault(
                new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {

                return new PasswordAuthentication(username, password.toCharArray());
            }
        });
        try {
            HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes()));
            con.setDoOutput(true);

            con.addRequestProperty("Content-Type", "text/text");

            BufferedOutputStream outStream = null;
            try {
                outStream = new BufferedOutputStream(con.getOutputStream());
                StringBuilder request = new StringBuilder();
                // Example: liste [A1, B2] gives <?xml
                // version="1.0"?><bestandsabfrage><artikel><artnr>A1</artnr><artnr>B2</artnr></artikel></bestandsabfrage>.
                request.append("<?xml version=\"1.0\"?><bestandsabfrage><artikel>");
                for (int i = 0; i < liste.size(); i++) {
                    request.append("<artnr>" + liste.get(i) + "</artnr>");
                }
                request.append("</artikel></bestandsabfrage>");
                outStream.write(request.toString().getBytes());
                outStream.flush();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            // Only the path of this temporary file is logged; nothing is written to it.
            tempfile = File.createTempFile("EPMaterial", "temp.xml");
            logger.info("Connected to " + url + "");
            // Asking for the response code completes the request after the body written above.
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " + con.getContentType());
            logger.info("RESPMESSAGE: " + con.getResponseMessage());

            logger.info("Download start: ");
            try {
                BufferedReader inStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();
                // Lines are joined with no separator, so line breaks in the XML reply are dropped;
                // a text value split over two lines is glued together.
                String temp = inStream.readLine();
                while (temp != null) {
                    builder.append(temp);
                    temp = inStream.readLine();
                }
                inStream.close();
                // Returning here means the "Download end" line is logged only when reading the
                // reply failed.
                return builder.toString();
            } catch (IOException e) {
                logger.info(e.toString());
            }

            logger.info("Download end: " + tempfile.getPath());

        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }

    /**
     * Runs one update with _batchRun as currently set (false unless changed elsewhere) and then
     * calls System.exit, which also ends any Swing threads left by the dialog.
     */
    public static void main(String[] args) {
        try {
            EPLagerUpdate material = new EPLagerUpdate();
            material.run();
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error(exc);
        }
        System.exit(0);
    }

    /**
     * Prefix match against the ep.gruppen entries: with "AB;CD", "AB123" returns true and "XY1"
     * false. listeImport is only set by connect(), so it must have run first.
     */
    public boolean inListe(String text) {
        for (int i = 0; i < listeImport.length; i++) {
            if (text.startsWith(listeImport[i])) {
                return true;
            }
        }
        return false;
    }

    private String getStockData() throws MalformedURLException {//fetches the semicolon-separated article numbers from the server, or null on failure
        int reply = 0;
        URL requestURI = new URL(artikelurl);
        File tempfile = null;
        // Installs a default Authenticator with the service credentials, replacing any one
        // installed before.
        Authenticator.setDefault(
                new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {

                return new PasswordAuthentication(elnedex.UserPasswordInfo.getUsername(), elnedex.UserPasswordInfo.getPassword().toCharArray());
            }
        });
        try {
            // No output is enabled on this connection, so it is sent as a GET with the Basic
            // header below.
            HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((elnedex.UserPasswordInfo.getUsername() + ":" + elnedex.UserPasswordInfo.getPassword()).getBytes()));
            con.addRequestProperty("Content-Type", "text/text");
            logger.info("Connected to " + artikelurl + "");
            // The response code call sends the request; the reply is then read line by line and
            // joined without separators, as in getStock.
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " + con.getContentType());
            logger.info("RESPMESSAGE: " + con.getResponseMessage());

            logger.info("Download start: ");
            try {
                BufferedReader inStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String temp = inStream.readLine();
                while (temp != null) {
                    builder.append(temp);
                    temp = inStream.readLine();
                }
                inStream.close();
                return builder.toString();
            } catch (IOException e) {
                logger.info(e.toString());
            }

            logger.info("Download end: " + requestURI);

        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }
}
