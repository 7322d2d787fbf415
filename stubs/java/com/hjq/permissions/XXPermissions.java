// Stand-in for XXPermissions: runtime permissions via a headless fragment.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.*;
import java.util.*;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public final class XXPermissions {
    private final Activity activity;
    private String[] permissions = {};

    private XXPermissions(Activity activity) { this.activity = activity; }
    public static XXPermissions with(Activity activity) { return new XXPermissions(activity); }
    public XXPermissions permission(String... permissions) { this.permissions = permissions; return this; }

    /** Needs a FragmentActivity unless all are granted already. */
    public void request(OnPermissionCallback callback) {
        boolean all = true;
        for (String p : permissions) all &= ContextCompat.checkSelfPermission(activity, p) == PERMISSION_GRANTED;
        if (all) {
            callback.onGranted(new ArrayList<>(Arrays.asList(permissions)), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, null).commitAllowingStateLoss();
    }

    /**
     * The permission list is ignored and the app details page always opens, whereas the library
     * picks a settings page to fit the permissions given.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Asks once created, reports the answer and removes itself. */
    public static final class PermissionFragment extends Fragment {
        String[] permissions;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            if (callback != null) requestPermissions(permissions, 1);
            else remove(); // recreated by the system: nobody waits for it
        }

        @Override
        public void onRequestPermissionsResult(int code, String[] asked, int[] results) {
            if (callback == null) return;
            List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < asked.length; i++) {
                if (results[i] == PERMISSION_GRANTED) {
                    granted.add(asked[i]);
                } else {
                    denied.add(asked[i]);
                    never |= !shouldShowRequestPermissionRationale(asked[i]);
                }
            }
            if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) callback.onDenied(denied, never);
            remove();
        }

        private void remove() {
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
