/*
 * One callback, onTrigger, that receives an integer trigger value.
 */
package co.brivalix.triggers;

public interface TriggerListener {
	void onTrigger(int trigger);
}
