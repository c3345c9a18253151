/*
 * Reads a semicolon-separated place list in ISO-8859-1 and prints one SQL insert into city for
 * each postal code. Column 4 supplies the name and column 5 the code or codes.
 */
package mail;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class PLZTest {

    public static void main(String[] args) throws FileNotFoundException, IOException {
        LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream("D:\\public\\D\\data.example\\ortschaften_sortiert_nach_gemeindekennziffer_mit_postleitzahlen_csv_ca._90_022963.csv"), "ISO-8859-1"));
        String buffer = reader.readLine();

        while (buffer != null) {

            // A row with fewer than six fields throws ArrayIndexOutOfBoundsException, which ends
            // the whole run.
            String[] temp = buffer.split(";");
            // quote characters in the place name must be doubled for the generated SQL
            String name = temp[4].replace("'", "''");

            // A field longer than four characters is split on spaces. For example, "10115 10117"
            // yields two inserts with the same name.
            if (temp[5].length() > 4) {
                String[] temp2 = temp[5].split(" ");

                for (int i = 0; i < temp2.length; i++) {
                    System.out.println("insert into city(id, name, zip) values (nextval('seq_city'), '" + name + "', '" + temp2[i] + "');");
                }
            } else {
                System.out.println("insert into city(id, name, zip) values (nextval('seq_city'), '" + name + "', '" + temp[5] + "');");
            }
            buffer = reader.readLine();
        }
    }
}
