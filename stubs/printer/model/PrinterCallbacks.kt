/*
 * Stand-in for the StarIO10 SDK's delegate types through which an open printer reports to the app
 * (the SDK is not served by the registry this project builds from): printer status, errors, the
 * receipt (input-device) replies and the cash drawer. The app's copy of the SDK only hands them
 * on to printer.session.PrinterHandlerFactory, so they declare nothing of their own.
 */
package printer.model

interface StatusCallback

interface ErrorCallback

interface ReceiptCallback

interface CashDrawerCallback
