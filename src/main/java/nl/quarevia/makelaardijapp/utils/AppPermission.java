package nl.quarevia.makelaardijapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple helper to request the same runtime permissions.
 * Note: for this helper to work correctly:
 * 1) you must define permissions in the android manifest file (e.g. <uses-permission android:name="android.permission.CAMERA" />)
 * 2) you must override onRequestPermissionsResult(int, String[], int[]) and call on it this classes onRequestPermissionsResult method
 */
public final class AppPermission {

	/**
	 * Preference key per permission; its value is true from the moment the permission is first
	 * requested until it is seen granted.
	 */
	private static final String PERMISSION_REQUESTED_PREFIX = "permissionrequested_";

	//Callback on request permissions
	public interface PermissionAffirmativeCallback {

		/*
		 * Callback for requested permissions result.
		 *
		 * @param permissionMap all requested permissions mapped to the result from confirmation (true=granted, false=denied)
		 * @param isAllGranted true in case all requested permissions has been granted, otherwise false
		 * @param denied_dialog_prompt true dialog prompt or denied prompt has been shown to user, otherwise false
		 */
		void onPermissionConfirmed(Map<String, Boolean> permissionMap, boolean isAllGranted, boolean denied_dialog_prompt);
	}

	//Variables
	private List<String> permissionsToRequest = new ArrayList<String>();									// Permissions which we are requesting
	private Activity mActivity;																		// Current activity which calls requesting permissions
	private PermissionAffirmativeCallback mAffirmativeCallback;										// The callback invoked in case permissions are confirmed
	private int mRequestCode;																		// Request code which is used within #onRequestPermissionsResult

	//Permission dialog configuration options
	private boolean showDeniedDialog;																// determines if we show denied prompt
	private boolean forcePrompt;																	// determines if we offer user to go to setting and grant permission,useful in case user checked 'never ask again'
	private String mDeniedMsg;																		// denied message which is shown to the user. Note: only required in case 'showDeniedDialog' is true
	private String mDeniedNeverAskTitle;															// denied message title if user checked 'never ask again'. Note: only required in case 'forcePrompt' is true
	private String mDeniedNeverAskMsg;																// denied message content if user checked 'never ask again'. Note: only required in case 'forcePrompt' is true
	private final SharedPreferences sharedPreferences;												// shared preferences object

	public AppPermission(Activity activity, int mRequestCode) {
		this.mActivity = activity;
		this.mRequestCode = mRequestCode;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
	}

	/**	Define the callback to get the result from requesting permissions  */
	public void setmAffirmativeCallback(PermissionAffirmativeCallback mAffirmativeCallback) {
		this.mAffirmativeCallback = mAffirmativeCallback;
	}

	/**	Define permission to be added to requested list */
	public void addPermission(String manifestPermission) {
		permissionsToRequest.add(manifestPermission);
	}

	/**	Define if denied message dialog should be shown */
	public void setShowDeniedDialog(boolean showDeniedDialog) {
		this.showDeniedDialog = showDeniedDialog;
	}

	/** Define if application should prompt user to go to settings and grant permissions in case he checked 'never ask again' */
	public void setForcePrompt(boolean forceNeverAsk) {
		this.forcePrompt = forceNeverAsk;
	}

	/** Set the denied message which is shown to user in case he declined permissions */
	public void setmDeniedMsg(String mDeniedMsg) {
		this.mDeniedMsg = mDeniedMsg;
	}

	/** Set denied message title if user checked 'never ask again' */
	public void setmDeniedNeverAskTitle(String mDeniedNeverAskTitle) {
		this.mDeniedNeverAskTitle = mDeniedNeverAskTitle;
	}

	/** Set denied message content if user checked 'never ask again'. Note: you can describe the benefits of permission usage etc. */
	public void setmDeniedNeverAskMsg(String mDeniedNeverAskMsg) {
		this.mDeniedNeverAskMsg = mDeniedNeverAskMsg;
	}

	/** Main execution which checks if callback is required and permissions are granted */
	public void checkPermission() {
		// validate permissions setup
		validate();
		// validate permissions for specific Android needs
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Stops at the first permission that is missing; the request then asks for the whole
			// list again, including any that were already granted.
			for (String permisionToRequest:permissionsToRequest) {
				// simple check to make sure permissins are granted
				if (!isAuthorized(mActivity, permisionToRequest)) {
					// user has denied this permission before without checking 'never ask again', so ask again
					if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permisionToRequest)) {
						requestPermissions();
						return;
					}
					// has been user asked for this permission before at all?
					if (!isBeenRequested(permisionToRequest)) {
						// user has not been asked for permission so we want explicitly to request permissions
						markPermissionRequested(permisionToRequest, true);
						requestPermissions();
						return;
					} else if (forcePrompt) {
						// user has checked 'dont ask again' and thus he could go to settings and manually grant permissions
						promptSettings();
						return;
					}
					// Already asked and forcePrompt is off: no dialog is possible, so the callback
					// reports the denied state.
					break;
				}
			}
			// no request is needed, so let's execute callback
			executeCallback(false);
		} else {
			// all permissions has been granted at installation
			executeCallback(false);
		}
	}

	private void markPermissionRequested(String permissionToRequest, boolean isAsked) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PERMISSION_REQUESTED_PREFIX + permissionToRequest, isAsked);
		editor.apply();
	}

	private void validate() {
		// basic validation
		if (permissionsToRequest.isEmpty()) {
			// These checks throw before any request, so a misconfigured helper fails at once
			// rather than later opening a dialog with a null message.
			throw new IllegalStateException("No requested permissions given.");
		}
		if (showDeniedDialog && Utils.isEmpty(mDeniedMsg)) {
			throw new IllegalStateException("Denied message is empty");
		}
		if(forcePrompt) {
			if(Utils.isEmpty(mDeniedNeverAskTitle) || Utils.isEmpty(mDeniedNeverAskMsg)) {
				throw new IllegalStateException("No 'never ask title and message' are defined.");
			}
		}
	}

	private boolean isBeenRequested(String permissionToRequest) {
		return sharedPreferences.getBoolean(PERMISSION_REQUESTED_PREFIX + permissionToRequest, false);
	}

	private void executeCallback(boolean dialog_prompted) {
		// With no callback set, the result is dropped without notice.
		if (mAffirmativeCallback != null) {
			boolean isAllGranted = true;
			Map<String, Boolean> permissionMap = new LinkedHashMap<String, Boolean>(permissionsToRequest.size());
			for(String permission:permissionsToRequest) {
				boolean granted = isAuthorized(mActivity, permission);
				permissionMap.put(permission, granted);
				if(granted) {
					// Clears the flag once a permission is granted, so a later revocation is
					// handled as a first request again.
					markPermissionRequested(permission, false);
				}else {
					isAllGranted = false;
				}
			}
			mAffirmativeCallback.onPermissionConfirmed(permissionMap, isAllGranted, dialog_prompted);
		}
	}

	/**
	 * Checks if provided Context has been granted permission or not
	 *
	 * @return true in case permission has been granted, otherwise false
	 */
	public static boolean isAuthorized(Context context, String mManifestPersmission) {
		return ActivityCompat.checkSelfPermission(context, mManifestPersmission) == PackageManager.PERMISSION_GRANTED;
	}

	private void requestPermissions() {
		String[] requestPermissions = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
		ActivityCompat.requestPermissions(mActivity, requestPermissions, mRequestCode);
	}

	/** Activities must override onRequestPermissionsResult and call this method in order to make this work */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results with another request code are ignored, so the same activity can run more than
		// one helper side by side.
		if (permissions != null && grantResults != null) {
			if(requestCode == mRequestCode) {
				Map<String, Boolean> permissionMap = new LinkedHashMap<String, Boolean>(permissions.length);
				boolean isAllGranted = true;
				for (int x=0; x < permissions.length; x++) {
					// Assumes grantResults has the same length as permissions; an empty result
					// from a cancelled request yields isAllGranted true.
					boolean granted = grantResults[x] == PackageManager.PERMISSION_GRANTED;
					permissionMap.put(permissions[x], granted);
					if (!granted) {
						isAllGranted = false;
					}
				}
				if (!isAllGranted) {
					for (Map.Entry<String, Boolean> grantMapEntry:permissionMap.entrySet()) {
						String key = grantMapEntry.getKey();
						Boolean isGranted = grantMapEntry.getValue();
						// Only the first denied permission is acted on, and then the method
						// returns; the callback follows a dialog when one is set, else it comes at once.
						if (!isGranted) {
							// uh oh, user is kind of angry, we can offer to go to settings and grant permission or just show denied message
							// note: only if requirement to do so has been given
							if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, key)) {
								if (showDeniedDialog) {
									// show denied dialog
									showDeniedDialog();
								} else {
									executeCallback(true);
								}
							} else if (forcePrompt) {
								// the user has checked "never ask again" or device policy has been applied which denies permission
								promptSettings();
							} else {
								executeCallback(true);
							}

							return;
						}
					}
				} else {
					executeCallback(true);
				}
			}
		}
	}

	/**
	 * Simple dialog which tells user can try to grant permission or close request.
	 * Note: in case user decides to try again, we should display him the big picture again why these permissions were requested.
	 */
	private void showDeniedDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle("Toegang geweigerd");
		alert.setMessage(mDeniedMsg);
		alert.setPositiveButton("IK WEET HET ZEKER", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if(forcePrompt) {
					// With forcePrompt on, confirming the denial leads on to the settings prompt
					// instead of reporting the result.
					promptSettings();
				}
				else
				executeCallback(true);
			}
		});
		alert.setNegativeButton("OPNIEUW", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Retrying goes straight to the system request without running checkPermission
				// again.
				requestPermissions();
			}
		});
		alert.show();
	}

	/**
	 * Simple dialog to prompt user to go settings and grants permissions for this application.
	 */
	private void promptSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(mDeniedNeverAskTitle);
		builder.setMessage(mDeniedNeverAskMsg);
		// Not cancelable, so the user must choose a button and a callback path always follows,
		// except when opening settings.
		builder.setCancelable(false);
		builder.setPositiveButton("Open instellingen", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No callback is called after settings is opened; the caller has to check again
				// when the activity resumes.
				goToSettings();
			}
		});
		builder.setNegativeButton("Annuleer", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				executeCallback(true);
			}
		});

		builder.show();
	}

	/**
	 * Helper method to navigate user to application settings through settings page
	 */
	private void goToSettings() {
		Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		// The settings screen is started in a task of its own.
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(myAppSettings);

	}
}
