package com.rendalia.junkclean.rule;

import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.util.JunkLog;

import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * This class manages all the callbacks for clean task of 5 types of junk items.
 */
public abstract class AbstractCleanTask {

	public AbstractCleanTask() {
	}

	/**
	 * do clean app cache
	 * 
	 * @param progress from 0 to 100
	 * @param selectedList selected junk items
	 */
	public void cleanAppCache(int progress, List<JunkItem> selectedList) {
		// Cached sizes are cleared first, so any size read after cleaning is measured from disk
		// again.
		resetSizes(selectedList);
		doCleanAppCache(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * do clean ad cache
	 * @param progress from 0 to 100
	 * @param selectedList the junk items selected to clean
	 */
	public void cleanAdCache(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doCleanAdCache(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * do clean residual junk
	 * @param progress from 0 to 100
	 * @param selectedList the junk items selected to clean
	 */
	public void cleanResidualJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doCleanResidualJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * do clean apk junk
	 * @param progress from 0 to 100
	 * @param selectedList the junk items selected to clean
	 */
	public void cleanApkJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doCleanApkJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * do clean memory
	 * @param progress from 0 to 100
	 * @param selectedList the junk items selected to clean
	 */
	public void cleanMemoryJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doCleanMemoryJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * reports a status message
	 * @param status the status text
	 */
	public abstract void onStatus(String status);
	
	/**
	 * called when all 5 types of junk items are cleaned
	 */
	protected abstract void onFinish();

	protected abstract void doCleanAppCache(int progress, List<JunkItem> selectedList);

	protected abstract void doCleanAdCache(int progress, List<JunkItem> selectedList);

	protected abstract void doCleanResidualJunk(int progress, List<JunkItem> selectedList);

	protected abstract void doCleanApkJunk(int progress, List<JunkItem> selectedList);

	protected abstract void doCleanMemoryJunk(int progress, List<JunkItem> selectedList);

	/**
	 * One completion is expected for each junk type, and onFinish fires once all five have
	 * reported progress 100.
	 */
	private int pendingCount = 5;

	/**
	 * Calls below 100 only report progress. onFinish fires once, on the call that brings the
	 * counter to zero; later completed calls do not fire it again.
	 */
	protected void checkFinish(int progress) {
		JunkLog.debug("checkIfFinish===" + progress);
		if (progress >= 100) {
			pendingCount--;
			JunkLog.debug("checkIfFinish count===" + pendingCount);
			if (pendingCount == 0) {
				onFinish();
			}
		}
	}

	/**
	 * An item whose getSize still returns -1 adds nothing.
	 */
	protected long totalSize(List<JunkItem> selectedList) {
		long total = 0;
		try {
			for (JunkItem item : selectedList) {
				total += Math.max(0, item.getSize());
			}
		} catch (ConcurrentModificationException e) {
			// list changed while iterating; keep the partial sum
		}
		return total;
	}

	private void resetSizes(List<JunkItem> selectedList) {
		try {
			for (JunkItem item : selectedList) {
				item.resetSize();
			}
		} catch (ConcurrentModificationException e) {
			// list changed while iterating; stop here
		}
	}

}
