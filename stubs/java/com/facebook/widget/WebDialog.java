// Stand-in for the Facebook SDK's WebDialog: a plain Dialog holding its action and parameters; the
// person's answer comes through complete(Bundle) or cancel(), which tests call.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /** Builds a dialog for one action; the two builders below differ only in their action. */
    public static class Builder {
        private final Context context;
        private final Session session;
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        Builder(Context context, Session session, String action, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.action = action;
            this.parameters = parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, action, parameters, listener);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "feed", parameters);
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(context, session, "apprequests", parameters);
        }
    }

    /** What the dialog asks for ("feed" or "apprequests") and with which parameters. */
    public final String action;
    public final Bundle parameters;

    private final Session session;
    private OnCompleteListener listener;

    private WebDialog(Context context, Session session, String action, Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.session = session;
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    @Override
    public void show() {
        if (session == null || !session.isOpened()) {
            finish(null, new FacebookException("No open session"));
        } else {
            super.show();
        }
    }

    /** The person's answer: the values the dialog returns. */
    public void complete(Bundle values) {
        finish(values, null);
    }

    @Override
    public void cancel() {
        finish(null, new FacebookOperationCanceledException("Dialog cancelled"));
    }

    private void finish(Bundle values, FacebookException error) {
        dismiss();
        OnCompleteListener l = listener;
        listener = null;
        if (l != null) {
            l.onComplete(values, error);
        }
    }
}
