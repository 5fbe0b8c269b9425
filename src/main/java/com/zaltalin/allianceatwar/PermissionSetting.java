/*
 * Shows a dialog that cannot be cancelled, naming permissions that keep failing. The positive
 * button runs the AndPermission SettingService, which opens the system permission settings, and
 * the negative button cancels it.
 */
package com.zaltalin.allianceatwar;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import java.util.List;

/**
 * <p>Dialog offering to open the permission settings for permissions that keep failing.</p>
 */
public final class PermissionSetting {

    private final Context context;

    public PermissionSetting(Context context) {
        this.context = context;
    }

    public void showSettingDialog(List<String> perms) {
        // Converts raw permission strings into readable names before they are joined line by line
        // into the message.
        List<String> list = Permission.transformText(context, perms);
        String message = context.getString(R.string.message_permission_always_failed,
            TextUtils.join("\n", list));

        // Created before the dialog and declared final so that both button listeners can reach the
        // same request.
        final SettingService request = AndPermission.permissionSetting(context);
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.title_dialog)
            .setMessage(message)
            .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.execute();
                }
            })
            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.cancel();// user abort
                }
            })
            .show();
    }
}
