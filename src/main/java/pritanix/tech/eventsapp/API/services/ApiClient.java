/*
 * Builds one shared Retrofit instance on first use and returns that same instance on every later
 * call. It is bound to a fixed base URL, converts JSON bodies with Gson, and runs over an OkHttp
 * client that waits up to 60 seconds to connect and 60 seconds to read.
 */
package pritanix.tech.eventsapp.API.services;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Retrofit resolves each relative path in ApiInterface, such as getname.php, against this
     * base, and it requires a base URL that ends in a slash.
     */
    private static final String BASE_URL = "https://eventsapp.example/eventsapp/";

    /**
     * Stays null until the first getClient call, then is reused unchanged.
     */
    private static Retrofit retrofit = null;
    /**
     * The interceptor is added to every request but set to NONE, so nothing is logged until this
     * level is raised.
     */
    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    public static Retrofit getClient() {

        if (retrofit == null) {

            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

        }

        return retrofit;

    }

}
