/*
 * Contract for types that populate and return a bean from a Context.
 */
package com.calsavo.statistics.bean.request;

import android.content.Context;

public interface BeanFactory<T extends BeanType>{
    T create(Context context);
}
