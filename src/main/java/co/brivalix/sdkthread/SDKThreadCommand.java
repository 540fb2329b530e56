package co.brivalix.sdkthread;

/**
 * A unit of work run in order on the SDK thread.
 */
public interface SDKThreadCommand extends Runnable {
}
