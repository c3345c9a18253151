/*
 * Sends a report through MailSender to a local SMTP server that requires a login, once with the
 * right password and once with a wrong one. Each test first writes mail.properties into the
 * working folder from a shared template with the password swapped in, then builds the sender.
 */
package mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import javax.mail.AuthenticationFailedException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** MailSender with mail.smtp.auth on, against a test SMTP server that knows one user. */
class MailSenderTest {

    private GreenMail smtp;

    @BeforeEach
    void startSmtp() {
        smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withUser("report", "report-secret"));
        smtp.start();
    }

    @AfterEach
    void stopSmtp() {
        smtp.stop();
    }

    private static void mailProperties(String password) throws Exception {
        // The template holds report-secret, the one password the server knows; replacing it with
        // anything else makes the login fail.
        String text = new String(Files.readAllBytes(new File("../../stubs/mail.properties").toPath()), "ISO-8859-1");
        Files.write(new File("mail.properties").toPath(), text.replace("report-secret", password).getBytes("ISO-8859-1"));
    }

    @Test
    void sendsAuthenticatedReport() throws Exception {
        mailProperties("report-secret");
        MailSender sender = new MailSender("service@example.test", "office@example.test");
        sender.setSubject("Lager");
        sender.setContent("<html><body>3 STK</body></html>");
        sender.send();
        assertEquals(1, smtp.getReceivedMessages().length);
        assertEquals("Lager", smtp.getReceivedMessages()[0].getSubject());
        // Subject and HTML content arrive exactly as set.
        assertEquals("<html><body>3 STK</body></html>", GreenMailUtil.getBody(smtp.getReceivedMessages()[0]));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        mailProperties("wrong");
        MailSender sender = new MailSender("service@example.test", "office@example.test");
        sender.setContent("x");
        // The server refuses the login, send throws AuthenticationFailedException and no message
        // is received.
        assertThrows(AuthenticationFailedException.class, sender::send);
        assertEquals(0, smtp.getReceivedMessages().length);
    }
}
