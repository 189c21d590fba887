/*
 * Posts six string fields as a URL-encoded form to a path under a fixed base URL, expecting no
 * response body. The Retrofit instance is built on the first getService call and then reused.
 */
package app.feedback;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class FeedbackApi {

    public interface FormService {
        /**
         * Each parameter is sent under its own fixed entry key, and all six are marked non-null.
         */
        @FormUrlEncoded
        @POST("YOUR_FORM_ID/formResponse")
        Call<Void> submitForm(
                @Field("entry.490487531") @NonNull String name,
                @Field("entry.2038304398") @NonNull String email,
                @Field("entry.1743568336") @NonNull String rate,
                @Field("entry.1714725428") @NonNull String comments,
                @Field("entry.517043849") @NonNull String time,
                @Field("entry.1734910345") @NonNull String mode
        );
    }

    public static Retrofit retrofit;

    public static FormService getService() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://docs.google.com/forms/d/e/")
                    .build();
        }
        // Only the service proxy is created again on each call; the cached Retrofit stays the
        // same.
        return retrofit.create(FormService.class);
    }
}
