package com.dortedex.lib.http.retrofit;

import com.dortedex.lib.log.AxisLog;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that speak JSON (Gson) over OkHttp.
 */
public final class ApiServiceFactory {
    private ApiServiceFactory() {
    }

    /**
     * @param baseUrl       must end with '/'
     * @param timeoutMillis for connecting, reading and writing
     * @param logging       logs each request's method, URL and response code
     */
    public static <T> T createService(Class<T> service, String baseUrl, long timeoutMillis, boolean logging) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        if (logging) {
            client.addInterceptor(chain -> {
                Request request = chain.request();
                Response response = chain.proceed(request);
                AxisLog.d(request.method() + " " + request.url() + " -> " + response.code());
                return response;
            });
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
