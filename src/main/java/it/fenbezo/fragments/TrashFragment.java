/*
 * Shows the files in the device's trash as a paged list and lets the user restore one. Each resume
 * first asks the server how many trashed files and pages exist, then fetches page 1 and later
 * pages as the list scrolls, sorting the accumulated entries by date. pageCount and totalPages are
 * the shared paging state that the count call, the page loader, the scroll callback and the
 * restore callbacks read and reset. A restore goes through ServicesManager, which reports back
 * through the ServicesCallback methods, and a successful restore reloads the list from page 1.
 */
package it.fenbezo.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.adapters.TrashAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.trash.count.SearchFileCountResponse;
import it.fenbezo.model.http.response.trash.pageList.SearchFilePageResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.services.interfaces.ServicesCallback;
import it.fenbezo.utiles.FileUtils;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The list view calls onLoadMoreItems as the user scrolls; ServicesManager calls back into the
 * undelete methods because it is built with this fragment as its callback.
 */
public class TrashFragment  extends Fragment implements PagingListView.Pagingable, ServicesCallback {

        public static final String FRAGMENT_TAG = "trashfragment";

        private BaseActivity mainActivity;

        private PagingListView trashList;

        private TrashAdapter trashAdapter;

        private RelativeLayout panelMenuOverlay;

        private List<Files> trashes;

        private String username;

        private String password;

        private int deviceID;

        /**
         * Stays -1 until a count response reports more than one page, and a value of -1 or 1 keeps
         * onLoadMoreItems from fetching beyond the first page.
         */
        private int totalPages = -1;

        /**
         * Number of the last page requested: 0 before any page, 1 after the first, and so on.
         */
        private int pageCount = 0;

        private PreferencesManager preferencesManager;

        private HttpServices mService;

        private ServicesManager serviceManager;

        private ProgressBar mProgressView;

        /**
         * Holds only the most recent page subscription, so onDestroyView can dispose of a request
         * still in flight.
         */
        private Disposable pageDisposable;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                // Inflating with a null parent means the root view's own layout parameters are not
                // resolved against the container.
                View rootView = inflater.inflate(R.layout.trash_fragment_layout, null);
                init(rootView);
                return rootView;
        }

        @Override
        public void onAttach(Activity activity)
        {
                super.onAttach(activity);
                // The host activity must be a BaseActivity, or this cast throws
                // ClassCastException.
                mainActivity  = (BaseActivity) activity;
        }

        @Override
        public void onResume()
        {
                super.onResume();
                mainActivity.setCustomTitle(getResources().getString(R.string.section_trash));
                mainActivity.setDrawerItemSelected(R.id.nav_cestino);
                // Runs on every resume, so returning to the fragment reloads the trash from page
                // 1.
                getTrashFilesCount();
        }

        @Override
        public void onDestroyView()
        {
                super.onDestroyView();
                // Disposing stops the page request from delivering into views that no longer
                // exist.
                if(pageDisposable != null) pageDisposable.dispose();
        }

        private void init(View rootView)
        {
                serviceManager = new ServicesManager(getActivity(), this);
                preferencesManager = new PreferencesManager(getActivity());
                mService = HttpServiceManager.getHttpService(getActivity());
                trashList = (PagingListView)rootView.findViewById(R.id.trash_list);
                mProgressView = (ProgressBar)rootView.findViewById(R.id.login_progress);
                panelMenuOverlay = (RelativeLayout)rootView.findViewById(R.id.option_panel);

                username = preferencesManager.getStringPreference("username");
                password = preferencesManager.getStringPreference("password");


                // The device ID held in the repository takes precedence; the stored preference is
                // only read when the repository value is 0 or less.
                if( DeviceRepository.getInstance().getDeviceID() > 0 ) {
                        deviceID = DeviceRepository.getInstance().getDeviceID();
                } else {
                        // If no preference is stored either, deviceID stays 0. A stored value must
                        // be a decimal integer, because parseInt throws NumberFormatException
                        // otherwise.
                        if(preferencesManager.getStringPreference("device_id")!=null)
                                deviceID = Integer.parseInt(preferencesManager.getStringPreference("device_id"));
                }

                // The list is changed in place with clear and addAll, and each change is followed
                // by notifyDataSetChanged.
                trashes = new ArrayList<>();
                trashAdapter = new TrashAdapter(getActivity(), this, trashes);
                // Paging starts off disabled; it is only switched on when a page result passes
                // true to onFinishLoading.
                trashList.setHasMoreItems(false);
                trashList.setPagingableListener(this);
                trashList.setAdapter(trashAdapter);

        }


        /**
         * The count result decides what comes next: a positive count starts paging from page 1, a
         * count of zero empties the list, and a failed or empty response only shows an error
         * toast.
         */
        private void getTrashFilesCount()
        {
                showProgress(true);
                HttpRequest request = new HttpRequest();
                Params params = new Params();
                request.method = "searchFileCount";
                params.search_string = "";
                params.in_trash = true;
                params.not_in_trash = false;
                params.device_id = deviceID;
                request.params = params;
                // Credentials are sent as a single "username:password" string for every call in
                // this class.
                String auth = username+":"+password;
                Call<SearchFileCountResponse> call = mService.searchFileCount(auth, request);
                call.enqueue(new Callback<SearchFileCountResponse>() {
                        @Override
                        public void onResponse(Call<SearchFileCountResponse> call, Response<SearchFileCountResponse> response) {
                                // Retrofit can call back after the fragment is detached, when
                                // getActivity would return null, so the callback returns early in
                                // that case.
                                if(!isAdded()) return;
                                showProgress(false);
                                SearchFileCountResponse result  = response.body();
                                if(result!=null && result.getResult().isSuccess())
                                {
                                        if(result.getResult().getData().getCount()>0)
                                        {
                                                if(result.getResult().getData().getPages()>1) {
                                                        // totalPages is only updated when there are several
                                                        // pages; with a single page it keeps its previous
                                                        // value.
                                                        totalPages = result.getResult().getData().getPages();
                                                        // Both branches reset to 0 because searchFilePage
                                                        // increments before requesting, so the first request
                                                        // asks for page 1 and clears the old entries.
                                                        pageCount = 0;
                                                        searchFilePage();

                                                } else { pageCount = 0; searchFilePage(); }
                                        } else {
                                                // With no trashed files, entries from an earlier
                                                // load are removed so the list does not show stale
                                                // items.
                                                trashes.clear();
                                                trashAdapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), "Non ci sono file nel cestino", Toast.LENGTH_SHORT).show();
                                        }
                                } else Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Call<SearchFileCountResponse> call, Throwable t) {
                                if(!isAdded()) return;
                                showProgress(false);
                                Log.d("test","failure searchFileCount");
                                Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                        }
                });


        }

        /**
         * Increments pageCount, then requests that page on a new thread and handles the result on
         * the main thread. Page 1 starts from an empty list; later pages are appended to it.
         */
        private void searchFilePage()
        {

                showProgress(true);
                pageCount++;
                if(pageCount == 1) {
                        showProgress(true);
                        trashes.clear();
                        trashAdapter.notifyDataSetChanged();
                }
                HttpRequest request = new HttpRequest();
                Params params = new Params();
                request.method = "searchFilePage";
                params.search_string = "";
                params.in_trash = true;
                params.not_in_trash = false;
                params.device_id = deviceID;
                params.page = pageCount;
                request.params = params;

                String auth = username+":"+password;
                mService.searchFilePage(auth, request)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<SearchFilePageResponse>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                        pageDisposable = d;
                                }

                                @Override
                                public void onSuccess(SearchFilePageResponse searchFilePageResponse) {
                                        showProgress(false);
                                        if(searchFilePageResponse.getResult().getData()!=null && searchFilePageResponse.getResult().getData().getFiles()!=null && searchFilePageResponse.getResult().getData().getFiles().size()>0)
                                        {
                                                trashes.addAll(searchFilePageResponse.getResult().getData().getFiles());
                                                // Sorting the whole accumulated list after each
                                                // append keeps date order across pages, not just
                                                // within each page.
                                                OrderArrayManager.orderArrayTrashByDate(trashes);
                                                // Paging stays enabled only when there is more than
                                                // one page. For example, with totalPages 3 each
                                                // successful page passes true, and onLoadMoreItems
                                                // stops the list once pageCount reaches 3.
                                                if(totalPages>1){
                                                        trashList.onFinishLoading(true, trashes);
                                                }
                                        } else trashList.onFinishLoading(false, null);
                                        trashAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Throwable e) {
                                        showProgress(false);
                                        // Rolling back the counter means the next attempt asks for
                                        // the same page again. For example, a failed page 2 sets
                                        // pageCount back to 1, and the list stays pageable if 1 is
                                        // below totalPages.
                                        pageCount--;
                                        trashList.onFinishLoading(pageCount < totalPages, null);
                                        Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_SHORT).show();
                                }
                        });

        }



        /**
         * Fills and shows the overlay panel for a tapped entry. The restore action only works for
         * Files, while tapping a Folders entry restore action just closes the panel.
         */
        public void openDialogMenuOverlay(final Object item)
        {
                String textTitle = "";
                LinearLayout content_container = (LinearLayout)panelMenuOverlay.findViewById(R.id.content_container);
                LinearLayout back_container = (LinearLayout)panelMenuOverlay.findViewById(R.id.container_undelete);
                ImageView icon = (ImageView)panelMenuOverlay.findViewById(R.id.icon);
                panelMenuOverlay.setVisibility(View.VISIBLE);

                if (item instanceof Files) {
                        Mlog.d(Constants.debugTag, "file...");
                        Files file = (Files)item;
                        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.text_file));
                        textTitle = FileUtils.getFileName(file.filename);
                } else if (item instanceof Folders) {
                        Mlog.d(Constants.debugTag, "folder...");
                        Folders folder = (Folders)item;
                        // The title is the last path segment; "a/b/c" gives "c". Because split
                        // drops trailing empty strings, "a/b/" gives "b".
                        textTitle = folder.path.split("/")[folder.path.split("/").length-1];
                        icon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.folder_icon));
                }


                // setOnClickListener replaces the listener from any earlier open, so the button
                // always acts on the item passed in this call.
                back_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                                if(item instanceof Files) undeleteFile(((Files) item).file_id);
                        }
                });



                TextView titleModal = (TextView)panelMenuOverlay.findViewById(R.id.title);
                titleModal.setText(textTitle);

                Utils.expand(content_container);

                // A tap on the panel background dismisses it without restoring anything.
                panelMenuOverlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                panelMenuOverlay.setVisibility(View.GONE);
                        }
                });


        }


        /**
         * Content URIs are resolved through the ContentResolver. Any other URI is mapped from its
         * lowercased extension, so ".../Report.PDF" becomes "pdf" and then "application/pdf". The
         * result is null when no type is known.
         */
        private String getMimeType(Context context, Uri uri) {
                String mimeType;
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                        ContentResolver cr = context.getContentResolver();
                        mimeType = cr.getType(uri);
                } else {
                        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                                .toString());
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                fileExtension.toLowerCase());
                }
                return mimeType;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        private void showProgress(final boolean show) {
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


        /**
         * Only sends the request; the progress indicator is hidden and the result handled in
         * undeleteFileSuccess or undeleteFileError.
         */
        private void undeleteFile(int file_id)
        {
                showProgress(true);
                HttpRequest request = new HttpRequest();
                Params params = new Params();
                request.method = "undeleteFile";
                params.device_id = deviceID;
                params.file_id = file_id;
                request.params = params;
                String auth = username+":"+password;
                serviceManager.undeleteFile(request, auth);
        }

        /**
         * Required by ServicesCallback; this fragment does not request recent files, so both
         * recent-file callbacks do nothing.
         */
        @Override
        public void recentFilesSuccess(RecentFilesResponse result) {

        }


        @Override
        public void recentFilesError() {

        }


        /**
         * Called by the list when it needs more rows. It loads the next page while pageCount is
         * below totalPages, and otherwise turns paging off.
         */
        @Override
        public void onLoadMoreItems() {
                if(pageCount< totalPages) searchFilePage();
                else {
                        trashList.onFinishLoading(false, null);
                }

        }

        @Override
        public void undeleteFileSuccess(UndeleteFileResponse result) {
                if(!isAdded()) return;
                showProgress(false);
                // Resetting to 0 makes the following searchFilePage request page 1 and clear the
                // list, so the restored file disappears from the reloaded view.
                pageCount = 0;
                if(result.getResult().isSuccess())
                {
                        Toast.makeText(getActivity(), "file ripristinato correttamente", Toast.LENGTH_SHORT).show();
                        searchFilePage();
                } else
                        Toast.makeText(getActivity(), "Errore durante ripristino del file", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void undeleteFileError() {
                if(!isAdded()) return;
                showProgress(false);
                // The counter is reset here as well, so the next page load also starts again at
                // page 1.
                pageCount = 0;
                Toast.makeText(getActivity(), "Errore durante ripristino del file", Toast.LENGTH_SHORT).show();
        }







}
