/*
 * Lazily builds a Retrofit client that posts a form-encoded mail request. computeChecksum produces
 * the value for the checksum field. No converter factory is added, which is enough because the
 * request sends only string form fields and the response type is Void.
 */
package app.lock.reset;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class MailApiClient {

    public static Retrofit retrofit = null;

    public static SendMailService getMailService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://mailer.example/")
                    .build();
        }
        return retrofit.create(SendMailService.class);
    }

    // Hex digest of the package name followed by hex digests of the signing certificates
    public static String computeChecksum(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            byte[] digest = LockUtils.sha1(context.getPackageName().getBytes());
            for (byte b : digest) {
                // %02x on a byte prints its unsigned two-digit form, so byte -1 becomes "ff" and
                // byte 10 becomes "0a".
                sb.append(String.format("%02x", b));
            }
            // The certificate digests follow the package-name digest with no separator. If this
            // lookup throws, only the package-name part is returned.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                digest = LockUtils.sha1(signature.toByteArray());
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public interface SendMailService {
        @FormUrlEncoded
        @POST("sendMail")
        Call<Void> sendMail(@Field("email") String email,
                            @Field("app") String app,
                            @Field("action") String action,
                            @Field("content") String content,
                            @Field("checksum") String checksum);
    }

}
