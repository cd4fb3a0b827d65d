/*
 * Downloads an APK from the LINK extra into a fixed cache file and hands it to the package
 * installer. onCreate sets the market parameter on the link and passes downloadHandler plus the
 * cache path to an AccountHelper. The onDownload methods update the progress bar, launch the
 * install on success, or report failure. The cancel button and onDestroy release the helper, and
 * the cancelled flag keeps a user cancel from also showing the failure toast.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.tv.R;

import java.io.File;

/*
 * This Activity downloads the APK given by "LINK" and installs it.
 */
public class ActivityDownload extends Activity implements View.OnClickListener {
	// 取消的按钮和进度条
	private Button cancelButton;
	private ProgressBar progressBar = null;
	// 用来显示文字
	private TextView messageView;
	// 缓存路径
	private String cachePath = null;
	// 下载的对象
	private AccountHelper downloader = null;
	// 下载的时候可以取消，用这个变量表示
	private boolean cancelled = false;

	private Handler downloadHandler = new DownloadHandler(this);

	protected static boolean onDownloadBegin() {
		Log.d("iHomeShared", "=======>onDownLoadBegin");
		return true;
	}

	/**
	 * The value is narrowed to int and shown unchanged, so it must already be on the progress
	 * bar's scale.
	 */
	protected final boolean onDownloadProgress(long percent) {
		Log.d("iHomeShared", "=======>onDownLoadProgress:percent=" + percent);
		progressBar.setProgress((int) percent);
		return true;
	}

	protected final boolean onDownloadSuccess() {
		Log.d("iHomeShared", "=======>onDownLoadSuccess");
		Log.d("iHomeShared", "=======cachePath=" + cachePath);
		
		// Mode 644 leaves the file readable by other users. The installer started below needs
		// this, because the file sits in this app's private cache directory.
		AppUtils.chmod("644", cachePath);

		// 创建延迟处理
		SystemClock.sleep(100);
		
		// 安装应用 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		// The file URI points at cachePath, which onCreate fixes as temp_download.apk inside
		// getCacheDir().
		intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
		
		ActivityDownload.this.startActivity(intent);

		
		ActivityDownload.this.finish();

		return true;
	}

	protected final boolean onDownloadFailed() {
		Log.d("iHomeShared", "=======>onDownLoadFailed");
		if (downloader != null) {
			downloader.release();
			downloader = null;
		}

		// When the user cancelled, onClick has already finished the activity, so neither the toast
		// nor a second finish is wanted.
		if (cancelled == false) {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_LONG)
					.show();
			ActivityDownload.this.finish();

		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// 点击的是取消按钮
			cancelled = true;
			if (downloader != null) {
				downloader.release();
				downloader = null;
			}
			ActivityDownload.this.finish();
		}
		return;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		ActivityManager2.pushActivity(this);
		super.onCreate(icicle);
		setContentView(R.layout.download);

		messageView = (TextView) findViewById(R.id.DownloadMsg);
		progressBar = (ProgressBar) findViewById(R.id.DownloadProgress);
		cancelButton = (Button) findViewById(R.id.ButtonCancel);
		cancelButton.setOnClickListener(this);
		cancelButton.requestFocus();

		// 下载前的初始化是否已经取消
		cancelled = false;

		// 获得用户输入的intent
		Intent intent = getIntent();

		// 设置文件保存的路径
		File cache = getCacheDir();
		// Every download targets this same path inside the cache directory.
		cachePath = cache.getAbsolutePath() + "/temp_download.apk";

		String link = intent.getStringExtra("LINK");

		// Without a LINK extra nothing is requested, and the screen stays open until Cancel or
		// Back.
		if (link != null) {
			// 开始下载
			if (downloader == null) {
				downloader = new AccountHelper();
				downloader.start();
			}
			link = AppUtils.setUrlParam(link, "market", AppUtils.getMarket());
			downloader.downloadFile(downloadHandler, link, cachePath);
		}
		return;
	}

	/** Called when the activity is closed. */
	@Override
	protected void onDestroy() {
		// The null check is needed because a cancel or a failed download may already have released
		// and cleared the helper.
		if (downloader != null) {
			downloader.release();
			downloader = null;
		}
		super.onDestroy();
		ActivityManager2.finishActivity(this);
	}
}
