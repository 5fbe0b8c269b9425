package com.zaltalin.allianceatwar;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.e;
import com.yanzhenjie.permission.g;

import java.util.List;

/**
 * <p>Fixed display dialog.</p>
 */
public final class DefaultRationale implements e {

    @Override
    public void a(final Context context, final List<String> list, final g executor) {
        String message = context.getString(R.string.message_permission_rationale,
            TextUtils.join("\n", Permission.a(context, list)));

        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.title_dialog)
            .setMessage(message)
            .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.b();// Execution of authorization.
                }
            })
            .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.c();// Termination authorization.
                }
            })
            .show();
    }
}
