package it.fenbezo;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import it.fenbezo.services.RetrofitClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class ApplicationController extends Application {

    private static ApplicationController instance;

    private RequestQueue requestQueue;

    // percorso di partenza dei file
    private String pathOrig;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public void setPathOrig(String pathOrig) {
        this.pathOrig = pathOrig;
    }

    // coda Volley che accetta il certificato del servizio come il client di Retrofit
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            OkHttpClient unsafeClient = RetrofitClient.getUnsafeOkHttpClient();
            final HostnameVerifier hostnameVerifier = unsafeClient.hostnameVerifier();
            HurlStack stack = new HurlStack(null, unsafeClient.sslSocketFactory()) {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpURLConnection connection = super.createConnection(url);
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                    }
                    return connection;
                }
            };
            requestQueue = Volley.newRequestQueue(getApplicationContext(), stack);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
