/*
 * Shows the device's image gallery as a paged list and lets the user select images to share, move,
 * download for offline use or delete. On each onResume and after each successful delete, the page
 * counter is reset and the server is asked for the page count. That reply triggers page requests,
 * which append to one shared images list until pageCount reaches totalPages. A long press starts a
 * contextual action mode. Selection is tracked both by flags on each Image and in actionsArray,
 * which the action handlers read. Deletes go through FileViewModel and come back on deleteSubj,
 * whose subscriber hides the progress view and reloads the list.
 */
package it.fenbezo.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.paging.listview.PagingListView;
import com.sromku.simple.storage.ExternalStorage;
import com.sromku.simple.storage.SimpleStorage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.actionMenu.actionProvider.CheckboxActionProvider;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.activities.ImageDetailActivity;
import it.fenbezo.activities.ImagesActivity;
import it.fenbezo.adapters.ImagesAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.interfaces.DialogFragmentInterface;
import it.fenbezo.fragments.file.services.DownloadServiceJob;
import it.fenbezo.fragments.file.viewmodel.FileViewModel;
import it.fenbezo.managers.DownloadManager;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.FileModel;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getSearchImageInfoCount.GetSearchImageInfoCountResponse;
import it.fenbezo.model.http.response.getSearchImagePage.GetSearchImagePageResponse;
import it.fenbezo.model.http.response.getSearchImagePage.Image;
import it.fenbezo.model.http.response.recentFiles.RecentFilesResponse;
import it.fenbezo.model.http.response.undeleteFile.UndeleteFileResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.services.ServicesManager;
import it.fenbezo.services.interfaces.ServicesCallback;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImagesFragment extends Fragment implements ActionMode.Callback,
        PagingListView.Pagingable,
        ServicesCallback,DialogFragmentInterface,
        CheckboxActionProvider.ActionModeCheckboxListener
{
    /** Menu global var **/
    private ActionMode mActionMode;
    private ServicesManager serviceManager;
    private PreferencesManager preferencesManager;

    /**
     * Request code sent with the storage permission request in downloadFileMulti.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 100;

    public static final String FRAGMENT_TAG = "imagesFragment";
    private ImagesAdapter imagesAdapter;
    private FileViewModel fileViewModel;
    private View mProgressView;
    private PagingListView imagesList;
    private RelativeLayout panelMenuOverlay;
    /**
     * Backing list handed to imagesAdapter. It is cleared and refilled in place rather than
     * replaced, and notifyDataSetChanged follows each change.
     */
    private List<Image> images ;
    private List<String> urls;

    private BaseActivity mainActivity;

    private List<Image> counterImagesCopy;
    /**
     * The images the current action works on. setSelectedFiles fills it; for a move,
     * fillActionArray rebuilds it from the selection flags.
     */
    private List<Image> actionsArray;

    private boolean isActionModeVisible = false;
    /**
     * Number of selected images, shown as the action mode title.
     */
    private int counterSelected = 0;
    /**
     * Stays -1 until a count reply reports at least one page. A later reply with zero pages keeps
     * the previous value.
     */
    private int totalPages = -1;

    /**
     * Last page requested. getSearchImagePage increments it before sending, so 0 means no page has
     * been fetched since the last reset.
     */
    private int pageCount = 0;
    private int partCount = 0;
    private int countDelete = 0;

    private String username;
    private String password;

    private int deviceID;

    private HttpServices mService;

    private ByteArrayOutputStream out;

    /**
     * Holds the deleteSubj subscription; onDestroyView clears it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    private ExternalStorage storage;

    /** Permission global var **/
    private String write_external_perm[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.images_fragment_layout, null);
        setHasOptionsMenu(true);
        // init rebuilds the adapter, lists and subscription each time a view is created, so a
        // recreated view never keeps the old view's state.
        init(view);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // clear(), unlike dispose(), leaves the CompositeDisposable usable, so the next init can
        // add a new subscription to it.
        super.onDestroyView();
        // onCreateView si iscrive di nuovo
        disposable.clear();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a BaseActivity or this cast throws ClassCastException. onResume uses
        // the host to set the title and the selected drawer item.
        this.mainActivity = (BaseActivity) activity;
    }

    @Override
    public void onResume()
    {
        super.onResume();

       String nameDevice = DeviceRepository.getInstance().getDeviceName();
        mainActivity.setCustomTitle(getResources().getString(R.string.section_images) + " " + nameDevice);
        mainActivity.setDrawerItemSelected(R.id.nav_gallery);

        /** reset fetching images **/
        pageCount = 0;
        // Paging is turned off until the first page arrives, so the list can't ask for more while
        // the reload is still in flight.
        imagesList.setHasMoreItems(false);
        // Finishing the action mode calls onDestroyActionMode, which clears every image's selected
        // flag before the reload.
        if(mActionMode != null) {
            counterSelected = 0;
            mActionMode.finish();
        }

        // pageCount is now 0, so the page request that follows a successful count asks for page 1
        // and empties the list first.
        getSearchImageInfoCount();
    }

    /** First function called **/
    private void init(View view)
    {
        /** init service Manager **/
        serviceManager    = new ServicesManager(getActivity(), this);
        preferencesManager = new PreferencesManager(getActivity());

        /** File viewModel where observer the changes in list after we have done an action, like remove **/
        fileViewModel = ViewModelProviders.of(this).get(FileViewModel.class);

        storage = SimpleStorage.getExternalStorage();

        /** setup byteArrayoutputstream **/
        out = new ByteArrayOutputStream();

        /** init Retrofit **/
       mService = HttpServiceManager.getHttpService(getActivity());

        /**  get username and password from SPreferences **/
        username = preferencesManager.getStringPreference("username");
        // The two values are joined as "username:password" and sent with every request this class
        // makes.
        password = preferencesManager.getStringPreference("password");

        /** get deviceID **/
        if(DeviceRepository.getInstance().getDeviceID() > 0)
            deviceID = DeviceRepository.getInstance().getDeviceID();
        else {
            // A positive ID from the repository is used first. Otherwise the stored preference is
            // parsed, and a non-numeric value throws NumberFormatException. If neither is
            // available, deviceID stays 0.
            if(preferencesManager.getStringPreference("device_id") != null)
                deviceID = Integer.parseInt(preferencesManager.getStringPreference("device_id"));
        }

        /** progress view **/
        mProgressView = view.findViewById(R.id.login_progress);

        imagesList = (PagingListView) view.findViewById(R.id.images_list);
        panelMenuOverlay = (RelativeLayout )view.findViewById(R.id.option_panel);

        images = new ArrayList<>();
        actionsArray = new ArrayList<>();

        imagesAdapter = new ImagesAdapter(getActivity(), this,images);
        imagesList.setAdapter(imagesAdapter);
        imagesList.setPagingableListener(this);
        // Paging stays off until getSearchImagePage learns how many pages exist.
        imagesList.setHasMoreItems(false);

        initObservables();
    }

    private void initObservables(){
        // Work is subscribed on the IO scheduler and observed on the main thread, so the consumer
        // can update views directly.
        disposable.add(
                fileViewModel.deleteSubj
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<DeleteResponse>>() {
                    @Override
                    public void accept(List<DeleteResponse> deleteResponses) throws Exception {
                        // Progress is hidden in every case. An empty response list leaves the
                        // current list as it is; otherwise the list is reloaded the same way as in
                        // onResume.
                        showProgress(false);
                        // cancello solo se ha cancellato con successo
                        if(deleteResponses.size() > 0){
                            /** reset fetching images **/
                            pageCount = 0;
                            imagesList.setHasMoreItems(false);
                            if(mActionMode != null){
                                counterSelected = 0;
                                mActionMode.finish();
                            }

                            getSearchImageInfoCount();
                        }
                    }
                })
        );
    }

    /** open preview activity on click image **/
    public void openPreviewActivity(Image image) {

        /** open activity single image  **/
        if(isActionModeVisible == false){
            // Ignored while the action mode is open, so tapping during a selection doesn't open
            // another screen.
            Intent intent = new Intent(getActivity(), ImagesActivity.class);
            intent.putExtra("image", image);
            startActivity(intent);
        }


    }

    /** open detail activity on click image **/
    public void openDetailActivity(Image image) {
        /** open activity single image  **/
        if(!isActionModeVisible){
            // Same guard as in openPreviewActivity. The detail screen receives an empty pathfile
            // extra.
            Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
            intent.putExtra("image", image);
            intent.putExtra("pathfile", "");
            startActivity(intent);
        }

    }

    /**
     * Starts a selection with the tapped image as its first item. It does nothing while a
     * selection is already active, so the counter goes from 0 to 1 only here.
     */
    public void setActionModeMenu(int position)
    {
        if( !isActionModeVisible )
        {
            images.get(position).setSelected(true);
            imagesAdapter.notifyDataSetChanged();

            // This fragment is the ActionMode.Callback, so menu creation and item clicks come back
            // to onCreateActionMode and onActionItemClicked.
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            isActionModeVisible = true;
            counterSelected++;
            mActionMode.setTitle(String.valueOf(counterSelected));
        }
    }

    /**
     * Clears every image's selected flag and marks the action mode as hidden. It runs from
     * onDestroyActionMode, so any way the mode ends resets the list.
     */
    private void resetSelected()
    {
        for(int i = 0; i < images.size(); i++) {
            images.get(i).setSelected(false);
        }
        imagesAdapter.notifyDataSetChanged();
        isActionModeVisible = false;
    }

    private void toggleItemSelected(int position)
    {
        if(images.get(position).isSelected())
        {
            images.get(position).setSelected(false);
            counterSelected--;
            if(counterSelected == 0)
                mActionMode.finish();
        }
        else
        {
            images.get(position).setSelected(true);
            counterSelected++;
        }
        imagesAdapter.notifyDataSetChanged();
        mActionMode.setTitle(String.valueOf(counterSelected));
    }

    public boolean getIsActionModeVisible()
    {
        return isActionModeVisible;
    }

    /**
     * Replaces actionsArray with the items of the given list and shows their count as the title.
     * mActionMode must already be started, or the title call throws NullPointerException.
     */
    public void setSelectedFiles(List<Image> listFiles)
    {
        actionsArray.clear();
        actionsArray.addAll(listFiles);
        counterSelected = listFiles.size();
        mActionMode.setTitle(String.valueOf(counterSelected));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.file_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Runs every time the menu is prepared, so the search view is set up again each time. The
        // icon_search item must carry a SearchView as its action view, or the cast fails.
        MenuItem item = menu.findItem(R.id.icon_search);
        SearchView searchView   = (SearchView) item.getActionView();

        // hide the search button
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setVisibility(View.GONE);
        searchView.setQueryHint(getResources().getString(R.string.images_hint_search));

        // listener query text on actionbar
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            // Submitting a query only logs it. Returning false leaves SearchView's default
            // handling in place.
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Mlog.d("test", "query: "+query);
                Mlog.d("test", "submit...");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                return false;
            }
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.images_context_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_select_All);

        // Connects the select-all checkbox to this fragment so its state arrives in
        // onActionCheckedItemClicked.
        CheckboxActionProvider checkboxActionProvider = (CheckboxActionProvider) MenuItemCompat.getActionProvider(menuItem);
        checkboxActionProvider.setCallback(this);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The context menu isn't changed after it is created, so this returns false.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
            // Sends a putLink request for this device naming every file in actionsArray, with
            // protect off. If the array is empty, nothing is sent.
            case R.id.action_share:
                if (!(actionsArray.size() > 0)) break;

                HttpRequest request = new HttpRequest();
                Params params = new Params();

                /** set-up the param in the httprequest **/
                request.method = "putLink";
                params.protect = false;
                params.device_id = deviceID;
                List<String> files = new ArrayList<>();
                for (Image f : actionsArray){
                    files.add(f.getFilename());
                }
                params.files = files;
                request.params = params;

                fileViewModel.putLink(request, getActivity());

                break;

            case R.id.action_move:// copy elements in action
                // Rebuilds actionsArray from the selection flags, then stores the files, the move
                // action type and the device ID in the repository. Finishing the action mode ends
                // the selection, but the repository keeps the pending move.
                fillActionArray();
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(convertListOfImagesIntoListOfFile());
                FileAndFolderRepository.Companion.getInstance().setActionType(Constants.ACTION_MOVE);
                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(DeviceRepository.getInstance().getDeviceID());
                Toast.makeText(getActivity(), "Seleziona la destinazione", Toast.LENGTH_SHORT).show();
                mActionMode.finish();
                break;
            case R.id.action_offline:

                if (!(actionsArray.size() > 0)) break;

                    // Starts a download of the selected files with shouldSave set to true.
                    downloadFileMulti(convertListOfImagesIntoListOfFile(), true);

                break;

            case R.id.action_delete:
                // The progress view stays visible until deleteSubj emits. The repository receives
                // the files built from actionsArray as it currently is.
                showProgress(true);
                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(convertListOfImagesIntoListOfFile());
                fileViewModel.deleteFilesForPaste(getActivity());
                break;

        }
        return false;
    }

    private void fillActionArray(){
        actionsArray.clear();
        for(int i = 0; i < images.size(); i++) {
            if(images.get(i).isSelected()){
                actionsArray.add(images.get(i));
            }
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        resetSelected();
        counterSelected = 0;
    }

    /**
     * Starts a full reload: it empties the list, asks for the page count and requests the first
     * page only if the reply reports success. A failed or unsuccessful reply leaves the list
     * empty.
     */
    private void getSearchImageInfoCount() {

        /** clear previous images fetching * **/
        images.clear();
        imagesAdapter.notifyDataSetChanged();
        showProgress(true);

        /** make url for request **/
        String dynamicUrl = "https://203.0.113.10:8443/php/Proxy/?id =" + Utils.getRandomNumber(1, 10000000);

        /** set-up the param in the httprequest **/
        HttpRequest request = new HttpRequest();
        Params params = new Params();
        request.method = "searchImageCount";
        params.device_id = deviceID;
        params.in_trash = false;
        params.not_in_trash = true;
        request.params = params;

        String credentials = username + ":" + password;

        mService.getSearchImageInfoCount(credentials, request)
                .enqueue(new Callback<GetSearchImageInfoCountResponse>() {
            @Override
            public void onResponse(Call<GetSearchImageInfoCountResponse> call, Response<GetSearchImageInfoCountResponse> response)
            {
                // A reply can arrive after the fragment is detached, when getResources and
                // getActivity can no longer be used; in that case it is ignored.
                if (!isAdded()) return;
                showProgress(false);
                GetSearchImageInfoCountResponse result = response.body();

                if(result != null && result.getResult() != null && result.getResult().isSuccess())
                {
                    if(result.getResult().getData().getPages() > 0){
                        totalPages = result.getResult().getData().getPages();
                    }
                    getSearchImagePage();
                    return;
                }
            }

            @Override
            public void onFailure(Call<GetSearchImageInfoCountResponse> call, Throwable t) {
                if (!isAdded()) return;
                showProgress(false);
                Toast.makeText(getActivity(),t.getMessage(),Toast.LENGTH_LONG).show();
                Log.d("test", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Requests the next page. pageCount is incremented first, so after a reset this asks for page
     * 1 and also empties the list. If the request fails, the counter keeps its new value, so the
     * next load-more asks for the page after it.
     */
    private void getSearchImagePage() {
               pageCount++;
        Mlog.d("test", "page : " + pageCount);
               if (pageCount == 1) {
            showProgress(true);
            images.clear();
            imagesAdapter.notifyDataSetChanged();
        }

        /** set-up the param in the httprequest **/
        HttpRequest request = new HttpRequest();
        Params params = new Params();
        request.method = "searchImagePage";
        params.device_id = deviceID;
        params.page = pageCount;
        params.in_trash = false;
        params.not_in_trash = true;
        request.params = params;

             String credentials = username + ":" + password;

             mService.getSearchImagePage(credentials, request)
                     .enqueue(new Callback<GetSearchImagePageResponse>() {
                         @Override
                         public void onResponse(Call<GetSearchImagePageResponse> call, Response<GetSearchImagePageResponse> response) {
                             if (!isAdded()) return;
                             showProgress(false);
                             GetSearchImagePageResponse result = response.body();
                             if (result != null && result.getResult() != null && result.getResult().isSuccess()) {
                                 if (result.getResult().getData() != null && result.getResult().getData().getFiles() != null && result.getResult().getData().getFiles().size() > 0 ) {
                                     // New files are appended, and then the whole accumulated
                                     // list, not only the new page, is passed to
                                     // OrderArrayManager.orderArrayImages.
                                     images.addAll(result.getResult().getData().getFiles());
                                     OrderArrayManager.orderArrayImages(images);
                                     // More items are offered whenever the count reported more
                                     // than one page, even after the last page has loaded. The
                                     // extra load-more call that results is ended in
                                     // onLoadMoreItems.
                                     if (totalPages > 1) {
                                         imagesList.setHasMoreItems(true);
                                         imagesList.onFinishLoading(true, images);
                                         imagesAdapter.notifyDataSetChanged();
                                     } else {
                                         imagesList.setHasMoreItems(false);
                                         imagesList.onFinishLoading(false, images);
                                         imagesAdapter.notifyDataSetChanged();
                                     }
                                 } else {
                                     // A page with no files stops paging without changing the
                                     // list.
                                     imagesList.onFinishLoading(false, null);
                                 }
                             }
                         }

                         @Override
                         public void onFailure(Call<GetSearchImagePageResponse> call, Throwable t) {
                             if (!isAdded()) return;
                             showProgress(false);
                             Toast.makeText(getActivity(), R.string.generic_error_label, Toast.LENGTH_LONG).show();
                         }
                     });
    }

    private void removeActionArrayDeleted(int file_id){
        for(int i = 0; i < actionsArray.size(); i++){
            if(actionsArray.get(i).getFile_id() == (file_id)){
                actionsArray.remove(i);
            }
        }
    }

    public void downloadFileMulti(List<Files> list, boolean shouldSave) {

        /** Check the write permission to write the download file **/
        if ( EasyPermissions.hasPermissions(getActivity(), write_external_perm) )
        {
            // Entries are keyed by filename, so files that share a name collapse to the last one.
            // For example, two selected images both named a.jpg give a map of size 1.
            HashMap<String , FileModel > listFiles = new HashMap<>();
            for(Files file : list)
            {
               FileModel fileModel = new FileModel(file.file_id, file.version_id, file.filename, file.size, file.creation_date, file.modify_date, "", file.upload_date, file.trash_date,-1,false,-1);
                listFiles.put(file.filename, fileModel);
            }

            FileAndFolderRepository.Companion.getInstance().setSelectedFilesDownload(listFiles);

            FileAndFolderRepository.Companion.getInstance().setCurrentPath(FileAndFolderRepository.Companion.getInstance().getCurrentPath());

            Intent mServiceIntent = new Intent(getActivity(), DownloadServiceJob.class);

            mServiceIntent.putExtra(DownloadManager.Companion.getSHOULD_SAVED(), shouldSave);

            // SHOULD_SHOW is true only when exactly one file is in the map. For example, three
            // distinct selected images give a size of 3, so it is false.
            if(listFiles.size() > 0 && listFiles.size() == 1) mServiceIntent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), true);
            else   mServiceIntent.putExtra(DownloadManager.Companion.getSHOULD_SHOW(), false);


            // From Android O on, starting a service while the app may be in the background
            // requires startForegroundService.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(mServiceIntent);
            } else  {
                getActivity().startService(mServiceIntent);
            }


        } else {
            // Without the permission, this only requests it; no download is started here.
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_write_external_storage),
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE, write_external_perm);
        }

    }

    private void doScanImages(File file)
    {
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        getActivity().sendBroadcast(scanFileIntent);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show)
    {
        // The fade is used from API 13 on. Below that, visibility is simply switched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility is set again when the fade ends, so the view is left in the
                    // requested state.
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoadMoreItems()
    {
        // Example with totalPages 3 and page 1 loaded: calls at pageCount 1 and 2 fetch pages 2
        // and 3. At pageCount 3 the list is told that loading finished with no more items. With
        // totalPages -1 or 1, nothing further is fetched.
        if (pageCount < totalPages )
        {
            getSearchImagePage();
        } else {
            imagesList.onFinishLoading(false, null);
        }
    }


    /**
     * This screen doesn't use the ServicesCallback results for recent files and undelete, so these
     * handlers are left empty.
     */
    @Override
    public void recentFilesError() {

    }

    @Override
    public void recentFilesSuccess(RecentFilesResponse recentFilesResponse) {

    }

    @Override
    public void undeleteFileError() {

    }

    @Override
    public void undeleteFileSuccess(UndeleteFileResponse undeleteFileResponse) {

    }

    /**
     * Builds a Files object from each image in actionsArray. trash_date isn't copied, so it keeps
     * whatever default Files has.
     */
    private List<Files> convertListOfImagesIntoListOfFile(){
        List<Files> list = new ArrayList<>();

        Log.d("test", "actionArray size: "+actionsArray.size());

        for(Image image : actionsArray){

            Files file = new Files();
            file.file_id = image.getFile_id();
            file.version_id = image.getVersion_id();
            file.filename = image.getFilename();
            file.size = image.getSize();
            file.creation_date = image.getCreation_date();
            file.modify_date = image.getModify_date();
            file.upload_date = image.getUpload_date();

            list.add(file);
        }

        return list;
    }

    /**
     * Both dialog buttons only close the dialog.
     */
    @Override
    public void onClickPositiveButton(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onClickNegativeButton(DialogFragment dialog) {
            dialog.dismiss();
    }

    @Override
    public void onActionCheckedItemClicked(boolean checked) {
        // The select-all checkbox asks the adapter to mark every item or to clear every mark.
        if (checked) imagesAdapter.setCheckedAll();
        else imagesAdapter.setRemoveCheckedAll();
    }
}
