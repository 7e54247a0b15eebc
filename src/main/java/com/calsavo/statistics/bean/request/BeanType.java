/*
 * Empty marker interface that bounds BeanFactory's type parameter.
 */
package com.calsavo.statistics.bean.request;

public interface BeanType {
}
