package mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Answers the mail session's request for a login with the user and password MailSender sets.
 */
public class SMTPAuthenticator extends Authenticator {

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }
}
