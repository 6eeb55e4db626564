/*
 * Shows the portal site in a WebView and keeps a login session around it. On create it may store a
 * deep-link path from the intent extras. signIn then either loads the last saved portal URL, when
 * a username is stored, or shows a login dialog. CheckLogin verifies the dialog's credentials in
 * the background before posting them to the portal's redirect endpoint. The saved-URL preference
 * is written on pause and reset whenever a login or logout page finishes loading, which also
 * starts Logout; Logout clears the username and calls signIn again.
 */
package nl.quarevia.makelaardijapp.tabs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import nl.quarevia.makelaardijapp.R;
import nl.quarevia.makelaardijapp.utils.JSONParser;
import nl.quarevia.makelaardijapp.utils.MakelaardijUtils;

import org.json.JSONObject;

public class MijnNVMActivity extends Activity {

	private MijnNVMActivity activity;
	private Dialog loginDialog;
	private WebView webView;
	private static final String KI_SAVED_URL = "KI_SAVED_URL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// createInstance must run before onResume and onPause call
		// CookieSyncManager.getInstance(), which throws IllegalStateException if no instance
		// exists.
		CookieSyncManager.createInstance(this);
		super.onCreate(savedInstanceState);
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.tab_mijnnvm);

		webView = (WebView) findViewById(R.id.mijnnvm);
	    webView.setWebViewClient(new MyWebViewClient());
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("openurl")) {
				String url = extras.getString("openurl");
				if(url!=null) {
					// The extra is treated as a path under the portal root. Storing it before
					// signIn means signIn opens it straight away when a username is already
					// stored.
					saveUrl("https://portal.example"+url);
				}
			}
		}

		signIn();
	}

	@Override
	protected void onResume() {
		CookieSyncManager.getInstance().startSync();
		super.onResume();
	}

    @Override
	protected void onPause() {
		CookieSyncManager.getInstance().stopSync();
		// The page open at pause time becomes the start page for the next signIn.
		saveUrl();
		super.onPause();
	}

	private void saveUrl() {
		String url = webView.getUrl();
		saveUrl(url);
	}

	/**
	 * A null URL or one outside the portal becomes the portal root. URLs containing "login"
	 * anywhere, or "logout=1", are not stored, so the previous saved value stays. saveUrl(null)
	 * therefore stores the root, which is how onPageFinished resets the start page.
	 */
	private void saveUrl(String url) {
		if (url == null) {
			url = "https://portal.example";
		}
		if (url.indexOf("https://portal.example") < 0) {
			// if the user navigated away from the intranet site, save its root instead
			url = "https://portal.example";
		}
		// avoid saving the login or logout URL
		if (!url.contains("login") && !url.contains("logout=1")) {
			MakelaardijUtils.savePreference(activity, KI_SAVED_URL, url);
		}
	}

	private void signIn() {

		String username = MakelaardijUtils.getPreference(this, "__USERNAME__");
		// An empty username means nobody is logged in, so the login dialog is shown instead of a
		// page.
		if (!username.isEmpty()) {
			String url = MakelaardijUtils.getPreference(activity, KI_SAVED_URL);
			if (!url.isEmpty()) {
				webView.loadUrl(url);
			} else {
				webView.loadUrl("https://portal.example");
			}
		} else {

			loginDialog = new Dialog(this);
			loginDialog.setContentView(R.layout.login);
			loginDialog.setTitle("Inloggen");

			final EditText editTextUserName = (EditText) loginDialog.findViewById(R.id.editTextUserNameToLogin);
			final EditText editTextPassword = (EditText) loginDialog.findViewById(R.id.editTextPasswordToLogin);

			Button btnSignIn = (Button) loginDialog.findViewById(R.id.buttonSignIn);

			btnSignIn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final String username = editTextUserName.getText().toString();
					final String password = editTextPassword.getText().toString();

					// The dialog closes before the check; on failure CheckLogin calls signIn,
					// which builds a new dialog.
					loginDialog.dismiss();

					new CheckLogin().execute(username, password);
				}
			});

			if (!loginDialog.isShowing())
				loginDialog.show();
		}
	}

	/**
	 * Removes the stored username before calling the logout URL, so the signIn in onPostExecute
	 * always finds it empty and shows the login dialog. The server response is ignored.
	 */
	private class Logout extends AsyncTask<String, Void, Boolean> {

		private String username;

		@Override
		protected Boolean doInBackground(String... params) {

			username = params[0];

			MakelaardijUtils.removePreference(activity, "__USERNAME__");
			String urlParameter = MakelaardijUtils.getKIUrl(activity, username, null, true);

			JSONParser jsonParser = new JSONParser();
			jsonParser.getJSONFromUrl(urlParameter);

			return true;
		}

		protected void onPostExecute(Boolean b) {
			signIn();
		}
	}

	/**
	 * Success means only that the login URL returned a parsable JSON object; the object's contents
	 * are not inspected.
	 */
	private class CheckLogin extends AsyncTask<String, Void, Boolean> {

		private String username;
		private String password;

		@Override
		protected Boolean doInBackground(String... params) {

			username = params[0];
			password = params[1];

			String urlParameter = MakelaardijUtils.getKIUrl(activity, username, password, false);

			JSONParser jsonParser = new JSONParser();
			JSONObject json = jsonParser.getJSONFromUrl(urlParameter);

			if (json == null) {
				return false;
			} else {
				return true;
			}

		}

		protected void onPostExecute(Boolean b) {

			if (b) {
				MakelaardijUtils.savePreference(activity, "__USERNAME__", username);
				String postData = "username=%s&password=%s";
				// Uri.encode percent-escapes '&' and '=' so they cannot split the form fields; a
				// password "a&b" is sent as "a%26b".
				String redirectData = String.format(postData, Uri.encode(username), Uri.encode(password));
				// The credentials go as a POST body, so the portal session starts in the WebView's
				// own cookie store.
				webView.postUrl("https://portal.example/Redirect/", redirectData.getBytes());

			} else {
				signIn();
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {

		private ProgressDialog dialog = new ProgressDialog(MijnNVMActivity.this);

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Every link is loaded inside this WebView instead of being handed to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view,
				int errorCode,
				String description,
				String failingUrl) {

			// Any load error drops both the login and the start page, so the next signIn asks for
			// credentials and opens the root.
			MakelaardijUtils.removePreference(activity, "__USERNAME__");
			MakelaardijUtils.removePreference(activity, KI_SAVED_URL);

			signIn();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			dialog.setMessage("Gegevens worden opgehaald...");
			dialog.show();
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// a login or logout page was reached: reset the saved URL and log out
			if(url.contains("logout=1") || url.contains("login")){
				saveUrl(null);
				String username = MakelaardijUtils.getPreference(activity, "__USERNAME__");
				if (username.isEmpty()) {
					signIn();
				} else {
					new Logout().execute(username);
				}
			}
		}
	}
}
