/*
 * A stand-in for the PAX POSLink semi-integration SDK (not served by a registry): a request to close (settle) the terminal's open batch.
 */
package com.pax.poslinksemiintegration.batch;

public class BatchCloseRequest {
}
