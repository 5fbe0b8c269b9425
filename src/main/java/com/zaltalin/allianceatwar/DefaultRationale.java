/*
 * Shows a dialog that cannot be cancelled, listing the requested permissions as readable names,
 * one per line. The user's choice is passed back to the AndPermission RequestExecutor.
 */
package com.zaltalin.allianceatwar;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

/**
 * <p>Fixed display dialog.</p>
 */
public final class DefaultRationale implements Rationale {

    @Override
    public void showRationale(final Context context, final List<String> list, final RequestExecutor executor) {
        String message = context.getString(R.string.message_permission_rationale,
            TextUtils.join("\n", Permission.transformText(context, list)));

        // Because it cannot be cancelled, the dialog can only close through one of its two
        // buttons, and each button hands the decision to the executor.
        new AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(R.string.title_dialog)
            .setMessage(message)
            .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.execute();// Execution of authorization.
                }
            })
            .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    executor.cancel();// Termination authorization.
                }
            })
            .show();
    }
}
