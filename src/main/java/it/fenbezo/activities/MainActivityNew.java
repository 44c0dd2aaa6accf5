package it.fenbezo.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import it.fenbezo.R;
import it.fenbezo.activities.login.viewmodel.LoginViewModel;
import it.fenbezo.backup.BackupModal;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.PopupBackupDialogFragmentNew;
import it.fenbezo.dialogs.interfaces.DialogBackupInterface;
import it.fenbezo.dialogs.interfaces.DialogInterfaceCustom;
import it.fenbezo.fragments.BackupFragment;
import it.fenbezo.fragments.BaseFragment;
import it.fenbezo.fragments.ImagesFragment;
import it.fenbezo.fragments.NotificationFragment;
import it.fenbezo.fragments.OfflineFilesFragment;
import it.fenbezo.fragments.RecentFilesFragment;
import it.fenbezo.fragments.ShareFoldersFragment;
import it.fenbezo.fragments.TrashFragment;
import it.fenbezo.fragments.device.DeviceFragment;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;

/**
 * Schermata principale: toolbar, menu laterale con una voce per sezione e il contenitore
 * fragment_container in cui BaseActivity.replaceFragment mette la sezione scelta.
 */
public class MainActivityNew extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, DialogBackupInterface {

    private static final String DEVICE_FRAGMENT_TAG = "deviceFragment";

    private DrawerLayout drawer;
    private LoginViewModel loginViewModel;
    private PreferencesManager preferencesManager;
    private CompositeDisposable disposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        menuItemNotify = navigationView.getMenu().findItem(R.id.nav_notifications);

        preferencesManager = new PreferencesManager(this);
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        // il titolo della voce notifiche mostra il numero di condivisioni in attesa
        disposable.add(loginViewModel.notifyCount.subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer count) throws Exception {
                String title = getResources().getString(R.string.section_notifications);
                menuItemNotify.setTitle(count > 0 ? title + " (" + count + ")" : title);
            }
        }));
        setCountNotificationMenu();

        if (savedInstanceState == null) {
            openSection(R.id.nav_files);
        }

        // al primo avvio si propone il pannello del backup
        if (preferencesManager.getBooleanPreference(Constants.showPanelBackup, true)) {
            preferencesManager.setBooleanPreference(Constants.showPanelBackup, false);
            PopupBackupDialogFragmentNew popupBackup = new PopupBackupDialogFragmentNew();
            popupBackup.setListener(this);
            popupBackup.show(getSupportFragmentManager(), "popupBackup");
        }
    }

    @Override
    protected void onDestroy() {
        disposable.dispose();
        super.onDestroy();
    }

    /**
     * Chiede al server il numero di condivisioni in attesa; la risposta arriva in LoginViewModel.notifyCount.
     */
    public void setCountNotificationMenu() {
        HttpRequest request = new HttpRequest();
        request.method = Constants.GET_PENDING_SHARE_COUNT;
        request.params = null;
        loginViewModel.getSharePendingCountResponseSingle(this, request);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (getPendingAction() && current instanceof BaseFragment) {
            // modifiche non salvate: si lascia la sezione solo se l'utente conferma
            ((BaseFragment) current).showAlertDialogPendingActions(this, new DialogInterfaceCustom() {
                @Override
                public void onClickPositiveButton() {
                    setPendingAction(false);
                    openSection(item.getItemId());
                }

                @Override
                public void onClickNegativeButton() {

                }
            });
            return false;
        }
        openSection(item.getItemId());
        return true;
    }

    private void openSection(int itemId) {
        Fragment fragment;
        String tag;
        if (itemId == R.id.nav_gallery) {
            fragment = new ImagesFragment();
            tag = ImagesFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_recent) {
            fragment = new RecentFilesFragment();
            tag = RecentFilesFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_offline) {
            fragment = new OfflineFilesFragment();
            tag = OfflineFilesFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_share_folders) {
            fragment = new ShareFoldersFragment();
            tag = ShareFoldersFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_notifications) {
            fragment = new NotificationFragment();
            tag = NotificationFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_cestino) {
            fragment = new TrashFragment();
            tag = TrashFragment.FRAGMENT_TAG;
        } else if (itemId == R.id.nav_backup) {
            fragment = new BackupFragment();
            tag = BackupFragment.FRAGMENT_TAG;
        } else {
            // DeviceFragment non imposta titolo e voce del menu: lo fa qui la schermata
            fragment = new DeviceFragment();
            tag = DEVICE_FRAGMENT_TAG;
            setCustomTitle(getResources().getString(R.string.section_file));
        }
        setDrawerItemSelected(itemId);
        resetBackStackEntry();
        replaceFragment(fragment, tag);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onPositiveButton(DialogFragment dialog, boolean isNothingSelected) {
        if (!isNothingSelected) {
            new BackupModal(this, true);
        }
    }

    @Override
    public void onNegativeButton(DialogFragment dialog, boolean isNothingSelected) {
        dialog.dismiss();
    }
}
