/*
 * Each test calls the package's helpers with small literal inputs and compares exact results, so
 * the expected values record the helpers' edge cases. The zip, folder and PLZTest tests write
 * relative paths, so they depend on the working folder the test JVM runs in. PLZTest.main runs
 * with System.out swapped for a buffer, which is restored in finally.
 */
package zalrator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

import mail.PLZTest;

/** The text, regex, byte, zip and folder helpers, and PLZTest's SQL from the places CSV. */
class HelpersTest {

    @Test
    void strSplitsAtSeparatorsAndKeepsWholeTextWhenMissing() {
        // "a.b.c" is cut at the first "." by head and tail, and at the last "." by last and
        // noLast. With no separator, tail gives "" and the other three give the whole text.
        assertEquals("a", STR.head("a.b.c", "."));
        assertEquals("b.c", STR.tail("a.b.c", "."));
        assertEquals("c", STR.last("a.b.c", "."));
        assertEquals("a.b", STR.noLast("a.b.c", "."));
        assertEquals("abc", STR.head("abc", "."));
        assertEquals("", STR.tail("abc", "."));
        assertEquals("abc", STR.last("abc", "."));
        assertEquals("abc", STR.noLast("abc", "."));
    }

    @Test
    void strReplacesWithoutRescanningAndExpandsMacrosInOrder() {
        // "aaa" → "b" replaces the first two a's and scanning resumes after them, giving "ba". The
        // inserted "aa" in the next line is not scanned again, so it cannot grow without end.
        assertEquals("ba", STR.replace("aaa", "aa", "b"));
        assertEquals("xaax", STR.replace("xax", "a", "aa"));
        // Pairs apply in order to the running result: "jdoe" becomes "Jane X", then "X" becomes
        // "Doe".
        assertEquals("Dr. Jane Doe", STR.expand("Dr. jdoe", "jdoe=Jane X|X=Doe"));
    }

    @Test
    void strReadsAttributesAndMaps() {
        assertEquals("jdoe", STR.tagValue("<person name=\"jdoe\"/>", "name"));
        // "name" must be a whole attribute name: fullname is passed over, while a prefixed ns:name
        // is taken.
        assertEquals("jd", STR.tagValue("<p fullname=\"x\" ns:name=\"jd\"/>", "name"));
        Map<String, String> expected = new TreeMap<String, String>(Map.of("a", "b", "k", "v2"));
        // "a = b=c" yields a → "b" with the spaces trimmed. A line without "=" is skipped, and the
        // repeated key k keeps its last value, v2.
        assertEquals(expected, STR.text2map("a = b=c\nno equals\nk=v1\nk=v2"));
    }

    @Test
    void regexTransformsMatchesAndGroups() {
        // The matched span "xy abc w" is replaced by the template with (?1) set to group 1, " abc
        // ", while the leading space outside the match stays.
        assertEquals(" <H1> abc </H1>", REGEX.transform(" xy abc w", "xy([^xy]*?)w", "<H1>(?1)</H1>"));
        assertEquals("def <a>abc</a>", REGEX.transform("abc@def", "(.*?)@(.*)", "(?2) <a>(?1)</a>"));
        // Three tel elements match, but the count 2 limits the result to the first two group-1
        // values.
        assertArrayEquals(new String[] {"1", "2"}, REGEX.matches("<tel>1</tel><tel>2</tel><tel>3</tel>", "<tel>(\\w+)</tel>", 2));
        // The class [\w+\+] admits "+", so each group takes a whole side of the "=".
        assertArrayEquals(new String[] {"3a+2b+1c", "5f"}, REGEX.groups("3a+2b+1c=5f", "([\\w+\\+]+)=([\\w+\\+]+)"));
        // Gives null when the pattern cannot match from the start of the text: the leading "x "
        // stops it, though "3a=5f" alone would match.
        assertNull(REGEX.groups("x 3a=5f", "(\\w+)=(\\w+)"));
    }

    @Test
    void byteCutsBetweenMarksAndPrintsHex() throws Exception {
        byte[] buf = "<person><name>jdoe</name></person>".getBytes("UTF-8");
        // between takes the bytes after the first mark up to the end mark, and tail takes
        // everything after the mark. A missing start mark gives null.
        assertEquals("jdoe", new String(BYTE.between(buf, "<name>", "</name>"), "UTF-8"));
        assertEquals("jdoe</name></person>", new String(BYTE.tail(buf, "<name>"), "UTF-8"));
        assertNull(BYTE.between(buf, "<x>", "</name>"));
        // The byte is treated as unsigned and written as two uppercase digits: -1 → "FF", and 10 →
        // "0A" with a leading zero.
        assertEquals("FF", BYTE.byte2hex((byte) -1));
        assertEquals("0A", BYTE.byte2hex((byte) 10));
    }

    @Test
    void zipListsAndUnzipsIntoFolderAndDirVisitsEveryFile() throws Exception {
        Files.write(new File("one.txt").toPath(), "eins".getBytes("UTF-8"));
        Files.write(new File("two.txt").toPath(), "zwei".getBytes("UTF-8"));
        ZIP.zip(new String[] {"one.txt", "two.txt"}, "test.zip");
        // Entries are listed in the order they were zipped.
        assertArrayEquals(new String[] {"one.txt", "two.txt"}, ZIP.list("test.zip"));
        ZIP.unzip("test.zip", "unzip/");
        assertEquals("zwei", new String(Files.readAllBytes(new File("unzip/two.txt").toPath()), "UTF-8"));
        // a folder entry, a file in a folder not there yet, and one after them
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream("tree.zip"))) {
            out.putNextEntry(new ZipEntry("d/"));
            out.putNextEntry(new ZipEntry("d/e/four.txt"));
            out.write("vier".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("five.txt"));
            out.write("fuenf".getBytes("UTF-8"));
        }
        ZIP.unzip("tree.zip", "tree/");
        assertEquals("vier", new String(Files.readAllBytes(new File("tree/d/e/four.txt").toPath()), "UTF-8"));
        assertEquals("fuenf", new String(Files.readAllBytes(new File("tree/five.txt").toPath()), "UTF-8"));

        // Added after unzipping, so the walk below must recurse into a subfolder.
        new File("unzip/sub").mkdirs();
        Files.write(new File("unzip/sub/three.txt").toPath(), "drei".getBytes("UTF-8"));
        List<String> seen = new ArrayList<String>();
        // Only files reach processFile, since the expected list holds no folder paths.
        new Dir() {
            @Override
            void processFile(File file) {
                seen.add(file.getPath());
            }
        }.dir(new File("unzip"));
        // The walk's order is not asserted, so the paths are sorted before comparing.
        seen.sort(null);
        assertEquals(List.of("unzip/one.txt", "unzip/sub/three.txt", "unzip/two.txt"), seen);
    }

    @Test
    void plzTestPrintsOneInsertPerZipWithQuotesDoubled() throws Exception {
        // Where the separator is "/", the backslashes are plain characters, so this whole string
        // names one file in the working folder.
        String name = "D:\\public\\D\\data.example\\ortschaften_sortiert_nach_gemeindekennziffer_mit_postleitzahlen_csv_ca._90_022963.csv";
        // The fifth column is the place name and the sixth holds space-separated zips, so "3192
        // 3193" must give two inserts. ISO-8859-1 carries the Ä.
        Files.write(new File(name).toPath(), "1;2;3;4;Sankt \u00c4gyd's;3192 3193\n1;2;3;4;Wien;1010\n".getBytes("ISO-8859-1"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Printed as UTF-8 and read back with the same charset below, so the Ä compares equal.
        // finally restores System.out even if main throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            PLZTest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The apostrophe in the name is doubled, the SQL way of quoting a quote inside a string
        // literal.
        assertEquals("insert into city(id, name, zip) values (nextval('seq_city'), 'Sankt \u00c4gyd''s', '3192');\n"
                + "insert into city(id, name, zip) values (nextval('seq_city'), 'Sankt \u00c4gyd''s', '3193');\n"
                + "insert into city(id, name, zip) values (nextval('seq_city'), 'Wien', '1010');\n", printed.toString("UTF-8"));
    }
}
