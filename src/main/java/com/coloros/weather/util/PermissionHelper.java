/*
 * Gates an activity's start on Android runtime permissions and reports success through a single
 * Callback. checkPermissions is the entry point. Below Marshmallow it passes at once. When the
 * device has the system alert feature, the app is a system app and the stored flag is still set,
 * it shows a consent dialog whose confirm button grants the missing permissions directly.
 * Otherwise it asks the platform for every declared but ungranted permission with request code
 * 1001. The host activity must forward its permission results to onRequestPermissionsResult, which
 * then calls onGranted, finishes the activity, or shows a warning that can open the app's settings
 * page with request code 1002.
 */
package com.coloros.weather.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.coloros.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class PermissionHelper {

    /**
     * removeSpecialPermissions strips these from the request, denial and grant lists, so they
     * never reach requestPermissions or grantRuntimePermission and never block the callback.
     */
    public static final String[] specialPermissions = new String[]{
            "android.permission.WRITE_SECURE_SETTINGS",
            "android.permission.READ_LOGS",
            "oppo.permission.OPPO_COMPONENT_SAFE",
            "android.permission.GRANT_RUNTIME_PERMISSIONS",
            "android.permission.INSTALL_PACKAGES",
            "android.permission.WRITE_SETTINGS"
    };

    /**
     * Holds the result of the last isAlertPermissionSupported check and is refreshed by
     * needShowRuntimeDialog on each checkPermissions call on M and above.
     */
    private boolean alertSupported;
    /**
     * Maps a permission to the string resource that names it in dialogs. showPermissionDialog
     * looks every entry up without a null check, so its list must hold only these keys;
     * showWarningDialog skips absent ones.
     */
    private static final HashMap<String, Integer> permissionStringIds = new HashMap<String, Integer>();
    /**
     * onRequestPermissionsResult counts a denial only for permissions in this list; a denied
     * permission not listed here does not stop the callback.
     */
    private static final ArrayList<String> runtimePermissions = new ArrayList<String>();
    private Callback callback;
    private Activity activity;

    static {
        permissionStringIds.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.color_runtime_access_fine_location);
        permissionStringIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.color_runtime_write_external_storage);
        permissionStringIds.put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.color_runtime_read_external_storage);

        runtimePermissions.add(Manifest.permission.WRITE_CONTACTS);
        runtimePermissions.add(Manifest.permission.GET_ACCOUNTS);
        runtimePermissions.add(Manifest.permission.READ_CONTACTS);
        runtimePermissions.add(Manifest.permission.READ_CALL_LOG);
        runtimePermissions.add(Manifest.permission.READ_PHONE_STATE);
        runtimePermissions.add(Manifest.permission.CALL_PHONE);
        runtimePermissions.add(Manifest.permission.WRITE_CALL_LOG);
        runtimePermissions.add(Manifest.permission.USE_SIP);
        runtimePermissions.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        runtimePermissions.add(Manifest.permission.ADD_VOICEMAIL);
        runtimePermissions.add(Manifest.permission.READ_CALENDAR);
        runtimePermissions.add(Manifest.permission.WRITE_CALENDAR);
        runtimePermissions.add(Manifest.permission.CAMERA);
        runtimePermissions.add(Manifest.permission.BODY_SENSORS);
        runtimePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        runtimePermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        runtimePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        runtimePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runtimePermissions.add(Manifest.permission.RECORD_AUDIO);
        runtimePermissions.add(Manifest.permission.READ_SMS);
        runtimePermissions.add(Manifest.permission.RECEIVE_WAP_PUSH);
        runtimePermissions.add(Manifest.permission.RECEIVE_MMS);
        runtimePermissions.add(Manifest.permission.RECEIVE_SMS);
        runtimePermissions.add(Manifest.permission.SEND_SMS);
        runtimePermissions.add("android.permission.READ_CELL_BROADCASTS");
    }

    public interface Callback {
        void onGranted();
    }

    public PermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns true when the caller may go on now: at once below M (without calling the callback),
     * or when nothing is missing, after onGranted has already run. Returns false while a dialog or
     * platform request is pending; the callback then fires later, or the activity finishes.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // The consent dialog lists exactly these three permissions, which are the keys of
        // permissionStringIds.
        if (needShowRuntimeDialog(this.activity)) {
            ArrayList<String> permissions = new ArrayList<String>(3);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            showPermissionDialog(permissions);
            return false;
        }
        return requestMissingPermissions(this.activity);
    }

    /**
     * permissions and grantResults must be the parallel arrays from the activity's own result
     * callback. Example: location is denied and rationale is still allowed, storage is granted:
     * rationaleList is [location], deniedList stays empty, request turns false and the activity
     * finishes. If location is instead denied with rationale no longer allowed, deniedList is
     * [location], the warning is shown and the activity stays open.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean request = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int k;
            ArrayList<String> deniedList = new ArrayList<String>();
            ArrayList<String> rationaleList = new ArrayList<String>();
            // Any other request code skips the loop, leaving request true so the callback fires.
            if (1001 == requestCode) {
                k = 0;
                int len = grantResults.length;
                int n = 0;
                // k and n advance together, so permissions[k] is always paired with
                // grantResults[n].
                while (n < len) {
                    int result = grantResults[n];
                    // Any result but PERMISSION_GRANTED means denied.
                    if (result != PackageManager.PERMISSION_GRANTED && runtimePermissions.contains(permissions[k])) {
                        // A false rationale after a denial usually means the user chose not to be
                        // asked again, which only the settings screen can undo; such denials go to
                        // the warning dialog.
                        if (this.activity.shouldShowRequestPermissionRationale(permissions[k])) {
                            rationaleList.add(permissions[k]);
                        } else {
                            deniedList.add(permissions[k]);
                        }
                        // A single counted denial is enough to withhold onGranted.
                        request = false;
                    }
                    k++;
                    n++;
                }
                removeSpecialPermissions(deniedList);
                // If every counted denial still allows a rationale, the activity finishes below;
                // if no denial was counted, the flow continues as granted. Otherwise the
                // warning lists both kinds of denial.
                if (deniedList.isEmpty()) {
                    request = rationaleList.isEmpty();
                } else {
                    deniedList.addAll(rationaleList);
                    showWarningDialog(deniedList);
                }
            }
            if (request) {
                if (this.callback != null) {
                    this.callback.onGranted();
                }
            } else if (deniedList.isEmpty()) {
                // A non-empty deniedList here means the warning dialog is up, so the activity is
                // left for that dialog's buttons to finish it or open settings.
                this.activity.finish();
            }
        }
    }

    /**
     * Edits the list in place and leaves a null or empty list alone. Each special permission is
     * removed once, so a duplicate entry of one would remain.
     */
    private void removeSpecialPermissions(ArrayList<String> permissions) {
        if (permissions != null && permissions.size() >= 1) {
            for (String specialPermission : specialPermissions) {
                if (permissions.contains(specialPermission)) {
                    permissions.remove(specialPermission);
                }
            }
        }
    }

    /**
     * Joins the labels of the given permissions with the localized separator. For example, labels
     * A, B and C become "A<sep>B<sep>C" once the trailing separator is cut, and that text is
     * formatted with the app name into the message. Confirm clears the stored flag, grants every
     * missing non-special declared permission and calls onGranted; cancel or back finishes the
     * activity.
     */
    private void showPermissionDialog(ArrayList<String> permissionList) {
        StringBuilder stringBuilder = new StringBuilder();
        String caesuraSign = this.activity.getString(R.string.caesura_sign);
        for (String permission : permissionList) {
            stringBuilder.append(this.activity.getString(permissionStringIds.get(permission)));
            stringBuilder.append(caesuraSign);
        }
        // The length guard keeps an empty list from deleting past the start of the builder.
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.length() - caesuraSign.length(), stringBuilder.length());
        }
        color.support.v7.app.b.a builder = new color.support.v7.app.b.a(this.activity);
        builder.a(R.string.color_runtime_dialog_title);
        builder.b(this.activity.getString(R.string.color_runtime_dialog_disc, this.activity.getString(R.string.app_name), stringBuilder.toString()));
        builder.a(R.string.color_runtime_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = activity.getSharedPreferences("local_config", Context.MODE_PRIVATE);
                // Writing false makes needShowRuntimeDialog return false from now on, so later
                // checkPermissions calls take the platform request path.
                prefs.edit().putBoolean("cta_dialog_should_show", false).apply();
                PackageManager pm = activity.getPackageManager();
                ArrayList<String> permissions = new ArrayList<String>();
                collectMissingPermissions(activity, permissions);
                removeSpecialPermissions(permissions);
                for (String permission : permissions) {
                    // Granting directly through PackageManager needs system-level privilege; this
                    // dialog is only shown when isAlertPermissionSupported found a system app.
                    pm.grantRuntimePermission(activity.getApplicationContext().getPackageName(), permission, UserHandle.OWNER);
                }
                if (callback != null) {
                    callback.onGranted();
                }
            }
        }).b(R.string.color_runtime_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).a(false).a(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on key down makes one back press finish the activity once; returning
                // false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    activity.finish();
                }
                return false;
            }
        });
        color.support.v7.app.b alertDialog = builder.a();
        alertDialog.show();
        // The message view is looked up after show so that the dialog's content exists; the
        // instanceof test also covers a null result.
        View messageView = alertDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Returns true when every permission the manifest requests is granted, and appends each
     * ungranted one to a non-null requestList. If the package info is not found, the result stays
     * true and the list is untouched, so callers see nothing missing.
     */
    private boolean collectMissingPermissions(Context context, List<String> requestList) {
        boolean res = true;
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                int i = 0;
                int length = permissions.length;
                while (i < length) {
                    String permission = permissions[i];
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        res = false;
                        if (requestList != null) {
                            requestList.add(permission);
                        }
                    }
                    i++;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return res;
    }

    /**
     * Example: the manifest requests location and WRITE_SETTINGS, and neither is granted.
     * WRITE_SETTINGS is stripped, location is requested with code 1001, and the method returns
     * false. When nothing is left, onGranted runs synchronously and the method returns true.
     */
    private boolean requestMissingPermissions(Activity activity) {
        ArrayList<String> requestList = new ArrayList<String>();
        collectMissingPermissions(activity, requestList);
        removeSpecialPermissions(requestList);
        if (requestList.isEmpty()) {
            if (this.callback != null) {
                this.callback.onGranted();
            }
            return true;
        } else {
            String[] requestPermissions = new String[requestList.size()];
            for (int index = 0; index < requestList.size(); index++) {
                requestPermissions[index] = requestList.get(index);
            }
            this.activity.requestPermissions(requestPermissions, 1001);
            return false;
        }
    }

    /**
     * Confirm opens the app details settings screen with request code 1002 and dismisses the
     * dialog, leaving the activity open. Cancel or back finishes the activity. The message is a
     * fixed resource string.
     */
    private void showWarningDialog(ArrayList<String> deniedPermissions) {
        color.support.v7.app.b.a dialogbuilder = new color.support.v7.app.b.a(this.activity);
        StringBuilder stringBuilder = new StringBuilder();
        String caesuraSign = this.activity.getString(R.string.caesura_sign);
        for (String deniedPermission : deniedPermissions) {
            if (permissionStringIds.get(deniedPermission) != null) {
                stringBuilder.append(this.activity.getString(permissionStringIds.get(deniedPermission)));
                stringBuilder.append(caesuraSign);
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.length() - caesuraSign.length(), stringBuilder.length());
        }
        dialogbuilder.a(this.activity.getString(R.string.color_runtime_warning_dialog_disc_weather));
        dialogbuilder.a(R.string.color_runtime_warning_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", WeatherUtils.getAppPackageName(), null);
                intent.setData(uri);
                try {
                    // A failure to launch settings is swallowed, and the dialog is dismissed
                    // either way.
                    activity.startActivityForResult(intent, 1002);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        });
        dialogbuilder.a(false);
        dialogbuilder.b(R.string.color_runtime_warning_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        }).a(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    activity.finish();
                }
                return false;
            }
        });
        color.support.v7.app.b alertDialog = dialogbuilder.a();
        alertDialog.show();
        View messageView = alertDialog.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            ((TextView) messageView).setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Both checks always run, so alertSupported is refreshed even when the stored flag is already
     * cleared.
     */
    private boolean needShowRuntimeDialog(Activity activity) {
        boolean show = false;
        this.alertSupported = isAlertPermissionSupported(activity);
        boolean showCta = shouldShowCtaDialog(activity);
        if (this.alertSupported && showCta) {
            show = true;
        }
        return show;
    }

    private boolean isAlertPermissionSupported(Activity activity) {
        // Requires both the system feature and PermissionUtils.isSystemApp, since the consent path
        // grants permissions directly.
        return activity.getPackageManager().hasSystemFeature("oppo.runtime.permission.alert.support")
                && PermissionUtils.isSystemApp(activity);
    }

    private boolean shouldShowCtaDialog(Activity activity) {
        // The flag defaults to true, so the consent dialog keeps appearing until its confirm
        // button writes false to the same "local_config" preferences.
        return activity.getSharedPreferences("local_config", Context.MODE_PRIVATE).getBoolean("cta_dialog_should_show", true);
    }
}
