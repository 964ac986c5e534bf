/*
 * Holds one shared byte limit reached through getInstance, which always returns the same eagerly
 * created object; a limit left at zero reads as 400 MB.
 */
package util;

import java.io.Serializable;

public class Config implements Serializable {
	
	private static final long serialVersionUID = -4764054706687753467L;

	//
	// Singleton holder pattern
	//
	private static final Config instance = new Config();
	
	//
	// Constants
	//
	private static final long DEFAULT_MAX_SIZE = 400 * 1024 * 1024; // 400 mb
	
	//
	// Attributes
	//
	private long maxSize = 0L; // In Bytes
	
	
	private Config(){
		// NOOP
	}

	public static Config getInstance() {
		return instance;
	}

	public long getMaxSize() {
		// Zero means unset, so setMaxSize(0) brings back the default; getMaxSizeInMb truncates,
		// e.g. 1,500,000 bytes gives 1.
		return maxSize == 0 ? DEFAULT_MAX_SIZE : maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public long getMaxSizeInMb(){
		return getMaxSize() / 1024 / 1024;
	}

}
