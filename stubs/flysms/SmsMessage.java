/*
 * Stand-in for the phone's SMS library (flysms), which can't be had here: only the members that
 * midlet.NumberForm calls.
 */
package flysms;

public final class SmsMessage {

	final String address;
	final String text;

	public SmsMessage(String address, String port, String text) {
		this.address = address;
		this.text = text;
	}
}
