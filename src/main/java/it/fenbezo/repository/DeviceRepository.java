/*
 * Holds the currently selected device and routes device-related server calls. Each of the four
 * request methods takes a Single from NetworkProvider, moves its work to the io scheduler and
 * delivers the result on the Android main thread. The device ID is kept twice: as a plain field
 * for direct reads, and in a BehaviorSubject that replays the latest ID to each new subscriber.
 * The name is only stored and is never published.
 */
package it.fenbezo.repository;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.getDeviceList.GetDeviceListResponse;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.putdevice.GetPutDeviceResponse;
import it.fenbezo.services.NetworkProvider;

public class DeviceRepository {

    private BehaviorSubject<Integer> deviceIDSubj = BehaviorSubject.create();
    private String deviceName ;
    private int deviceID ;


    /**
     * Created on the first getInstance call and returned unchanged afterwards, so every caller
     * shares the same selected-device state.
     */
    private static DeviceRepository INSTANCE;

    public static DeviceRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeviceRepository();
        }
        return INSTANCE;
    }


    /**
     * subscribeOn applies to the whole upstream chain wherever it sits, so the request runs on an
     * io thread once subscribed, and observeOn moves the success or error callback to the main
     * thread.
     */
    public Single<GetPutDeviceResponse> putDevice(HttpRequest request){
       return NetworkProvider.getInstance().performPutDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  ;

    }

    public Single<GetDeviceListResponse> getDeviceList(HttpRequest request ){
        return NetworkProvider.getInstance().performGetDeviceList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  ;
    }

    public Single<GetWebDeviceResponse> getWebDevice(HttpRequest request){
        return NetworkProvider.getInstance().performGetWebDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  ;
    }

    public Single<GetRootDeviceResponse> getRootDevice(HttpRequest request){
        return NetworkProvider.getInstance().performGetRootDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  ;
    }

    /**
     * The subject is fed before the field is written, so a subscriber that calls getDeviceID()
     * inside its onNext still sees the previous ID, which is 0 before the first call.
     */
    public void setDeviceID(int deviceID){
        deviceIDSubj.onNext(deviceID);
        this.deviceID = deviceID ;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName ;
    }

    public BehaviorSubject<Integer> getDeviceIDSbj() {
        return deviceIDSubj;
    }

    public int getDeviceID(){
        return deviceID ;
    }

    public String getDeviceName(){
        return deviceName ;
    }
}
