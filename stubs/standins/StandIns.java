// Starts the stand-ins for the servers the importers talk to, all on this machine, from the same
// settings file the programs read: the material service (WSDL on http://localhost:80, SOAP and
// JSON stock calls over HTTPS on the port of whenever.url), the EP HTTPS host on that same port,
// and an FTP server for Actebis and Wortmann on the port of actebis.url, all serving one folder.
package standins;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.ws.Endpoint;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Builds three servers from the settings and keeps them in fields, so stop() needs a completed
 * start(), as it stops all three. A missing keystore is made first with keytool and then loaded
 * with the fixed store password for the TLS context. The FTP users are made only for the suppliers
 * whose user is set, and all of them share the served folder as home.
 */
public class StandIns {

    public static final String STORE_PASS = "changeit";
    private static final String WS_PATH = "/Chronos/ws/ChronosMaterial";

    public final ChronosStandIn chronos = new ChronosStandIn();
    private HttpServer wsdlServer;
    private HttpsServer httpsServer;
    private FtpServer ftpServer;

    /** Arguments: the settings file (einstellungen.cfg.txt), the served folder, the keystore. */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        settings.load(new FileInputStream(args.length > 0 ? args[0] : "einstellungen.cfg.txt"));
        new StandIns().start(settings, new File(args.length > 1 ? args[1] : "."), new File(args.length > 2 ? args[2] : "stubs/localhost.p12"));
        System.out.println("stand-ins running; stop with Ctrl-C");
    }

    public void start(Properties settings, File folder, File keystore) throws Exception {
        makeKeystore(keystore);
        String wheneverUser = settings.getProperty("whenever.user");
        String wheneverPass = settings.getProperty("whenever.pass");

        wsdlServer = HttpServer.create(new InetSocketAddress("localhost", 80), 0);
        publish(wsdlServer.createContext(WS_PATH), new Credentials(true, wheneverUser, wheneverPass));
        wsdlServer.start();

        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(keystore), STORE_PASS.toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        httpsServer = HttpsServer.create(new InetSocketAddress("localhost", port(settings.getProperty("whenever.url"), 443)), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        publish(httpsServer.createContext(WS_PATH), new Credentials(false, wheneverUser, wheneverPass));
        httpsServer.createContext("/Chronos/ws/json/Material/", chronos).setAuthenticator(new Credentials(false, wheneverUser, wheneverPass));
        httpsServer.createContext("/", new SupplierStandIn(folder)).setAuthenticator(new Credentials(false,
                settings.getProperty("ep.user"), settings.getProperty("ep.pass"),
                settings.getProperty("ep.user.aktion"), settings.getProperty("ep.pass.aktion")));
        httpsServer.start();

        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(port(settings.getProperty("actebis.url"), 21));
        ftp.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String supplier : new String[] {"actebis", "wortmann"}) {
            if (settings.getProperty(supplier + ".user") != null) {
                BaseUser user = new BaseUser();
                user.setName(settings.getProperty(supplier + ".user"));
                user.setPassword(settings.getProperty(supplier + ".pass"));
                user.setHomeDirectory(folder.getAbsolutePath());
                users.save(user);
            }
        }
        ftp.setUserManager(users);
        ftpServer = ftp.createServer();
        ftpServer.start();
    }

    public void stop() {
        ftpServer.stop();
        httpsServer.stop(0);
        wsdlServer.stop(0);
    }

    private void publish(HttpContext context, Credentials credentials) {
        context.setAuthenticator(credentials);
        Endpoint.create(chronos).publish(context);
    }

    /** A self-signed certificate for localhost, made with the JDK's keytool when missing. */
    public static void makeKeystore(File keystore) throws IOException, InterruptedException {
        if (keystore.exists()) {
            return;
        }
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", STORE_PASS).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed for " + keystore);
        }
    }

    private static KeyStore load(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, STORE_PASS.toCharArray());
        }
        return store;
    }

    /** The port of "host:port", or the given default. */
    private static int port(String hostPort, int standard) {
        return hostPort != null && hostPort.contains(":") ? Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1)) : standard;
    }

    static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Basic credentials as user, password pairs; with readOpen a GET (the WSDL) needs none. */
    private static class Credentials extends BasicAuthenticator {
        private final boolean readOpen;
        private final String[] pairs;

        Credentials(boolean readOpen, String... pairs) {
            super("stand-in");
            this.readOpen = readOpen;
            this.pairs = pairs;
        }

        @Override
        public Result authenticate(HttpExchange exchange) {
            if (readOpen && "GET".equals(exchange.getRequestMethod())) {
                return new Success(new HttpPrincipal("", getRealm()));
            }
            Result result = super.authenticate(exchange);
            if (!(result instanceof Success)) {
                System.out.println("refused " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": no valid credentials");
            }
            return result;
        }

        @Override
        public boolean checkCredentials(String user, String password) {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (user.equals(pairs[i]) && password.equals(pairs[i + 1])) {
                    return true;
                }
            }
            return false;
        }
    }
}
