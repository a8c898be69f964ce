package unnamed;

/**
 * What a ConfirmDialog shows: string resource ids for its title, message and button titles, and
 * whether the decline and always-confirm buttons appear.
 */
class DialogOptions {

    int titleResId;
    int messageResId;
    int confirmButtonTitleResId;
    int declineButtonTitleResId;
    int alwaysConfirmButtonTitleResId;

    boolean showDeclineButton;
    boolean showAlwaysConfirmButton;
}
