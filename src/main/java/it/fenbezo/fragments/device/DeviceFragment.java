/*
 * Shows the devices returned by a getDeviceList request in a list and opens a file browser for the
 * device the user taps. Once the activity exists, init builds the view models, the adapter and the
 * list, and then getDevicesList fetches the devices through LoginViewModel off the main thread.
 * The result goes to DeviceAdapter, and a progress bar is shown while the call runs. When a row is
 * tapped, DeviceAdapter calls loadFileFragment, which stores the chosen device in the
 * DeviceRepository singleton before swapping in the files screen. The pending request is held in a
 * CompositeDisposable that onDestroyView clears.
 */
package it.fenbezo.fragments.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.activities.login.viewmodel.LoginViewModel;
import it.fenbezo.fragments.device.adapter.DeviceAdapter;
import it.fenbezo.fragments.file.FilesFragmentNew;
import it.fenbezo.fragments.file.viewmodel.FileViewModel;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.getDeviceList.Devices;
import it.fenbezo.model.http.response.getDeviceList.GetDeviceListResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.utiles.Mlog;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment {

    private RecyclerView deviceList;
    private DeviceAdapter adapter;
    private List<Devices> devices;
    /**
     * Holds the device-list subscription so it can be dropped when the view goes away. It is
     * created fresh in each init.
     */
    private CompositeDisposable disposable;

    /**
     * Found through the activity's view hierarchy by id, like deviceList, rather than through this
     * fragment's own root view.
     */
    private ProgressBar mProgressView;
    private LoginViewModel loginViewModel;
    private PreferencesManager preferencesManager;
    private FileViewModel fileViewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_layout, container, false);
    }

    /**
     * init runs here, after onCreateView, so the inflated layout is already in the activity's view
     * tree when init searches it by id.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        // ViewModelProviders.of(this) scopes both view models to this fragment, so they survive
        // configuration changes but are not the activity's instances.
        fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);
        devices = new ArrayList<>();
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        preferencesManager = new PreferencesManager(getActivity());
        mProgressView = getActivity().findViewById(R.id.login_progress);
        // The adapter receives this fragment so its rows can call loadFileFragment.
        adapter = new DeviceAdapter(this);
        disposable = new CompositeDisposable();

        deviceList = getActivity().findViewById(R.id.deviceList);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        deviceList.setAdapter(adapter);
        deviceList.setLayoutManager(mLinearLayoutManager);

        // Every run of init issues a fresh request, so the list is reloaded each time the activity
        // is created for this fragment.
        getDevicesList();
    }

    /**
     * Sends a getDeviceList request with no params. The network work runs on the io scheduler and
     * both callbacks run on the main thread, where views and toasts can be touched.
     */
    private void getDevicesList() {
        showProgress(true);
        HttpRequest request = new HttpRequest();
        request.method = "getDeviceList";
        request.params = null;
        disposable.add(
                loginViewModel.getDeviceList(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<GetDeviceListResponse>() {
                            @Override
                            public void accept(GetDeviceListResponse getDeviceListResponse) throws Exception {
                                showProgress(false);
                                // Success needs both a non-null response and result.success. A
                                // reply that arrives but reports failure shows the same generic
                                // error toast as a thrown error does.
                                if (getDeviceListResponse != null && getDeviceListResponse.result.success) {
                                    Mlog.d("test", "device list success...");
                                    // The adapter takes the returned devices list as its data and
                                    // redraws every row.
                                    adapter.updateData(getDeviceListResponse.result.data.devices);
                                } else {
                                    Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.d("test", "error");
                                // The progress bar is hidden on failure as well as on success.
                                showProgress(false);
                                Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                            }
                        })
        );

    }

    // una risposta arrivata dopo che la sezione è stata lasciata non tocca più la vista
    @Override
    public void onDestroyView() {
        // clear disposes the current subscriptions but leaves the container able to accept new
        // ones.
        disposable.clear();
        super.onDestroyView();
    }

    /**
     * Called by DeviceAdapter when a device name is tapped. It replaces the list with the files
     * screen for that device.
     */
    public void loadFileFragment(int deviceID, String deviceName) {
        // Device id and name are stored in the DeviceRepository singleton. newInstance receives
        // null, so nothing device-specific is passed to the new fragment as an argument here.
        DeviceRepository.getInstance().setDeviceID(deviceID);
        DeviceRepository.getInstance().setDeviceName(deviceName);
        FilesFragmentNew fileFragmentNew = new FilesFragmentNew().newInstance(null);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The first two animations play when going forward; the last two play when the back stack
        // is popped.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // addToBackStack lets Back return to the device list. commitAllowingStateLoss commits even
        // after the activity's state was saved, where commit would throw, at the cost that the
        // change may be lost if that state is restored.
        fragmentTransaction.replace(R.id.fragment_container, fileFragmentNew, "filesFragment")
                .addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // From this API level the bar fades to alpha 1 or 0 over the system's short animation
        // time. Visibility is set before the fade and set again when it ends. Older versions only
        // switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
