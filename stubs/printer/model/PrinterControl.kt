/*
 * Stand-in for the StarIO10 SDK's type of the part that sends commands to an open printer (the
 * SDK is not served by the registry this project builds from); printer.command.CommandSender is
 * one. The app's copy of the SDK only hands it on, to CommandSetFactory.
 */
package printer.model

interface PrinterControl
