/*
 * Sends the password-reset email directly over SMTP on a background thread, then reports the
 * outcome to a listener on the main thread. The constructor reads the recipient, subject and body,
 * including the stored verification code, up front, so doInBackground works only from these
 * fields. Any exception during sending becomes a false result.
 */
package app.lock.reset;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.a4u.applock.R;

import app.ads.AppHelper;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendMailTask extends AsyncTask<Void, Void, Boolean> {

    public final String appName;
    public final String email;
    public final String resetPasswordSubject;
    public final String mailContent;
    public final SendMailTask.ResultListener listener;

    public SendMailTask(@NonNull Context context, SendMailTask.ResultListener listener) {
        appName = context.getString(R.string.app_name);
        email = Prefs.getInstance(context).getString(context.getString(R.string.key_security_email));
        resetPasswordSubject = context.getString(R.string.reset_password);
        mailContent = context.getString(R.string.reset_password_mail_content, Prefs.getInstance(context).getString("verification_code"));
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        Properties properties = new Properties();
        properties.put("mail.smtp.host", "smtp.gmail.com");
        // Port 465 combined with the SSL socket factory opens the connection over TLS from the
        // start, rather than upgrading it later.
        properties.put("mail.smtp.socketFactory.port", "465");
        properties.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", "465");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(properties, new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    // Called by the session when the server asks for authentication; the sender
                    // credentials come from AppHelper.
                    return new PasswordAuthentication(AppHelper.getGsuitUsername(), AppHelper.getGsuitPassword());
                }
            }));
            message.setFrom(new InternetAddress(AppHelper.getGsuitUsername(), appName, "utf-8"));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(email));
            message.setSubject(appName + " - " + resetPasswordSubject, "utf-8");
            // The body is sent with the html subtype, so the reset content string is rendered as
            // HTML.
            message.setText(mailContent, "utf-8", "html");
            Transport.send(message);
            return true;
        } catch (Exception e) {
            // The exception itself is discarded; only false reaches the listener.
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (this.listener != null) {
            // A null result is treated as failure, which keeps the Boolean from being unboxed when
            // it is null.
            listener.onResult(success != null && success);
        }
    }

    public interface ResultListener {

        void onResult(boolean success);

    }

}
