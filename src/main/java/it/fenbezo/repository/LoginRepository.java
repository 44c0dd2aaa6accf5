/*
 * Wraps the login check and the stored credentials. checkLogin runs the NetworkProvider request on
 * the io scheduler and delivers its result on the Android main thread, while the two getters read
 * saved preference values.
 */
package it.fenbezo.repository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.ApplicationController;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.checklogin.GetCheckLoginResponse;
import it.fenbezo.services.NetworkProvider;

public class LoginRepository {

    private static LoginRepository INSTANCE;

    public static LoginRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LoginRepository();
        }
        return INSTANCE;
    }



    public Single<GetCheckLoginResponse> checkLogin(String verifyHash, HttpRequest request) {
      return    NetworkProvider.getInstance().performCheckLogin(verifyHash,request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Builds a fresh PreferencesManager from the application context on every call and reads the
     * "username" key. getPasswordAuth does the same with "password", so nothing is cached here.
     */
    public String getUsernameAuth(){
        return new PreferencesManager(ApplicationController.getInstance().getContext()).getStringPreference("username");
    }


    public String getPasswordAuth(){
        return new PreferencesManager(ApplicationController.getInstance().getContext()).getStringPreference("password");
    }




}
