/* Stand-in for the Play Store's in-app update service: receives a check's result. */
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
