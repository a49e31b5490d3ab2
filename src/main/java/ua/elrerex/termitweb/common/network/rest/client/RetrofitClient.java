package ua.elrerex.termitweb.common.network.rest.client;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the REST services of the web server.
 */
public class RetrofitClient {
    //  The same host:port as the string resource domain_name
    private static final String BASE_URL = "http://localhost:18080/";

    public static <S> S makeService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
