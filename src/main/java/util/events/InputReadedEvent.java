package util.events;

/**
 * Bytes read so far out of the expected size of a stream being sent.
 */
public class InputReadedEvent {

	private long size;
	private long byteCount;

	public InputReadedEvent(long size, long byteCount) {
		this.size = size;
		this.byteCount = byteCount;
	}

	/**
	 * Percentage read, kept within 0..100; an unknown size counts as 0.
	 */
	public int calculatePercentage() {
		if (size <= 0) {
			return 0;
		}
		return (int) Math.min(100, byteCount * 100 / size);
	}
}
