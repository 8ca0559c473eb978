/*
 * A delivery platform's repository: it makes that platform's calls (RequestExecutor) and names the
 * platform they are for.
 */
package repository

import remote.RequestExecutor

interface DeliveryRepository : RequestExecutor
