/*
 * Base link of an interceptor chain that holds the next link and forwards to it, returning false
 * when none remains.
 */
package com.coloros.screenrecorder.interceptor;

import android.app.Activity;

public abstract class AbstractInterceptor implements Interceptor {
    protected Interceptor next;

    public AbstractInterceptor(Interceptor nextInterceptor) {
        this.next = nextInterceptor;
    }

    @Override
    public boolean intercept(Activity activity) {
        return this.next != null && this.next.intercept(activity);
    }
}
