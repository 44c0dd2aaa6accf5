package it.fenbezo.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.adapters.ShareFoldersAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.fragments.file.FilesFragmentNew;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.response.shares.GetShareResponse;
import it.fenbezo.model.http.response.shares.ShareInfo;
import it.fenbezo.model.notifications.NotificationInfo;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cartelle che altri utenti condividono con l'utente (condivisioni accettate, getShareList);
 * un tocco apre la cartella in FilesFragmentNew.
 */
public class ShareFoldersFragment extends Fragment {

        public static final String FRAGMENT_TAG = "sharefoldersfragment";

        private BaseActivity mainActivity;

        private ListView shareList;

        private ShareFoldersAdapter shareFoldersAdapter;

        private RelativeLayout panelMenuOverlay;

        private List<NotificationInfo> shares;

        private String username;

        private String password;

        private HttpServices mService;

        private ProgressBar mProgressView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                View rootView = inflater.inflate(R.layout.fragment_share_folders, container, false);
                init(rootView);
                return rootView;
        }

        @Override
        public void onAttach(Activity activity)
        {
                super.onAttach(activity);
                mainActivity = (BaseActivity) activity;
        }

        @Override
        public void onResume()
        {
                super.onResume();
                mainActivity.setCustomTitle(getResources().getString(R.string.section_share_folders));
                mainActivity.setDrawerItemSelected(R.id.nav_share_folders);
                getShareList();
        }

        private void init(View rootView)
        {
                PreferencesManager preferencesManager = new PreferencesManager(getActivity());
                mService = HttpServiceManager.getHttpService(getActivity());
                shareList = (ListView) rootView.findViewById(R.id.share_list);
                mProgressView = (ProgressBar) rootView.findViewById(R.id.login_progress);
                panelMenuOverlay = (RelativeLayout) rootView.findViewById(R.id.option_panel);

                username = preferencesManager.getStringPreference("username");
                password = preferencesManager.getStringPreference("password");

                shares = new ArrayList<>();
                shareFoldersAdapter = new ShareFoldersAdapter(getActivity(), this, shares);
                shareList.setAdapter(shareFoldersAdapter);
        }

        private void getShareList()
        {
                showProgress(true);
                HttpRequest request = new HttpRequest();
                request.method = Constants.GET_SHARE_LIST;
                request.params = null;
                String auth = username + ":" + password;
                mService.getShareList(auth, request).enqueue(new Callback<GetShareResponse>() {
                        @Override
                        public void onResponse(Call<GetShareResponse> call, Response<GetShareResponse> response) {
                                showProgress(false);
                                GetShareResponse result = response.body();
                                if (result == null || !result.getResult().isSuccess()) {
                                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                                        return;
                                }
                                shares.clear();
                                if (result.getResult().getData() != null && result.getResult().getData().getShares() != null) {
                                        for (ShareInfo share : result.getResult().getData().getShares()) {
                                                NotificationInfo info = new NotificationInfo();
                                                info.setFolderName(share.getFolderName());
                                                info.setOwner_username(share.getOwner_username());
                                                info.setShare_id(share.getShare_id());
                                                info.setCreationDate(share.getCreation_date());
                                                shares.add(info);
                                        }
                                }
                                OrderArrayManager.orderArrayShare(shares);
                                shareFoldersAdapter.notifyDataSetChanged();
                                if (shares.isEmpty()) {
                                        Toast.makeText(getActivity(), R.string.share_folders_empty, Toast.LENGTH_SHORT).show();
                                }
                        }

                        @Override
                        public void onFailure(Call<GetShareResponse> call, Throwable t) {
                                showProgress(false);
                                Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                        }
                });
        }

        /** la cartella condivisa si apre nel dispositivo web, che FilesFragmentNew chiede al server **/
        public void goToFilesFragment(String name)
        {
                FilesFragmentNew filesFragment = new FilesFragmentNew().newInstance(name);
                mainActivity.replaceFragment(filesFragment, FilesFragmentNew.FRAGMENT_TAG);
        }

        public void openDialogMenuOverlay(final NotificationInfo info)
        {
                LinearLayout content_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.content_container);
                LinearLayout open_container = (LinearLayout) panelMenuOverlay.findViewById(R.id.container_open);
                ImageView icon = (ImageView) panelMenuOverlay.findViewById(R.id.icon);
                TextView titleModal = (TextView) panelMenuOverlay.findViewById(R.id.title);
                TextView owner = (TextView) panelMenuOverlay.findViewById(R.id.owner);

                icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.share_folder_icon));
                titleModal.setText(info.getFolderName());
                owner.setText(info.getOwner_username());

                open_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                                goToFilesFragment(info.getFolderName());
                        }
                });

                panelMenuOverlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                        }
                });

                panelMenuOverlay.setVisibility(View.VISIBLE);
                Utils.expand(content_container);
        }

        private void showProgress(final boolean show)
        {
                int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                mProgressView.animate().setDuration(shortAnimTime).alpha(
                        show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                });
        }
}
