/*
 * Drives two background updaters with latches so the test controls when an update is inside
 * performUpdate. The first checks that the dirty flag is cleared before performUpdate starts and
 * that any number of requests made during an update lead to exactly one further update. The second
 * checks that in AbstractBackgroundHierarchyUpdater a dirty ancestor, found through getParent,
 * covers its descendants, so they are not updated on their own.
 */
package com.zallador.naturalone.natural.auxiliary.miscellaneous;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundHierarchyUpdater;
import com.zallador.naturalone.natural.auxiliary.miscellaneous.internal.AbstractBackgroundUpdater;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class BackgroundUpdaterTest {

	@Test
	void aRequestDuringAnUpdateIsSeenAndGivesOneMoreUpdate() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch proceed = new CountDownLatch(1);
		// Counts both runs of performUpdate: the first one and the single one caused by the
		// requests made during it.
		CountDownLatch secondDone = new CountDownLatch(2);
		List<Boolean> dirtyAtEnd = new CopyOnWriteArrayList<Boolean>();
		AbstractBackgroundUpdater updater = new AbstractBackgroundUpdater() {
			@Override
			protected void performUpdate() {
				started.countDown();
				try {
					proceed.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				// Records whether a new request arrived while this run was blocked: the first run
				// sees true, the second false.
				dirtyAtEnd.add(isDirty());
				secondDone.countDown();
			}
		};
		updater.setDirty();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// The flag is already false once performUpdate has started, so it is cleared before the
		// update runs, not after it.
		assertFalse(updater.isDirty());
		// Two requests during the same update are merged into one further run.
		updater.setDirty();
		updater.setDirty();
		proceed.countDown();
		assertTrue(secondDone.await(5, TimeUnit.SECONDS));
		updater.dispose();
		assertEquals(List.of(true, false), dirtyAtEnd);
	}

	@Test
	void aDirtyAncestorCoversItsDescendants() throws Exception {
		// The files serve only as paths; getParentFile works on the path and nothing is read from
		// disk.
		File root = new File("/a");
		File child = new File("/a/b");
		File other = new File("/c");
		List<File> updated = new CopyOnWriteArrayList<File>();
		CountDownLatch done = new CountDownLatch(2);
		CountDownLatch busy = new CountDownLatch(1);
		CountDownLatch blocked = new CountDownLatch(1);
		AbstractBackgroundHierarchyUpdater<File> updater = new AbstractBackgroundHierarchyUpdater<File>() {
			@Override
			protected void performUpdate(File object) {
				busy.countDown();
				try {
					blocked.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return;
				}
				updated.add(object);
				done.countDown();
			}

			@Override
			protected File getParent(File object) {
				return object.getParentFile();
			}
		};
		updater.setDirty(other);
		assertTrue(busy.await(5, TimeUnit.SECONDS));
		// While "other" is updated, the next requests wait and are handled together.
		updater.setDirty(root);
		// clearDirty withdraws the pending request, so the child is no longer covered by it.
		updater.clearDirty(root);
		assertFalse(updater.isDirty(child));
		updater.setDirty(child);
		// Marking the root after its child lets the root's request cover the child, and a path
		// that was never marked, such as /a/b/x, also counts as dirty.
		updater.setDirty(root);
		assertTrue(updater.isDirty(new File("/a/b/x")));
		blocked.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// The pause gives an unwanted separate update of child time to show up in the list before
		// dispose stops the updater.
		Thread.sleep(200);
		updater.dispose();
		assertEquals(List.of(other, root), updated);
	}
}
