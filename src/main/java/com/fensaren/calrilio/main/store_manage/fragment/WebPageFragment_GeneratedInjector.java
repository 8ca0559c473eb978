/*
 * Hand-written in place of Hilt's generated entry point: Hilt_WebPageFragment has the fragment graph inject a
 * WebPageFragment through it.
 */
package com.fensaren.calrilio.main.store_manage.fragment;

public interface WebPageFragment_GeneratedInjector {
    void inject(WebPageFragment target);
}
