/*
 * Keeps a user's house layouts in a local BaseDao database in step with the server and reports
 * load outcomes to a SyncCallback as numeric type codes. A load reads a local page and fetches a
 * server page at the same time. Each non-empty server page is merged into the database on a worker
 * thread, which reloads the local list and fetches up to five further pages. Upload sends unsynced
 * rows, marks them synced and, for a single row, builds and posts a zipped 3D model. Deletion
 * removes a row on the server before removing it locally. The static db, userId, nextOffset and
 * retryCount are shared by these threads.
 */
package com.teltedor.measure.service.user;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.design.DesignEvaluateService.DesignCallback;
import com.teltedor.measure.threeDView.NativeLib;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.widget.HouseListCoverRL;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ext.HttpCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * 同步户型管理
 */
public class SyncManager {

    private Handler handler = new Handler(Looper.getMainLooper());
    private static final String TAG = "c";
    private Context context;
    private String userId;
    /**
     * Counts the follow-up page fetches started by mergeRemote; loadList resets it to 0, and at
     * most five follow-ups run per load.
     */
    private int retryCount = 0;
    /**
     * End offset of the last non-empty server page; fetchFromServer sets it and mergeRemote reads
     * it as the start of the next page.
     */
    private int nextOffset = 0;
    public static final int PAGE_SIZE = 15;

    /**
     * Static, so every instance shares one BaseDao. Each SyncManager(Context) call replaces it,
     * and the no-arg constructor leaves whichever one was set last.
     */
    private static BaseDao<HouseLayout> db;
    private SyncCallback callback;

    public final static int TYPE_UPLOAD 	= 1;
    public final static int TYPE_DOWNLOAD 	= 2;
	public final static int TYPE_DELETE 	= 3;
	public final static int TYPE_MERGE 		= 4;
	public final static int TYPE_REFRESH 	= 5;
	public final static int TYPE_PAGE 	    = 6;
	public final static int TYPE_ALL 	    = 7;


    /**
     * 设置数据加载回调接口
     */
    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Codes sent by this class: 1 local rows found, 2 no local rows, 7 local query failed, 3 no
     * new server rows, 4 no network, 5 server code "11111", 6 request error. Local results come
     * through onListLoadedWithFlag with the caller's notify flag, and several calls arrive on
     * worker threads.
     */
    public interface SyncCallback {
        void onLoadStart();
        void onListLoaded(int type, ArrayList<HouseLayout> list);
        void onListLoadedWithFlag(int type, ArrayList<HouseLayout> list, boolean notify);
        void onSyncFinished();
    }

    /**
     * Leaves context null, so methods that read context or the user id from config need an
     * instance built with the Context constructor.
     */
    public SyncManager(){}

	public SyncManager(Context context) {
        super();
        this.context = context;
        db = new BaseDao<HouseLayout>();
    }


    /**
     * 刷新数据
     */
    public void refreshList(){
    	// Loads the first PAGE_SIZE (15) rows locally and the first 15 rows from the server.
    	loadList(PAGE_SIZE);
    }

    /**
     * 从本地和服务器端加载数据
     */
    public void loadList(int offset){
    	// Despite its name, the argument is used as a row count: it reads local rows 0 to offset-1
    	// and fetches the server page at 0 with that limit. userId is read from config only while
    	// it is still empty.
    	if(TextUtils.isEmpty(userId)){
    		userId = AppUtils2.getConfig(context, "userId", null);
    	}

        // Reset so that this load can chain up to five follow-up server pages. onLoadStart and
        // onSyncFinished are then called back to back, before any data arrives.
        retryCount = 0;
        if (callback != null) {
            callback.onLoadStart();
            callback.onSyncFinished();
        }

        // The local and server loads run at the same time, so the callback may receive the local
        // list before or after the server results.
        loadLocal(0, offset, true);
        fetchFromServer(0, offset, true);
    }

    /**
     * 加载本地数据库
     */
    public void loadLocal(final int start, final int count, final boolean notify) {
        new Thread(new Runnable() {

			@Override
            public void run() {
                ArrayList<HouseLayout> list = null;
                try {

                	if(TextUtils.isEmpty(userId)){
                		userId = AppUtils2.getConfig(context, "userId", null);
                	}

                	// Runs on a new thread and reads this user's rows ordered on modify_time,
                	// taking count rows from start. Rows found give code 1, none give code 2, and
                	// any exception gives code 7, each passed with the caller's notify flag.
                	list = (ArrayList<HouseLayout>) db.queryByEqPaged(HouseLayout.class, "user_id", userId, "modify_time",
                			false, start, count);
                	if(list != null && list.size() > 0){
                		if(callback != null){
                            callback.onListLoadedWithFlag(1, list, notify);
                        }

                	}else{
                		if(callback!=null){
                            callback.onListLoadedWithFlag(2, null, notify);
                        }
                	}

				} catch (Exception e) {
					e.printStackTrace();

					 if(callback!=null){
                         callback.onListLoadedWithFlag(7, null, notify);
                     }
				}

            }

        }).start();
    }

    public void loadLocalPage(int start){
    	loadLocal(start, PAGE_SIZE, false);
    }

    private void showToast(String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void syncRemote(){
    	fetchFromServer(0, PAGE_SIZE, true);
    }

    /**
     * 从服务器端拉取数据
     */
    public void fetchFromServer(final int offset, final int limit, final boolean notify) {
        if(NetworkUtil.isNetworkAvailable(context)){
        	NetworkUtil.refresh();
            String md = NetworkUtil.getNetworkName(context);
            String timestamp = System.currentTimeMillis() + "";
            // md is the network name from NetworkUtil; it is sent with the list request together
            // with the current millisecond timestamp.
            ActiveCodeApi.fetchList(userId, md, timestamp, offset, limit, new Response.Listener() {

                @Override
                public void onResponse(Object response) {
                    ResultMsg<ArrayList<HouseLayout>> info = (ResultMsg<ArrayList<HouseLayout>>) response;
                    // For a success with rows, offset 0 and limit 15 set nextOffset to 15 before
                    // the merge, which reads it as the next start. A success with no rows reports
                    // code 3, "11111" reports 5, and any other code reports nothing.
                    if (info.getcode().equals("10000")) {
                        if (info.getdata() != null && info.getdata().size() > 0) {
                            nextOffset = offset + limit;
                            mergeRemote(info.getdata(), limit, notify);
                        }else{
                        	if(callback != null){
                            	callback.onListLoaded(3, null);
                            }
                        }

                    }else if("11111".equals(info.getcode())){
						if(callback != null){
	                    	callback.onListLoaded(5, null);
	                    }
					}
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                	// A failed request reports code 6.
                	if(callback != null){
                    	callback.onListLoaded(6, null);
                    }
                }
            });
        }else{
        	// With no network, only code 4 is reported and no request is made.
        	if(callback != null){
            	callback.onListLoaded(4, null);
            }
        }
    }

    /**
     * On a worker thread, sets yun_flag to "1" for each uploaded row, matching rows by the "no"
     * entry of each map.
     */
    public void markSynced(final ArrayList<Map> list){
    	new Thread(new Runnable() {

			@Override
			public void run() {
		        for(int i = 0; i < list.size(); i++){
		        	ContentValues values = new ContentValues();
		        	values.put("yun_flag", "1");
		            Map map = list.get(i);
		        	db.updateByEq(HouseLayout.class, values, "no", map.get("no"));
		        }
			}
		}).start();
    }

    private void mergeRemote(final ArrayList<HouseLayout> remoteList, final int limit, final boolean notify) {
        // Captured before the thread starts, so the follow-up fetch uses the offset set for this
        // page even if another fetch later changes nextOffset.
        final int start = nextOffset;
        new Thread(new Runnable() {

			@Override
            public void run() {
		        int merged = 0;
		        for (HouseLayout newRemoteRow: remoteList) {
		            // Local rows are matched by no alone, with no user_id condition.
		            ArrayList<HouseLayout> tempList = (ArrayList<HouseLayout>) db.queryByEq(HouseLayout.class, "no", newRemoteRow.getNo());

		            // A new row is inserted only if its data is non-empty, yet merged is counted
		            // either way, so a row with empty data still triggers a local reload.
		            if (tempList.size() == 0) {
		            	if(!TextUtils.isEmpty(newRemoteRow.getData())){
		            		db.insert(newRemoteRow);
		            	}
		        		merged++;
		                continue;
		            }

		            try {
		            	// Both modify_time values are parsed as yyyyMMddHHmmss, and a parse
		            	// failure skips the row. delta is in milliseconds: rows one second apart
		            	// give 1000, so the remote copy replaces the local one, while equal
		            	// timestamps give 0 and the local row is left alone.
		            	Date newRemoteDate = new SimpleDateFormat(
		        						"yyyyMMddHHmmss").parse(newRemoteRow.getModify_time());
		            	Date oldLocalDate = new SimpleDateFormat(
		        						"yyyyMMddHHmmss").parse(tempList.get(0).getModify_time());
						long delta = (newRemoteDate.getTime() - oldLocalDate.getTime());
						if(delta > 60){

						    HouseLayout oldLocalRow = tempList.get(0);
						    if(!TextUtils.isEmpty(newRemoteRow.getData())){
						    	// The update values are built from the remote row. A newer remote
						    	// row with empty data is neither written nor counted.
						    	ContentValues values = oldLocalRow.toContentValues(newRemoteRow);
							    db.updateByEq(HouseLayout.class, values, "no", newRemoteRow.getNo());
							    merged++;
						    }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }

		        // Only the first page reloads or reports, because follow-up fetches pass notify
		        // false. Any merge reloads the first limit local rows; no merges report code 3.
		        if(notify){
		        	if (merged > 0) {
		        		loadLocal(0, limit, true);
		        	}else{
		        		if(callback != null){
		                	callback.onListLoaded(3, null);
		                }
		        	}
		        }

		        // Fetches the next page of 100 from start, so a first page of 15 is followed by
		        // pages at 15, 115, 215 and so on, up to five times. The chain also stops when a
		        // page comes back empty or with a non-success code.
		        if (retryCount < 5) {
			        retryCount++;
			        fetchFromServer(start, 100, false);
			    }
			}
		}).start();
    }

    /**
     * Needs a network connection; without one, it only shows a toast and no callback runs.
     */
    public void deleteRemote(final HouseLayout layout, final ResultCallback resultCallback) {

        if(!NetworkUtil.isNetworkAvailable(context)){
            showToast("网络未连接");
            return;
        }

        ActiveCodeApi.deleteModel(layout.getNo(), System.currentTimeMillis() + "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                ResultMsg<ArrayList<Map>> deleteResponse = (ResultMsg<ArrayList<Map>>) response;

                // Codes "10000" and "10003" both count as success, and the local row is deleted
                // only after onSuccess has run. A null reply or any other code reports onFailure
                // and keeps the local row.
                if (deleteResponse == null || !(deleteResponse.getcode().equals("10000")
                        || deleteResponse.getcode().equals("10003"))) {
                    if (resultCallback != null) {
                        resultCallback.onFailure("删除失败");
                    }

                }else{
                    if(resultCallback!=null){
                        resultCallback.onSuccess("删除成功");
                    }
                    deleteLocal(layout.getNo());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error shows a toast through the application instance, and
                // resultCallback is not called.
                Toast.makeText(FWApplication.getInstance(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void deleteLocal(String no){
    	// Uses a fresh BaseDao rather than the shared static one, and runs on the caller's thread.
    	BaseDao<HouseLayout> db = new BaseDao<>();
		db.deleteByEq(HouseLayout.class, "no", no);
    }

    public void upload3dModel(final ArrayList<HouseLayout> list){

    	new Thread(new Runnable() {

			@Override
			public void run() {
				// Acts only on a list of exactly one layout and ignores other sizes, so
				// uploadLocal's full list triggers a model upload only when it holds a single row.
				if(list != null && list.size() == 1){
	    			HouseLayout layout = list.get(0);
	            	String data = layout.getData();

	            	String houseNo = layout.getNo();

	            	try {
	            		// Model files go in the app's external Downloads/3d/ directory, which is
	            		// created if missing. Any exception in this block is printed and ends the
	            		// upload.
	            		String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/3d/";
	            		File outputDirFile = new File(path);
	        	    	if(!outputDirFile.exists()){
	        	    		outputDirFile.mkdirs();
	        	    	}

		                String localBasePath = context.getFilesDir().getAbsolutePath();

		                // isDirectChild is checked first, so NativeLib.genObjFile runs only when
		                // houseNo names an entry directly inside the 3d directory. A zip is made
		                // only when generation returns true.
		                boolean result = isDirectChild(path, houseNo)
		                        && NativeLib.genObjFile(data, houseNo, path, context.getAssets(), localBasePath);
		                String zipFile = result ? zipModelFiles(path, houseNo) : null;
		                if (zipFile != null) {

		                	// Every upload callback only logs the same message; the upload result
		                	// is not acted on.
		                	ActiveCodeApi.uploadModel(houseNo, zipFile, new HttpCallback() {

								@Override
								public void onStart() {
									Logger.e(TAG, "upload3DFile start");
								}

								@Override
								public void onFinish() {
									Logger.e(TAG, "upload3DFile start");
								}

								@Override
								public void onResult(String response) {
									Logger.e(TAG, "upload3DFile start");
								}

								@Override
								public void onError(Exception error) {
									Logger.e(TAG, "upload3DFile start");
								}

								@Override
								public void onCancelled() {
									Logger.e(TAG, "upload3DFile start");
								}

								@Override
								public void onLoading(long count, long current) {
									Logger.e(TAG, "upload3DFile start");
								}
							});
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
	    		}
			}
		}).start();
    }

    /**
     * Resolves both paths canonically and compares the target's parent with the base. Example:
     * "A12" gives base/A12, whose parent is base, so the result is true; "../A12" or "x/A12" have
     * a different parent, so the result is false. An empty name returns false.
     */
    private static boolean isDirectChild(String dir, String name) throws IOException {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        return base.equals(target.getParentFile());
    }

    /**
     * Writes path + houseNo + ".zip" containing the entries houseNo.obj and houseNo.mtl, replacing
     * any older zip. Returns that path, or null if a source file is missing or writing fails; the
     * finally block closes both streams on every path.
     */
    private String zipModelFiles(String path, String houseNo){

        String filename = path + houseNo + ".zip";

        File file = new File(filename);
        if(file.exists()){
            if(!file.delete()){
                Logger.e(TAG, "delete file error");
            }
        }
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }

        FileOutputStream fout = null;
        ZipOutputStream out = null;
        try {
            fout = new FileOutputStream(filename);
            out = new ZipOutputStream(new BufferedOutputStream(fout));


            FileUtils.addFileToZip(path + houseNo + ".obj", houseNo + ".obj", out);
            FileUtils.addFileToZip(path + houseNo + ".mtl", houseNo + ".mtl", out);

            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e){
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ignored) { }
            }
            if (fout != null) {
                try { fout.close(); } catch (IOException ignored) { }
            }
        }

        return filename;

    }

    /**
     * Only rows with yun_flag 0 are sent, each turned into a map that includes the stored uuid.
     * With no such rows, onFailure reports that there is nothing to sync and no request is made.
     */
    public void uploadLocal(final ArrayList<HouseLayout> list, final DesignCallback<String, String> callback) {
    	final ArrayList<Map> uploads = new ArrayList<Map>();

        String uuid = AppUtils2.getConfig(context, "uuid", "");
        UserManager userManager = new UserManager(context);
        String user_id = userManager.getUserId();

        for(int i = 0; i < list.size(); i++){
        	if(list.get(i).getYun_flag() == 0){
        		uploads.add(list.get(i).toMap(uuid));
        	}
        }

        if(uploads.size() == 0){
        	if(callback != null){
        		callback.onFailure("没有数据可以同步");
        	}
        }else{
        	ActiveCodeApi.uploadHouseList(uploads, new HttpCallback() {

                @Override
                public void onStart(){

                }

                @Override
                public void onLoading(long total, long current){

                }

                @Override
                public void onResult(String result) {
                    // The raw response is checked by substring: text containing "10000" is
                    // success, then "11111" is checked; anything else, including an empty reply,
                    // is a generic failure. On success, rows are marked synced, onSuccess runs,
                    // and then the model upload starts.
                    if(!TextUtils.isEmpty(result) && result.contains("10000")){

        				markSynced(uploads);

                        if(callback!=null){
                            callback.onSuccess("同步成功");
                        }

                        upload3dModel(list);
                    }
                    else if(!TextUtils.isEmpty(result) && result.contains("11111")){
                    	if(callback!=null){
                            callback.onFailure("11111");
                        }
                    }else{
                        if(callback!=null){
                            callback.onFailure("同步失败");
                        }

                    }
                }

                @Override
                public void onError(Exception e){
                    // Network errors report a failure; cancel and finish events are ignored.
                    if(callback!=null){
                        callback.onFailure("网络异常,同步失败");
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    public void findByNo(final String no, final ResultCallback<HouseLayout, String> resultCallback){
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// The query and the callback both run on a worker thread. Only the first row with
				// this no is returned, and a miss reports an empty string.
				ArrayList<HouseLayout> result = (ArrayList<HouseLayout>) db.queryByEq(HouseLayout.class, "no", no);
				if(result != null && result.size() > 0){
		    		resultCallback.onSuccess(result.get(0));
		    	}else{
		    		resultCallback.onFailure("");
		    	}
			}
		}).start();
    }

    /**
     * Wraps the layout in a one-element list, the only size upload3dModel acts on.
     */
    public void uploadOne(final HouseLayout layout){
        if(layout != null){
            ArrayList<HouseLayout> list = new ArrayList<>();
            list.add(layout);
	    	upload3dModel(list);
        }
    }

    public ArrayList<HouseLayout> loadDefaultData(){
		UserManager userManager = new UserManager(FWApplication.getInstance());

		// Runs only while the table-created flag is unset. The first call loads data2.json from
		// assets for the current user, then sets that flag and HouseListCoverRL.defaultLayoutAdded
		// even if the asset gives no model, and every later call returns null.
		if(!userManager.isHouseLayoutTableCreated()){
			String userId = userManager.getUserId();

			ArrayList<HouseLayout> defaults = new ArrayList<>();

	    	HouseLayout model = HouseLayout.loadFromAssets(context, "data2.json", userId);

	    	if (model != null) {
	            defaults.add(model);
	        }

	        HouseListCoverRL.defaultLayoutAdded = true;
	        userManager.setHouseLayoutTableCreated();

	        return defaults;
		}

    	return null;
    }

    public void searchByName(final String name, final ResultCallback<List, String> resultCallback){
    	new Thread(new Runnable() {

			@Override
			public void run() {
				// An empty name produces no callback at all. Otherwise, on a worker thread, it
				// matches names containing the text anywhere among this user's rows.
				if(!TextUtils.isEmpty(name)){
		    		ArrayList<HouseLayout> result = (ArrayList<HouseLayout>) db.queryLike(HouseLayout.class, "user_id", userId, "name", "%" + name + "%");
		    		if(result != null && result.size() > 0){
		    			resultCallback.onSuccess(result);
		    		}else{
		    			resultCallback.onFailure("未搜索到户型");
		    		}
		    	}
			}
		}).start();
    }

    /**
     * Generic result callback, where S is the success payload and E is the failure payload.
     */
    public interface ResultCallback<S, E> {

        public void onSuccess(S result);

        public void onFailure(E error);
    }
}
