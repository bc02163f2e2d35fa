// Stand-in for the Facebook SDK's sign-in callback: how a sign-in attempt ends.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();
}
