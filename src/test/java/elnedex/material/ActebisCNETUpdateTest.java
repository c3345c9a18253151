package elnedex.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import at.whenever.chronos.ws.Material;
import standins.ImportFixture;

/** CNET texts and pictures for materials the service holds under Actebis. */
class ActebisCNETUpdateTest extends ImportFixture {

    @Test
    void updatesHeldActebisMaterialsFromCnetFiles() throws Exception {
        settings();
        hold("Actebis", "A1", "alt");
        // a row of seven fields, without the picture, is passed over
        write(WORK, "cnet-product-de.txt", "A1\tx\tx\tx\tKurz\tK1\tx\n" + "A1\tx\tx\tx\tNeuer Text\tK1\tx\thttp://bilder.example/a1.jpg\n"
                + "ZZ9\tx\tx\tx\tFremd\tK2\tx\thttp://bilder.example/zz9.jpg\n", "ISO-8859-1");
        write(WORK, "cnet-text-de.txt", "K2\tanderer\nK1\tLanger\u000bText \u00e4\n", "ISO-8859-1");
        new ActebisCNETUpdate().run();
        Material mat = chronos.materials.get("Actebis/A1");
        assertEquals("Neuer Text", mat.getText());
        assertEquals("Neuer Text", mat.getTextlong());
        assertEquals("http://bilder.example/a1.jpg", mat.getPictureurl());
        assertEquals("Langer Text \u00e4", mat.getPublictext());
        assertFalse(chronos.materials.containsKey("Actebis/ZZ9"));
    }
}
