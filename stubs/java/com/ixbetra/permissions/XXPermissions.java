// Stand-in for the XXPermissions library: checks through checkSelfPermission and asks through a headless fragment.
package com.ixbetra.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private boolean constant;
    private String[] permissions = new String[0];

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /**
     * Asks checkSelfPermission for each permission on any API level; the library treats every
     * permission as granted below Android 6.0.
     */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks again after a refusal that is not permanent. */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermission callback) {
        if (isHasPermission(activity, permissions)) {
            callback.hasPermission(new ArrayList<String>(Arrays.asList(permissions)), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.constant = constant;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, PermissionFragment.TAG)
                .commitAllowingStateLoss();
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Headless fragment that asks the host for the permissions and reports the answer. */
    public static final class PermissionFragment extends Fragment {
        public static final String TAG = "XXPermissions";
        public static final int REQUEST_CODE = 7301;

        String[] permissions;
        boolean constant;
        OnPermission callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated without a pending request.
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < asked.length; i++) {
                (results[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(asked[i]);
            }
            if (asked.length == 0) {
                // The request was interrupted: nothing was granted.
                denied.addAll(Arrays.asList(permissions));
            }
            if (denied.isEmpty()) {
                remove();
                callback.hasPermission(granted, true);
                return;
            }
            boolean never = false;
            boolean askAgain = false;
            for (String permission : denied) {
                if (shouldShowRequestPermissionRationale(permission)) {
                    askAgain = true;
                } else {
                    never = true;
                }
            }
            if (constant && askAgain) {
                requestPermissions(permissions, REQUEST_CODE);
                return;
            }
            remove();
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, false);
            }
            callback.noPermission(denied, never);
        }

        private void remove() {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
