/*
 * Hosts the app's single WebView and links its page to native features. initWebView builds the
 * view, attaches the chrome client, the download listener and the JSNativeMethod bridge, and loads
 * the home or login URL according to the stored login state. Native actions such as ID-card
 * scanning, barcode scanning, camera capture and printing start other activities or services.
 * Their results come back through onActivityResult and reach the page through the inherited
 * receive methods or callJs. A photo moves through takeIdcardPhoto, getOssToken, uploadImage on a
 * worker thread and reportImageUrl, with the takeFile field shared along the way.
 */
package com.dorsalia.btms;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.dorsalia.btms.common.Constants;
import com.dorsalia.btms.component.SystemWebView;
import com.dorsalia.btms.helper.AliOssHelper;
import com.dorsalia.btms.model.IdCard;
import com.dorsalia.btms.model.ImgResult;
import com.dorsalia.btms.model.OssConifgBean;
import com.dorsalia.btms.model.UserInfo;
import com.dorsalia.btms.net.RetrofitSingleton;
import com.dorsalia.btms.util.AppUtil;
import com.dorsalia.btms.util.DateUtil;
import com.dorsalia.btms.util.DownloadUtil;
import com.dorsalia.btms.util.FileUtil;
import com.dorsalia.btms.util.GsonUtils;
import com.dorsalia.btms.util.PLog;
import com.dorsalia.btms.util.Prefers;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * MainActivity
 * 
 */
public class MainActivity extends BaseMainActivity {

	/**
	 * Full-screen view supplied by the page; it is non-null exactly while that view is shown, and
	 * inCustomView and the back key rely on this.
	 */
	private View mCustomView;
	protected static final int REQUEST_TAKE_PHOTO_CODE = 105;
	protected static final int REQUEST_SCAN_IDCARD = 103;
	protected static final int REQUEST_SCAN_BARCODE = 107;

	/**
	 * File the camera writes into; takeIdcardPhoto sets it and uploadImage reads it later, so a
	 * new capture replaces any photo still waiting to upload.
	 */
	private File takeFile;
	private Uri mUri;

	private WebChromeClient.CustomViewCallback customViewCallback;

	private SystemWebView mWebView;
	private WebChromeClient mWebChromeClient;
	private DownloadListener mDownloadListener;
	private DownloadUtil downloadUtil;


	@Override
	protected void initWebView() {
		mWebView = new SystemWebView(this, null);
		// Remote WebView debugging is turned on only for debuggable builds on KitKat or later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
			SystemWebView.setWebContentsDebuggingEnabled(true);
		}
		mViewParent.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		mWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mWebChromeClient);
		mDownloadListener = new MyWebDownloadListener();
		mWebView.setDownloadListener(mDownloadListener);
		WebSettings webSettings=mWebView.getSettings();
		// getDir with mode 0 returns a private app directory and creates it if it is absent,
		// giving the WebView's cache, database and geolocation stores fixed locations.
		String cacheDir=this.getDir("appcache",0).getPath();
		String databaseDir=this.getDir("databases",0).getPath();
		String geoLocationDir=this.getDir("geolocation",0).getPath();
		webSettings.setAppCachePath(cacheDir);
		webSettings.setDatabasePath(databaseDir);
		webSettings.setGeolocationDatabasePath(geoLocationDir);
		// CookieSyncManager must be created before getInstance can be called on it.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

		if (Prefers.isLogin()) {
			mWebView.loadUrl(Constants.getHomeUrl());
		} else {
			mWebView.loadUrl(Constants.getLoginUrl());
		}
		// Makes the bridge object available to page scripts under the global name tabletApp.
		mWebView.addJavascriptInterface(new JSNativeMethod(), "tabletApp");

	}


	/**
	 * Removes everything the page could use to stay signed in (cache, history, form data, cookies
	 * and web storage), then resets the user agent with changeUA. On Lollipop and later cookies go
	 * through removeAllCookies and flush; earlier versions use the CookieSyncManager path.
	 */
	private void clearWebViewSession() {
		if(mWebView==null){
			return;
		}
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearMatches();
		CookieManager cookieManager = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cookieManager.removeAllCookies(null); else cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
		}
		// Any error from deleting web storage is caught, so the user-agent reset below still runs.
		try {
			WebStorage.getInstance().deleteAllData();
		}catch (Throwable throwable){

		}
		mWebView.changeUA();
	}

	@Override
	protected void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	@Override
	protected void retryRefresh() {
		if(AppUtil.isNetworkAvailable()) {
			String currentUrl=mWebView.getUrl();
			PLog.d("---retry refresh url:"+currentUrl);
			if(TextUtils.isEmpty(currentUrl)||currentUrl.startsWith("file://")) {
				if (Prefers.isLogin()) {
					mWebView.loadUrl(Constants.getHomeUrl());
					PLog.d("---load url:" + Constants.getHomeUrl());
				} else {
					mWebView.loadUrl(Constants.getLoginUrl());
					PLog.d("---load url:" + Constants.getLoginUrl());
				}
			}else {
				PLog.d("---retry reload:" + currentUrl);
				mWebView.reload();
			}
		}
	}

	@Override
	protected void refreshUA() {
		mWebView.clearHistory();
		mWebView.changeUA();
	}

	@Override
	public void logoutSuccess(boolean needLogin) {
		super.logoutSuccess(needLogin);
		// Clearing history stops the back key from reaching pages of the signed-out session; the
		// login page loads only when needLogin is true.
		mWebView.clearHistory();
		mWebView.changeUA();
		if(needLogin) {
			mWebView.loadUrl(Constants.getLoginUrl());
		}
	}

	@Override
	public void loginSuccess(UserInfo userInfo) {
		super.loginSuccess(userInfo);
		mWebView.clearHistory();
		mWebView.changeUA();
	}

	@Override
	protected String getCurrentUrl() {
		if(mWebView!=null){
			return mWebView.getUrl();
		}
		return null;
	}

	/**
	 * 调用js方法
	 * @param funName
	 */
	protected void callJs(final String funName) {
		// Calls whose text contains receiveUploadLogsProgress are left out of the log.
		if(!TextUtils.isEmpty(funName)&&!funName.contains("receiveUploadLogsProgress")) {
			PLog.d("--call js :" + funName);
		}
		if(mWebView==null){
			return;
		}
		// The destroyed and finishing checks run here and again inside the posted runnable,
		// because the activity may close between posting and running. isDestroyed exists only from
		// API 17, so older versions check isFinishing alone.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					if(mWebView==null){
						return;
					}
					if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) && !isFinishing()) {
						// evaluateJavascript needs KitKat. Earlier versions run the script by
						// loading it as a URL, so funName must carry the javascript: prefix, as
						// doPrint's call does.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							mWebView.evaluateJavascript(funName, new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String value) {

								}
							});
						} else {
							mWebView.loadUrl(funName);
						}
					}
				}
			});
		}
	}

	protected void doPrint(){
		PrintManager printManager = (PrintManager)getSystemService(Context.PRINT_SERVICE);
		// Wraps the WebView's own print adapter and passes every callback through unchanged. The
		// only addition is in onFinish, which tells the page that the print job has ended.
		final PrintDocumentAdapter adapter = new PrintDocumentAdapter(){
			private final PrintDocumentAdapter mWrappedInstance = mWebView.createPrintDocumentAdapter();
			@Override
			public void onFinish() {
				mWrappedInstance.onFinish();
				callJs("javascript:endPrintPage()");
			}

			@Override
			public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
				mWrappedInstance.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, metadata);
			}

			@Override
			public void onStart() {
				mWrappedInstance.onStart();
			}

			@Override
			public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
				mWrappedInstance.onWrite(pages, destination, cancellationSignal, callback);
			}
		};
		printManager.print("PJob1", adapter, null);
	}

	protected void identifyIdcard(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("saveImage",false);
		bundle.putInt("requestCode", REQUEST_SCAN_IDCARD);
		bundle.putInt("type", 0);
		startActivityForResult(new Intent(Constants.ACTION_SCAN_IDCARD).putExtras(bundle), REQUEST_SCAN_IDCARD);
	}

	protected void takeIdcardPhoto(){
		// The name is the stored user ID plus a zero-padded random number from 0 to 9998; for
		// example user "u7" and 42 give "u70042.jpg".
		String fileName = Prefers.getString(Prefers.USER_ID)+ String.format("%04d", new Random().nextInt(9999))+".jpg";
		takeFile=new File(Constants.getCameraPath(),fileName);
		PLog.d("---photo file:"+takeFile.getAbsolutePath());
		if(!takeFile.getParentFile().exists()){
			takeFile.getParentFile().mkdirs();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mUri = FileProvider.getUriForFile(this, "cn.com.dorsalia.pmdhealthcare.updateFileProvider", takeFile);
		} else {
			mUri = Uri.fromFile(takeFile);
		}
		PLog.d("---mUri:"+mUri);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		startActivityForResult(intent, REQUEST_TAKE_PHOTO_CODE);
	}

	protected void takeBarcodePhoto(){
		startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN_BARCODE);
	}

	/**
	 * Requests upload credentials using the stored user token. On error the page receives status
	 * 0. On success the upload runs on a new thread, off the callback.
	 */
	public void getOssToken() {
		UserInfo userInfo=new UserInfo();
		userInfo.setToken(Prefers.getString(Prefers.USER_TOKEN));
		RetrofitSingleton.getInstance().getStsInfo(userInfo,new Subscriber<OssConifgBean>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable t) {
				reportImageUrl(0,"");
			}

			@Override
			public void onNext(final OssConifgBean ossConifgBean) {
				PLog.d("--ossConifgBean:" + ossConifgBean.getStatusCode());
				new Thread(new Runnable() {
					@Override
					public void run() {
						uploadImage(ossConifgBean);
					}
				}).start();
			}

		});
	}


	/**
	 * Sets up the shared AliOssHelper singleton with the fetched credentials for a non-PCM image.
	 * The result callback is registered before uploadFile so that both success and failure reach
	 * the page. takeFile must already have been set by takeIdcardPhoto.
	 */
	public void uploadImage(OssConifgBean ossConifgBean){
		PLog.d("--filePath:"+takeFile);
		AliOssHelper.getInstance().setIsPcmFile(false);
		AliOssHelper.getInstance().setOssConifgBean(ossConifgBean);
		AliOssHelper.getInstance().initOss();
		AliOssHelper.getInstance().setResultCallBack(new AliOssHelper.picResultCallback() {
			@Override
			public void getPicData(String folderAddress,String oldPath) {
				uploadSuccessCallBack(folderAddress,oldPath);
			}

			@Override
			public void onUploadFailed(String oldPath) {
				reportImageUrl(0,"");
			}
		});
		AliOssHelper.getInstance().uploadFile(takeFile.getName(), takeFile.getAbsolutePath());
	}

	/**
	 * Calls FileUtil.removeFileByTime on the camera directory, then posts the success report to
	 * the WebView, so the report runs on the UI thread whatever thread the callback used.
	 */
	public void uploadSuccessCallBack(final String objectKey , String oldPath){
		PLog.d("--objectKey :"+objectKey + " oldpath:"+oldPath);
		FileUtil.removeFileByTime(Constants.getCameraPath());
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				reportImageUrl(1,objectKey);
			}
		});
	}

	/**
	 * Serialises status and URL into ImgResult JSON for receiveImageIdcardResult: status 1 carries
	 * the uploaded object key, status 0 an empty URL.
	 */
	public void reportImageUrl(int status,String url){
		ImgResult imgResult=new ImgResult();
		imgResult.setStatus(status);
		imgResult.setImgUrl(url);
		receiveImageIdcardResult(GsonUtils.objToJson(imgResult));
	}

	/**
	 * Converts the scanner's JSON into an IdCard. Empty input or a missing field shows the same
	 * failure tip and sends nothing to the page.
	 */
	public void scanIdCardResult(String OCRResult){
		if(TextUtils.isEmpty(OCRResult)){
			showTip("识别失败，请重试...");
			return;
		}
		try {
			JSONObject jsonObject=new JSONObject(OCRResult);
			IdCard idCard=new IdCard();
			idCard.setNumber(jsonObject.getString("num"));
			idCard.setName(jsonObject.getString("name"));
			// A sex value equal to the character for male maps to 1; any other value maps to 2.
			idCard.setGender("男".equals(jsonObject.getString("sex"))?1:2);
			// Reformats the birth date; for example "1990年05月03日" becomes "1990-05-03".
			idCard.setBirthDate(DateUtil.formatDate(DateUtil.parseDate(jsonObject.getString("birt"),"yyyy年MM月dd日"),"yyyy-MM-dd"));
			receiveScanIdcardResult(GsonUtils.objToJson(idCard));
		}catch(JSONException ex){
			showTip("识别失败，请重试...");
		}
	}

	public boolean inCustomView() {
		return (mCustomView != null);
	}

	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	/**
	 * The empty body makes any call to change this activity's orientation have no effect.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are processed by request code. The mode-request branch wipes the
		// session and shows the login page.
		if(Activity.RESULT_OK==resultCode) {
			if (requestCode == Constants.MODE_REQUEST_CODE) {
				clearWebViewSession();
				mWebView.loadUrl(Constants.getLoginUrl());
			} else if (requestCode == REQUEST_SCAN_IDCARD) {
				scanIdCardResult(data.getStringExtra("OCRResult"));
			} else if (requestCode == REQUEST_SCAN_BARCODE) {
				// qrContent stays empty if parsing yields no result, and it is forwarded to the
				// page either way.
				IntentResult qrCodeResult = IntentIntegrator.parseActivityResult(resultCode, data);
				String qrContent = "";
				if (qrCodeResult != null) {
					qrContent = qrCodeResult.getContents();
					PLog.d("--qrContent--" + qrContent);
				}
				receiveScanBarcodeResult(qrContent);
			} else if (requestCode == REQUEST_TAKE_PHOTO_CODE) {
				PLog.d("--data--"+data);
				getOssToken();
			}
		}else if(requestCode == REQUEST_TAKE_PHOTO_CODE){
			reportImageUrl(0,"");
		}
	}

	@Override
	protected void onDestroy() {
		if(mWebView!=null){
			// The WebView is destroyed before super.onDestroy runs.
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			String currentUrl=mWebView.getUrl();
			PLog.d("--canback:"+mWebView.canGoBack()+" currentUrl:"+currentUrl);
			// On the home page, history is cleared and back never navigates. The first press shows
			// the exit tip; a second press within 2000 ms finishes the activity.
			if(Constants.getHomeUrl().equals(currentUrl)){
				mWebView.clearHistory();
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					showTip(getString(R.string.exit_tip_str));
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
			if (mWebView.canGoBack()) {
				try {
					// If the previous history entry is a /check page, the app goes to the home
					// page instead of returning to it. Any error while reading history is ignored
					// and normal handling continues.
					WebBackForwardList historys = mWebView.copyBackForwardList();
					int currentHistoryIndex = historys.getCurrentIndex();
					if (currentHistoryIndex >= 1) {
						String previousUrl = historys.getItemAtIndex(currentHistoryIndex - 1).getUrl();
						if (!TextUtils.isEmpty(previousUrl) && previousUrl.contains("/check")) {
							mWebView.clearHistory();
							mWebView.loadUrl(Constants.getHomeUrl());
							return true;
						}
					}
				}catch (Exception ex){

				}
				// Leaving a /check page calls stopTest, unless the URL carries spiro_gen=3 or
				// spiroGen=3.
				if (currentUrl.contains("/check")) {
					boolean checkDetailUrl = false;
					try{
						if (currentUrl.contains("spiro_gen=3") || currentUrl.contains("spiroGen=3")) {
							checkDetailUrl = true;
						}
					}catch (Exception ex){

					}
					if(!checkDetailUrl){
						stopTest();
					}
				}
                else if(currentUrl.contains("/devicepatient/history-data")){
                    // The history-data page always returns to a clean home page and never steps
                    // back.
                    mWebView.clearHistory();
                    mWebView.loadUrl(Constants.getHomeUrl());
                    return true;
                }
                mWebView.goBack();
                return true;
			}else{
				// With no history, the first press shows the tip and is consumed. A second press
				// within 2000 ms falls through to super.onKeyDown.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					showTip(getString(R.string.exit_tip_str));
					exitTime = System.currentTimeMillis();
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	/**
	 * webChromeClient
	 */
	private class MyWebChromeClient extends WebChromeClient {

		// 进度条显示
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is filled and hidden. From 10 to 99 it shows the value. Below 10 it
			// is shown but keeps its previous value.
			if (newProgress >= 100) {
				mPb.setProgress(100);
				mPb.setVisibility(View.GONE);
			} else if (newProgress >= 10) {
				mPb.setProgress(newProgress);
				mPb.setVisibility(View.VISIBLE);
			} else {
				mPb.setVisibility(View.VISIBLE);
			}
		}

		// WebView的标题
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		// 网站的图标
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		// 自定义组件显示
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// If a custom view is already shown, the new one is refused at once by reporting it
			// hidden through its own callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			mCustomView = view;
			mWebView.setVisibility(View.GONE);
			customViewContainer.setVisibility(View.VISIBLE);
			customViewContainer.addView(view);
			customViewCallback = callback;
		}

		// 自定义组件隐藏
		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView: shows the WebView again, removes the custom view and
			// tells the page through the saved callback. Clearing mCustomView last makes a
			// repeated call return early.
			super.onHideCustomView();
			if (mCustomView == null) {
				return;
			}
			mWebView.setVisibility(View.VISIBLE);
			customViewContainer.setVisibility(View.GONE);
			mCustomView.setVisibility(View.GONE);
			customViewContainer.removeView(mCustomView);
			customViewCallback.onCustomViewHidden();
			mCustomView = null;
		}

	}

	private class MyWebDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Each download replaces downloadUtil with a new DownloadUtil for that URL.
			downloadUtil = new DownloadUtil(MainActivity.this,url);
			downloadUtil.startDownload();
		}

	}

	/**
	 * Queues a system download over Wi-Fi only. It is not allowed on metered networks but is
	 * allowed while roaming. The file is saved under the public Downloads directory with a name
	 * guessed from the URL, disposition and MIME type, and hidden from the Downloads app.
	 */
	private void downloadBySystem(String url, String contentDisposition,String mimeType) {
		// 指定下载地址
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); // 设置通知的显示类型，下载进行时和完成后显示通知
		request.setAllowedOverMetered(false);
		request.setVisibleInDownloadsUi(false);
		request.setAllowedOverRoaming(true);
		// 设置允许使用的网络类型，这里只允许wifi
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		// 设置下载文件保存的路径和文件名
		String fileName = URLUtil.guessFileName(url, contentDisposition,mimeType);
		PLog.d("fileName:"+fileName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 添加一个下载任务
		long downloadId = downloadManager.enqueue(request);
		PLog.d("downloadId:"+downloadId);
	}

}
