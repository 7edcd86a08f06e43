/*
 * Shows one push message in a WebView. onCreate loads the layout by name through ResourceUtil and
 * binds the header views. setWeb then reads the "extra" and "time" intent extras and loads them.
 * The extra is a JSON object: its "t" field picks the mode and its "c" field holds either an HTML
 * body or an address. The left header text and the hardware back key follow one rule: step back in
 * the WebView history while possible, otherwise close the activity.
 */
package com.ixralin.app.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.app.Util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

	private RelativeLayout head_layout;
	private TextView title_text, left_text, right_text;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must run after setContentView, because before that findViewById finds no views
		// and returns null.
		setContentView(ResourceUtil.getLayoutId(this,"activity_push"));
		findView();
		initView();
		addEvent();
	}

	private void findView() {
		head_layout = findViewById(ResourceUtil.getId(this,"head_layout"));
		title_text = findViewById(ResourceUtil.getId(this,"title_text"));
		left_text = findViewById(ResourceUtil.getId(this,"left_text"));
		right_text = findViewById(ResourceUtil.getId(this,"right_text"));
		webview = findViewById(ResourceUtil.getId(this,"webview"));
	}

	private void initView() {
		title_text.setText("消息");
		setWeb();
	}

	private void addEvent() {
		left_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webview.canGoBack())
					webview.goBack();
				else
					finish();
			}
		});

	}
	
	private void setWeb() {
		WebSettings webSettings = webview.getSettings();
		// 设置是否支持javaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置webview是否支持本地文件的加载
		webSettings.setAllowFileAccess(false);
		// 支持缩放按钮
		webSettings.setBuiltInZoomControls(true);
		// 不显示缩放按钮
		webSettings.setDisplayZoomControls(false);

		webSettings.setDomStorageEnabled(true);
		// 默认文本编码
		webSettings.setDefaultTextEncodingName("utf-8");
		
		
		// ServerPushService.postNotifyMessage always puts "time", either as an empty string or as
		// a formatted time, and PushManager.NotifyMessage puts an empty string.
		String extra = (String) getIntent().getExtras().get("extra");
		String time = (String) getIntent().getExtras().get("time");
		Log.i("hw",String.valueOf(extra));
		if (extra != null) {
			JSONObject jObject;
			try {
				Log.d("test", "json="+extra);
				// jObject.get throws JSONException when "t" or "c" is missing, so such a payload
				// goes to the catch block and nothing is loaded.
				jObject = new JSONObject(extra);
				Object t = jObject.get("t");
				Object txt = jObject.get("c");
				
				// t为"2"时c为链接地址，否则c为html内容
				if (t == null || !"2".equals(t.toString())){
					// The meta tag and the mime type given to loadData both declare UTF-8. A
					// non-empty time is added after a <br/> below the body text.
					String data="<html><meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\"><body>"+txt.toString()+
					(time.equals("")?"":("<br/>" + time))+
					"</body></html>";
					webview.loadData(data, "text/html; charset=UTF-8", null);
				}
				else{
					Log.d("test", "txt="+txt.toString());
					if (txt != null){
						String strUrl = txt.toString();
						// A non-empty time is appended to the address after a newline before
						// loading.
						if (!time.equals(""))
							strUrl+= "\n"+time;
						webview.loadUrl(strUrl);
					}
		            	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// shouldOverrideUrlLoading returns false, so clicked links load inside this WebView and
		// build the history that canGoBack checks.
		webview.setWebViewClient(new webViewClient()); // 截获
	}

	/*
	 * web截获
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 返回false，由WebView自行加载链接
			return false;
		}
	}

	/*
	 * 系统返回键重写
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after going back. After finish(), false is returned
		// and the event goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
