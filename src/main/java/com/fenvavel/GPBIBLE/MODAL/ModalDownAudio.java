/*
 * Shows the 66 books as a checklist for one audio version. Each row shows how many chapter files
 * of that book are on disk with the expected size, and the screen either downloads the missing
 * chapters of the checked books or deletes the present ones. downInfoCheck scans the files on an
 * RxJava IO thread into arrayDownedInfo_ByCell and then fills the list, while
 * arrayIsChecked_ByCell holds the selections; both are indexed by book number 1 to 66, and list
 * rows use positions 0 to 65. A download run takes the chapter codes gathered in
 * actClickDownOrEdit, and asyncTakeDownAudioFile fetches them one at a time with a blocking
 * Retrofit call, steered by the shared fields isDownloading, iDowning and cntDowning. Every
 * download run, delete or failure ends in a fresh scan through downInfoCheck.
 */
package com.fenvavel.GPBIBLE.MODAL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavel.GPBIBLE.BaseActivity;
import com.fenvavel.GPBIBLE.CC;
import com.fenvavel.GPBIBLE.R;
import com.fenvavel.GPBIBLE.DBHelper.HelperGPBRT_13;
import com.fenvavel.GPBIBLE.DBHelper.HelperMyBIBLE;
import com.fenvavel.GPBIBLE.ETC.AppColorClass;
import com.fenvavel.GPBIBLE.Network.RetrofitClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity responsible for audio downloading.
 * This class manages the UI for selecting books and triggers the downloading
 * or deleting of audio files using RxJava and Retrofit.
 */
public class ModalDownAudio extends BaseActivity {

    ListView LV_index_list;
    IndexListAdapter index_list_adapter;
    ArrayList<Model_IndexList> index_list_items;    // 리스트 아이템 생성

    Context mContext;
    /**
     * Audio version key passed to every CC file-name, path and size call, so the whole screen
     * works on a single version.
     */
    String _strAudioVer = "";

    // Downloaded information by cell (index)
    ArrayList<HashMap<String,Object>> arrayDownedInfo_ByCell = new ArrayList<>();
    
    // Selection state by cell (index)
    ArrayList<Boolean> arrayIsChecked_ByCell = new ArrayList<>();
    
    /**
     * Chapter codes (iUcode values) queued for the current download run; it is replaced by the
     * list built in actClickDownOrEdit, and iDowning indexes into it.
     */
    ArrayList<Integer> arrayDowningIndexes = new ArrayList<>();
    /**
     * True while books are being selected for deletion, false while they are selected for
     * download; the mode decides which rows may be checked.
     */
    boolean isEditMode = false;
    boolean isCheckAll = false;
    /**
     * Read by the worker loop on the IO thread; setting it false from the UI ends the loop at its
     * next check, after the file in progress.
     */
    boolean isDownloading = false;
    /**
     * Number of files finished in the current run, which is also the index of the next code to
     * fetch; the run is complete when it equals cntDowning.
     */
    int iDowning;
    int cntDowning,cntError;
    AppColorClass appColorClass=null;

    /**
     * Initializes the activity.
     * Sets up UI components, color scheme, and initializes the index list.
     * @param savedInstanceState Bundle containing the activity's previous state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modal_down_audio);
        
        if(CC.config_setting==null){
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }
        if (appColorClass == null) { appColorClass = new AppColorClass(); }
        getWindow().setStatusBarColor(appColorClass.getColorOfTarget(-3)); super.setStatusBarColor(appColorClass.getColorOfTarget(-3));
        // Same restore as onResume, so the static CC helpers exist before the scan below calls
        // into CC.
        staticVarRestCheck();

        mContext = this;
        // Default version used when the intent carries no _strAudioVer; the header label is set
        // only when the extra is present.
        _strAudioVer = "rv";
        if ( getIntent().getStringExtra("_strAudioVer") != null ) {
            _strAudioVer = getIntent().getStringExtra("_strAudioVer");
            String strTmp = String.format("%s %s",CC._dicBibleVers.get(_strAudioVer),CC._dicAudioVers.get(_strAudioVer));
            ((TextView)findViewById(R.id.lblAudioVer)).setText(strTmp);
        }

        LV_index_list = (ListView)findViewById(R.id.index_list);
        // index_list_items stays empty until the scan callback fills it, so getView never reads
        // arrayDownedInfo_ByCell before all 67 entries exist.
        index_list_items = new ArrayList<Model_IndexList>();
        index_list_adapter = new IndexListAdapter(this, R.layout.list_item_index_audio_download, index_list_items);
        LV_index_list.setAdapter(index_list_adapter);

        LV_index_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Row 0 stands for book 1, so the book index is position + 1; for example, tapping
                // row 0 reads entry 1.
                int iBindx = position + 1;
                int iBjangSu = (int) arrayDownedInfo_ByCell.get(iBindx).get("jang_su");
                int iFileSu = (int) arrayDownedInfo_ByCell.get(iBindx).get("file_su");
                // In edit mode an unchecked row can be checked only if it has at least one valid
                // file to delete; in download mode only if some chapter is still missing. For
                // example, 3 of 5 files present allows checking in both modes, but 5 of 5 allows
                // it only in edit mode. Unchecking is allowed in every case.
                if(isEditMode){
                    boolean isChecked = arrayIsChecked_ByCell.get(iBindx);
                    if (isChecked) {
                        arrayIsChecked_ByCell.set(iBindx,false);
                        index_list_adapter.notifyDataSetChanged();
                    } else if ( isChecked == false && iFileSu>0 ) {
                        arrayIsChecked_ByCell.set(iBindx,true);
                        index_list_adapter.notifyDataSetChanged();
                    }
                } else {
                    boolean isChecked = arrayIsChecked_ByCell.get(iBindx);
                    if (isChecked) {
                        arrayIsChecked_ByCell.set(iBindx,false);
                        index_list_adapter.notifyDataSetChanged();
                    } else if ( isChecked == false && iFileSu<iBjangSu ) {
                        arrayIsChecked_ByCell.set(iBindx,true);
                        index_list_adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // The scan runs asynchronously, so makeArrayIsChecked_ByCell below finishes first and the
        // selection flags exist before the list is filled.
        downInfoCheck();
        makeArrayIsChecked_ByCell();
        enableOrientationLayoutAdjustment();
        initColor();
    }
    /**
     * Applies the color AppColorClass returns for -3 to the status bar, header and footer;
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
     */
    private void initColor(){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(appColorClass.getColorOfTarget(-3));
        setStatusBarColor(appColorClass.getColorOfTarget(-3));
        ((RelativeLayout)findViewById(R.id._headVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
        ((RelativeLayout)findViewById(R.id._footVw)).setBackgroundColor(appColorClass.getColorOfTarget(-3));
    }
    /**
     * Builds a new 67-entry list and assigns it only when it is complete. Entry 0 is null so that
     * book numbers index the list directly.
     */
    private void makeArrayDownedInfo_ByCell(){
        ArrayList<HashMap<String,Object>> arrayTmp = new ArrayList<>();
        for(int iBindx=0; iBindx<=66; iBindx++){
            HashMap<String, Object> dictTmp = new HashMap<>();
            dictTmp = iBindx > 0 ? get_dictDownedInfo_iBindx(iBindx) : null;
            arrayTmp.add(iBindx,dictTmp);
        }
        arrayDownedInfo_ByCell = arrayTmp;
    }
    /**
     * For one book, counts the chapters whose local file exists and whose length
     * CC.is_filesize_correct accepts. It returns file_su (that count), jang_su (the chapter count)
     * and downed_audios (a map from the decimal iUcode string to whether that chapter counts). For
     * example, a 4-chapter book with files for chapters 1 and 2, one of them of the wrong length,
     * gives file_su 1 and jang_su 4.
     */
    private HashMap<String,Object> get_dictDownedInfo_iBindx(int iBindx){
        int iBjangSu = CC.get_iBjangSu_iBindx(iBindx);
        HashMap<String, Object> dictTmp = new HashMap<>();
        HashMap<String, Object> dictDownedAudios = new HashMap<>();
        boolean isDowned = false;
        File file = null;
        int iUcode;
        String sAudioFileName,sAudioFilePath;
        long local_file_length;
        int iDownJang = 0;
        for(int iJang=1; iJang<=iBjangSu; iJang++){
            iUcode = CC.get_iUcode_iBindx(iBindx,iJang);
            sAudioFileName = CC.get_audio_file_name_iUcode(iUcode, _strAudioVer);
            sAudioFilePath = CC.get_mp3_local_file_path(sAudioFileName,this);
            isDowned = false;
            try {
                file = file != null ? null : file;
                file = new File(sAudioFilePath);
                // A missing file and a file of unexpected length both count as not downloaded; an
                // exception during the check counts the same way.
                if (file.exists()) {
                    local_file_length = file.length();
                    Log.v("filesize", String.format("%s\t%d\n", sAudioFileName, local_file_length));
                    if ( CC.is_filesize_correct(this,_strAudioVer,sAudioFileName, local_file_length) ) {
                        isDowned = true;
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
            if ( isDowned ) { iDownJang++; }
            // Keys use the %d format; the download and delete loops look entries up with the same
            // format.
            dictDownedAudios.put(String.format("%d",iUcode), isDowned);
        }
        dictTmp.put("file_su", iDownJang);
        dictTmp.put("jang_su", iBjangSu);
        dictTmp.put("downed_audios", dictDownedAudios);
        return dictTmp;
    }
    /**
     * All 67 flags start false; index 0 is never set by the check-all, reset or delete loops.
     */
    private void makeArrayIsChecked_ByCell(){
        ArrayList<Boolean> arrayTmp = new ArrayList<>();
        boolean isChecked = false;
        for(int iBindx=0; iBindx<=66; iBindx++){
            arrayTmp.add(iBindx,isChecked);
        }
        arrayIsChecked_ByCell = arrayTmp;
    }
    /**
     * Shows a spinner while the scan runs on an IO thread, then rebuilds the 66 list items and
     * redraws on the main thread. Exceptions from the scan are caught inside the callable, so the
     * success path runs even if the scan stopped early, and the previous list is then kept.
     */
    public void downInfoCheck(){
        ProgressDialog progressDialog = new ProgressDialog( new ContextThemeWrapper(mContext,R.style.AlertDialogTheme));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 스타일을 스피너로 설정
        Observable.fromCallable(() -> { // 1. 오래 걸리는 작업을 Callable 안에서 수행
                    try {
                        makeArrayDownedInfo_ByCell();
                    } catch (Exception e) { e.printStackTrace(); }
                    return "Task Complete"; // 작업 결과 반환
                })
                .subscribeOn(Schedulers.io()) // 2. 작업은 백그라운드 스레드에서 실행
                .doOnSubscribe(disposable -> { // 3. 구독 시작 시(작업 시작 전) 실행
                    // doOnSubscribe sits below subscribeOn, so it runs on the thread that calls
                    // subscribe. In every call here that is the main thread, so the dialog appears
                    // before the scan starts.
                    progressDialog.setMessage("파일 검사 중입니다.\n\n잠시만 기다려주세요..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                })
                .observeOn(AndroidSchedulers.mainThread()) // 4. 결과는 메인 스레드에서 처리
                .subscribe(
                        result -> { // 5. 성공 시
                            System.out.println("Result: " + result);
                            // The list is refilled before notifying, so all 66 rows rebind against
                            // the new scan results.
                            init_index_list_items();
                            index_list_adapter.notifyDataSetChanged();
                            // 안전하게 다이얼로그 닫기
                            if ( !isFinishing() && !isDestroyed() &&
                                    progressDialog != null && progressDialog.isShowing()
                                            && (progressDialog.getWindow() != null && progressDialog.getWindow().getDecorView().isAttachedToWindow()) ) {
                                progressDialog.dismiss();
                            }
                        },
                        error -> { // 6. 에러 발생 시
                            System.err.println("Error: " + error.getMessage());
                        }
                );
    }
    /**
     * Toggles the header checkbox and gives every book the same value; books that cannot be
     * selected in the current mode are cleared again when getView draws them.
     */
    public void actClickCheckAll(View v){
        isCheckAll = !isCheckAll ? true : false;
        ((ImageView)findViewById(R.id.btnCheckAll)).setImageResource(isCheckAll ? R.drawable.btn_bg_chked : R.drawable.btn_bg_nochk);
        for(int iBindx=1; iBindx<=66; iBindx++){
            arrayIsChecked_ByCell.set(iBindx,isCheckAll);
        }
        index_list_adapter.notifyDataSetChanged();

    }
    /**
     * In edit mode, counts the valid files in the checked books and asks before deleting them. In
     * download mode, collects the codes of the missing chapters in the checked books and,
     * depending on the connection, asks before starting.
     */
    public void actClickDownOrEdit(View v){
        if(isEditMode){
            int selDownFileCnt = 0;
            for(int iBindx=1; iBindx<=66; iBindx++){
                if (arrayIsChecked_ByCell.get(iBindx)) {
                    HashMap<String,Object> dictTmp = new HashMap<>();
                    dictTmp = arrayDownedInfo_ByCell.get(iBindx);
                    // file_su counts only files that passed the size check, so the number in the
                    // prompt matches the files removeDownedAudioFiles deletes.
                    selDownFileCnt += (int) dictTmp.get("file_su");
                }
            }
            if ( selDownFileCnt == 0 ) {
                CC.callAlertDialog(this, "확인", "먼저 선택해주세요.");
                return;
            } // if selDownFileCnt
            // 파일삭제 여부 판단 *****
            final AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(this,R.style.AlertDialogTheme) );
            String szTitle = "삭제 확인";
            alert.setTitle(szTitle);
            alert.setMessage(String.format("%d개의 파일을 삭제하겠습니까?",selDownFileCnt));
            alert.setPositiveButton("네", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDownedAudioFiles();
                }
            }).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        } else {
            ArrayList<Integer> arrayTakingUcodes = new ArrayList<>();
            boolean isChecked = false;
            for(int iBindx=1; iBindx<=66; iBindx++) {
                if (arrayIsChecked_ByCell.get(iBindx)) {
                    HashMap<String, Object> dictTmp = new HashMap<>();
                    dictTmp = arrayDownedInfo_ByCell.get(iBindx);
                    HashMap<String, Object> dictDownedAudios = new HashMap<>();
                    dictDownedAudios = (HashMap<String, Object>) dictTmp.get("downed_audios");
                    int iBjangSu = (int) dictTmp.get("jang_su");
                    int iUcode;
                    for (int iJang = 1; iJang <= iBjangSu; iJang++) {
                        iUcode = CC.get_iUcode_iBindx(iBindx, iJang);
                        // Only chapters marked false in downed_audios are queued, so present files
                        // are not downloaded again; for example, a 5-chapter book with chapters 1
                        // to 3 present queues the codes of chapters 4 and 5.
                        if (!(boolean) dictDownedAudios.get(String.format("%d", iUcode))) {
                            arrayTakingUcodes.add(iUcode);
                            isChecked = true;
                        }
                    }
                }
            }
            // isChecked here means at least one code was queued, which also makes the get(0) below
            // valid.
            if (isChecked == false){
                CC.callAlertDialog(this, "확인", "먼저 선택해주세요.");
                return;
            }
            // 다운로드 여부 판단 *****
            isDownloading = false;
            // When CC.getNetworkType returns 1, a plain confirmation is shown; otherwise, if
            // CC.isNetStateOn is true, the prompt adds a warning about a non-WiFi connection; with
            // neither, only a toast appears. The queue fields are set before the prompt, so they
            // are only used once the user presses start and actClick_StartOrStop runs.
            if (CC.getNetworkType(mContext) == 1) {
                iDowning = 0;
                arrayDowningIndexes = arrayTakingUcodes;
                cntDowning = arrayDowningIndexes.size();
                int iUcode = arrayDowningIndexes.get(0);
                // For example, three queued codes show the first chapter's book name followed by
                // "외 2개"; a single code shows just its name.
                String strTmp = cntDowning > 1 ?
                        String.format("%s 외 %d개", CC.get_sBibleNameJ_iUcode(iUcode), cntDowning - 1) : CC.get_sBibleNameJ_iUcode(iUcode);
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                String szTitle = "다운로드 확인";
                alert.setTitle(szTitle);
                alert.setMessage(String.format("%s\n\n다운로드를 시작하시겠습니까?", strTmp));
                alert.setPositiveButton("시작", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        actClick_StartOrStop();
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            } else if (CC.isNetStateOn(mContext)) {
                iDowning = 0;
                arrayDowningIndexes = arrayTakingUcodes;
                cntDowning = arrayDowningIndexes.size();
                int iUcode = arrayDowningIndexes.get(0);
                String strTmp = cntDowning > 1 ?
                        String.format("%s 외 %d개", CC.get_sBibleNameJ_iUcode(iUcode), cntDowning - 1) : CC.get_sBibleNameJ_iUcode(iUcode);
                AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogTheme));
                String szTitle = "다운로드 확인";
                alert.setTitle(szTitle);
                alert.setMessage(String.format("%s\n\nWiFi가 아니더라도 다운로드하시겠습니까?\n(무제한 데이터요금제 권장)", strTmp));
                alert.setPositiveButton("시작", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        actClick_StartOrStop();
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            } else {
                CC.toastCenter(mContext, "WiFi에서 이용하세요!");
            }
        }

    }
    /**
     * Starts a run only when none is active, so a second confirmation cannot launch another worker
     * on the same shared counters.
     */
    public void actClick_StartOrStop() {
        if (!isDownloading) {
            isDownloading = true;
            asyncTakeDownAudioFile();
        }
    }
    public void init_index_list_items() {
        index_list_items.clear();
        // Fills 66 rows from CC._arrBname[1..66]; row p stands for book p + 1.
        for (int ii =1; ii<=66; ++ii){
            Model_IndexList item = new Model_IndexList(CC._arrBname[ii],-1);
            index_list_items.add(item);
        }
    }
    /**
     * Runs the queued downloads one after another on an IO thread. Each file is fetched with a
     * blocking Retrofit call and streamed to its local path, and after each file the worker emits
     * the finished count and a message, which the main thread shows on a horizontal progress
     * dialog. A run ends in onComplete when the queue is used up, in onError with cleanup, or when
     * the cancel button disposes the subscription.
     */
    public void asyncTakeDownAudioFile() {
        // 1. 진행 상황을 보여줄 ProgressDialog 생성
        ProgressDialog progressDialog = new ProgressDialog(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
        // One-element array so the lambda can record the path being written; the error handler
        // deletes the file at this path.
        final String[] audio_file_path = new String[1];
        Observable.<String[]>create(emitter -> {
                    // isDownloading is shared with the UI; finishDownloading_withMessage sets it
                    // false, which stops this loop at its next check.
                    while ( isDownloading == true ) {
                        try {
                            if ( iDowning < cntDowning ) {
                                // Set true before each request in this method; onComplete shows a
                                // network toast instead of the success message when it is false.
                                CC.network_connection_flag = true;
                                int iUcode = arrayDowningIndexes.get(iDowning);
                                String audio_file_name = CC.get_audio_file_name_iUcode(iUcode, _strAudioVer);
                                String server_audio_path = CC.get_mp3_server_path_audio_ver(_strAudioVer,audio_file_name);
                                progressDialog.setMax(cntDowning); // 최대치(전체 파일 개수) 설정
                                audio_file_path[0] = CC.get_mp3_local_file_path(audio_file_name,mContext);
                                File files_audio = new File(audio_file_path[0]);
                                Call<ResponseBody> call = RetrofitClient.getApiService().downloadFile(server_audio_path);
                                // execute blocks this IO thread until the response arrives, so
                                // files are fetched strictly in queue order.
                                Response<ResponseBody> response = call.execute(); // 동기식 실행 (이미 IO 스레드임)
                                if (response.isSuccessful() && response.body() != null) {
                                    ResponseBody body = response.body();
                                    long fileSize = body.contentLength(); // 서버가 알려준 파일 크기
                                    long total = 0;
                                    // 2. 파일 저장 (Java 7+ try-with-resources 사용)
                                    try (InputStream input = body.byteStream();
                                         OutputStream output = new BufferedOutputStream(new FileOutputStream(files_audio))) {
                                        // Bytes are copied in 4 KB chunks; total counts them for
                                        // the length check below.
                                        byte[] buff = new byte[4096];
                                        int read;
                                        while ((read = input.read(buff)) != -1) {
                                            // 구독이 취소되면 결과 없이 종료
                                            if ( emitter.isDisposed() ) return;
                                            output.write(buff, 0, read);
                                            total += read;
                                        }
                                        output.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        throw new IOException("FILE_WRITE_ERROR");
                                    }
                                    // Advances once the stream has been copied; the emitted pair
                                    // holds the new count as text and a message with the chapter's
                                    // book name.
                                    iDowning++;
                                    String msgDown = String.format("[%s]\n다운로드 중..",CC.get_sBibleNameJ_iUcode(iUcode));
                                    emitter.onNext(new String[]{String.valueOf(iDowning), msgDown});
                                    Log.v("size", total + "::" + fileSize);
                                    // OkHttp reports -1 when the length is unknown; the number of
                                    // bytes written is then taken as the length. This check
                                    // runs after the file is written and after iDowning was
                                    // advanced. The error handler then deletes the file at
                                    // audio_file_path[0].
                                    if (fileSize == -1) { fileSize = total; }
                                    if (fileSize != total) { throw new Exception("filesize not equal"); }
                                    // A length that the stored size check rejects is passed to
                                    // CC.audio_filesize_db_update with the version and file name.
                                    if ( CC.is_filesize_correct(mContext,_strAudioVer,audio_file_name, fileSize) == false ) {
                                        CC.audio_filesize_db_update(mContext, _strAudioVer, audio_file_name, fileSize);
                                    }
                                } else {
                                    // A failed status or empty body ends the run through the catch
                                    // below and leads to the generic connection message.
                                    throw new IOException("Server Error: " + response.code());
                                }

                            } else {
                                // Queue used up: clearing the flag ends the loop and leads to
                                // onComplete.
                                isDownloading = false;
                            }
                            // Checked after every file, so a cancel or a call to
                            // finishDownloading_withMessage stops the run between files.
                            if ( !isDownloading || emitter.isDisposed() ) { break; }
                        } catch (Exception e) {
                            if (!emitter.isDisposed()) {
                                // onError is sent only while still subscribed; after a cancel the
                                // error is dropped.
                                emitter.onError(e);
                            }
                            return;
                        }
                    }
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .doOnSubscribe(disposable -> {
                                                // Runs on the subscribing main thread before the
                                                // worker starts, because doOnSubscribe comes after
                                                // subscribeOn.
                                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                progressDialog.setMessage("다운로드를 위해 서버 접속 중...");
                                                progressDialog.setProgress(0);
                                                progressDialog.setCancelable(false);
                                                // Cancel dismisses the dialog, clears isDownloading
                                                // and rescans, then disposes, which makes the copy
                                                // loop return at its next chunk.
                                                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "다운로드 취소", (di, which) -> {
                                                    progressDialog.dismiss();
                                                    finishDownloading_withMessage("다운로드 취소!");
                                                    disposable.dispose();
                                                });
                                                progressDialog.show();
                                            })
                                            .doOnDispose(() -> {
                                                System.out.println("Async Task was cancelled");
                                            })
                .subscribe(
                        progress -> {
                            // 진행률 업데이트
                            int iDowning = Integer.parseInt(progress[0]);
                            // progress[0] is the finished count measured against
                            // setMax(cntDowning); for example, "3" of 10 fills 30 percent of the
                            // bar.
                            String msgDown = progress[1];
                            progressDialog.setProgress(iDowning);
                            progressDialog.setMessage(msgDown);
                        },
                        error -> {
                            // 1. 에러 발생 시 처리
                            System.err.println("Async Task Error: " + error.getMessage());
                            try { // 다이얼로그가 활성 상태일 때만 닫기
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                            // Removes the file last being written when the run failed, whether it
                            // was cut off mid-stream or finished with the wrong length.
                            if(audio_file_path[0] != null) {
                                File file = new File(audio_file_path[0]);
                                Log.v("onCancelled delete", String.valueOf(file.delete()));
                            }
                            String errorMessage = error.getMessage();
                            // The worker's error message chooses the reply. A length mismatch
                            // shows a dialog with the free internal storage and rescans when
                            // confirmed; a write failure and every other error go through
                            // finishDownloading_withMessage with different texts.
                            if ("filesize not equal".equals(errorMessage)) {
                                long size_of_internal = CC.getInternalMemorySize(mContext,null);
                                final long size_of_internal_ = size_of_internal;
                                final int _j_iUcode = 77;
                                // Posted 100 ms later on the main looper.
                                new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                                    AlertDialog.Builder alert = new AlertDialog.Builder( new ContextThemeWrapper(this, R.style.AlertDialogTheme) );
                                    alert.setTitle(String.format("음원파일 다운로드 실패-[%d]",_j_iUcode));
                                    alert.setMessage("음원파일 다운로드에 실패했습니다. 저장공간("+size_of_internal_+")이 부족하거나...");
                                    alert.setPositiveButton("확 인", (dialog, which) -> {
                                        downInfoCheck();
                                    });
                                    // ★★★ 안전 장치: Activity가 아직 살아있을 때만 창을 띄움 ★★★
                                    if (!isFinishing()) { alert.show(); }
                                }, 100); // 0.1초 뒤 실행
                            } else if ("FILE_WRITE_ERROR".equals(errorMessage)) {
                                finishDownloading_withMessage("파일 쓰기 에러. 저장공간이 부족한 것 같습니다.");
                            } else {
                                finishDownloading_withMessage(
                                             "연결 실패\n음원 파일을 가져올 수 없습니다.\n일시적인 서버장애이거나 비정상적인 연결입니다."
                                );
                            }
                        },
                        // On Complete (작업 성공 완료 시)
                        () -> {
                            System.out.println("Async Task completed successfully");
                            try { if (progressDialog.isShowing()) {  progressDialog.dismiss(); } }
                            catch (Exception e) { e.printStackTrace(); }
                            // After a normal finish iDowning equals cntDowning and the success
                            // message appears; after a cancel the subscription is disposed, so
                            // this callback is not reached.
                            if(CC.network_connection_flag==false){
                                CC.toastCenter(mContext, "네트워크 연결상태가 원활하지 않습니다...");
                            } else {
                                if (iDowning == cntDowning) {
                                    finishDownloading_withMessage("다운로드가 완료되었습니다.");
                                }
                            }
                        }
            );
    }
    /**
     * Clears the run flag, then on the main thread rescans the files and shows the message, so it
     * can be called from any thread.
     */
    public void finishDownloading_withMessage(String messsage) {
        isDownloading = false;
        runOnUiThread(() -> {
            downInfoCheck();
            CC.callAlertDialog(mContext,"알 림", messsage);
        });
    }
    /**
     * Toggles between download and delete selection and relabels the action button, then clears
     * every check because a book selectable in one mode may not be selectable in the other.
     */
    public void actClickEditing(View v) {
        isEditMode = isEditMode ? false : true;
        if (isEditMode) {
            ((TextView)findViewById(R.id.btnEditing)).setText("취소");
            ((TextView)findViewById(R.id.btnDownload)).setText("선택 음원 삭제");
            ((TextView)findViewById(R.id.btnDownload)).setTextColor(Color.parseColor("#F07D78"));
        } else {
            isEditMode = false;
            ((TextView)findViewById(R.id.btnEditing)).setText("편집");
            ((TextView)findViewById(R.id.btnDownload)).setText("선택 음원 다운로드");
            ((TextView)findViewById(R.id.btnDownload)).setTextColor(Color.parseColor("#76D6FF"));
        }
        resetCheckAll(true);
    }
    /**
     * Clears the header checkbox and all 66 book flags; isReload false skips the redraw when
     * another refresh follows.
     */
    void resetCheckAll(boolean isReload){
        isCheckAll = false;
        ((ImageView)findViewById(R.id.btnCheckAll)).setImageResource(R.drawable.btn_bg_nochk);
        for(int iBindx=1; iBindx<=66; iBindx++){
            arrayIsChecked_ByCell.set(iBindx,false);
        }
        if (isReload) { index_list_adapter.notifyDataSetChanged(); }
    }
    /**
     * Deletes, in every checked book, only the chapter files that the last scan marked valid, then
     * leaves edit mode, starts a rescan and clears the selections. Files that exist but failed the
     * size check are kept.
     */
    void removeDownedAudioFiles(){
        for(int iBindx=1; iBindx<=66; iBindx++){
            if (arrayIsChecked_ByCell.get(iBindx)) {
                HashMap<String,Object> dictTmp = new HashMap<>();
                dictTmp = arrayDownedInfo_ByCell.get(iBindx);
                HashMap<String,Object> dictDownedAudios = new HashMap<>();
                dictDownedAudios = (HashMap<String,Object>) dictTmp.get("downed_audios");
                int iBjangSu = (int)dictTmp.get("jang_su");
                int iUcode;
                for(int iJang=1; iJang<=iBjangSu; iJang++){
                    iUcode = CC.get_iUcode_iBindx(iBindx,iJang);
                    if ( (boolean) dictDownedAudios.get(String.format("%d",iUcode)) ) {
                        String sFileName = CC.get_audio_file_name_iUcode(iUcode, _strAudioVer);
                        String sFilePath = CC.get_mp3_local_file_path(sFileName,this);
                        File file = new File(sFilePath);
                        if(file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        // actClickEditing toggles, so this returns to download mode only because removal is
        // reached from edit mode.
        actClickEditing(null);
        downInfoCheck();
        // actClickEditing has already cleared and redrawn the selections; this second pass skips
        // the redraw.
        resetCheckAll(false);
        CC.toastCenter(mContext,"삭제 완료했습니다.");
    }
    @Override
    protected void onResume() {
        staticVarRestCheck();
        super.onResume();
    }
    /**
     * Creates CC's shared preferences and database helpers only when they are null, and calls
     * CC.bibleDBHelperSetting every time; it runs on create and on every resume.
     */
    public void staticVarRestCheck(){
        if(CC.config_setting==null){
            CC.config_setting = getSharedPreferences("config_setting", Context.MODE_PRIVATE);
        }
        CC.bibleDBHelperSetting(this);
        if(CC.dbHelper_MyBIBLE == null) {
            CC.dbHelper_MyBIBLE = new HelperMyBIBLE(this);
        }
        if(CC.dbHelper_GPBRT_13 == null){
            CC.dbHelper_GPBRT_13 = new HelperGPBRT_13(this);
        }
    }
    @Override
    public void onBackPressed() {
        // Back goes through the same exit as the close button, so it keeps the scale-down exit
        // animation.
        closeThisActivity(null);
    }
    public void closeThisActivity(View v){
        finish();
        overridePendingTransition(0, R.anim.bible_scale_down);
    }

    /**
     * Switches the window to fullscreen and makes layout_outer 300 px wider than standard_value;
     * for example, 800 becomes 1100.
     */
    private void set_LANDSCAPE_mode(int standard_value) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.layout_outer)).getLayoutParams();
        params.width = standard_value + 300; // Landscape
        ((RelativeLayout) findViewById(R.id.layout_outer)).setLayoutParams(params);

    }

    /**
     * Builds each book row from its list item plus the activity's shared arrays, and shows a
     * section header above the first book of each group.
     */
    private class IndexListAdapter extends ArrayAdapter<ModalDownAudio.Model_IndexList>
    {
        private ArrayList<ModalDownAudio.Model_IndexList> items;
        private int selectedPos = -1;
        public IndexListAdapter(Context context, int textViewResourceId, ArrayList<ModalDownAudio.Model_IndexList> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call, so the header keeps the layout's default
            // visibility unless the switch below shows it.
            View v = vi.inflate(R.layout.list_item_index_audio_download, null);

            final ModalDownAudio.Model_IndexList item = items.get(position);
            View titleLayout = (LinearLayout) v.findViewById(R.id.bidx_section_title_layout);
            TextView titleText = (TextView) v.findViewById(R.id.bidx_section_title_txt);
            // Header positions are row indices in the 0-based book order of CC._arrBname, so a
            // change in that order needs these cases moved too.
            switch (position) {
                case 0 :    // must be 0
                    titleText.setText("율법서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 5 :    // must be 5
                    titleText.setText("역사서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 17 :    // must be 17
                    titleText.setText("시가서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 22 :    // must be 22
                    titleText.setText("대선지서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 27 :    // must be 27
                    titleText.setText("소선지서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 39 :    // must be 39
                    titleText.setText("복음서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 43 :    // must be 43
                    titleText.setText("역사서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 44 :    // must be 44
                    titleText.setText("바울서신"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 57 :    // must be 57
                    titleText.setText("일반서신"); titleLayout.setVisibility(View.VISIBLE);
                    break;
                case 65 :    // must be 65
                    titleText.setText("예언서"); titleLayout.setVisibility(View.VISIBLE);
                    break;
            }
            if (item != null) {
                TextView code = (TextView) v.findViewById(R.id.index_code);
                TextView title = (TextView) v.findViewById(R.id.index_title);
                TextView lblBname_eng = (TextView) v.findViewById(R.id.index_title_eng);
                ImageView imgCheck = (ImageView) v.findViewById(R.id.imgCheck);
                TextView lblFileSu = (TextView) v.findViewById(R.id.lblFileSu);
                TextView lblJangSu = (TextView) v.findViewById(R.id.lblJangSu);
                if (title != null) {
                    title.setText(item.get_index());
                }
                // Rows before position 39 get one code color and the rest get another.
                if (position < 39) {
                    code.setTextColor(Color.parseColor("#6B8CDE"));
                } else {
                    code.setTextColor(Color.parseColor("#D65E5E"));
                }
                // CC's name and code arrays are indexed by book number, hence position + 1.
                String sBcode = CC._arrBcode[position+1];
                code.setText(sBcode);
                lblBname_eng.setText(CC._arrEname[position+1]);

                int iBindx = position+1;
                int iBjangSu = (int) arrayDownedInfo_ByCell.get(iBindx).get("jang_su");
                int iFileSu = (int) arrayDownedInfo_ByCell.get(iBindx).get("file_su");

                boolean isChecked = arrayIsChecked_ByCell.get(iBindx);
                // The check is drawn only when the row is selectable in this mode, and rows that
                // cannot be selected are dimmed. A row flagged but not selectable, for example
                // after check-all, is cleared here, which is how check-all skips such books before
                // any action reads the flags.
                if (isEditMode) {
                    imgCheck.setImageResource(!isChecked || iFileSu<=0 ? R.drawable.btn_bg_nochk : R.drawable.btn_bg_chked);
                    if (iFileSu == 0) {
                        imgCheck.setAlpha(0.5f);
                        if ( isChecked ) { arrayIsChecked_ByCell.set(iBindx,false); }
                    } else { imgCheck.setAlpha(1.0f); }
                } else {
                    imgCheck.setImageResource(!isChecked || iFileSu>=iBjangSu ? R.drawable.btn_bg_nochk : R.drawable.btn_bg_chked);
                    if ( iFileSu==iBjangSu ) {
                        imgCheck.setAlpha(0.5f);
                        if ( isChecked ) { arrayIsChecked_ByCell.set(iBindx,false); }
                    } else { imgCheck.setAlpha(1.0f); }
                }

                lblFileSu.setText(String.format("%d",iFileSu));
                // The count switches to the second color once every chapter is present, for
                // example 5 of 5.
                lblFileSu.setTextColor(Color.parseColor( iFileSu<iBjangSu ? "#333333" : "#f7244e"));
                lblJangSu.setText(String.format("/ %d",iBjangSu));

            }
            return v;
        }

    }

    /**
     * Row model holding the book name shown as the title and the integer passed in as charFindIdx.
     */
    class Model_IndexList{
        private String lblBibleName;
        private int charFindIdx;
        public Model_IndexList( String _lblBibleName, int _charFindIdx ){
            this.lblBibleName = _lblBibleName;
            this.charFindIdx = _charFindIdx;
        }
        public String get_index() { return lblBibleName; }
        public int get_charFindIdx() { return charFindIdx; }
    }
}
