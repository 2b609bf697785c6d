/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions of the RxPermissions library (not on any
 * registry we reach). requestEachCombined checks each permission with the platform; when some are
 * missing it asks for them with Activity.requestPermissions and, when the activity comes back to
 * the front after the request (paused, then resumed), checks them again. It emits one combined
 * Permission on the main thread, granted only when every permission is granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static final int REQUEST_CODE = 42;

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> missing = missing(permissions);
                if (missing.isEmpty()) {
                    emitter.onNext(combined(permissions));
                    emitter.onComplete();
                    return;
                }
                final Application app = mActivity.getApplication();
                // This stub learns the outcome by waiting for the activity to be paused and
                // resumed around the request, then checking the permissions again. The library
                // instead receives onRequestPermissionsResult through a headless fragment it adds
                // to the activity.
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    private boolean paused;

                    @Override
                    public void onActivityPaused(Activity activity) {
                        if (activity == mActivity) paused = true;
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        if (activity != mActivity || !paused) return;
                        app.unregisterActivityLifecycleCallbacks(this);
                        emitter.onNext(combined(permissions));
                        emitter.onComplete();
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        if (activity == mActivity) app.unregisterActivityLifecycleCallbacks(this);
                    }

                    @Override public void onActivityCreated(Activity activity, Bundle state) {}
                    @Override public void onActivityStarted(Activity activity) {}
                    @Override public void onActivityStopped(Activity activity) {}
                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
                });
                mActivity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        });
    }

    private List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 23) return missing;
        for (String p : permissions) {
            if (mActivity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing;
    }

    private Permission combined(String[] permissions) {
        boolean rationale = false;
        List<String> missing = missing(permissions);
        for (String p : missing) {
            rationale |= mActivity.shouldShowRequestPermissionRationale(p);
        }
        return new Permission(TextUtils.join(", ", permissions), missing.isEmpty(), rationale);
    }
}
