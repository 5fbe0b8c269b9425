// Stand-in for the Facebook SDK's ShareDialog: show starts the share screen for a result on the
// activity it was built with (the link and quote as extras); the result, routed by CallbackManager
// (see there for the extras), ends in the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 7202;
    public static final String EXTRA_CONTENT_URL = "com.facebook.share.CONTENT_URL";
    public static final String EXTRA_QUOTE = "com.facebook.share.QUOTE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Only link content has a screen here. */
    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.equals(contentType);
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content.getContentUrl() != null)
            intent.putExtra(EXTRA_CONTENT_URL, content.getContentUrl().toString());
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        manager.register(REQUEST_CODE, new CallbackManager.Receiver() {
            @Override
            public void onResult(int resultCode, Intent data) {
                String error = CallbackManager.errorOf(resultCode, data);
                if (error != null)
                    callback.onError(new FacebookException(error));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
