/*
 * Stand-in for the phone's SMS library (flysms), which can't be had here: only the members that
 * midlet.NumberForm calls.
 */
package flysms;

public interface SmsListener {

	void onSent();

	void onError(Exception e);
}
