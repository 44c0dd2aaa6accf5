/*
 * Runs the login screen: the entered username and a SHA1 hash of the password are sent as a
 * "user:hash" auth string through LoginViewModel.checkLogin. On success the credentials are saved,
 * and if no device_id is stored yet a dialog asks for a device name, which is registered with
 * putDevice and then followed by getWebDevice before MainActivityNew opens. setIP writes the base
 * URL preferences and resets NetworkProvider; it runs at startup and from the change-IP dialog.
 * Every request subscription goes into one CompositeDisposable, which is cleared in onDestroy, and
 * the progress bar is shown before each request and hidden in each callback.
 */
package it.fenbezo.activities.login;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.activities.login.viewmodel.LoginViewModel;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.checklogin.GetCheckLoginResponse;
import it.fenbezo.model.http.response.getWebDevice.GetWebDeviceResponse;
import it.fenbezo.model.http.response.putdevice.GetPutDeviceResponse;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.services.NetworkProvider;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.StringEncryption;
import it.fenbezo.utiles.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

public class LoginActivityNew extends BaseActivity {

    private EditText edUsername;
    private EditText edPassword;
    private ProgressBar loginProgress;
    private Button btnLogin;
    private Button btnChangeIp;
    private Button btnRecoveryPassword;
    private SharedPreferences preferences;
    private PreferencesManager preferenceManager;
    private HttpServices mService;
    /**
     * Holds every request subscription, so a single clear in onDestroy cancels them all; clear,
     * unlike dispose, leaves the container usable.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private String usernameStr;
    /**
     * Holds the output of StringEncryption.SHA1 on the trimmed password, never the plain text. The
     * login callback reads it and saves it to preferences along with usernameStr.
     */
    private String passwordStr;
    /**
     * The builder and dialog are shared by the device dialog and the change-IP dialog, so each
     * button listener dismisses whichever dialog was created last.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private ServicesManager serviceManager;
    private View dialoglayout;
    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);

        init();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests, so their callbacks do not run against an activity that is
        // being destroyed.
        disposable.clear();
        super.onDestroy();
    }

    private void init(){
        // Runs before the view model and service are obtained. Each launch therefore rewrites the
        // stored base URL to the default host, replacing any address chosen in the change-IP
        // dialog on an earlier run.
        initIP();
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        preferenceManager = new PreferencesManager(this);
        mService = HttpServiceManager.getHttpService();
        preferences = getSharedPreferences("fenbeZoUser", Context.MODE_PRIVATE);

        edUsername = findViewById(R.id.username);
        edPassword = findViewById(R.id.password);
        loginProgress = findViewById(R.id.login_progress);
        btnLogin = findViewById(R.id.btn_login);
        btnChangeIp = findViewById(R.id.btn_change_ip);
        btnRecoveryPassword = findViewById(R.id.btn_recovery_password);
        // Resetting the typeface before applying the transformation masks the characters while
        // keeping the default font.
        edPassword.setTypeface(Typeface.DEFAULT);
        edPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check is on the untrimmed text. A field holding only spaces passes here, and
                // the trimmed value sent to the server is then empty.
                if(!edUsername.getText().toString().equalsIgnoreCase("") && !edPassword.getText().toString().equalsIgnoreCase("")) {
                    try {
                        showProgress();
                        usernameStr = edUsername.getText().toString().trim();
                        // On either exception the stack trace is printed and login is not called,
                        // so the progress bar shown above stays visible.
                        passwordStr = StringEncryption.SHA1(edPassword.getText().toString().trim());
                        login();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }else{
                    Toast.makeText(LoginActivityNew.this, getResources().getString(R.string.login_empty_fields), Toast.LENGTH_LONG).show();
                }
            }
        });

        btnChangeIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showChangeIpDialog();
            }
        });

        btnRecoveryPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoveryPasswordPage();
            }
        });


        TextView titleLogin = (TextView)findViewById(R.id.title_login);
        titleLogin.setText(R.string.app_name);
    }

    private void showRecoveryPasswordPage(){
        // Hands the password-recovery page to whatever app handles ACTION_VIEW for this https URL,
        // usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://adminportal.cloudvendor.example/site/forgotpassword"));
        startActivity(intent);
    }

    /**
     * First step of the chain: checkLogin, then on success either the device dialog or
     * MainActivityNew.
     */
    private void login(){
        showProgress();
        HttpRequest request = new HttpRequest();
        request.method = "checkLogin";
        // No params are sent; the credentials travel only in the auth string.
        request.params = null;

        // For example, username "user" with password hash H gives "user:H".
        String auth = usernameStr+ ":"+passwordStr;

        // subscribeOn(io) moves the request off the main thread, and the subscription is added to
        // disposable so onDestroy can cancel it.
        disposable.add(loginViewModel
                .checkLogin(auth,request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetCheckLoginResponse>() {
                    @Override
                    public void accept(GetCheckLoginResponse resp) throws Exception {
                        hideProgress();
                        preferenceManager.setStringPreference("username",usernameStr);
                        // What gets stored is the hash from the click handler, not the typed
                        // password.
                        preferenceManager.setStringPreference("password",passwordStr);

                        // A missing device_id marks this install as not yet registered, so the
                        // device-creation flow starts. Otherwise finish() removes the login screen
                        // from the back stack once MainActivityNew starts.
                        if(preferenceManager.getStringPreference("device_id")==null) {
                            showOptionsDialogFile();
                        }else{
                            Intent intent = new Intent(LoginActivityNew.this,MainActivityNew.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every failure of the call lands here, and the user sees the same generic
                        // message whatever the cause.
                        Mlog.d("test", "errore su login");
                        hideProgress();
                        Toast.makeText(LoginActivityNew.this, "Errore durante la login", Toast.LENGTH_LONG).show();
                    }
                }));

    }

    public void showOptionsDialogFile() {
            // Hiding the progress bar here matters because the device dialog waits for user input
            // before any further request is made.
            hideProgress();

            dialoglayout = getLayoutInflater().inflate(R.layout.create_device_popup, null);

            builder = new AlertDialog.Builder(this);

            final EditText edDeviceName = (EditText)dialoglayout.findViewById(R.id.device_name);
            final EditText edDeviceDesc = (EditText)dialoglayout.findViewById(R.id.device_desc);
            Button btnCreate = (Button) dialoglayout.findViewById(R.id.btn_create);

            // The layout is inflated with a null parent, so this detach normally does nothing. It
            // guards setView against a view that is already attached.
            if(dialoglayout.getParent()!=null)
                ((ViewGroup) dialoglayout.getParent()).removeView(dialoglayout);

            builder.setView(dialoglayout);
            dialog = builder.create();
            dialog.show();

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the device name is required, and the description may be empty. With an
                // empty name the click does nothing and the dialog stays open.
                if(!edDeviceName.getText().toString().equalsIgnoreCase("")){
                    dialog.dismiss();
                    showProgress();
                    putDevice(edDeviceName.getText().toString(),edDeviceDesc.getText().toString());
                }
            }
        });
    }

    public void showChangeIpDialog() {

        new PreferencesManager(this);
        dialoglayout = getLayoutInflater().inflate(R.layout.change_ip_dialog_layout, null);

        builder = new AlertDialog.Builder(this);

        final EditText baseUrlEdittext = (EditText) dialoglayout.findViewById(R.id.ed_ip);
        Button changeIp = (Button) dialoglayout.findViewById(R.id.btn_change_ip);

        // Pre-fills the field with the current base URL, as UrlUtils.getPurifiedUrlForChangeIP
        // reduces it, so the user edits the existing value instead of retyping it.
        if(getBaseUrlGlobal()!=null){
            baseUrlEdittext.setText(UrlUtils.getPurifiedUrlForChangeIP(getBaseUrlGlobal()));
        }
        builder.setView(dialoglayout);

        dialog = builder.create();
        dialog.show();

        changeIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The raw text goes straight to setIP; empty text leaves the stored URLs
                // unchanged, because setIP skips empty input.
                setIP(baseUrlEdittext.getText().toString());
            }
        });
    }

    /**
     * Second step of the chain: registers the device with the name and description from the
     * dialog, and on success moves to getWebDevice.
     */
    private void putDevice(final String device_name, String device_desc ) {
        showProgress();
        HttpRequest request = new HttpRequest();
        Params params = new Params();
        params.name = device_name;
        params.description = device_desc;
        request.method = "putDevice";
        request.params = params;

        disposable.add(loginViewModel
                .putDevice(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetPutDeviceResponse>() {
                    @Override
                    public void accept(GetPutDeviceResponse resp) throws Exception {
                        hideProgress();
                        if(resp.getResult().isSuccess()){
                            // The device_id comes from the response, but device_name is taken from
                            // the user's input. Once device_id is set, later logins skip the
                            // device dialog.
                            preferenceManager.setStringPreference("device_id",resp.getResult().getData().getDevice_id());
                            preferenceManager.setStringPreference("device_name",device_name);
                            getWebDevice();
                        }else{
                            Toast.makeText(LoginActivityNew.this, "Errore durante la creazione del device", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        Toast.makeText(LoginActivityNew.this, R.string.generic_error_label, Toast.LENGTH_LONG).show();
                    }
                }));
    }

    /**
     * Last step of the chain: fetches the web device id, stores it as an int, and only then opens
     * MainActivityNew.
     */
    private void getWebDevice() {
        showProgress();
        HttpRequest request = new HttpRequest();
        request.method = "getWebDevice";
        request.params = null;

        disposable.add(loginViewModel
                .getWebDevice(request)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<GetWebDeviceResponse>() {
                    @Override
                    public void accept(GetWebDeviceResponse resp) throws Exception {
                        hideProgress();
                        if (resp.getResult().isSuccess()) {
                            preferenceManager.setIntPreference("web_device_id", resp.getResult().getData().getId());
                            Intent intent = new Intent(LoginActivityNew.this,MainActivityNew.class);
                            startActivity(intent);
                            finish();
                        }else{
                            // On an unsuccessful result the user stays on the login screen with
                            // device_id already saved, so the next login skips device creation and
                            // goes straight to MainActivityNew.
                            Toast.makeText(LoginActivityNew.this,"webdevice error",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        Toast.makeText(LoginActivityNew.this, R.string.generic_error_label, Toast.LENGTH_LONG).show();
                    }
                }));
    }


    private void showProgress() {
        loginProgress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loginProgress.setVisibility(View.GONE);
    }


    /**
     * The click listener is empty, so the OK button only closes the dialog.
     */
    public void showAlertDialogErrorDevice(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Attenzione");
        builder.setMessage(getResources().getString(R.string.dialog_device_error)).setPositiveButton(getResources().getString(R.string.dialog_ok),dialogClickListener).show();
    }

    private void initIP(){
        setIP("cloudvendor.example");
    }

    private void setIP(String newIP){
        // A local instance is used because initIP calls this method from init before the
        // preferenceManager field is assigned.
        PreferencesManager preferenceManager = new PreferencesManager(this);
        String nameBaseUrl;
        String nameBaseUrlThubs;
        String newIP2WithoutPoint = newIP.replace(".", " ");
        newIP2WithoutPoint = newIP2WithoutPoint.replace(" ","");
        // Turning dots into spaces and then spaces back into dots leaves dots as they were and
        // changes every space to a dot, so "my host.org" becomes "my.host.org".
        newIP = newIP.replace(".", " ");
        newIP = newIP.replace(" ",".");

        if(!StringUtils.isEmpty(newIP)) {
            // a numeric address is reached directly on port 8443, a host name through its api/thumbs subdomains
            if (StringUtils.isNumeric(newIP2WithoutPoint)) {
                nameBaseUrl = "https://" + newIP + ":8443";
                nameBaseUrlThubs = "https://" + newIP + ":8443" +"/thumbs/";
            } else {
                nameBaseUrl = "https://api." + newIP;
                nameBaseUrlThubs = "https://thumbs." + newIP+"/";
            }
            preferenceManager.setStringPreference("baseUrlPref", nameBaseUrl.trim());
            preferenceManager.setStringPreference("baseUrlThumbs", nameBaseUrlThubs.trim());
            // Called only after both preferences are written, and skipped entirely for empty
            // input.
            NetworkProvider.reset();
        }
    }
}
