/*
 * Shows an HTML page bundled with the app in a zoomable WebView, in a window without a title,
 * which only its OK button can close.
 */
package de.melravo.android.firealert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

public class InfoActivity extends Activity  {

	
	public static void startActivity(Context mContext){
		Intent mIntent = new Intent(mContext, InfoActivity.class);
		// NEW_TASK lets a Context that is not an Activity, such as a receiver, start this screen.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(mIntent);
	}
	
	@SuppressLint("AppCompatMethod")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infodialog);

		Button okButton = (Button) findViewById(R.id.info_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setBuiltInZoomControls(true);
		// The file name under the assets html folder comes from the info_website string resource.
		webView.loadUrl("file:///android_asset/html/" + getString(R.string.info_website));
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		// The back key is consumed and does nothing, so the OK button is the only way out.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) 
		{ 
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
	}
}
