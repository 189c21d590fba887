/*
 * Builds and sends a password-reset email through a mail-sending HTTP API using Retrofit and Gson.
 * getMailService builds the Retrofit instance once and returns a service whose sendEmail posts an
 * EmailModel as the JSON body with a caller-supplied Authorization header. EmailModel's
 * constructor fills every field from the context: the recipient is the stored security email, the
 * sender is fixed and named after the app, and the HTML body embeds the stored verification code.
 * The nested classes mirror the request JSON, with their key names set by the SerializedName
 * annotations.
 */
package app.lock.reset;

import android.content.Context;

import androidx.annotation.NonNull;

import com.a4u.applock.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class MailClient {
    /**
     * Created on the first getMailService call and reused afterwards.
     */
    public static Retrofit retrofit;

    public static MailService getMailService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.sendgrid.com/v3/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // A new service proxy is made on every call; only the Retrofit instance is shared.
        return retrofit.create(MailService.class);
    }

    public interface MailService {
        /**
         * Posts to mail/send relative to the base URL; the response body is discarded as Void, so
         * success can only be read from the HTTP status.
         */
        @POST("mail/send")
        Call<Void> sendEmail(@Header("Authorization") String authorization, @Body EmailModel emailModel);
    }

    public static class Recipient {
        @SerializedName("email")
        public String email;
        @SerializedName("name")
        public String name;

        public Recipient(String email, String name) {
            this.email = email;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return "To{" +
                    "email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * One delivery group; the request carries a list of these under personalizations.
     */
    public static class Personalization {
        @SerializedName("to")
        public List<Recipient> to = null;

        @NonNull
        @Override
        public String toString() {
            return "Personalization{" +
                    "to=" + to +
                    '}';
        }
    }

    public static class Sender {
        @SerializedName("email")
        public String email;
        @SerializedName("name")
        public String name;

        public Sender(String email, String name) {
            this.email = email;
            this.name = name;
        }

        @NonNull
        @Override
        public String toString() {
            return "From{" +
                    "email='" + email + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    public static class Content {
        @SerializedName("type")
        public String type;
        @SerializedName("value")
        public String value;

        public Content(String type, String value) {
            this.type = type;
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            return "Content{" +
                    "type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }


    public static class EmailModel {
        @SerializedName("personalizations")
        public List<Personalization> personalizations = new ArrayList<>();
        @SerializedName("from")
        public Sender from;
        @SerializedName("subject")
        public String subject;
        @SerializedName("content")
        public List<Content> content;

        /**
         * The security email and the verification code both come from Prefs, which returns an
         * empty string for a missing key, so both must be stored before this runs.
         */
        public EmailModel(@NonNull Context context) {
            // Personalization
            Personalization personalization = new Personalization();
            personalization.to = new ArrayList<>();
            // The recipient name is null, and Gson leaves null fields out of the JSON by default.
            personalization.to.add(new Recipient(
                    Prefs.getInstance(context).getString(context.getString(R.string.key_security_email)),
                    null));
            personalizations.add(personalization);
            // Sender
            String appName = context.getString(R.string.app_name);
            from = new Sender("support@mail.example", appName);
            // Subject
            subject = appName + " - " + context.getString(R.string.reset_password);
            // Content
            content = new ArrayList<>();
            // The reset-password string resource is a format that takes the verification code as
            // its argument; the type text/html makes the body HTML.
            content.add(new Content(
                    "text/html",
                    context.getString(R.string.reset_password_mail_content,
                            Prefs.getInstance(context).getString("verification_code"))
            ));
        }

        @NonNull
        @Override
        public String toString() {
            return "EmailModel{" +
                    "personalizations=" + personalizations +
                    ", from=" + from +
                    ", subject='" + subject + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

}
