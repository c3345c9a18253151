/*
 * Downloads a zip archive over HTTPS with basic authentication, unpacks it into the working
 * directory, and parses the last unpacked file with SAX. Each category's id and attribute text are
 * joined into one string, which is saved under "alleepgruppen" in einstellungen.cfg.txt. run
 * drives the whole path: setHTTPSVerifier, then connect to load the URL and credentials, then
 * downloadHTTPSClient, entpackeZip and finally EPGroupHandler. The url, username and password
 * fields are shared by connect, the global Authenticator and the download, and preisliste carries
 * the unpacked file from entpackeZip to the parse step.
 */
package elnedex.material;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import elnedex.UserPasswordInfo;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

/**
 * As a TimerTask it can be scheduled repeatedly; every run repeats the full download, unpack and
 * parse cycle.
 */
public class EPGroupUpdateXML extends TimerTask {

    private static final Logger logger = Logger.getRootLogger();
    /**
     * connect overwrites these defaults with ep.user and ep.pass, and a missing key leaves the
     * field null.
     */
    private String username = "YOUR_USERNAME";
    private String password = "YOUR_PASSWORD";
    private String url = "https://de.ep-es.com/products?content=catalog";
    /**
     * Set by entpackeZip to the last entry it accepted, and never reset by run. A later run on the
     * same instance whose download fails therefore parses the previous file again.
     */
    private File preisliste = null;
    private Properties basicProperties = null;
    /**
     * When true, the handler logs every start tag, text and end tag with tab indentation.
     */
    private boolean debugging = true;

    /**
     * Creating a missing settings file lets load succeed on first start. Any failure is only
     * logged, leaving the properties empty.
     */
    public EPGroupUpdateXML() {
        basicProperties = new Properties();
        try {
            File einstellungen = new File("einstellungen.cfg.txt");
            if (!einstellungen.exists()) {
                einstellungen.createNewFile();
            }
            FileInputStream in = new FileInputStream(einstellungen);
            basicProperties.load(in);
            in.close();
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error(exc);
        }
    }

    /**
     * Only reads the properties loaded by the constructor and makes no network call. It must run
     * before downloadHTTPSClient, which reads url, username and password.
     */
    public void connect() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
        UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
        UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
        System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "true");
        url = basicProperties.getProperty("ep.gruppenurl", "https://de.ep-es.com/products?content=catalog");
        username = basicProperties.getProperty("ep.user");
        password = basicProperties.getProperty("ep.pass");
    }

    @Override
    public void run() {
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp ende = null;
        File tempfile = null;
        String ID = null;
        // This replaces process-wide defaults, and downloadHTTPSClient installs them again before
        // connecting.
        setHTTPSVerifier();
        try {
            connect();

        } catch (InstantiationException ex) {
            logger.error(ex);
        } catch (IllegalAccessException ex) {
            logger.error(ex);
        } catch (ClassNotFoundException ex) {
            logger.error(ex);
        } catch (IOException ex) {
            logger.error(ex);
        }

        // A failure in any step is logged and the next step still runs; a null tempfile skips
        // unpacking.
        try {
            tempfile = downloadHTTPSClient();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            logger.error(e1);
        }

        if (tempfile != null) {
            entpackeZip(tempfile);
            // Only the temporary zip is deleted; the unpacked files stay in the working directory.
            tempfile.delete();
        }

        if (preisliste != null) {
            try {

                SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                // do not resolve external entities from the downloaded document
                saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser saxParser = saxParserFactory.newSAXParser();

                EPGroupHandler saxHandler = new EPGroupHandler();

                long startTime = System.currentTimeMillis();
                // FileReader decodes with the platform default charset, whatever the XML
                // declaration says.
                saxParser.parse(new InputSource(new FileReader(preisliste)), saxHandler);
                long endTime = System.currentTimeMillis();

                logger.debug("Element count: " + saxHandler.getElementCount());
                logger.debug("Execution time: " + (endTime - startTime) + " millis");
                logger.info("CONTENT: " + saxHandler.getText());

                // store rewrites the whole file with all loaded keys plus this one, using "config"
                // as the header comment.
                basicProperties.setProperty("alleepgruppen", saxHandler.getText());
                try {
                    File einstellungen = new File("einstellungen.cfg.txt");
                    basicProperties.store(new FileOutputStream(einstellungen), "config");

                } catch (Exception exc) {
                    exc.printStackTrace();
                    logger.error(exc);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                logger.error(exc);
            }
        }
        logger.info("EP FERTIG!");
        // Subtracting the zone's raw offset makes the local-time display show the duration. For
        // example, 90 s in a +1h zone gives 90000 − 3600000 ms, which prints as 1970-01-01
        // 00:01:30.0.
        Timestamp zeit = new Timestamp(System.currentTimeMillis() - start.getTime() - TimeZone.getDefault().getRawOffset());
        logger.info("Zeit: " + zeit);

    }

    /*
	 * SSL
     */
    private void setHTTPSVerifier() {

        // This is JVM-wide; the field values are read when a server challenge arrives, so those
        // set by connect apply.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });

        // Install the default trust managers (the trust store of javax.net.ssl.trustStore)
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            SSLContext.setDefault(sc);
            logger.info("RANDOM BEG");
            // Null key managers mean no client certificate is offered.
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
            @Override
            public boolean verify(String urlHostName, SSLSession session) {
                logger.info("Warning: URL Host: " + urlHostName + " vs. " + session.getPeerHost());
                return false;
            }
        };

        // Applies to every HttpsURLConnection opened afterwards in this JVM.
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }

    /**
     * The result is null only if the connection fails before the temp file exists. A failure after
     * that still returns the file, which may be empty or partly written. A malformed url
     * propagates as MalformedURLException.
     */
    private File downloadHTTPSClient() throws MalformedURLException {
        int reply = 0;
        URL requestURI = new URL(url);
        File tempfile = null;

        setHTTPSVerifier();

        try {

            HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();
            // The Basic header is sent up front using default-charset bytes. For example, user "u"
            // and password "p" give "u:p", which encodes as "dTpw".
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes()));

            // Creates a name such as EPMaterial<random digits>content.zip in the system temp
            // directory.
            tempfile = File.createTempFile("EPMaterial", "content.zip");

            logger.info("Connected to " + url + "");
            // getResponseCode sends the request. For an error status, getInputStream below throws,
            // and the empty file is still returned.
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " + con.getContentType());
            FileOutputStream fileOut = new FileOutputStream(tempfile);
            logger.info("Logged in");

            logger.info("Download start: ");
            try {
                int readValue;
                InputStream inStream = con.getInputStream();
                // Copies one byte per read until read returns -1 at end of stream.
                readValue = inStream.read();
                while (readValue > -1) {
                    fileOut.write(readValue);
                    readValue = inStream.read();
                }
                inStream.close();
                fileOut.close();
            } catch (IOException e) {
                logger.info(e.toString());
            }
            logger.info("Download end: " + tempfile.getPath());

        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
        }
        return tempfile;
    }

    /**
     * Each entry is written under its own name relative to the working directory, replacing any
     * existing file. An IOException stops the whole extraction, so entries after it are not
     * written.
     */
    private void entpackeZip(File datei) {
        try {
            final int BUFFER = 8192;
            ZipInputStream in = new ZipInputStream(new FileInputStream(datei));
            ZipEntry entry = null;
            byte[] buf = new byte[BUFFER];

            while ((entry = in.getNextEntry()) != null) {
                // Either size may print as -1 when the archive header does not record it.
                logger.info(entry.getName() + " (" + entry.getCompressedSize() + "/" + entry.getSize() + ")");

                File ziel = new File(entry.getName());
                // Canonical paths resolve "..": an entry "../x.xml" lands outside the working
                // directory and is skipped. Path.startsWith compares whole name elements, so
                // /work2 does not count as inside /work.
                if (!ziel.getCanonicalFile().toPath().startsWith(new File(".").getCanonicalFile().toPath())) {
                    logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: " + entry.getName());
                    continue;
                }
                // Assigned before writing, so an entry whose write fails is still the one parsed.
                preisliste = ziel;
                if (preisliste.exists()) {
                    preisliste.delete();
                }

                FileOutputStream out = new FileOutputStream(preisliste);

                // read
                int len;
                // ZipInputStream.read returns -1 at the end of the current entry, so this copies
                // exactly one entry.
                while ((len = in.read(buf, 0, buf.length)) > -1) {
                    out.write(buf, 0, len);
                }

                // close
                out.close();

                // close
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

    /**
     * Runs one cycle on the calling thread; System.exit then ends the JVM even if other threads
     * are alive.
     */
    public static void main(String[] args) {
        try {
            EPGroupUpdateXML material = new EPGroupUpdateXML();
            material.run();

        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error(exc);

        }
        System.exit(0);
    }

    /**
     * The text buffer holds the characters since the last end tag. For example,
     * <category><id>5</id><attribute>Foo</attribute></category> contributes "5=Foo;".
     */
    private class EPGroupHandler extends DefaultHandler {

        private int elementCount;
        private int indent = 0;
        private StringBuilder text = new StringBuilder();
        private StringBuilder gruppen = new StringBuilder();
        private boolean cat = false;
        private String id = null;
        private String value = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // With nested categories, the inner end tag clears cat, so the outer category's later
            // id and attribute are not captured.
            if ("category".equalsIgnoreCase(qName)) {
                cat = true;
            }
            if (debugging) {
                StringBuilder deb = new StringBuilder();
                // indent only changes while debugging, and endElement decrements it under the same
                // condition.
                indent++;
                for (int i = 0; i < indent; i++) {
                    deb.append("\t");
                }
                deb.append("<" + qName + "");
                for (int i = 0; i < attributes.getLength(); i++) {
                    for (int j = 0; j < indent; j++) {
                        deb.append("\t");
                    }
                    deb.append("ATT[" + i + "]: " + attributes.getQName(i) + "=" + attributes.getValue(i));
                }
                deb.append(">");
                logger.info("XML: " + deb.toString());
                deb.setLength(0);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // A text node can arrive in several calls, so the pieces are appended.
            text.append(new String(ch, start, length));
            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (debugging) {
                StringBuilder deb = new StringBuilder();
                for (int i = 0; i < indent; i++) {
                    deb.append("\t");
                }
                deb.append("T: " + text.toString().trim() + " :T ");
                logger.info("XML: " + deb.toString());
                deb.setLength(0);
                for (int i = 0; i < indent; i++) {
                    deb.append("\t");
                }
                deb.append("</" + qName + ">");
                logger.info("XML: " + deb.toString());
                deb = null;
                indent--;
            }
            // A category with no id or attribute element appends "null" in that place, for example
            // "null=Foo;".
            if ("category".equalsIgnoreCase(qName)) {
                logger.info(id + "=" + value + ";");
                gruppen.append(id + "=" + value + ";");
                cat = false;
                id = null;
                value = null;

            }
            // This runs after the category check, so an id closing inside a category is kept until
            // that category ends.
            if ("id".equalsIgnoreCase(qName) && cat) {
                id = text.toString().trim();
            }
            if ("attribute".equalsIgnoreCase(qName) && cat) {
                value = text.toString().trim();
            }
            // Clearing at every end tag makes id and attribute see only their own text, trimmed of
            // the whitespace after the previous tag.
            text.setLength(0);
            super.endElement(uri, localName, qName);
        }

        public int getElementCount() {
            return elementCount;
        }

        /**
         * Returns the collected pairs, such as "5=Foo;7=Bar;", not the raw element text.
         */
        public String getText() {
            return gruppen.toString();
        }
    }
}
