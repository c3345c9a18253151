/*
 * Runs one material-list insert on its own thread. The constructor stores the service port, the
 * list and the overwrite flag; run then logs the current username, passes the list to
 * addMaterialListe and logs start and stop.
 */
package elnedex;

import at.whenever.chronos.ws.ChronosMaterial;
import at.whenever.chronos.ws.MaterialList;

import org.apache.log4j.Logger;

public class ActebisThread extends Thread {

    /**
     * Messages go to the log4j root logger, so they follow the root appender settings.
     */
    private static Logger logger = Logger.getRootLogger();
    private ChronosMaterial material;
    private MaterialList materialien;
    private boolean write;

    public ActebisThread(ChronosMaterial mat, MaterialList liste, boolean overwrite) {
        materialien = liste;
        material = mat;
        write = overwrite;
    }

    @Override
    public void run() {
        logger.info("START INSERT");
        logger.info("USERNAME IST : " + UserPasswordInfo.getUsername());
        // The overwrite flag is passed through unchanged as the second argument.
        material.addMaterialListe(materialien, write);
        logger.info("STOP INSERT");
    }
}
