/*
 * Hand-written in place of Hilt's generated entry point: Hilt_CDSFragment has the fragment graph
 * inject a CDSFragment through it.
 */
package cdscomponent;

import com.fensaren.calrilio.main.cds.CDSFragment;

public interface CDSFragmentComponent {
    void inject(CDSFragment fragment);
}
