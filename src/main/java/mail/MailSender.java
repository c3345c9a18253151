/*
 * Builds one HTML e-mail and sends it over authenticated SMTP. The constructor reads
 * mail.properties from the working directory, copies the SMTP settings into a session and
 * addresses the message. setSubject and setContent then fill the message, and send opens a
 * transport, delivers the message and closes the transport. After close the fields are null, so a
 * later send or setter call throws NullPointerException.
 */
package mail;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

    Properties prop = null;
    Session session = null;
    MimeMessage message = null;

    public MailSender(String von, String to) throws AddressException, MessagingException, FileNotFoundException, IOException {
        this.prop = new Properties();

        SMTPAuthenticator auth = new SMTPAuthenticator();

        Properties basicProperties = new Properties();
        FileInputStream in = new FileInputStream("mail.properties");
        basicProperties.load(in);
        in.close();

        System.out.println("USER: " + basicProperties.getProperty("mail.smtp.user"));
        auth.setUsername(basicProperties.getProperty("mail.smtp.user"));
        auth.setPassword(basicProperties.getProperty("mail.smtp.pass"));

        // Properties.put throws NullPointerException on a null value, so all five keys must exist
        // in mail.properties or the constructor fails here.
        prop.put("mail.smtp.auth", basicProperties.getProperty("mail.smtp.auth"));
        prop.put("mail.smtp.user", basicProperties.getProperty("mail.smtp.user"));
        prop.put("mail.smtp.pass", basicProperties.getProperty("mail.smtp.pass"));
        prop.put("mail.smtp.host", basicProperties.getProperty("mail.smtp.host"));
        prop.put("mail.smtp.port", basicProperties.getProperty("mail.smtp.port"));

        // The authenticator supplies the user and password whenever the session asks for them.
        session = Session.getInstance(prop, auth);

        message = new MimeMessage(session);
        message.setFrom(new InternetAddress(von));
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
    }

    public void send() throws NoSuchProviderException, MessagingException {
        Transport transport = session.getTransport("smtp");
        // Host, user and password are read back from the same prop copy that the session was built
        // from.
        transport.connect(
                prop.getProperty("mail.smtp.host"),
                prop.getProperty("mail.smtp.user"),
                prop.getProperty("mail.smtp.pass"));
        // Only one TO recipient is ever added, so this sends to the single address given to the
        // constructor.
        transport.sendMessage(message, message.getAllRecipients());
        transport.close();
    }

    public void setContent(String cont) throws MessagingException{
        // The text/html type means the string is sent as HTML markup rather than plain text.
        message.setContent(cont, "text/html");
    }

    public void setSubject(String sub) throws MessagingException{
        message.setSubject(sub);
    }

    public void close() {
        message = null;
        prop.clear();
        prop = null;
        session = null;
    }


}
