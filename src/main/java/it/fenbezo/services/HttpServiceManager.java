/*
 * Both overloads ignore any Context and ask RetrofitClient's client for a new HttpServices
 * implementation on every call.
 */
package it.fenbezo.services;

import android.content.Context;

public class HttpServiceManager {


    public static HttpServices getHttpService(Context context){

        return doGetHttpServices();
    }

    public static HttpServices getHttpService(){

        return doGetHttpServices();
    }

    private static HttpServices doGetHttpServices(){
        return RetrofitClient.getClient().create(HttpServices.class);
    }

}
