package app.photo.core.helper;

/** Holds what to do once the permissions asked for are granted. */
public class PermissionRequester {
    public Callback callback;

    public interface Callback {
        /**
         * requestCode is the one the permissions were asked with, so one callback can tell the
         * requests apart.
         */
        void onGranted(int requestCode);
    }
}
