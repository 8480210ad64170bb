package com.melnerel.wasapi.common;

import java.util.Date;

/**
 * An interface for supporting caching information.
 */
public interface Cacheable {

	/**
	 * Return the HTTP Expires value, or null for no expiration header.
	 * 
	 * @return the expiration date, or null.
	 */
	Date getExpires();

	void setExpires(Date date);

	Date getLastModified();

	void setLastModified(Date date);
}
