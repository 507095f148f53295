/*
 * Keeps key/value pairs in one list, in insertion order, with duplicate keys allowed. Each lookup
 * scans the whole list with the given KeyMatcher, so the matcher decides how case is handled. A
 * replacement deletes and then appends. keys() folds duplicates and keeps first-seen order.
 */
package org.n52.security.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link KeyValuePairCollection} that keeps its pairs in insertion order.
 */
public class OrderedKeyValuePairCollection implements KeyValuePairCollection {

	private final List<KeyValuePair> m_pairs = new ArrayList<KeyValuePair>();

	public void add(final KeyValuePair pair) {
		m_pairs.add(pair);
	}

	public void updateUnique(final KeyMatcher matcher, final KeyValuePair pair) {
		// Deleting first puts the new pair at the end, not in the old pair's place; with no match
		// this is a plain append.
		delete(matcher);
		add(pair);
	}

	public void delete(final KeyMatcher matcher) {
		m_pairs.removeIf(pair -> matcher.matches(pair.getKey()));
	}

	public boolean containsKey(final KeyMatcher matcher) {
		return getUnique(matcher) != null;
	}

	public KeyValuePair getUnique(final KeyMatcher matcher) {
		for (final KeyValuePair pair : m_pairs) {
			if (matcher.matches(pair.getKey())) {
				return pair;
			}
		}
		return null;
	}

	public List<String> keys() {
		// Distinctness here is exact, so "Accept" and "accept" both appear.
		final Set<String> keys = new LinkedHashSet<String>();
		for (final KeyValuePair pair : m_pairs) {
			keys.add(pair.getKey());
		}
		return new ArrayList<String>(keys);
	}

	/**
	 * With no match the result is an empty list, never null.
	 */
	public List<String> values(final KeyMatcher matcher) {
		final List<String> values = new ArrayList<String>();
		for (final KeyValuePair pair : m_pairs) {
			if (matcher.matches(pair.getKey())) {
				values.add(pair.getValue());
			}
		}
		return values;
	}
}
