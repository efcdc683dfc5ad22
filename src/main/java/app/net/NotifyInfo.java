/*
 * Holds one notify result: the delay in milliseconds before the next check, and an update count.
 */
package app.net;

public class NotifyInfo {
	
	private long nextTime;
	
	private int total;

	public NotifyInfo(long nextTime, int total) {
		this.nextTime = nextTime;
		this.total = total;
	}

	public long getNextTime() {
		return nextTime;
	}

	public int getTotal() {
		return total;
	}
	
}
