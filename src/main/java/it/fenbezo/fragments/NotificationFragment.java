/*
 * Lists the user's pending folder shares from a remote service and lets the user accept or reject
 * each one from an overlay panel. init reads the stored credentials and asks for the pending
 * count. The count decides the next request: one call for the whole list, or page 1 of a paged
 * list whose later pages the PagingListView pulls through onLoadMoreItems. data holds the raw
 * Share objects and notificationInfos holds the adapter's rows, and the two are cleared and
 * refilled together. Accepting or rejecting a share resets page and restarts from the count
 * request, and each Retrofit callback returns early once the fragment is no longer added.
 */
package it.fenbezo.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paging.listview.PagingListView;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import it.fenbezo.R;
import it.fenbezo.activities.BaseActivity;
import it.fenbezo.activities.MainActivityNew;
import it.fenbezo.adapters.NotificationAdapter;
import it.fenbezo.commons.Constants;
import it.fenbezo.dialogs.DialogHelper;
import it.fenbezo.managers.OrderArrayManager;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.GetShareInfoParams;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.request.RequestGetShareInfo;
import it.fenbezo.model.http.response.notifications.Share;
import it.fenbezo.model.http.response.notifications.notificationActions.accept.AcceptShareResponse;
import it.fenbezo.model.http.response.notifications.notificationActions.denied.RejectShareResponse;
import it.fenbezo.model.http.response.notifications.notificationCount.GetSharePendingCountResponse;
import it.fenbezo.model.http.response.notifications.notificationInfo.GetShareInfoResponse;
import it.fenbezo.model.http.response.notifications.notificationsList.GetSharePendingListResponse;
import it.fenbezo.model.http.response.notifications.notificationsPage.GetSharePendingPageResponse;
import it.fenbezo.model.notifications.NotificationInfo;
import it.fenbezo.services.HttpServiceManager;
import it.fenbezo.services.HttpServices;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationFragment extends Fragment  implements PagingListView.Pagingable{
	public static final String FRAGMENT_TAG = "notificationfragment";
	/**
	 * Set in onAttach by a cast, so hosting this fragment in an activity that is not a
	 * BaseActivity throws ClassCastException; it is used for the title, the drawer selection and
	 * the notification menu item.
	 */
	private BaseActivity mainActivity;
	private HttpServices mService;
	private View mProgressView;
	private PagingListView listView;
	private NotificationAdapter notificationAdapter;
	private RelativeLayout panelMenuOverlay;
	private List<NotificationInfo> notificationInfos;
	private List<Share> data;

	/**
	 * Number of the last page requested; getSharePendingPage increments it before each request, so
	 * 0 means the next paged request asks for page 1.
	 */
	private int page = 0;
	/**
	 * Stays -1 until a count response reports more than one page; with -1, page<totalPages is
	 * false, so onLoadMoreItems never requests another page.
	 */
	private int totalPages = -1;

	/**
	 * Read once in init and joined as username:password to form the authorization argument passed
	 * with every request below.
	 */
	private String username,password;;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notification, null);

		init(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (BaseActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.setCustomTitle(getResources().getString(R.string.section_notifications));
		mainActivity.setDrawerItemSelected(R.id.nav_notifications);
		// Resetting page makes the next paged request ask for page 1 again, and that response then
		// clears both lists before adding rows.
		page = 0;
	}

	/**
	 * Runs from onCreateView, so the views it looks up exist; onAttach has already set
	 * mainActivity by then.
	 */
	private void init(View view){
		PreferencesManager preferencesManager = new PreferencesManager(getActivity()); 
		mService = HttpServiceManager.getHttpService(getActivity());
		// Both lists are created before the adapter receives notificationInfos, and later code
		// only mutates that list in place and calls notifyDataSetChanged, never reassigning it.
		notificationInfos = new ArrayList<NotificationInfo>();
		data= new ArrayList<>();
		username = preferencesManager.getStringPreference("username");
		password = preferencesManager.getStringPreference("password");
		mProgressView = view.findViewById(R.id.login_progress);
		listView = (PagingListView)view.findViewById(R.id.list);
		panelMenuOverlay = (RelativeLayout)view.findViewById(R.id.option_panel);


		//Listener per lista paginata
		listView.setPagingableListener(this);
		// Paging stays off until a paged response calls onFinishLoading with page<totalPages.
		listView.setHasMoreItems(false);


		notificationAdapter = new NotificationAdapter(getActivity(), this,notificationInfos);
		listView.setAdapter(notificationAdapter);
		// Starts the load chain; everything the list shows comes from the count response's choice
		// of list or paged mode.
		getSharePenndingCount();
	}

	/**
	 * The button listeners are replaced on every call, so accept and reject act on the share_id of
	 * the most recently opened notification; a null folder name leaves the title showing the
	 * literal text "null".
	 */
	public void openDialogMenuOverlay(final NotificationInfo notificationInfo) {
		String oldSeparator = "/";
		String share_name = "null";
		if(notificationInfo.getFolderName()!=null){
			share_name = Utils.replaceSeparator(oldSeparator, notificationInfo.getFolderName());
		}

		panelMenuOverlay.setVisibility(View.VISIBLE);
		LinearLayout panelMenuPosition = (LinearLayout) panelMenuOverlay.findViewById(R.id.content_container);
		TextView text_folder_name = (TextView) panelMenuOverlay.findViewById(R.id.title);
		Button accept_share_folder = (Button) panelMenuOverlay.findViewById(R.id.btn_accept);
		Button denied_share_folder = (Button) panelMenuOverlay.findViewById(R.id.btn_denied);
		text_folder_name.setText(share_name);


		// Only the inner container is expanded; the overlay itself is made visible just above, so
		// the dimmed background appears before the panel finishes expanding.
		Utils.expand(panelMenuPosition);
		
		// Tapping outside the panel closes it
		panelMenuOverlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				panelMenuOverlay.setVisibility(View.GONE);
			}
		});

		//ACCEPT SHARE
		accept_share_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				panelMenuOverlay.setVisibility(View.GONE);
				// The panel is hidden before the request, so the result arrives as a toast and a
				// list reload rather than in the panel.
				acceptShare(notificationInfo.getShare_id());
			}
		});
		//DENIED SHARE
		denied_share_folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				panelMenuOverlay.setVisibility(View.GONE);
				rejectShare(notificationInfo.getShare_id());
			}
		});

	}


	/*	********************************** 	SHARE FUNCTION ********************************************* */
	
	
	private void getSharePenndingCount(){
		// Chooses the loading mode from the count. Example: count 5 with pages 1 calls
		// getSharePendingList; count 25 with pages 3 sets totalPages to 3 and loads page 1; count
		// 0 empties the list. An unsuccessful result only hides the progress view.
		showProgress(true);

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.method = "getPendingShareCount";
		httpRequest.params = null;

		String authorization = username + ":"
				+ password;

		Call<GetSharePendingCountResponse> call = mService.getSharePendingCount(authorization, httpRequest);

		call.enqueue(new Callback<GetSharePendingCountResponse>() {

			@Override
			public void onResponse(Call<GetSharePendingCountResponse> call,
					Response<GetSharePendingCountResponse> response) {
				if(!isAdded()) return;
				showProgress(false);
				GetSharePendingCountResponse getSharePendingCountResponse = response.body();
				// A null body, as Retrofit gives for a non-2xx reply, counts as unsuccessful and
				// leaves the list unchanged without any message.
				boolean isSuccess = getSharePendingCountResponse != null
						&& getSharePendingCountResponse.getResult().isSuccess();
				if(isSuccess){
					if(getSharePendingCountResponse.getResult().getData().getCount()>0){
						/************Update title***************/
						mainActivity.getMenuNotify().setTitle(getResources().getString(R.string.section_notifications)+" ("+getSharePendingCountResponse.getResult().getData().getCount()+")");
						if(getSharePendingCountResponse.getResult().getData().getPages()>1) {
							// totalPages is written only in this branch, so the single-list branch
							// keeps whatever value it already had.
							totalPages = getSharePendingCountResponse.getResult().getData().getPages();
							getSharePendingPage();
						}else{
							getSharePendingList();
						}
					}else{
						/*******************SE NON CI SONO NOTIFICHE PULISCO LA LISTVIEW*******************/
						data.clear();
						notificationInfos.clear();
						notificationAdapter.notifyDataSetChanged();
						/******************************************************************************************/
					}
				}
			}

			@Override
			public void onFailure(Call<GetSharePendingCountResponse> call,
					Throwable t) {
				if(!isAdded()) return;
				showProgress(false);
				Mlog.d(Constants.debugTag,"failure");
				DialogHelper.showGeneralAlertDialogFromFragment(NotificationFragment.this, "Attenzione", "Errore durante il download delle notifiche", "Ok", "", "dialog_mode_single_ok");
			}
		});

	}

	/**
	 * Replaces the whole list in one request; it is used when the count reports no more than one
	 * page.
	 */
	private void getSharePendingList(){
		showProgress(true);

		HttpRequest httpRequest = new HttpRequest();
		httpRequest.method = "getPendingShareList";
		httpRequest.params = null;

		String authorization = username + ":" + password;

		Call<GetSharePendingListResponse> call = mService.getSharePendingList(authorization,httpRequest);

		call.enqueue(new Callback<GetSharePendingListResponse>() {

			@Override
			public void onResponse(Call<GetSharePendingListResponse> call,
								   Response<GetSharePendingListResponse> response) {
				if(!isAdded()) return;
				showProgress(false);
				GetSharePendingListResponse getSharePendingListResponse = response.body();


				if(getSharePendingListResponse!=null && getSharePendingListResponse.getResult().isSuccess()){
					data.clear();
					notificationInfos.clear();
					// Notifying right after clearing shows an empty list until the new rows are
					// added below.
					notificationAdapter.notifyDataSetChanged();
					data.addAll(getSharePendingListResponse.getResult().getData().getShares());

					// Rows are built after this call, so they follow whatever order it leaves in
					// data.
					OrderArrayManager.orderArrayNotification(data);
					if(data.size()>0){
						for(Share share: data){
							

							NotificationInfo notificationInfo = new NotificationInfo();
							notificationInfo.setFolderName(share.getFolder());
							notificationInfo.setOwner_username(share.getOwner_username());
							notificationInfo.setShare_id(share.getShare_id());
							notificationInfos.add(notificationInfo);
							// The adapter is notified once per added row rather than once after
							// the loop.
							notificationAdapter.notifyDataSetChanged();
						}
					}
				}
			}


			@Override
			public void onFailure(Call<GetSharePendingListResponse> call,
					Throwable t) {
				if(!isAdded()) return;
				showProgress(false);
				Mlog.d(Constants.debugTag,"failure share list");
				Mlog.d(Constants.debugTag,t.getMessage());
				Toast.makeText(getActivity(),"Si è verificato un problema",Toast.LENGTH_SHORT).show();
				Log.d("test",String.valueOf(t.getMessage()));
			}
		});

	}
	/*********************************************************************************************************/
	private void getSharePendingPage(){
		// Incremented before the request, so page is the number being asked for; only page 1 shows
		// the progress view, and later pages load while the current rows stay on screen.
		++page;		
		if(page==1){
			showProgress(true);
		}

		HttpRequest httpRequest = new HttpRequest();
		Params params = new Params();


		httpRequest.method = "getPendingSharePage";
		params.page = page;
		httpRequest.params = params;

		String authorization = username + ":"
				+ password;

		Call<GetSharePendingPageResponse> call = mService.getSharePendingPage(authorization, httpRequest);

		call.enqueue(new Callback<GetSharePendingPageResponse>() {

			@Override
			public void onResponse(Call<GetSharePendingPageResponse> call,
					Response<GetSharePendingPageResponse> response) {
				if(!isAdded()) return;
				showProgress(false);
				GetSharePendingPageResponse getSharePendingPageResponse = response.body();
				if(getSharePendingPageResponse!=null && getSharePendingPageResponse.getResult().isSuccess()){
					// Page 1 replaces the current contents; later pages append. Example with
					// totalPages 3: page 1 clears and adds its shares, and pages 2 and 3 each add
					// theirs after them.
					if(page==1){
						data.clear();
						notificationInfos.clear();
					}
					for(Share share: getSharePendingPageResponse.getResult().getData().getShares()){
						data.add(share);
						NotificationInfo notificationInfo = new NotificationInfo();
						notificationInfo.setFolderName(share.getFolder());
						notificationInfo.setOwner_username(share.getOwner_username());
						notificationInfo.setShare_id(share.getShare_id());
						notificationInfos.add(notificationInfo);
					}
					notificationAdapter.notifyDataSetChanged();
				}
				// Called even when the body is unsuccessful, so the list view leaves its loading
				// state. Example: after page 2 of 3 it passes true and keeps paging; after page 3
				// it passes false.
				listView.onFinishLoading(page<totalPages, null);
			}

			@Override
			public void onFailure(Call<GetSharePendingPageResponse> call,
					Throwable t) {
				if(!isAdded()) return;
				showProgress(false);
				Mlog.d(Constants.debugTag,"failure");
				// The failure path does not call onFinishLoading or roll back page, so the next
				// load asks for the following page number.
				DialogHelper.showGeneralAlertDialogFromFragment(NotificationFragment.this, "Attenzione", "Errore di rete. Riprova più tardi", "Ok", "", "dialog_mode_single_ok");
			}
		});
	}
	
	/**
	 * Fetches one share through an RxJava Single: the request runs on a new thread and the result
	 * is delivered on the Android main thread. On success it appends a row with the folder, the
	 * users and the given share_id, but no owner username. Errors are ignored.
	 */
	private void getShareInfo(final int share_id){
		
		RequestGetShareInfo requestGetShareInfo = new RequestGetShareInfo();
		GetShareInfoParams getInfoShareParams = new GetShareInfoParams();
		requestGetShareInfo.setMethod("getShareInfo");
		getInfoShareParams.setShare_id(share_id);
		requestGetShareInfo.setParams(getInfoShareParams);
		
		String authorization = username + ":" + password;
		
		Single<GetShareInfoResponse> call = mService.getShareInfo(authorization, requestGetShareInfo);
		
		call.subscribeOn(Schedulers.newThread())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new SingleObserver<GetShareInfoResponse>() {

			@Override
			public void onSubscribe(Disposable d) {
				
			}

			@Override
			public void onSuccess(GetShareInfoResponse getShareInfoResponse) {
				if(getShareInfoResponse!=null &&getShareInfoResponse.getResult()!=null
						&& getShareInfoResponse.getResult().isSuccess()){
					NotificationInfo notificationInfo = new NotificationInfo();
					notificationInfo.setFolderName(getShareInfoResponse.getResult().getData().getFolder());
					notificationInfo.setUsers(getShareInfoResponse.getResult().getData().getUsers());
					notificationInfo.setShare_id(share_id);
					notificationInfos.add(notificationInfo);
					notificationAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(Throwable e) {
				
			}
		});
	}


	/*	********************************** 	FINE SHARE FUNCTION ********************************************* */


	/*	********************************** ACCEPT & DENIED SHARE ********************************************* */


	//Accept share
	private void acceptShare(int share_id){

		// On success it resets page and restarts from the count request, which reloads the list in
		// whichever mode the new count needs. It then has the activity refresh its notification
		// count label; that cast requires a MainActivityNew host. A transport failure only hides
		// the progress view.
		showProgress(true);
		HttpRequest httpRequest = new HttpRequest();
		Params params = new Params();

		httpRequest.method = "acceptShare";
		params.share_id = share_id;
		httpRequest.params = params;

		String authorization = username + ":"	+ password;

		Call<AcceptShareResponse> call = mService.acceptShare(authorization, httpRequest);

		call.enqueue(new Callback<AcceptShareResponse>() {

			@Override
			public void onResponse(Call<AcceptShareResponse> call,
								   Response<AcceptShareResponse> response) {
				if(!isAdded()) return;
				showProgress(false);
				AcceptShareResponse acceptShareResponse = response.body();
				if(acceptShareResponse!=null && acceptShareResponse.getResult()!=null &&
						acceptShareResponse.getResult().isSuccess()){
					Toast.makeText(getActivity(),"Cartella condivisa accettata",Toast.LENGTH_SHORT).show();
					page = 0;
					getSharePenndingCount();
					//SETTO LA LABEL RELATIVA AL NUMERO DI NOTIFICHE
					((MainActivityNew)getActivity()).setCountNotificationMenu();
				}else{
					Toast.makeText(getActivity(),"Si è verificato un problema",Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Call<AcceptShareResponse> call,
								  Throwable t) {
				if(!isAdded()) return;
				showProgress(false);
			}
		});
	}

	//Denied share
	private void rejectShare(int share_id){

		// Mirrors acceptShare with the rejectShare method: success resets page, reloads from the
		// count and refreshes the activity's notification label; an unsuccessful body shows a
		// toast, and a transport failure only hides the progress view.
		showProgress(true);
		HttpRequest httpRequest = new HttpRequest();
		Params params = new Params();

		httpRequest.method = "rejectShare";
		params.share_id = share_id;
		httpRequest.params = params;

		String authorization = username + ":"	+ password;

		Call<RejectShareResponse> call = mService.rejectShare(authorization, httpRequest);

		call.enqueue(new Callback<RejectShareResponse>() {

			@Override
			public void onResponse(Call<RejectShareResponse> call,
								   Response<RejectShareResponse> response) {
				if(!isAdded()) return;
				showProgress(false);
				RejectShareResponse rejectShareResponse = response.body();
				if(rejectShareResponse!=null && rejectShareResponse.getResult()!=null &&
						rejectShareResponse.getResult().isSuccess()){
					Toast.makeText(getActivity(),"Cartella condivisa rifiutata",Toast.LENGTH_SHORT).show();
					page = 0;
					getSharePenndingCount();
					((MainActivityNew)getActivity()).setCountNotificationMenu();

				}else{
					Toast.makeText(getActivity(),"Si è verificato un problema durante il rifiuto della condivisione",Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onFailure(Call<RejectShareResponse> call,
								  Throwable t) {
				if(!isAdded()) return;
				showProgress(false);
			}
		});
	}


	/*	********************************** FINE ACCEPT & DENIED SHARE ********************************************* */
	
	/**
	 * Shows or hides the progress UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and above the view fades over the platform's short animation time. Visibility
		// is set first so a fade-in can be seen, and set again when the animation ends so the
		// final state matches show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime)
			.alpha(show ? 1 : 0)
			.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE
							: View.GONE);
				}
			});
		} else {
			mProgressView.setVisibility(show ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void onLoadMoreItems() {
		// Called by the PagingListView when the user scrolls to the end. Example: with page 2 and
		// totalPages 3 it requests page 3; with page 3, or with totalPages -1 in list mode, it
		// tells the list there is nothing more.
		if(page<totalPages){
			getSharePendingPage();
		}else{
			listView.onFinishLoading(false, null);
		}

	}

}
