/*
 * A timer task whose run method has no statements, so each scheduled run returns at once and
 * leaves every field at its initial value.
 */
package elnedex.material;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.TimerTask;

/**
 * Scheduled through java.util.Timer like the other update tasks in this package.
 */
public class ActebisStockUpdate extends TimerTask {

    private final String username = "USERNAME";
    private final String password = "PASSWORD";
    private final String url = "paco.actebis.com";
    private File preisliste = null;
    private Connection con = null;
    private PreparedStatement updateStmt;
    private PreparedStatement existsStmt;
    private int countUpdate;
    private int countError;
    private Timestamp zeit = null;
    private Properties basicProperties = null;

    @Override
    public void run() {
    }
}
