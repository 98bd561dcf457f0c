package com.normevex.shalijin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Downloads the "url" extra into /sdcard/slj/<file name>, showing progress, and returns the file's path in the
 * "path" extra (RESULT_OK), or RESULT_CANCELED when the download fails.
 */
public class DownloadActivity extends Activity {

	private ProgressBar load;
	private int downloaded = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		load = (ProgressBar) findViewById(R.id.load);
		final String url = getIntent().getExtras().getString("url");
		final String basepath = "/sdcard/slj/";
		// The file name is the text after the last "/", e.g. ".../docs/a.pdf" gives "a.pdf".
		final String wjm = url.substring(url.lastIndexOf("/") + 1);
		((TextView) findViewById(R.id.label)).setText("下载中：" + wjm);

		// The download runs on its own thread; ProgressBar takes progress from any thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadByUrl downloadByUrl = new DownloadByUrl(url);
				// The bar's maximum is the total length, and each callback adds the bytes of one
				// chunk.
				load.setMax(downloadByUrl.getLength());
				final int res = downloadByUrl.down2sd(basepath, wjm, downloadByUrl.new downhandler() {
					@Override
					public void setSize(int s) {
						downloaded += s;
						load.setProgress(downloaded);
					}
				});
				// setResult and finish go back to the main thread; res 1 gives RESULT_OK with the
				// path, anything else cancels.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (res == 1) {
							setResult(RESULT_OK, new Intent().putExtra("path", basepath + wjm));
						} else {
							setResult(RESULT_CANCELED);
						}
						finish();
					}
				});
			}
		}).start();
	}
}
