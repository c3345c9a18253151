package elnedex.material;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.ChronosMaterialService;
import at.whenever.chronos.ws.Material;
import at.whenever.chronos.ws.MaterialList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

import elnedex.UserPasswordInfo;
import elnedex.UsernameHandler;

/**
 * Each timer run reconnects, reads a tab-separated price list and sends updated materials to the
 * Chronos service in blocks.
 */
public class ActebisCNETUpdate extends TimerTask {

    private String username = "USERNAME";
    private String password = "PASSWORD";
    private String url = "paco.actebis.com";
    private int countUpdate;
    private int countError;
    private Timestamp zeit = null;
    private Properties basicProperties = null;
    private File preisliste;
    private File longtext;
    private Properties texte;
    private ChronosMaterial material;

    public ActebisCNETUpdate() {
        basicProperties = new Properties();
        try {
            File einstellungen = new File("einstellungen.cfg.txt");
            // An empty settings file is created if none exists, so load succeeds and every
            // getProperty then returns null.
            if (!einstellungen.exists()) {
                einstellungen.createNewFile();
            }
            basicProperties.load(new FileInputStream(einstellungen));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void connect() throws InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
        ChronosMaterialService service = new ChronosMaterialService();
        material = service.getChronosMaterialPort();

        UserPasswordInfo.setUsername(basicProperties.getProperty("whenever.user"));
        UserPasswordInfo.setPassword(basicProperties.getProperty("whenever.pass"));
        // Keeps the JAX-WS reference implementation from printing the HTTP requests and responses,
        // with their credentials.
        System.setProperty("com.sun.xml.ws.transport.http.client.HttpTransportPipe.dump", "false");
        BindingProvider prov = (BindingProvider) material;

        // JAX-WS returns a copy of the handler chain, so the changed list must be set back to take
        // effect.
        List<Handler> handlerChain = prov.getBinding().getHandlerChain();
        handlerChain.add(new UsernameHandler());
        prov.getBinding().setHandlerChain(handlerChain);

        prov.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, "https://" + basicProperties.getProperty("whenever.url") + "/Chronos/ws/ChronosMaterial");

        username = basicProperties.getProperty("actebis.user");
        url = basicProperties.getProperty("actebis.url");
        password = basicProperties.getProperty("actebis.pass");
    }

    @Override
    public void run() {
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp ende = null;
        File tempfile = null;
        String ID = null;

        countUpdate = 0;
        countError = 0;
        try {
            connect();
        } catch (InstantiationException ex) {
            Logger.getLogger(ActebisCNETUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(ActebisCNETUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(ActebisCNETUpdate.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ActebisCNETUpdate.class.getName()).log(Level.SEVERE, null, ex);
        }

        // the CNET files as the Actebis archives unpack into the working folder
        preisliste = new File("cnet-product-de.txt");
        longtext = new File("cnet-text-de.txt");

        // The import runs only when a price list file is set.
        if (preisliste != null) {

            MaterialList materialien = new MaterialList();

            try {
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(preisliste), "ISO-8859-1"));
                String buffer = reader.readLine();

                while (buffer != null) {

                    String[] temp = buffer.split("\t");
                    ID = null;

                    // Rows with seven or fewer fields are skipped and counted neither as update
                    // nor as error. Field 0 is the item number, 4 the text, 5 the long-text key, 7
                    // the picture URL.
                    if (temp.length > 7) {
                        Material mat = material.getMaterial(temp[0], "Actebis");

                        // Items not yet known under "Actebis" are only counted as errors, never
                        // created.
                        if (mat != null) {
                            mat.setPictureurl(temp[7]);
                            mat.setText(temp[4]);
                            mat.setTextlong(temp[4]);

                            String text = findLongtext(temp[5]);
                            // The public text is kept unchanged only when findLongtext returns
                            // null.
                            if (text != null) {
                                mat.setPublictext(text);
                            }
                            materialien.getListe().add(mat);
                            countUpdate++;
                        } else {
                            countError++;
                        }
                    }

                    // send the collected materials in batches of 500 rows
                    if (reader.getLineNumber() % 500 == 0) {
                        System.out.println("ACTEBIS: CNET Row: " + reader.getLineNumber());
                        // Line numbers include skipped rows, so a block may hold fewer than 500
                        // materials; empty blocks are not sent.
                        if (materialien.getListe().size() > 0) {
                            // textimport defaults to true when the key is missing.
                            material.addMaterialListe(materialien, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
                        }
                        // Clearing after each send keeps any material from being sent twice.
                        materialien.getListe().clear();
                    }

                    buffer = reader.readLine();
                }

                // Sends the rows read after the last full block of 500.
                if (materialien.getListe().size() > 0) {
                    material.addMaterialListe(materialien, Boolean.parseBoolean(basicProperties.getProperty("textimport", "true")));
                }
                materialien.getListe().clear();

                reader.close();
                // Both files are removed only after the whole list was read; on an exception they
                // stay.
                preisliste.delete();
                longtext.delete();

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        System.out.println("ACTEBIS CNET FERTIG!");

        zeit = new Timestamp(System.currentTimeMillis() - start.getTime() - TimeZone.getDefault().getRawOffset());
        System.out.println("Zeit: " + zeit);
    }

    /**
     * Runs one import directly without a timer; System.exit ends the JVM even after an exception.
     */
    public static void main(String[] args) {

        try {
            ActebisCNETUpdate material = new ActebisCNETUpdate();
            material.run();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Loads the longtext file once (lines key TAB text, vertical tabs turned into spaces) and
     * answers the text of the key; unknown keys give "".
     */
    public String findLongtext(String nr) {
        try {
            if (texte == null) {
                LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(longtext), "ISO-8859-1"));
                texte = new Properties();
                for (String buffer = reader.readLine(); buffer != null; buffer = reader.readLine()) {
                    String[] temp = buffer.split("\t");
                    texte.setProperty(temp[0], temp[1].replaceAll(String.valueOf('\u000b'), " "));
                }
                reader.close();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return texte.getProperty(nr, "");
    }
}
