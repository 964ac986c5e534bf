/*
 * Counts bytes read through the Commons IO counting stream and, after each read, posts an
 * InputReadedEvent holding the expected total size and the running byte count to the shared event
 * bus.
 */
package util.io;

import java.io.InputStream;

import util.eventbus.EventBusFactory;
import util.events.InputReadedEvent;

public class CountingInputStream extends org.apache.commons.io.input.CountingInputStream {

	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	protected synchronized void afterRead(int n) {
		super.afterRead(n);
		// afterRead receives -1 at end of stream, so no event is posted then; size stays 0 unless
		// given to the constructor or setSize.
		if(n != -1)
			EventBusFactory.getInstance().getEventBus().post(
					new InputReadedEvent(getSize(), getByteCount()));
	}

	public CountingInputStream(InputStream in) {
		super(in);
	}

	public CountingInputStream(InputStream in, long size) {
		this(in);
		this.size = size;
	}
}
