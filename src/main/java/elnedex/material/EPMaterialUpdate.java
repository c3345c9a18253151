/*
 * Runs as a timer task that downloads a supplier's zipped price list over HTTPS, unpacks it into a
 * pipe-separated text file and turns each qualifying row into a Material with derived purchase and
 * sales prices for a SOAP material service. run fixes the order of steps. connect reads the
 * settings and configures the service port. The promotion list (scraped from an HTML page) and the
 * special list (a local CSV file) are loaded next, then the archive is downloaded and unpacked,
 * and only then are rows parsed. Per-row prices live in instance fields that berechnePreis reads
 * and rewrites and that run resets after every line. Full batches go to a background
 * ActebisThread, at most one running at a time, and the remainder is sent directly at the end.
 */
package elnedex.material;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.ChronosMaterialService;
import at.whenever.chronos.ws.Material;
import at.whenever.chronos.ws.MaterialList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import main.AktionMaterial;

import elnedex.ActebisThread;
import elnedex.UserPasswordInfo;
import elnedex.UsernameHandler;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.w3c.tidy.Tidy;

import java.util.Base64;

/**
 * Each run reconnects, reloads the promotion and special lists, downloads the price archive and
 * imports it. aktionsListe and sonderListe are cleared at the start of each run.
 */
public class EPMaterialUpdate extends TimerTask {

    /**
     * All log output goes to the log4j root logger, so it follows whatever appenders the root
     * configuration defines.
     */
    private static final Logger logger = Logger.getRootLogger();

    /**
     * Default only; connect overwrites username, password and url with ep.user, ep.pass and
     * ep.url, which have no fallback, so a missing key leaves the field null.
     */
    private String username = "<username>";

    private String password = "<password>";

    private String url = "https://data.electronicpartner.com/content_v1/atde/content.php";

    /**
     * Unlike the main download credentials, these three keep their defaults when the ep.*.aktion
     * keys are missing, because connect passes the same values as fallbacks.
     */
    private String aUsername = "<aktion-username>";

    private String aPassword = "<aktion-password>";

    private String aUrl = "https://www.ep-infonet.at/live/infonet/show.php3?id=3172";

    /**
     * Set by entpackeZip to the last entry it extracted and never reset, so a run whose download
     * or unpacking fails still imports the file left by an earlier run; null means there is
     * nothing to import.
     */
    private File preisliste = null;

    /**
     * Loaded once in the constructor, so changes to the settings file only take effect in a new
     * instance.
     */
    private Properties basicProperties = null;

    /**
     * The service port built by connect, shared by the batch threads and the final direct send in
     * run.
     */
    private ChronosMaterial material;

    /**
     * Working values for the current row: run fills listenPreis, einkaufsPreis and verkaufsPreis
     * from the columns, berechnePreis derives the rest and rewrites several of them, and run sets
     * all seven back to null after each line.
     */
    private Double verkaufsPreis;
    private Double einkaufsPreis;
    private Double kalkEinkaufsPreis;
    private Double listenPreis;
    private Double gemeinkosten;
    private Double aufschlag;
    private Double lieferantenRabatt;

    /**
     * Group prefixes from ep.gruppen; inListe accepts a row whose group starts with any of them.
     */
    private String[] listeImport;
    /**
     * The most recently started batch thread; run joins it before starting another and before the
     * final send.
     */
    private Thread insertThread;
    /**
     * Buffer handed to the batch thread; run refills it only after joining the previous thread, so
     * a running thread never sees it change.
     */
    private MaterialList liste;

    /**
     * Promotion entries (article number and gross price), rebuilt by downloadAktionsListe on each
     * run.
     */
    List<AktionMaterial> aktionsListe = new ArrayList<AktionMaterial>();
    /**
     * Special entries from sonderliste.csv, matched by article number or by group; the stored
     * price is an amount added to the purchase price.
     */
    List<AktionMaterial> sonderListe = new ArrayList<AktionMaterial>();


    /**
     * Creates an empty settings file if none exists, so loading succeeds with no keys and every
     * later lookup falls back to its default. A failure is only logged, and the instance keeps
     * whatever was loaded.
     */
    public EPMaterialUpdate() {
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

    /**
     * JAX-WS returns a copy from getHandlerChain, so the chain is read, extended and set back, and
     * only setHandlerChain installs UsernameHandler. The service credentials are handed to
     * UserPasswordInfo's static setters rather than to the port.
     */
    public void connect() throws
            InstantiationException,
            IllegalAccessException,
            ClassNotFoundException,
            IOException {


        ChronosMaterialService service = new ChronosMaterialService();
        material = service.getChronosMaterialPort();

        UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
        UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));


        // Keeps the JAX-WS runtime from printing the SOAP messages, with their credentials.
        System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "false");
        BindingProvider prov = (BindingProvider) material;
        List<Handler> handlerChain = prov.getBinding().getHandlerChain();
        handlerChain.add(new UsernameHandler());
        prov.getBinding().setHandlerChain(handlerChain);


        prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "https://" + basicProperties.getProperty("whenever.url") + "/Chronos/ws/ChronosMaterial");


        url = basicProperties.getProperty("ep.url");
        username = basicProperties.getProperty("ep.user");
        password = basicProperties.getProperty("ep.pass");

        aUrl = basicProperties.getProperty("ep.url.aktion", "https://www.ep-infonet.at/live/infonet/show.php3?id=3172");
        aUsername = basicProperties.getProperty("ep.user.aktion", "<aktion-username>");
        aPassword = basicProperties.getProperty("ep.pass.aktion", "<aktion-password>");

        // A missing ep.gruppen gives a single empty prefix, which inListe matches against everything.
        listeImport = basicProperties.getProperty("ep.gruppen", "").split(";");

        // A fresh buffer per connect, so each run starts with an empty batch list.
        liste = new MaterialList();
    }

    /**
     * Each step only logs its own failure and the run goes on: a failed connect still lets the
     * lists load, and a failed download leaves tempfile null so unpacking is skipped.
     */
    @Override
    public void run() {
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp ende = null;
        File tempfile = null;
        String ID = null;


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

        // The lists are cleared first so entries from a previous run are not reused. If new URL in
        // downloadAktionsListe throws, openSonderListe and the archive download are skipped for
        // this run.
        try {
            aktionsListe.clear();
            sonderListe.clear();
            downloadAktionsListe();
            openSonderListe();
            tempfile = downloadHTTPSClient();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            logger.error(e1);
        }
        if (tempfile != null) {
            entpackeZip(tempfile);
            // The temporary zip is removed once its entries are written to the working directory.
            tempfile.delete();
        }

        if (preisliste != null) {
            MaterialList materialien = new MaterialList();

            try {

                logger.info("OPEN FILE");
                // The price list is read as UTF-8, whatever the platform's default charset.
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(preisliste), "UTF-8"));
                String buffer = reader.readLine();
                logger.info("BEGIN IMPORT");
                while (buffer != null) {
                    // The -1 limit keeps trailing empty columns, so "a|b||" gives four fields
                    // instead of two, and column indexes stay aligned on rows that end in blanks.
                    String[] temp = buffer.split("\\|", -1);
                    ID = null;

                    // the first line holds the column headers
                    if (temp.length > 6 && reader.getLineNumber() > 1) {
                        try {

                            // The list price comes from column 25 and falls back to 21; the
                            // purchase price prefers 21 and falls back to 25. Example: 25 is
                            // "199.0" and 21 is empty, so both become 199.0. If both are empty,
                            // listenPreis stays null and the row is logged as having no list
                            // price.
                            if (temp[25].equals("")) {

                                if (!temp[21].equals("")) {
                                    listenPreis = Double.parseDouble(temp[21]);
                                    einkaufsPreis = Double.parseDouble(temp[21]);
                                }
                            } else {
                                listenPreis = Double.parseDouble(temp[25]);
                                if (temp[21].equals("")) {
                                    einkaufsPreis = Double.parseDouble(temp[25]);
                                } else {
                                    einkaufsPreis = Double.parseDouble(temp[21]);
                                }
                            }
                            // With ep.uvp true (the default) a non-empty column 31 is taken as the
                            // sales price, and berechnePreis then treats it as already including
                            // VAT. Otherwise verkaufsPreis stays null and is computed.
                            if (Boolean.parseBoolean(basicProperties.getProperty("ep.uvp", "true"))) {
                                if (temp[31].equals("")) {
                                    verkaufsPreis = null;
                                } else {
                                    verkaufsPreis = Double.parseDouble(temp[31]);
                                }
                            } else {
                                verkaufsPreis = null;
                            }
                        } catch (Exception exc) {
                            // A parse failure nulls the list price, so the row is skipped with an
                            // error log below.
                            listenPreis = null;
                            einkaufsPreis = 1.0;
                            logger.error("Hole Preise error: " + exc.toString());
                            exc.printStackTrace();
                        }

                        if (listenPreis != null) {
                            if (temp[0].equals("710949")) {
                                System.out.println("VKP: " + verkaufsPreis);
                            }
                            
                            Material mat = new Material();

                            if (temp[0].equals("710949")) {
                                System.out.println("VKP: " + verkaufsPreis);
                                logger.info("Line: " + reader.getLineNumber() + "\n "
                                        + "Number: " + temp[0] + " \n"
                                        + "Number21: " + temp[21] + " \n"
                                        + "Number25: " + temp[25] + " \n"
                                        + "Number31: " + temp[31] + " \n"
                                        + "Listenpreis: " + listenPreis + "\n "
                                        + "Lieferantenrabatt: " + lieferantenRabatt + "\n"
                                        + "Einkaufspreis: " + einkaufsPreis + "\n"
                                        + "gemeinkosten: " + gemeinkosten + "\n"
                                        + "Kalkeinkaufspr: " + kalkEinkaufsPreis + "\n"
                                        + "Aufschlag: " + aufschlag + "\n"
                                        + "Verkaufspreis: " + verkaufsPreis + "\n");
                            }
                            // berechnePreis rewrites einkaufsPreis from listenPreis and ep.rabatt,
                            // so the purchase price parsed from column 21 or 25 is not what gets
                            // stored unless that method fails first. It also leaves verkaufsPreis
                            // as a net price rounded through the gross amount.
                            berechnePreis(temp[0], temp[4]);
                            if (temp[0].equals("710949")) {
                                System.out.println("VKP: " + verkaufsPreis);
                                logger.info("Line: " + reader.getLineNumber() + "\n "
                                        + "Number: " + temp[0] + " \n"
                                        + "Number21: " + temp[21] + " \n"
                                        + "Number25: " + temp[25] + " \n"
                                        + "Number31: " + temp[31] + " \n"
                                        + "Listenpreis: " + listenPreis + "\n "
                                        + "Lieferantenrabatt: " + lieferantenRabatt + "\n"
                                        + "Einkaufspreis: " + einkaufsPreis + "\n"
                                        + "gemeinkosten: " + gemeinkosten + "\n"
                                        + "Kalkeinkaufspr: " + kalkEinkaufsPreis + "\n"
                                        + "Aufschlag: " + aufschlag + "\n"
                                        + "Verkaufspreis: " + verkaufsPreis + "\n");
                            }
                        
                            mat.setListprice(listenPreis);
                            mat.setPurchaseprice(einkaufsPreis);
                            mat.setCalcpurchaseprice(kalkEinkaufsPreis);
                            mat.setSalesprice(verkaufsPreis);
                            // Text and description join the vendor column 6 with column 1.
                            mat.setText(temp[6] + " " + temp[1]);
                            mat.setTextlong(temp[46]);
                            // The public text is HTML paragraphs built from columns 46, 10 (shown
                            // as colour) and 51 to 54, with empty columns giving empty paragraphs.
                            mat.setPublictext("<p>" + temp[46] + "</p>"
                                    + " <p> Farbe: " + temp[10] + "</p>"
                                    + " <p> " + temp[51] + "</p>"
                                    + " <p> " + temp[52] + "</p>"
                                    + " <p> " + temp[53] + "</p>"
                                    + " <p>  " + temp[54] + "</p>");
                            mat.setNumber(temp[0]);
                            mat.setPackageunit(temp[13]);
                            mat.setMaingroup(temp[4]);
                            mat.setSubgroup(temp[6].trim());
                            mat.setSubgroup1("");
                            mat.setEancode(temp[8]);
                            mat.setVendor("Electronic Partner");
                            mat.setDescription(temp[6] + " " + temp[1]);

                            // The image path nests folders by the first two and first four
                            // characters of the article number, each prefixed with 0. Example:
                            // "123456" gives /img/products400/012/01234/0123456.jpg.
                            String picUrl = "/img/products400/0" + temp[0].substring(0, 2) + "/0" + temp[0].substring(0, 4) + "/0" + temp[0] + ".jpg";
                            // The picture is set only when that file exists locally under
                            // ep.picBase.
                            if (checkUrl(picUrl)) {
                                mat.setPictureurl(picUrl);
                            }

                            mat.setVendorname(temp[6]);
                            mat.setVendornumber(temp[7]);
                            // With ep.public false every material is hidden. With it true, only
                            // rows whose column 18 equals "aktuell" (ignoring case) become
                            // visible, so the value set here is overridden in that case.
                            mat.setVisible(Boolean.parseBoolean(basicProperties.getProperty("ep.public", "false")));


                            if(Boolean.parseBoolean(basicProperties.getProperty("ep.public", "false"))){
                                if("aktuell".equalsIgnoreCase(temp[18])){
                                    mat.setVisible(true);
                                }else{
                                    mat.setVisible(false);
                                }
                            }
                            // Beyond the group prefix filter, rows of group "Handys" are kept only
                            // when column 6 exactly equals a vendor from ep.handy. The default's
                            // trailing ";" adds no empty entry, because split drops trailing empty
                            // strings.
                            if (inListe(temp[4])) {

                                if (temp[4].equals("Handys")) {
                                    List<String> handies = Arrays.asList(basicProperties.getProperty("ep.handy", "Samsung MOBILFUNK;Huawei;LG Mobilfunk;LG UE;Motorola;Nokia MOBILPHONE;Sony Ericsson;HTC;").split(";"));
                                    boolean importHandy = false;

                                    for (String item : handies) {
                                        if (temp[6].equals(item)) {
                                            importHandy = true;
                                        }
                                    }

                                    if (importHandy) {
                                        materialien.getListe().add(mat);
                                    }
                                } else {
                                    materialien.getListe().add(mat);
                                }
                            }
                        } else {
                            logger.error(temp[0] + " Listenpreis ist null");
                        }
                    }

                    // hand over batches of materials to a background insert thread
                    if (materialien.getListe().size() > 500) {

                        // Joining first keeps at most one batch thread alive and keeps liste from
                        // changing under a running thread.
                        if (insertThread != null) {
                            logger.info("Grabber Thread wait");
                            insertThread.join();
                        }

                        // The batch is copied into liste so materialien can collect the next batch
                        // at once. The size check runs after each line, so batches hold 501
                        // materials.
                        liste.getListe().clear();
                        liste.getListe().addAll(materialien.getListe());
                        materialien.getListe().clear();

                        // textimport (default true) is passed on to the batch thread and to the
                        // final direct send.
                        insertThread = new ActebisThread(material, liste, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
                        insertThread.start();
                        logger.info("EP: Row: " + reader.getLineNumber());
                    }
                    buffer = reader.readLine();

                    // Resetting matters because berechnePreis computes a sales price only when
                    // verkaufsPreis is null, and a value left from the previous row would
                    // otherwise be reused.
                    listenPreis = null;
                    this.lieferantenRabatt = null;
                    einkaufsPreis = null;
                    gemeinkosten = null;
                    kalkEinkaufsPreis = null;
                    aufschlag = null;
                    this.verkaufsPreis = null;
                }
                // The remaining materials are sent directly on this thread rather than through an
                // insert thread, once the last insert thread has finished.
                if (insertThread != null && insertThread.isAlive()) {
                    insertThread.join();
                }
                // Up to 500 materials can remain here after the loop.
                if (materialien.getListe().size() > 0) {

                    material.addMaterialListe(materialien, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
                }
                materialien.getListe().clear();
            } catch (Exception exc) {
                exc.printStackTrace();
                logger.error(exc);
            }
        }
        logger.info("EP FERTIG!");

        // The elapsed milliseconds are shifted by the zone's raw offset so that printing in local
        // time shows the duration as a time of day. Example: 90 seconds prints as 1970-01-01
        // 00:01:30.0.
        Timestamp zeit = new Timestamp(System.currentTimeMillis() - start.getTime() - TimeZone.getDefault().getRawOffset());
        logger.info("Zeit: " + zeit);
    }

    /**
     * Installs a process-wide default Authenticator and a default SSL socket factory, both also
     * replaced by downloadAktionsListe, so each download sets its own credentials just before
     * connecting. The Basic header is sent up front, so no authentication challenge is needed. It
     * returns the temporary file even when the body could not be read. It returns null only if the
     * connection or temp file creation failed before the file existed.
     */
    private File downloadHTTPSClient() throws MalformedURLException {
        int reply = 0;

        URL requestURI = new URL(url);

        File tempfile = null;

        Authenticator.setDefault(new Authenticator() {

            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password.toCharArray());
            }
        });

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            SSLContext.setDefault(sc);
            logger.info("RANDOM BEG");
            // Null key and trust managers make init use the platform's default managers; the
            // resulting factory then applies to every HttpsURLConnection created later in the JVM.
            sc.init(null, null, new java.security.SecureRandom());
            logger.info("RANDOM END");
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            logger.error(e1);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            logger.error(e);
        }

        try {
            HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();

            // The credentials are turned into bytes with the platform's default charset before
            // Base64 encoding.
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes()));

            tempfile = File.createTempFile("EPMaterial", "content.zip");
            logger.info("Connected to " + url + "");
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " + con.getContentType());

            FileOutputStream fileOut = new FileOutputStream(tempfile);

            logger.info("Logged in");
            logger.info("Download start: ");

            try {
                InputStream inStream = con.getInputStream();
                // Copies one byte per read call until read returns -1 at the end of the body.
                int readValue = inStream.read();
                while (readValue > -1) {
                    fileOut.write(readValue);
                    readValue = inStream.read();
                }

                inStream.close();
                fileOut.close();
            } catch (IOException e) {
                // A failed body read is only logged, and the possibly empty or partial file is
                // still returned for unpacking.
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
     * Writes each zip entry into the working directory under its entry name and points preisliste
     * at the last one written. Entries whose path resolves outside that directory are skipped.
     */
    private void entpackeZip(File datei) {


        try {
            int len;
            byte[] buf = new byte[8 * 1024];
            ZipInputStream in = new ZipInputStream(new FileInputStream(datei));
            ZipEntry entry;
            String basisPfad = new File(".").getCanonicalPath();
            // The trailing separator stops a sibling directory passing the prefix test. Example:
            // with base "/work" alone, "/work2/x" would match, but "/work/" rejects it.
            if (!basisPfad.endsWith(File.separator)) {
                basisPfad = basisPfad + File.separator;
            }

            while ((entry = in.getNextEntry()) != null) {
                logger.info(entry.getName() + " (" + entry.getCompressedSize() + "/" + entry.getSize() + ")");

                File ziel = new File(entry.getName());
                // Example: an entry named "../prices.txt" resolves to the parent directory, fails
                // this test and is logged instead of written.
                if (!ziel.getCanonicalPath().startsWith(basisPfad)) {
                    logger.error("Eintrag ausserhalb des Arbeitsverzeichnisses: " + entry.getName());
                    continue;
                }

                preisliste = ziel;

                if (preisliste.exists()) {
                    preisliste.delete();
                }

                FileOutputStream out = new FileOutputStream(preisliste);
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // each entry gets its own output file.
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

    /**
     * Runs a single import in the current thread and then ends the JVM; run has already joined its
     * batch threads by then.
     */
    public static void main(String args[]) {
        try {

            EPMaterialUpdate material = new EPMaterialUpdate();

            material.run();
        } catch (Exception exc) {
            exc.printStackTrace();
            logger.error(exc);
        }

        System.exit(0);
    }

    /**
     * Picks overhead and markup percentages by list-price tier, derives purchase, calculated and
     * sales prices, and then applies special and promotion prices. Example with list price 150 and
     * defaults: tier (100,200] gives markup 5 and overhead 5. Purchase is 150 / 100 * -2 + 150 =
     * 147 and calculated is 147 + 7.35 = 154.35. Net is 162.07, gross 194.48, rounded to 194. Net
     * sales ends at 161.67 and the stored markup at about 4.74.
     */
    private void berechnePreis(String artnr, String gruppe) {
        try {
            // price tiers with their overhead and markup percentages
            Double[] prs = new Double[]{50.0, 100.0, 200.0, 300.0, 500.0, 1000.0};
            Double[] gmk = new Double[]{Double.parseDouble(basicProperties.getProperty("preis.gmkBis50", "5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis100", "5.0")),
                        Double.parseDouble(basicProperties.getProperty("preis.gmkBis200", "5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis300", "5.0")),
                        Double.parseDouble(basicProperties.getProperty("preis.gmkBis500", "5.0")), Double.parseDouble(basicProperties.getProperty("preis.gmkBis1000", "5.0"))
                    };
            Double[] auf = new Double[]{Double.parseDouble(basicProperties.getProperty("preis.aufBis50", "40.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis100", "20.0")),
                        Double.parseDouble(basicProperties.getProperty("preis.aufBis200", "5.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis300", "1.0")),
                        Double.parseDouble(basicProperties.getProperty("preis.aufBis500", "1.0")), Double.parseDouble(basicProperties.getProperty("preis.aufBis1000", "1.0"))
                    };
            this.lieferantenRabatt = Double.parseDouble(basicProperties.getProperty("ep.rabatt", "-2.0"));


            aufschlag = Double.parseDouble(basicProperties.getProperty("preis.aufStandard", "7.0"));
            gemeinkosten = Double.parseDouble(basicProperties.getProperty("preis.gmkStandard", "5.0"));
            aufschlag = auf[0];
            gemeinkosten = gmk[0];
            // A price of 50 or less keeps the first tier's values; one above a boundary up to the
            // next, such as 100 or 1000, takes the upper boundary's.
            for (int i = 1; i < prs.length; i++) {
                if (this.listenPreis <= prs[i] && this.listenPreis > prs[i - 1]) {
                    aufschlag = auf[i];
                    gemeinkosten = gmk[i];
                }
            }

            // Anything above 1000 also uses the last tier's values, since the loop covers only up
            // to 1000.
            if (this.listenPreis > prs[5]) {
                aufschlag = auf[5];
                gemeinkosten = gmk[5];
            }

            // A zero list price becomes -1.0 so that the division below does not divide by zero.
            if (listenPreis == null || listenPreis.equals(new Double(0.0))) {
                listenPreis = -1.0;
            }

            this.einkaufsPreis = this.listenPreis / 100.0 * this.lieferantenRabatt + this.listenPreis;
            // Derived back from the computed purchase price, so it equals the configured ep.rabatt
            // up to floating-point rounding.
            this.lieferantenRabatt = 100.0 / this.listenPreis * this.einkaufsPreis - 100.0;

            this.kalkEinkaufsPreis = this.einkaufsPreis + this.einkaufsPreis / 100.0 * this.gemeinkosten;

            // tempVKP is the gross price including 20% VAT
            Double tempVKP = verkaufsPreis;
            // A sales price taken from column 31 is used as a gross price directly; only a
            // computed net price is multiplied by 1.2.
            if (verkaufsPreis == null) {
                verkaufsPreis = this.kalkEinkaufsPreis * this.aufschlag / 100.0 + this.kalkEinkaufsPreis;
                tempVKP = verkaufsPreis * 1.2;
            }


            // For a special article the overhead is dropped and the net price is the purchase
            // price plus the special amount. Example: purchase 147 and amount 30 give net 177 and
            // gross 212.4. The first matching entry in file order wins.
            if (inSonder(artnr, gruppe) > -1) {
                gemeinkosten = 0.0;

                this.kalkEinkaufsPreis = this.einkaufsPreis;
                verkaufsPreis = this.kalkEinkaufsPreis + inSonder(artnr, gruppe);
                tempVKP = verkaufsPreis * 1.2;
                logger.info(artnr + " ist Sonderartikel mit Preis " + tempVKP);

            }

            // A promotion price replaces the gross price outright and so wins over both the
            // special and the computed price.
            if (inAktion(artnr) > -1) {
                tempVKP = inAktion(artnr);
                logger.info(artnr + " ist AktionsArtikel mit Preis " + tempVKP);
            }

            DecimalFormat df = new DecimalFormat("0");

            // DecimalFormat rounds half-even by default, so 194.5 becomes 194 and 195.5 becomes
            // 196, both whole gross prices.
            tempVKP = Double.valueOf(df.format(tempVKP));



            tempVKP = tempVKP / 1.2;


            // The markup is recomputed as the actual ratio of net sales to calculated purchase
            // price after rounding and any special or promotion price.
            if (!kalkEinkaufsPreis.equals(new Double(0.0))) {
                aufschlag = 100.0 / this.kalkEinkaufsPreis * tempVKP - 100.0;
            } else {
                aufschlag = 0.0;
            }

            verkaufsPreis = tempVKP;

        } catch (Exception exc) {
            // On failure the fields keep whatever was computed so far, and run still builds the
            // material from them.
            exc.printStackTrace();
            logger.error("Berechne Preise error: " + exc.toString());
        }

    }

    /**
     * Returns the first matching entry's gross price, or -1.0 when none matches; callers test for
     * a value above -1.
     */
    public Double inAktion(String aArtNr) {
        for (final AktionMaterial mat : aktionsListe) {
            if (aArtNr.equals(mat.getNummer())) {
                return mat.getPreis();
            }
        }
        return -1.0;
    }

    /**
     * An entry matches either the article number or, when its key equals the row's main group
     * (column 4), every article in that group. Returns -1.0 when nothing matches.
     */
    public Double inSonder(String aArtNr, String gruppe) {

        for (final AktionMaterial mat : sonderListe) {
            if (aArtNr.equals(mat.getNummer()) || mat.getNummer().equals(gruppe)) {
                return mat.getPreis();
            }
        }
        return -1.0;
    }

    /**
     * A plain prefix test: "TV" accepts "TV LCD". An empty prefix, as from a missing ep.gruppen,
     * accepts every group.
     */
    public boolean inListe(String text) {
        for (int i = 0; i < listeImport.length; i++) {
            if (text.startsWith(listeImport[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each line is "number;amount" with no header row, and the amount must use a decimal point.
     * The whole loop shares one try block, so the first bad line ends reading and keeps only the
     * entries before it. A missing file leaves the list empty.
     */
    public void openSonderListe() {
        File l = new File("sonderliste.csv");
        if (l.exists()) {

            try {
                LineNumberReader reader = new LineNumberReader(new FileReader(l));
                String line = reader.readLine();

                while (line != null) {
                    String[] temp = line.split(";");

                    AktionMaterial mat = new AktionMaterial();
                    mat.setNummer(temp[0]);
                    mat.setPreis(Double.parseDouble(temp[1]));
                    sonderListe.add(mat);
                    logger.info("ARTNR: " + temp[0] + " mit Preis € " + temp[1] + " ist Sonderartikel");

                    line = reader.readLine();
                }
                reader.close();

            } catch (Exception exc) {
                logger.error(exc.toString());
                exc.printStackTrace();

            }

        }
    }

    /**
     * Fills aktionsListe and always returns an empty string. The page is fetched, its table body
     * is written to aktion.html, JTidy turns that into aktion.xml, and JDOM reads the rows. Both
     * files in the working directory are overwritten on each run.
     */
    public String downloadAktionsListe() throws MalformedURLException {
        int reply = 0;

        URL requestURI = new URL(aUrl);

        File tempfile = null;

        Authenticator.setDefault(new Authenticator() {

            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(aUsername, aPassword.toCharArray());
            }
        });

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            SSLContext.setDefault(sc);
            logger.info("RANDOM BEG");
            sc.init(null, null, new java.security.SecureRandom());
            logger.info("RANDOM END");
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            logger.error(e1);
        } catch (KeyManagementException e) {
            e.printStackTrace();
            logger.error(e);
        }

        try {
            HttpsURLConnection con = (HttpsURLConnection) requestURI.openConnection();

            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((aUsername + ":" + aPassword).getBytes()));

            HttpsURLConnection.setFollowRedirects(true);

            logger.info("Connected to " + aUrl + "");
            logger.info("RESPONSECODE: " + con.getResponseCode());
            logger.info("CONTENTTYPE: " + con.getContentType());

            logger.info("Download start: ");

            try {

                // The page is decoded with the platform's default charset, since no encoding is
                // given.
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                StringBuilder builder = new StringBuilder();
                String buffer = "";

                while ((buffer = reader.readLine()) != null) {
                    builder.append(buffer + "\n");
                }

                reader.close();


                // keep only the table body of the page and wrap it into a minimal HTML document
                FileWriter writer = new FileWriter("aktion.html");

                writer.write("<html>\n");
                writer.write("<body>\n");
                writer.write("<table>\n");
                // The page must contain "<TBODY>" and "</TBODY>" in upper case, else no promotion is
                // read. The closing tag is not copied because substring stops before it.
                String text = builder.substring(builder.indexOf("<TBODY>"), builder.indexOf("</TBODY>"));
                writer.write(text);
                writer.write("</table>\n");
                writer.write("</body>\n");
                writer.write("</html>\n");

                writer.flush();
                writer.close();

                try {
                    FileInputStream FIS = new FileInputStream("aktion.html");
                    FileOutputStream FOS = new FileOutputStream("aktion.xml");

                    Tidy T = new Tidy();

                    // Numeric entities let the Tidy output parse as XML without HTML entity
                    // definitions. Body-only output makes the written table the root, with
                    // lowercase tag names, which is why "tbody" is looked up in lower case.
                    T.setDropFontTags(true);
                    T.setPrintBodyOnly(true);
                    T.setNumEntities(true);

                    T.parseDOM(FIS, FOS);

                    SAXBuilder saxBuilder = new SAXBuilder();
                    saxBuilder.setValidation(false);
                    // Turning off these two SAX features stops the parser from resolving external
                    // entities referenced in the page.
                    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                    Document doc = saxBuilder.build(new File("aktion.xml"));

                    Element root = doc.getRootElement();

                    Element tbody = root.getChild("tbody");

                    List listParentElements = tbody.getChildren();

                    // column 3 holds the article number, column 5 the promotion price
                    for (int i = 0; i < listParentElements.size(); i++) {
                        Element el = (Element) listParentElements.get(i);

                        List<Element> td = el.getChildren();

                        AktionMaterial mat = new AktionMaterial();
                        // A row with fewer than four cells throws here, outside the inner try, so
                        // the outer catch ends the loop and no later rows are read.
                        mat.setNummer(td.get(3).getText());

                        try {
                            String price = td.get(5).getText();
                            if (!"".equals(price)) {
                                // Converts the displayed number format: "1.299,00" becomes
                                // "1299,00" and then "1299.00", giving 1299.0. Empty cells and
                                // unparsable prices skip the row silently.
                                price = price.replaceAll("\\.", "");
                                price = price.replaceAll(",", ".");
                                mat.setPreis(Double.parseDouble(price));

                                aktionsListe.add(mat);
                            }
                        } catch (Exception exc) {
                        }

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            } catch (IOException | StringIndexOutOfBoundsException e) {
                // Also reached when a missing marker makes indexOf return -1; the run then
                // continues with an empty promotion list.
                logger.info(e.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
        }

        return "";
    }

    /**
     * Checks for a local file, not a network address: ep.picBase (default ".") is joined to the
     * path by plain string concatenation. Because picUrl starts with "/", the base needs no
     * trailing separator. Both outcomes are logged at error level, and any exception yields false.
     */
    private boolean checkUrl(String picUrl) {


        URLConnection connection = null;
        try {

            String url = basicProperties.getProperty("ep.picBase", ".") + picUrl;

            File datei = new File(url);

            if (datei.exists()) {
                logger.error(url + " found !!!");
                return true;
            }

            logger.error("ErrorcheckUrl: " + url);

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return false;
    }
}
