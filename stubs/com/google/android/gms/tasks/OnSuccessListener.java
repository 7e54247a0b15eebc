// Stand-in for Google Play services' success listener (com.google.android.gms.tasks), not on Maven
// Central.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
