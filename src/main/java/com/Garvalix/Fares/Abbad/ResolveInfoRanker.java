/*
 * Ranks resolved activities for a chooser. Each update zeroes every entry's weight, then walks the
 * history from its last record back to its first. Each record that matches a listed package adds
 * its weight times a factor that starts at 1 and shrinks by 5% after every match. Finally the list
 * is sorted by its natural order.
 */
package com.Garvalix.Fares.Abbad;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sorts resolved activities by weights accumulated from the history records,
 * with older records counting less.
 */
final class ResolveInfoRanker implements ListsCallback {
	final IntentChooserModel resolverContext;
	/**
	 * Package name to entry, reused and cleared on each update.
	 */
	private final Map packageMap;

	private ResolveInfoRanker(IntentChooserModel param) {
		resolverContext = param;
		packageMap = new HashMap();
	}

	ResolveInfoRanker(IntentChooserModel param, byte param2) {
		this(param);
	}

	@Override
	public final void onListsUpdated(List resolveInfoList, List weightList) {
		Map pkgMap = packageMap;
		pkgMap.clear();
		int len = resolveInfoList.size();

		for (int index = 0; index < len; index++) {
			WeightedResolveInfo resolveInfo = (WeightedResolveInfo) resolveInfoList.get(index);
			resolveInfo.weight = 0.0F;

			// Keyed by package name, so when two activities share a package only the later one
			// collects history weight.
			pkgMap.put(resolveInfo.resolveInfo.activityInfo.packageName, resolveInfo);
		}

		// Newest records are assumed to be at the end, so they get the largest factors.
		int index = weightList.size() - 1;
		float progress = 1.0F;
		for (; index >= 0; index--) {
			ActivityWeight weight = (ActivityWeight) weightList.get(index);
			WeightedResolveInfo resolveInfo = (WeightedResolveInfo) pkgMap.get(weight.component.getPackageName());
			if (resolveInfo != null) {
				float weightVal = resolveInfo.weight;
				// Example: three matching records of weight 2 from the end add 2, 1.9 and 1.805,
				// for 5.705. Records with no listed package leave the factor unchanged.
				resolveInfo.weight = weight.weight * progress + weightVal;
				progress = 0.95F * progress;
			}
		}
		Collections.sort(resolveInfoList);
	}
}
