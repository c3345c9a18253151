/*
 * Copies stock counts from a supplier's XML export into a portal web service, either as a timer
 * task or once from main. run first calls connect to move settings into the fields and install
 * process-wide TLS defaults, then fetches from the portal the article numbers to import. It
 * downloads the supplier's ZIP with Basic authentication, unpacks it into the working directory
 * and streams the extracted XML through a SAX handler. For each listed product with a count for
 * the configured warehouse, the handler calls the portal's setStock service and removes the
 * article from the shared list. Whatever stays in the list is then reported as not imported, in a
 * dialog or, when the static batch flag is set, by mail.
 */
package elnedex.material;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mail.MailSender;

import elnedex.UserPasswordInfo;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

public class EPAktionUpdateXML extends TimerTask{
    private static final Logger logger = Logger.getRootLogger();
    /**
     * Supplier credentials for the ZIP download; connect overwrites both with ep.user and ep.pass,
     * so these initial values last only until then.
     */
    private String username = "EP_CUSTOMER_ID";
    private String password = "EP_PASSWORD";

    /**
     * Portal endpoint that returns the article list; connect rebuilds it from whenever.url.
     */
    private String artikelurl = "https://localhost/Chronos/ws/json/Material/getStockData";
    /**
     * Address of the ZIP stock export; connect replaces it with ep.gruppenurl and falls back to
     * this same address.
     */
    private String url = "https://de.ep-es.com/products?content=stocks";
    /**
     * Base of the per-article update call; the handler appends supplier, article, location and
     * amount as path segments.
     */
    private String insertUrl = "https://localhost/Chronos/ws/json/Material/setStock/";

    /**
     * Set by entpackeZip to the last entry it wrote and parsed by run; while it is null the parse
     * is skipped.
     */
    private File preisliste = null;
    private Properties basicProperties = null;
    private String[] listeImport;

    /**
     * Chooses how run reports leftovers: false shows a Swing dialog, true sends a mail. It is
     * static, so it applies to every instance.
     */
    public static boolean _batchRun = false;

    private Thread insertThread;
    // article numbers still to be imported; imported ones are removed
    private List<String> liste = new ArrayList<String>();
    /**
     * When true, the SAX handler logs each start tag with its attributes, each element's text and
     * each end tag, indented by nesting depth.
     */
    private boolean debugging = false;
    
    public EPAktionUpdateXML()
    {
        basicProperties = new Properties();
        
        try
        {
            // The file is created empty when missing so that a first start gets empty settings
            // instead of an exception; any other error is only logged, and every later getProperty
            // call then gets its default or null.
            File einstellungen = new File("einstellungen.cfg.txt");
            if(!einstellungen.exists())
            {
                einstellungen.createNewFile();
            }
            basicProperties.load(new FileInputStream(einstellungen));
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            logger.error(exc);
        }
    }

    public void connect() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException
    {

        // The portal credentials go into UserPasswordInfo, from which getStockData and the handler
        // read them back; the supplier credentials stay in this object's fields.
        UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
        UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));

        insertUrl = "https://" + basicProperties.getProperty("whenever.url", "www.portal.example") + "/Chronos/ws/json/Material/setStock/";
        artikelurl = "https://" + basicProperties.getProperty("whenever.url", "www.portal.example") + "/Chronos/ws/json/Material/getStockData";
        listeImport = basicProperties.getProperty("ep.gruppen", "").split(";");

        url  = basicProperties.getProperty("ep.gruppenurl", "https://de.ep-es.com/products?content=stocks");
        username = basicProperties.getProperty("ep.user");
        password = basicProperties.getProperty("ep.pass");

        // Install the default trust managers (the trust store of javax.net.ssl.trustStore)
        try {
            // Initialising with null key and trust managers makes the context use the JVM
            // defaults; setDefault and setDefaultSSLSocketFactory make it apply to every
            // HttpsURLConnection opened later in this process, not only those of this class. If
            // the algorithm is missing, the catch logs it and the previous defaults stay.
            SSLContext sc = SSLContext.getInstance("SSL");
            SSLContext.setDefault(sc);
            logger.info("RANDOM BEG");
            sc.init(null, null, new SecureRandom());
            logger.info("RANDOM END");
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
                logger.info("Warning: URL Host: " + urlHostName + " vs. "+session.getPeerHost());
                return false;
            }
        };

        // Process-wide as well, so every later HttpsURLConnection in this JVM gets this verifier.
        HttpsURLConnection.setDefaultHostnameVerifier(hv);

    }

    @Override
    public void run() {
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp ende = null;
        File tempfile = null;
        String ID = null;
        try {
            // connect's checked exceptions are only logged, so the run goes on with whatever field
            // values are set at that point.
            this.connect();
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdateXML.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdateXML.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdateXML.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(EPLagerUpdateXML.class.getName()).log(Level.SEVERE, null, ex);
        }
        try
        {
            System.out.println("preisliste: "+preisliste);
            // Null when the article request fails; the split below then throws, and the generic
            // catch ends the run with no import and no report. Example: response lines
            // "4711;4712;" and "4713" are joined into "4711;4712;4713", giving three entries; a
            // trailing ";" adds no empty entry because split drops trailing empty strings.
            String buffer = getStockData();
            logger.info("DATA: "+buffer);

            logger.info("BEGIN IMPORT");
            String[] temp = buffer.split(";");
            // A fresh list each run; the handler removes each article it imports, so after the
            // parse the list holds the articles still not imported.
            liste = new ArrayList<String>();
            for (int i = 0; i < temp.length; i++) {
                liste.add(temp[i]);
            }
            logger.info("BEGIN IMPORT");
            try {
                // A malformed download URL is logged here and leaves tempfile null, which makes
                // the unpack and delete calls below throw into the generic catch.
                tempfile = downloadHTTPSClient();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                logger.error(e1);
            }
            entpackeZip(tempfile);
            // Only the ZIP is deleted; the extracted XML stays in the working directory and is
            // replaced on the next run.
            tempfile.delete();
            if(preisliste != null)
            {
                logger.info("Start import");
                // Create XMLReader
                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // With external general and parameter entities off, the parser does not fetch
                // outside resources named in the downloaded XML.
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = saxParserFactory.newSAXParser();

                EPGroupHandler saxHandler = new EPGroupHandler();
                long startTime = System.currentTimeMillis();
                // Parse document
                saxParser.parse(new InputSource(new FileReader(preisliste)), saxHandler);
                long endTime = System.currentTimeMillis();
                logger.info("ENDE import");
                // Output findings
                logger.debug("Element count: " + saxHandler.getElementCount());
                logger.debug("Execution time: " + (endTime - startTime) + " millis");
            }
            // Interactive runs show the remaining articles in a modal dialog that blocks the
            // thread until it is closed; batch runs mail them instead.
            if(!_batchRun){

                String itemListe= "";
                for(String item : liste)
                    itemListe += " < " + item + " > \n";
                JTextArea area = new JTextArea();
                area.setText(liste.size()+" STK nicht importiert\n Liste:"+itemListe);
                JOptionPane.showMessageDialog(null, area);
            }
            else
            {
                try
                {
                    // Mail errors are logged and swallowed, so the run still reaches the timing
                    // log.
                    MailSender mail = new MailSender("service@portal.example", "office@support.example");
                    mail.setSubject("portal.example EP Lager Import");

                    StringBuilder builder = new StringBuilder("<html><body>Guten Tag, <br><br> ");
                    builder.append("Actebis EP Lager fertig! ");
                    builder.append("<p><strong>");
                    builder.append(liste.size());
                    builder.append(" STK nicht importiert</strong></p> ");
                    for(String item : liste)
                        builder.append("<p> Artnr: ").append(item).append(" </p> \n");
                    builder.append("</body></html>");
                    mail.setContent(builder.toString());
                    mail.send();
                }
                catch(Exception exc)
                {
                    logger.error(exc);
                }
            }
        }
        catch(SAXException ex)
        {
            java.util.logging.Logger.getLogger(EPLagerUpdateXML.class.getName()).log(Level.SEVERE, null, ex);
        }catch (MalformedURLException e1) {
            e1.printStackTrace();
            logger.error(e1);
        }catch(Exception ioexc)
        {
            ioexc.printStackTrace();
            logger.error(ioexc);
        }

        logger.info("EP FERTIG!");
        // Subtracting the zone's raw offset cancels the shift that Timestamp.toString applies, so
        // the elapsed time reads as a clock time. Example: 90 000 ms elapsed in a zone at +1 h
        // gives 90 000 − 3 600 000 = −3 510 000 ms, printed there as 1970-01-01 00:01:30.0.
        Timestamp zeit = new Timestamp(System.currentTimeMillis()-start.getTime()-TimeZone.getDefault().getRawOffset());
        logger.info("Zeit: " + zeit );
    }
    
    /**
     * Sends a GET and copies the body byte by byte into a new temp file; getResponseCode is what
     * sends the request. Only a malformed URL is thrown. Other errors are logged: a failure before
     * createTempFile returns null, and a later one returns the file empty or partial.
     * getInputStream throws for HTTP error statuses, so a 401 or 404 leaves an empty file.
     */
    private File downloadHTTPSClient() throws MalformedURLException{
        int reply = 0;
        URL requestURI = new URL(url);
        File tempfile = null;
        try {
            final HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            String authString = username + ":" + password;
            // The header carries user and password joined by a colon, encoded in the platform
            // default charset and then in Base64; a missing ep.user or ep.pass setting shows up
            // here as the text "null".
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authString.getBytes()));
            tempfile = File.createTempFile("EPMaterial","content.zip");
            logger.info("Connected to " + url + "");
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " +con.getContentType());
            FileOutputStream fileOut = new FileOutputStream(tempfile);
            logger.info("Logged in");
            logger.info("Download start: ");

            // download the file
            try {

                InputStream inStream = con.getInputStream();
                int readValue = inStream.read();

                for (; readValue > -1; readValue = inStream.read()) {
                    fileOut.write(readValue);

                }

                inStream.close();
                fileOut.close();
            } catch (IOException e) {
                logger.info(e.toString());
            }
            logger.info("Download end: " +tempfile.getPath());

        } catch (final IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return tempfile;
    }
    
     /**
      * Writes each archive entry into the working directory under its own name, replacing any
      * existing file; preisliste ends on the last entry written, so of several files only the last
      * is parsed. An IOException is logged and ends extraction, leaving preisliste at whatever it
      * held when the error hit.
      */
     private void entpackeZip(File datei) {
        try {
            byte[] buf = new byte[8192];
            ZipInputStream in = new ZipInputStream(new FileInputStream(datei));

            while(true)
            {
                ZipEntry entry = in.getNextEntry();

                if(entry == null)
                    break;

                logger.info(entry.getName() + " (" + entry.getCompressedSize() + "/" + entry.getSize() + ")");
                File ziel = new File(entry.getName());
                // Both paths are canonical, so "..", links and absolute names are resolved first,
                // and Path.startsWith compares whole name elements: "stock.xml" passes, "../x" is
                // skipped with an error log. Parent folders are never created, so an entry inside
                // a missing folder fails with an IOException that ends extraction.
                if(!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath()))
                {
                    logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: " + entry.getName());
                    continue;
                }
                preisliste = ziel;
                if(preisliste.exists()) preisliste.delete();
                FileOutputStream out = new FileOutputStream(preisliste);
                int len;
                // ZipInputStream.read returns −1 at the end of the current entry, not of the
                // archive, so this loop copies one entry; closeEntry then readies the stream for
                // getNextEntry.
                while ((len = in.read(buf, 0, buf.length)) > -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.closeEntry();
            }
            in.close();
        } catch (IOException e) {
            System.err.println(e.toString());
            e.printStackTrace();
            logger.error(e);
        }
        logger.info("Datei eintpackt!");
    }


 private String getStock() throws MalformedURLException{
        int reply = 0;
        URL requestURI = new URL(url);
        File tempfile = null;

        Authenticator.setDefault(new Authenticator() {

            @Override
            protected java.net.PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });

        try {
            final HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            String authString = username + ":" + password;
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authString.getBytes()));

            con.setDoOutput(true);
            con.addRequestProperty("Content-Type","text/text");
            try
            {
                BufferedOutputStream outStream = new BufferedOutputStream(con.getOutputStream());
                StringBuilder request = new StringBuilder();
                request.append("<?xml version=\"1.0\"?><bestandsabfrage><artikel>");
                for(int i = 0;i < liste.size();i++)
                    request.append("<artnr>"+liste.get(i)+"</artnr>");
                
                request.append("</artikel></bestandsabfrage>");
                outStream.write(request.toString().getBytes());
                outStream.flush();
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }

            tempfile = File.createTempFile("EPMaterial","temp.xml");
            logger.info("Connected to " + url + "");
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " +con.getContentType());
            logger.info("RESPMESSAGE: " +con.getResponseMessage());
            logger.info("Download start: ");

            // download the file
            try {

                BufferedReader inStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();

                for(String temp = inStream.readLine(); temp != null; temp = inStream.readLine())
                {
                    builder.append(temp);
                }

                inStream.close();
                return builder.toString();
            } catch (IOException e) {
                logger.info(e.toString());
                logger.info("Download end: " +tempfile.getPath());
            }

        } catch (final IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }

    /**
     * Runs one pass on the calling thread and exits with status 0 whether it succeeded or not,
     * since run catches its own errors; with _batchRun at its default false, the pass ends in the
     * blocking dialog.
     */
    public static void main(String[] args) {
            
            try {
                EPAktionUpdateXML material = new EPAktionUpdateXML();
                material.run();                
            } catch (Exception exc) {
                exc.printStackTrace();
                logger.error(exc);
            }
            System.exit(0);
    }

    /**
     * Streaming handler that turns the stock XML into update calls. It gathers element text in one
     * shared buffer, remembers the product-id, takes a count only after a stock element of the
     * configured house, and at each product end tag calls the portal for listed articles. It reads
     * and changes the outer liste, so it works with the list that run has just filled.
     */
    private class EPGroupHandler extends DefaultHandler {

        private int elementCount;
        private int indent = 0;
        /**
         * Cleared at end tags only, so it also holds the whitespace since the previous end tag,
         * which the trim calls remove: "\n  <product-id> 4711 </product-id>" leaves "\n   4711 ",
         * trimmed to "4711".
         */
        private StringBuilder text = new StringBuilder();
        /**
         * Set by a matching stock start tag and cleared by the next count end tag.
         */
        private boolean house = false;
        private String amount = null;
        /**
         * Only ever set to "114", on the first matching stock element; until then it is null.
         */
        private String lagerort = null;
        private String number = null;

        @Override
        public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts) throws SAXException {
            // The house attribute is compared with ep.stdlager (default "5400"), ignoring case;
            // for a stock element without that attribute getValue returns null,
            // equalsIgnoreCase(null) is false, and the element is ignored.
            if("stock".equals(qName) && basicProperties.getProperty("ep.stdlager", "5400").equalsIgnoreCase(atts.getValue("house")))
            {
                house = true;
                lagerort = "114";
            }
            if(debugging)
            {
                StringBuilder deb = new StringBuilder();
                indent++;
                for (int i = 0; i < indent; i++) {
                deb.append("\t");
                }
                deb.append("<" + qName + "");
                for (int i = 0; i < atts.getLength(); i++) {
                for (int j = 0; j < indent; j++) {
                    deb.append("\t");
                }
                deb.append("ATT[" + i + "]: " + atts.getQName(i) + "=" + atts.getValue(i));
                }
                deb.append(">");
                logger.info("XML: "+deb.toString());
                deb.setLength(0);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if("product-id".equalsIgnoreCase(qName))
            {
                number = text.toString().trim();
            }
            // Only the first count after a matching stock tag is taken; clearing house means
            // counts read while no matching stock tag is pending are ignored.
            if("count".equalsIgnoreCase(qName) && house)
            {
                amount = text.toString().trim();
                house = false;
            }
            if("product".equals(qName))
            {
                try
                {
                    // With a null number, inListe throws as soon as liste is non-empty; the catch
                    // below then clears number and amount, so a product without a product-id leads
                    // to no update call.
                    boolean importValue = inListe(number);
                    logger.info("listed "+number+" "+amount+" "+importValue);
                    if(importValue && number != null && amount != null)
                    {
                        logger.info("importing "+number);
                        // Example: number 4711, lagerort 114 and amount "12" give insertUrl +
                        // "Electronic%20Partner/4711/114/12"; only the amount is URL-encoded, and
                        // the article number goes into the path as read.
                        String tempUrl = insertUrl +"Electronic%20Partner/"+number+"/"+lagerort+"/"+URLEncoder.encode(amount,"UTF-8");
                        URL url = new URL(tempUrl);
                       HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                       // The update authenticates with the portal credentials from
                       // UserPasswordInfo, not the supplier's, and only the first response line is
                       // logged. If getInputStream throws for an error status, the catch skips the
                       // removal and the article is reported as not imported.
                       String authString = UserPasswordInfo.getUsername()+":"+UserPasswordInfo.getPassword();
                       connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authString.getBytes()));
                       connection.connect();

                       BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                       String line = r.readLine();
                       logger.info("LINE: "+line);
                       r.close();
                       connection.disconnect();
                       // Removal is what marks an article as imported; List.remove drops only the
                       // first element equal to number, so an article listed twice keeps one entry
                       // and is still reported.
                       liste.remove(number);
                    }
                    else
                    {
                        logger.info(number + " nicht in Liste");
                    }
                    // Cleared after every product, so values never carry over into the next one.
                    number = null;
                    amount = null;
                }catch(Exception exc)
                {
                    exc.printStackTrace();
                    number = null;
                    amount = null;
                }
            }
            if(debugging)
            {
                StringBuilder deb = new StringBuilder();
                for (int i = 0; i < indent; i++) {
                    deb.append("\t");
                }
                deb.append("T: "+text.toString().trim()+" :T ");
                logger.info("XML: "+deb.toString());
                deb.setLength(0);

                for (int i = 0; i < indent; i++) {
                        deb.append("\t");
                }
                deb.append("</" + qName + ">");
                logger.info("XML: "+deb.toString());
                deb = null;
                indent--;
            }
           // Clearing after all checks above keeps each end tag's text limited to what followed
           // the previous end tag.
           text.setLength(0);
        }

         @Override
        public void characters(char[] ch, int start,
                int length)
                throws SAXException {

            text.append(ch, start, length);
            
        }

        public int getElementCount() {
            return elementCount;
        }
    }

    /**
     * Linear scan comparing while ignoring case, so "ab12" matches a list entry "AB12"; an empty
     * list returns false without reading text.
     */
    public boolean inListe(String text) {
        for(int i = 0;i < liste.size();i++)
        {
            if(text.equalsIgnoreCase(liste.get(i)))
                return true;
        }
        return false;
    }

    /**
     * Fetches the article list with the portal credentials, sent both as a Basic header and
     * through a default Authenticator that stays installed for the whole JVM after the call.
     * Response lines are joined without separators, so run splits on ";" and not on lines. Any
     * IOException, including an HTTP error status thrown by getInputStream, gives null.
     */
    private String getStockData() throws MalformedURLException{
        int reply = 0;
        URL requestURI = new URL(artikelurl);
        File tempfile = null;

        Authenticator.setDefault(new Authenticator() {

            @Override
            protected java.net.PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(UserPasswordInfo.getUsername(), UserPasswordInfo.getPassword().toCharArray());
            }
        });

        try {
            final HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            String authString = UserPasswordInfo.getUsername() + ":" + UserPasswordInfo.getPassword();
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authString.getBytes()));
            con.addRequestProperty("Content-Type","text/text");
            logger.info("Connected to " + artikelurl + "");
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " +con.getContentType());
            logger.info("RESPMESSAGE: " +con.getResponseMessage());
            logger.info("Download start: ");

            // download the file
            try {

                BufferedReader inStream = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder builder = new StringBuilder();

                for(String temp = inStream.readLine(); temp != null; temp = inStream.readLine())
                {
                    builder.append(temp);
                }

                inStream.close();

                return builder.toString();

            } catch (IOException e) {
                logger.info(e.toString());
                logger.info("Download end: " +requestURI);
            }

        } catch (final IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return null;
    }
}
