package com.lanrato.riversdk.billing;

/**
 * How product lookups of a purchase request may be cached (a request always carries one).
 */
public class ProductCacheSettings {
}
