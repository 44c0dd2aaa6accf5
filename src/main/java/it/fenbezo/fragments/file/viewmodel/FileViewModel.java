/*
 * Sits between file screens and the network layer. Most methods only forward an HttpRequest to
 * NetworkProvider or DeviceRepository and return the resulting Single unsubscribed. Current path
 * and device id live in the PathRepository and DeviceRepository singletons rather than here. Three
 * operations run inside the view model and report through BehaviorSubjects instead of return
 * values: putLink emits a boolean on shareLinkSubj, a bulk copy emits on copySubj, and a bulk
 * delete emits on deleteSubj. A move is a copy followed by deleteFilesForPaste, and both read the
 * same selection and action type from FileAndFolderRepository, so that selection must stay intact
 * until the deletes finish.
 */
package it.fenbezo.fragments.file.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import it.fenbezo.R;
import it.fenbezo.managers.PreferencesManager;
import it.fenbezo.model.http.request.HttpRequest;
import it.fenbezo.model.http.request.Params;
import it.fenbezo.model.http.response.GeneralOutputResponse;
import it.fenbezo.model.http.response.completemultipart.CompleteMultipartResponse;
import it.fenbezo.model.http.response.copyRename.CopyRenameFileResponse;
import it.fenbezo.model.http.response.delete.DeleteResponse;
import it.fenbezo.model.http.response.error.ResponseError;
import it.fenbezo.model.http.response.getFile.GetFileResponse;
import it.fenbezo.model.http.response.getFolderInfo.Files;
import it.fenbezo.model.http.response.getFolderInfo.Folders;
import it.fenbezo.model.http.response.getFolderInfo.GetFolderInfoResponse;
import it.fenbezo.model.http.response.getFolderInfoCount.GetFolderInfoCountResponse;
import it.fenbezo.model.http.response.getRootDevice.GetRootDeviceResponse;
import it.fenbezo.model.http.response.initiatemultipartupload.InitiateMultipartUploadResponse;
import it.fenbezo.model.http.response.putFile.PutFileResponse;
import it.fenbezo.model.http.response.putLink.PutLinkResponse;
import it.fenbezo.model.http.response.putfolder.PutFolderResponse;
import it.fenbezo.repository.DeviceRepository;
import it.fenbezo.repository.FileAndFolderRepository;
import it.fenbezo.repository.PathRepository;
import it.fenbezo.services.NetworkProvider;
import it.fenbezo.utiles.FileUtils;
import it.fenbezo.utiles.Mlog;
import it.fenbezo.utiles.UrlUtils;
import it.fenbezo.utiles.Utils;

import java.util.ArrayList;
import java.util.List;

public class FileViewModel extends ViewModel {

    /**
     * Nothing in this class reads or changes these two public fields after construction.
     */
    public List<String> currentPaths = new ArrayList<>();
    /**
     * Computed once from the list while it is still empty, so it starts at 0 - 1 = -1 and does not
     * follow later changes to currentPaths.
     */
    public int indexCurrentPath = currentPaths.size() - 1;
    /**
     * Holds the putLink, copy and delete subscriptions, so onCleared can drop them all when the
     * view model is discarded.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Each of these subjects replays its latest value to new subscribers, so a late subscriber
     * still receives the last share, copy or delete outcome, even one from an earlier operation.
     */
    public BehaviorSubject<Boolean> shareLinkSubj = BehaviorSubject.create();
    public BehaviorSubject<CopySubjectNotifyResponse> copySubj = BehaviorSubject.create();
    public BehaviorSubject<List<DeleteResponse>> deleteSubj = BehaviorSubject.create();

    @Override
    protected void onCleared() {
        // After clear, pending callbacks of putLink, the copy batch and the delete batch no longer
        // run, so they no longer push results into the subjects.
        disposable.clear();
    }


    /**
     * The Single-returning methods from here on neither subscribe nor choose threads; the caller
     * must do both.
     */
    public Single<GetRootDeviceResponse> getRootDevice(HttpRequest httpRequest) {
        return DeviceRepository.getInstance().getRootDevice(httpRequest);
    }

    public Single<GetFolderInfoCountResponse> getFolderInfoCount(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performGetFolderInfoCount(httpRequest);
    }

    public Single<GetFolderInfoResponse> getFolderInfoPage(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performGetFolderInfoPage(httpRequest);
    }

    public Single<GetFileResponse> getLastVersion(HttpRequest httpRequest, String requestUrl) {
        return NetworkProvider.getInstance().performGetLastVersion(httpRequest, requestUrl);
    }

    public Single<CopyRenameFileResponse> renameFile(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performRenameFileRX(httpRequest);
    }

    public Single<DeleteResponse> deleteFile(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performDeleteFileRX(httpRequest);
    }

    public Single<CompleteMultipartResponse> completeMultipartResponse(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performCompleteMultipartRX(httpRequest);
    }

    public Single<PutFolderResponse> putFolder(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performPutFolderRX(httpRequest);
    }

    public Single<InitiateMultipartUploadResponse> initiateMultipartUpload(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().performInitiateMultipartUploadRX(httpRequest);
    }

    public Single<GeneralOutputResponse> getThumbnail(HttpRequest httpRequest) {
        return NetworkProvider.getInstance().getThumbnail(httpRequest);
    }

    /**
     * Path and device id are kept in repository singletons, so every reader of those repositories
     * sees the same values.
     */
    public void setCurrentPath(String path) {
        PathRepository.getInstance().setPath(path);
    }

    public BehaviorSubject<String> getCurrentPathSubj() {
        return PathRepository.getInstance().getPath();
    }

    public void setDeviceID(int deviceID) {
        DeviceRepository.getInstance().setDeviceID(deviceID);
    }

    public BehaviorSubject<Integer> getDeviceID() {
        return DeviceRepository.getInstance().getDeviceIDSbj();
    }

    public Single<PutFileResponse> putFile(String auth, byte[] file) {
        return NetworkProvider.getInstance().performPutFileRX(auth, file);
    }

    /**
     * Requests a share link. On success it builds the public URL from the returned link id, copies
     * it to the clipboard, shows a toast and opens a share chooser. The outcome is reported as
     * true or false on shareLinkSubj rather than returned.
     */
    public void putLink(HttpRequest request, final Context context) {
        disposable.add(
                NetworkProvider.getInstance()
                        .performPutLinkRX(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<PutLinkResponse>() {
                            @Override
                            public void accept(PutLinkResponse response) {
                                // A reply with success false skips all sharing and emits false.
                                if (response.getResult().isSuccess()) {
                                    try {

                                        String shareLink = "";
                                        // The numeric link id is turned into text and passed
                                        // through Utils.toSHA1. The result becomes the last part
                                        // of the shared URL.
                                        String idLinkCopy = String.valueOf(response.getResult().getData().getLink_id());
                                        if (idLinkCopy != null) {
                                            shareLink = Utils.toSHA1(idLinkCopy);
                                        }

                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        PreferencesManager preferencesManager = new PreferencesManager(context);
                                        // baseUrlPref holds the server base URL. If it was never
                                        // stored, a built-in default is used instead.
                                        String baseUrl = preferencesManager
                                                .getStringPreference("baseUrlPref");
                                        if (baseUrl == null) {
                                            baseUrl = "https://203.0.113.10:8443/php/Proxy/";
                                        }


                                        // The base URL goes through two UrlUtils steps. The link
                                        // text is composedBaseUrl followed directly by shareLink,
                                        // with nothing in between.
                                        String composedBaseUrl = UrlUtils.getComposedUrlForShareLink(UrlUtils.getPurifiedUrlForChangeIP(baseUrl));
                                        ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.share_link_plain_text), composedBaseUrl + shareLink);
                                        // The clipboard is written before the chooser opens, so
                                        // the link stays copied even if a later step throws and
                                        // false is emitted.
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(context, R.string.share_link_copied, Toast.LENGTH_LONG).show();

                                        String sendText = context.getResources().getString(R.string.share_link_someone_share) + composedBaseUrl + shareLink;
                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                                        context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.share_link_using)));

                                        Mlog.d("test", "link: " + composedBaseUrl + shareLink);

                                        shareLinkSubj.onNext(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        shareLinkSubj.onNext(false);
                                    }
                                } else {
                                    shareLinkSubj.onNext(false);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network or parsing errors also end as false, so each call that
                                // completes pushes exactly one value.
                                shareLinkSubj.onNext(false);
                            }
                        })
        );

    }

    /**
     * Copies every selected item into pathDestination on the current device. When the action type
     * is MOVE it then deletes the sources through deleteFilesForPaste. Results are reported on
     * copySubj.
     */
    public void copyAndDeleteAllSelected(final Context context, final String pathDestination) {


        disposable.add(
                Observable
                        .fromIterable(FileAndFolderRepository.Companion.getInstance().getSelectedFilesCopyDeleteMove())
                        .flatMapSingle(new Function<Object, SingleSource<CopyRenameFileResponse>>() {
                            @Override
                            public SingleSource<CopyRenameFileResponse> apply(Object o) throws Exception {
                                String sourceFileName = "";
                                // Files are copied by filename and Folders by path. Any other
                                // element keeps an empty source name.
                                if (o instanceof Files) {
                                    sourceFileName =
                                            ((Files) o).filename;
                                } else if (o instanceof Folders) {
                                    sourceFileName = ((Folders) o).path;
                                }
                                HttpRequest httpRequest = new HttpRequest();
                                Params copyFileParams = new Params();
                                httpRequest.method = "copyFile";
                                // Source and destination device are both the repository's current
                                // device, so copies stay on one device.
                                copyFileParams.device_id = DeviceRepository.getInstance().getDeviceID();
                                copyFileParams.dest_device_id = DeviceRepository.getInstance().getDeviceID();
                                copyFileParams.filename = sourceFileName;
                                // No separator is inserted: the destination is pathDestination
                                // concatenated directly with FileUtils.getFileName of the source.
                                copyFileParams.destination = pathDestination + FileUtils.getFileName(sourceFileName);

                                httpRequest.params = copyFileParams;
                                return NetworkProvider.getInstance().performCopyFileRX(httpRequest);
                            }
                        })

                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<CopyRenameFileResponse>>() {
                            @Override
                            public void accept(List<CopyRenameFileResponse> copyRenameFileResponse) throws Exception {
                                // una sola copia non riuscita basta: nello spostamento nessuna sorgente va cancellata
                                CopyRenameFileResponse failedCopy = null;
                                // Keeps the first failure only. For responses [ok, fail A, fail
                                // B], failedCopy ends as A and its error code is reported.
                                for (CopyRenameFileResponse response : copyRenameFileResponse) {
                                    if (failedCopy == null && !response.getResult().isSuccess()) failedCopy = response;
                                }
                                // An empty selection gives an empty list with no failure, so it
                                // counts as success. For a move, the delete step then runs over
                                // the same empty selection.
                                if (copyRenameFileResponse != null && failedCopy == null) {

                                    // A move announces "paste" and keeps the selection for the
                                    // delete step. A copy announces "copy" and resets the
                                    // selection and both action types itself.
                                    if (FileAndFolderRepository.Companion.getInstance().getActionType() == FileAndFolderRepository.Companion.getACTION_MOVE()) {

                                        copySubj.onNext(new CopySubjectNotifyResponse(copyRenameFileResponse, null, true, "paste"));
                                        // deleteFilesForPaste reads the selection again, so the
                                        // selection must not be cleared before this call. It is
                                        // cleared once the deletes finish.
                                        FileViewModel.this.deleteFilesForPaste(context);

                                    }
                                    else {
                                        copySubj.onNext(new CopySubjectNotifyResponse(copyRenameFileResponse, null, true, "copy"));
                                        FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(new ArrayList<>());
                                        FileAndFolderRepository.Companion.getInstance().setActionType(FileAndFolderRepository.Companion.getACTION_RESET());
                                        FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(FileAndFolderRepository.Companion.getACTION_RESET());
                                        // The toast count is the number of copy responses, which
                                        // on this path all succeeded.
                                        Toast.makeText(context, "Copiati " + copyRenameFileResponse.size() + "" + "elementi", Toast.LENGTH_LONG).show();

                                    }

                                } else {
                                    // The error code comes from the first failed response, and the
                                    // full response list, successes included, goes with it. The
                                    // selection and action types are left unchanged.
                                    String errorCode = failedCopy.getError().code;
                                    copySubj.onNext(new CopySubjectNotifyResponse(copyRenameFileResponse, errorCode, false, null));
                                }

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A stream error reports failure with an empty list and no error
                                // code. The selection is left untouched.
                                copySubj.onNext(new CopySubjectNotifyResponse(new ArrayList<>(), null, false, null));
                            }
                        })

        );

    }


    /**
     * Deletes every selected item by id on the current device and reports on deleteSubj. The final
     * toast says moved when the action type is MOVE and deleted otherwise.
     */
    public void deleteFilesForPaste(final Context context) {
        disposable.add(
                Observable
                        .fromIterable(FileAndFolderRepository.Companion.getInstance().getSelectedFilesCopyDeleteMove())
                        .flatMapSingle(new Function<Object, SingleSource<DeleteResponse>>() {
                            @Override
                            public SingleSource<DeleteResponse> apply(Object o) throws Exception {
                                // Files send file_id and Folders send folder_id, both in the same
                                // file_id parameter. An unrecognised element sends -1.
                                int fileIDtoDelete = -1;
                                if (o instanceof Files) {
                                    fileIDtoDelete = ((Files) o).file_id;
                                } else if (o instanceof Folders) {
                                    fileIDtoDelete = ((Folders) o).folder_id;
                                }

                                HttpRequest deleteRequest = new HttpRequest();
                                deleteRequest.method = "deleteFile";
                                Params params = new Params();
                                params.device_id = DeviceRepository.getInstance().getDeviceID();
                                params.file_id = fileIDtoDelete;
                                deleteRequest.params = params;
                                return NetworkProvider.getInstance().performDeleteFileRX(deleteRequest);
                            }
                        })
                        .filter(new Predicate<DeleteResponse>() {
                            @Override
                            public boolean test(DeleteResponse deleteResponse) throws Exception {
                                List<DeleteResponse> tempList = new ArrayList<>();
                                deleteSubj.onNext(tempList);
                                if (!deleteResponse.getResult().isSuccess()) {
                                    Log.d("test", deleteResponse.getError().message);
                                    ResponseError responseError = new ResponseError();
                                    responseError.setCode(deleteResponse.getError().code);
                                    responseError.setMessage(deleteResponse.getError().message);
                                    DeleteResponse finalElement = new DeleteResponse();
                                    finalElement.setError(responseError);
                                    tempList.add(finalElement);
                                    deleteSubj.onNext(tempList);
                                }
                                return deleteResponse.getResult().isSuccess();
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                List<DeleteResponse> tempList = new ArrayList<>();
                                ResponseError responseError = new ResponseError();
                                responseError.setCode("99999");
                                responseError.setMessage("Errore delete file");

                                DeleteResponse finalElement = new DeleteResponse();
                                finalElement.setError(responseError);
                                tempList.add(finalElement);
                                deleteSubj.onNext(tempList);
                                Log.d("test", "è avvenuto un errore durante la cancellazione del file" + throwable.getMessage());
                            }
                        })
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribe(new Consumer<List<DeleteResponse>>() {
                            @Override
                            public void accept(List<DeleteResponse> deleteResponses) throws Exception {
                                Mlog.d("test", "cancellati file : " + deleteResponses.size());
                                // The list holds only successful deletes, so its size and the
                                // toast count exclude failures.
                                deleteSubj.onNext(deleteResponses);

                                // The action type is read here, before the reset below clears it.
                                if (FileAndFolderRepository.Companion.getInstance().getActionType() == FileAndFolderRepository.Companion.getACTION_MOVE())
                                    Toast.makeText(context, "Spostati " + deleteResponses.size() + "" + "elementi",  Toast.LENGTH_LONG).show();
                                else
                                    Toast.makeText(context, "Cancellati " + deleteResponses.size() + "" + "elementi",  Toast.LENGTH_LONG).show();

                                // The selection and both action types are reset only here, after
                                // the deletes finish. The error consumer leaves them as they were.
                                FileAndFolderRepository.Companion.getInstance().setSelectedFilesCopyDeleteMove(new ArrayList<>());
                                FileAndFolderRepository.Companion.getInstance().setActionType(FileAndFolderRepository.Companion.getACTION_RESET());
                                FileAndFolderRepository.Companion.getInstance().setDeviceActionCopyMove(FileAndFolderRepository.Companion.getACTION_RESET());

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Follows the list from doOnError with a second one-element list,
                                // also coded 99999.
                                List<DeleteResponse> tempList = new ArrayList<>();
                                ResponseError responseError = new ResponseError();
                                responseError.setCode("99999");
                                responseError.setMessage("Errore throwable");

                                DeleteResponse finalElement = new DeleteResponse();
                                finalElement.setError(responseError);
                                tempList.add(finalElement);
                                deleteSubj.onNext(tempList);

                            }
                        })

        );
    }

    /**
     * Carries one copy batch outcome on copySubj. It holds the responses, the first failure's
     * error code (null on success or on a stream error), a success flag, and the type: "paste" for
     * a move, "copy" for a copy, or null on failure. As an inner class each instance keeps a
     * reference to its FileViewModel, and its constructor is package-private.
     */
    public class CopySubjectNotifyResponse {
        private List<CopyRenameFileResponse> list;
        private String errorCode;
        private boolean success;
        private String type;


        CopySubjectNotifyResponse(List<CopyRenameFileResponse> list, String errorCode, boolean success, String type) {
            this.list = list;
            this.success = success;
            this.errorCode = errorCode;
            this.type = type;
        }

        public List<CopyRenameFileResponse> getList() {
            return list;
        }

        public boolean getSuccess() {
            return success;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public String getType() {
            return type;
        }

    }

}
