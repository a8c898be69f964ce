package unnamed;

import android.content.Context;

/**
 * Resolves the string resources a DialogOptions names into the texts ConfirmDialog shows.
 */
class DialogStrings {

    private final Context context;
    private final DialogOptions options;

    DialogStrings(Context context, DialogOptions options) {
        this.context = context;
        this.options = options;
    }

    String getTitle() {
        return context.getString(options.titleResId);
    }

    String getMessage() {
        return context.getString(options.messageResId);
    }

    String getConfirmButtonTitle() {
        return context.getString(options.confirmButtonTitleResId);
    }

    String getDeclineButtonTitle() {
        return context.getString(options.declineButtonTitleResId);
    }

    String getAlwaysConfirmButtonTitle() {
        return context.getString(options.alwaysConfirmButtonTitleResId);
    }
}
