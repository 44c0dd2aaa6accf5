/*
 * Gives the login screen login checks, device lookups and a pending-share counter, handing each
 * request to singleton repositories or the network provider. checkLogin returns a Single already
 * set to run on the io scheduler and deliver on the main thread. The three device methods return
 * the repository Single untouched, so the caller picks the threads and subscribes. The share count
 * request is subscribed here instead: its result goes into notifyCount, and its subscription stays
 * in disposables until onCleared releases it.
 */
package it.fenbezo.activities.login.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.widget.Toast;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.checklogin.GetCheckLoginResponse;
import it.fenbezo.model.http.response.getDeviceList.GetDeviceListResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.notifications.notificationCount.GetSharePendingCountResponse;
import it.fenbezo.model.http.response.putdevice.GetPutDeviceResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.LoginRepository;
import it.fenbezo.services.NetworkProvider;

public class LoginViewModel extends ViewModel {
    /**
     * Holds only the share count subscription; disposing it in onCleared stops a pending request
     * from reaching notifyCount or the Context after the ViewModel is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * A BehaviorSubject replays the latest count to each new observer, so a screen that subscribes
     * after the reply arrives still receives it.
     */
    public BehaviorSubject<Integer> notifyCount = BehaviorSubject.create();

    public Single<GetCheckLoginResponse> checkLogin(final String auth, final HttpRequest req) {
        return LoginRepository.getInstance().checkLogin(auth,req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<GetDeviceListResponse> getDeviceList(final HttpRequest req) {
        return DeviceRepository.getInstance().getDeviceList(req);
    }
    public Single<GetPutDeviceResponse> putDevice(final HttpRequest req) {
        return DeviceRepository.getInstance().putDevice(req);
    }
    public Single<GetWebDeviceResponse> getWebDevice(final HttpRequest req) {
        return DeviceRepository.getInstance().getWebDevice(req);
    }

    public void getSharePendingCountResponseSingle(final Context context, final HttpRequest req) {
        disposables.add(NetworkProvider.getInstance().getSharePendingCountResponseSingle(req).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GetSharePendingCountResponse>() {
            @Override
            public void accept(GetSharePendingCountResponse response) throws Exception {
                // When data is null nothing is emitted, and observers keep the previous count.
                if (response.getResult().getData() != null) {
                    try {
                        notifyCount.onNext(response.getResult().getData().getCount());
                    } catch (Exception e) {
                        // Any exception while reading the count is reported as zero rather than
                        // through the error consumer.
                        notifyCount.onNext(0);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Network or mapping failures only show a long toast; notifyCount gets no value.
                Toast.makeText(context, "E' avvenuto un errore durante il controllo delle notifiche", Toast.LENGTH_LONG).show();
            }
        }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(disposables!=null)
            disposables.dispose();
    }
}
