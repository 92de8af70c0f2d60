/*
 * Checks a deque capped at three items, where an offer past the cap at either end drops the item
 * at the other end, a null offer is not stored, and polls on an empty deque give null.
 */
package com.rennonix.dunkeng.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennonix.dunkeng.AppTestBase;

import org.junit.Test;

public class LinkedDequeTest extends AppTestBase {
	@Test
	public void keepsItsCapacityFromBothEnds() {
		Deque<Integer> deque = new LinkedDeque<Integer>(3);
		deque.offerLast(1);
		deque.offerLast(2);
		deque.offerLast(3);
		assertEquals(Integer.valueOf(4), deque.offerLast(4)); // drops 1 at the head
		assertEquals(Integer.valueOf(0), deque.offerFrist(0)); // drops 4 at the tail
		assertNull(deque.offerFrist(null));

		// Contents are now 0, 2, 3: 1 and 4 were dropped, and the null offer left 0 at the head.
		assertEquals(Integer.valueOf(0), deque.peekFrist());
		assertEquals(Integer.valueOf(3), deque.peekLast());
		assertEquals(Integer.valueOf(3), deque.pollLast());
		assertEquals(Integer.valueOf(0), deque.pollFrist());
		assertEquals(Integer.valueOf(2), deque.pollLast());
		assertTrue(deque.isEmpty());
		assertNull(deque.pollFrist());
		assertNull(deque.pollLast());
	}
}
