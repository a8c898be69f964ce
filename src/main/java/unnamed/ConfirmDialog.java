/*
 * Builds a non-cancelable alert dialog with a scrolling, auto-linked message and up to three
 * buttons, and lets a caller block until one of them is pressed. Each button handler records its
 * answer in a DismissLatch and releases it. After that, awaitResult returns and isConfirmed
 * reports the answer. Call show and then awaitResult from a thread other than the UI thread,
 * because the button handlers run on the UI thread and waiting there would keep them from running.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

class ConfirmDialog {

    interface ResultCallback {
        void onResult(boolean isDontAskAgain);
    }

    /**
     * confirmed is written before countDown. The latch's happens-before guarantee makes that value
     * visible to the thread returning from await.
     */
    static class DismissLatch {
        private boolean confirmed = false;
        private final CountDownLatch latch = new CountDownLatch(1);

        private DismissLatch() {
        }

        void setConfirmed(boolean confirmed) {
            this.confirmed = confirmed;
            latch.countDown();
        }

        boolean isConfirmed() {
            return confirmed;
        }

        /**
         * An interrupt ends the wait early, and isConfirmed then reports false unless a button had
         * already been pressed.
         */
        void await() {
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    public static ConfirmDialog create(Activity activity, DialogOptions options, final ResultCallback callback) {
        final DismissLatch result = new DismissLatch();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogStrings resourceController = new DialogStrings(activity, options);
        ScrollView body = buildScrollView(activity, resourceController.getMessage());
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.setConfirmed(true);
                dialog.dismiss();
            }
        };
        // setCancelable(false) keeps back presses and outside taps from dismissing the dialog, so
        // the latch is released only through a button. The confirm button is always present.
        builder.setView(body).setTitle(resourceController.getTitle()).setCancelable(false).setNeutralButton(resourceController.getConfirmButtonTitle(), confirmListener);
        if (options.showDeclineButton) {
            DialogInterface.OnClickListener declineListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    result.setConfirmed(false);
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(resourceController.getDeclineButtonTitle(), declineListener);
        }
        // Only this button calls the callback, with true. It does so before releasing the latch,
        // so the callback has run by the time awaitResult returns.
        if (options.showAlwaysConfirmButton) {
            DialogInterface.OnClickListener alwaysConfirmListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(true);
                    result.setConfirmed(true);
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(resourceController.getAlwaysConfirmButtonTitle(), alwaysConfirmListener);
        }

       return new ConfirmDialog(builder, result);
    }

    private static ScrollView buildScrollView(Activity activity, String message) {
        float scale = activity.getResources()
                .getDisplayMetrics().density;
        int dp5 = dp(scale, 5);
        TextView messageView = new TextView(activity);
        messageView.setAutoLinkMask(Linkify.ALL);
        messageView.setText(message);
        messageView.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        messageView.setPadding(dp5, dp5, dp5, dp5);
        messageView.setFocusable(false);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setPadding(dp(scale, 14), dp(scale, 2), dp(scale, 10), dp(scale, 12));
        scrollView.addView(messageView);
        return scrollView;
    }

    /**
     * Converts dp to pixels by truncation: at density 2.75, dp(2.75, 5) gives 13, not 14.
     */
    private static int dp(float f, int i) {
        return (int) (i * f);
    }

    private final AlertDialog.Builder builder;
    private final DismissLatch result;

    private ConfirmDialog(AlertDialog.Builder builder, DismissLatch result) {
        this.result = result;
        this.builder = builder;
    }

    public void show() {
        builder.show();
    }

    public void awaitResult() {
        result.await();
    }

    public boolean isConfirmed() {
        return result.isConfirmed();
    }
}
