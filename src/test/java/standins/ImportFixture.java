package standins;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import at.whenever.chronos.ws.Material;

/**
 * Starts the stand-ins once per test JVM with the example settings of stubs/, and gives each
 * test an empty working folder (the JVM's, target/work) and an empty served folder.
 */
public abstract class ImportFixture {

    /**
     * Made absolute so that getParentFile below has a parent to give; new File("") alone has none.
     */
    protected static final File WORK = new File("").getAbsoluteFile();
    protected static final File SERVED = new File(WORK.getParentFile(), "served");
    protected static final File KEYSTORE = new File(WORK.getParentFile(), "localhost.p12");
    /**
     * With WORK at target/work, two levels up is the project root, so this is
     * stubs/einstellungen.cfg.txt there.
     */
    protected static final File EXAMPLE = new File(WORK.getParentFile().getParentFile(), "stubs/einstellungen.cfg.txt");
    protected static ChronosStandIn chronos;

    @BeforeAll
    static void startStandIns() throws Exception {
        // @BeforeAll runs again for every subclass test class, and a second start would try to
        // bind the same ports again.
        if (chronos != null) {
            return;
        }
        StandIns.makeKeystore(KEYSTORE);
        // Set before any HTTPS connection is made in this JVM, because the default SSL context
        // reads these properties when it is first created; it then accepts the self-signed
        // localhost certificate.
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StandIns.STORE_PASS);
        SERVED.mkdirs();
        Properties settings = new Properties();
        settings.load(new FileInputStream(EXAMPLE));
        StandIns standIns = new StandIns();
        standIns.start(settings, SERVED, KEYSTORE);
        chronos = standIns.chronos;
    }

    @BeforeEach
    void emptyFolders() throws IOException {
        empty(WORK);
        empty(SERVED);
        // Batch threads of the code under test may still be calling the service, so clearing takes
        // the same monitor as its synchronized methods.
        synchronized (chronos) {
            chronos.materials.clear();
            chronos.stock.clear();
            chronos.stockDataCalls.clear();
            chronos.batches.clear();
        }
    }

    private static void empty(File dir) {
        // The folder must exist, or listFiles gives null. Contents are deleted depth first so each
        // subfolder is empty before its own delete, and dir itself is kept.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                empty(f);
            }
            f.delete();
        }
    }

    /** Writes einstellungen.cfg.txt: the example settings, then these lines, which win. */
    protected static void settings(String... lines) throws IOException {
        // Properties keeps the last value of a repeated key, so a line such as "a=1" appended
        // after an example "a=0" wins. ISO-8859-1 maps bytes one to one, matching how
        // Properties.load decodes.
        write(WORK, "einstellungen.cfg.txt", new String(Files.readAllBytes(EXAMPLE.toPath()), "ISO-8859-1") + "\n" + String.join("\n", lines) + "\n", "ISO-8859-1");
    }

    /** Drops the lines of these keys from einstellungen.cfg.txt, as in a settings file that lacks them. */
    protected static void drop(String... keys) throws IOException {
        File file = new File(WORK, "einstellungen.cfg.txt");
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        // Only "key=" at the start of a line matches. drop("ep.user") removes "ep.user=x" but
        // keeps "ep.user.aktion=y", and a line written "ep.user = x" would stay.
        lines.removeIf(line -> Arrays.stream(keys).anyMatch(key -> line.startsWith(key + "=")));
        Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
    }

    protected static File write(File dir, String name, String text, String charset) throws IOException {
        File file = new File(dir, name);
        // The name may hold folders, such as "sub/a.txt", which are created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return file;
    }

    protected static void zip(File dir, String name, String entry, String text) throws IOException {
        new File(dir, name).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** A material the service holds, waiting a while for batch threads still sending. */
    protected static Material held(String vendor, String number) throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 s, and gives null if the material
        // never arrives. The lock is let go during each sleep so the service can store.
        for (int i = 0; i < 100; i++) {
            synchronized (chronos) {
                if (chronos.materials.containsKey(vendor + "/" + number)) {
                    return chronos.materials.get(vendor + "/" + number);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Puts the material straight into the map, under the same vendor/number key the service uses,
     * without store's printing or text carry-over. The returned object is the one held, so later
     * changes to it are seen by the service.
     */
    protected static Material hold(String vendor, String number, String text) {
        Material mat = new Material();
        mat.setVendor(vendor);
        mat.setNumber(number);
        mat.setText(text);
        synchronized (chronos) {
            chronos.materials.put(vendor + "/" + number, mat);
        }
        return mat;
    }
}
