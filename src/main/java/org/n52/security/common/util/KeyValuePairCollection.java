package org.n52.security.common.util;

import java.util.List;

/**
 * Key/value pairs in which a key may occur more than once.
 */
public interface KeyValuePairCollection {

	/**
	 * Adds even when the key is already present, so one key can hold several values.
	 */
	public void add(KeyValuePair pair);

	/**
	 * All pairs matching the matcher give way to the given pair; it is added when none matched.
	 */
	public void updateUnique(KeyMatcher matcher, KeyValuePair pair);

	public void delete(KeyMatcher matcher);

	/**
	 * True when at least one pair matches.
	 */
	public boolean containsKey(KeyMatcher matcher);

	/**
	 * The first matching pair, null when none matches.
	 */
	public KeyValuePair getUnique(KeyMatcher matcher);

	/**
	 * The distinct keys, in order.
	 */
	public List<String> keys();

	/**
	 * The values of the matching pairs, in order.
	 */
	public List<String> values(KeyMatcher matcher);
}
