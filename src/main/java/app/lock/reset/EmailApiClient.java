/*
 * Builds a lazily created Retrofit client that posts a JSON password-reset request to a remote OTP
 * endpoint. EmailModel gathers the request body from the stored security email, localized strings,
 * the stored verification code and a fingerprint of the app's signing certificates. Gson writes
 * each field under the name given by its @SerializedName. Callers get an OtpService from
 * getOtpService and pass a newly built EmailModel to requestOtp.
 */
package app.lock.reset;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;

import com.a4u.applock.R;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class EmailApiClient {

    /**
     * Built on the first getOtpService call and reused afterwards. There is no locking, so two
     * threads making that first call together can each build one, and the last assignment is kept.
     */
    public static Retrofit retrofit = null;

    public static OtpService getOtpService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // Only the Retrofit instance is cached; create returns a new service proxy on every call.
        return retrofit.create(OtpService.class);
    }

    public static class EmailModel {
        @SerializedName("email")
        public final String email;
        @SerializedName("app_name")
        public final String appName;
        @SerializedName("action")
        public final String action;
        @SerializedName("content")
        public final String content;
        @SerializedName("pack_name")
        public final String packageName;
        @SerializedName("sha")
        public final String sha;

        public EmailModel(@NonNull Context context) {
            email = Prefs.getInstance(context).getString(context.getString(R.string.key_security_email));
            appName = context.getString(R.string.app_name);
            action = context.getString(R.string.reset_password);
            // The verification code is read from Prefs once, here, so it must be stored before the
            // model is built; later changes to it are not picked up.
            content = context.getString(R.string.reset_password_mail_content, Prefs.getInstance(context).getString("verification_code"));
            packageName = "com.a4u.applock";
            // computeSha reads the packageName field, so this assignment must stay after the one
            // above; until then the field is null.
            sha = computeSha(context.getPackageManager());
        }

        // Colon-separated hex digests of the app's signing certificates
        public final String computeSha(@NonNull PackageManager packageManager) {
            StringBuilder sb = new StringBuilder();
            try {
                // If the lookup or hashing throws, the exception is printed and whatever has been
                // appended so far is returned, which may be an empty string.
                PackageInfo info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    byte[] digest = LockUtils.sha1(signature.toByteArray());
                    for (int i = 0; i < digest.length; i++) {
                        // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives
                        // "ff"; byte 10 gives "a", which the next line pads to "0a".
                        String appendString = Integer.toHexString(0xFF & digest[i]);
                        if (appendString.length() == 1) sb.append('0');
                        sb.append(appendString);
                        // Colons go only between the bytes of one digest, so two signatures join
                        // with no separator, e.g. "ab:cd" and "ef:01" become "ab:cdef:01".
                        if (i != digest.length - 1) sb.append(":");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sb.toString();
        }

        @NonNull
        @Override
        public String toString() {
            return "EmailModel{" +
                    "email='" + email + '\'' +
                    ", appName='" + appName + '\'' +
                    ", action='" + action + '\'' +
                    ", content='" + content + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", sha='" + sha + '\'' +
                    '}';
        }
    }

    public interface OtpService {

        /**
         * The relative path is resolved against the base URL set in getOtpService, and the Void
         * type means the response body is ignored.
         */
        @POST("forgot/otp")
        Call<Void> requestOtp(@Body EmailModel emailModel);

    }

}
