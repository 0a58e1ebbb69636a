package com.rendalia.junkclean.rule;

import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.util.JunkLog;

import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * This class manages the scan progress callbacks of the 5 types of junk items.
 */
public abstract class AbstractCleanTask {

	public AbstractCleanTask() {
	}

	/**
	 * report the app cache items found so far
	 * 
	 * @param progress from 0 to 100
	 * @param selectedList the junk items found so far
	 */
	public void reportAppCache(int progress, List<JunkItem> selectedList) {
		// Cached sizes are cleared first, so any size read after cleaning is measured from disk
		// again.
		resetSizes(selectedList);
		doReportAppCache(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * report the ad cache items found so far
	 * @param progress from 0 to 100
	 * @param selectedList the junk items found so far
	 */
	public void reportAdCache(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doReportAdCache(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * report the residual junk items found so far
	 * @param progress from 0 to 100
	 * @param selectedList the junk items found so far
	 */
	public void reportResidualJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doReportResidualJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * report the apk junk items found so far
	 * @param progress from 0 to 100
	 * @param selectedList the junk items found so far
	 */
	public void reportApkJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doReportApkJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * report the memory items found so far
	 * @param progress from 0 to 100
	 * @param selectedList the junk items found so far
	 */
	public void reportMemoryJunk(int progress, List<JunkItem> selectedList) {
		resetSizes(selectedList);
		doReportMemoryJunk(progress, selectedList);
		checkFinish(progress);
	}

	/**
	 * reports a status message
	 * @param status the status text
	 */
	public abstract void onStatus(String status);
	
	/**
	 * called when all 5 types of junk items have reported progress 100
	 */
	protected abstract void onFinish();

	protected abstract void doReportAppCache(int progress, List<JunkItem> selectedList);

	protected abstract void doReportAdCache(int progress, List<JunkItem> selectedList);

	protected abstract void doReportResidualJunk(int progress, List<JunkItem> selectedList);

	protected abstract void doReportApkJunk(int progress, List<JunkItem> selectedList);

	protected abstract void doReportMemoryJunk(int progress, List<JunkItem> selectedList);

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
