/*
 * Keeps one shared model per history file name that lists the activities able to handle an intent
 * and ranks them through a ListsCallback, using a bounded list of ActivityWeight records.
 * getInstance creates or reuses the instance and schedules a ReadHistoryTask. chooseActivity and
 * setDefaultActivity add records, which trims the list, schedules a PersistHistoryTask and
 * re-sorts. Observers registered through DataSetObservable are notified after each sort or when
 * the intent is cleared. The static map is guarded by LOCK and per-instance state by the
 * instance's own lock.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Keeps the activities that can handle an intent, ranked by a persisted history of choices
class IntentChooserModel extends DataSetObservable {
	static final String TAG = IntentChooserModel.class.getSimpleName();
	
	private static final Object LOCK = new Object();

	/**
	 * Keyed by the file name exactly as passed, not the form with ".xml" appended.
	 */
	private static final Map<String, IntentChooserModel> INSTANCES = new HashMap<>();

	/**
	 * A single thread runs read and persist tasks one at a time, in submission order.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	final String fileName;

	final Context context;

	final Object lock = new Object();

	private final List<WeightedResolveInfo> activities = new ArrayList<>();

	final List<ActivityWeight> historicalRecords = new ArrayList<>();

	private ListsCallback historyUpdater = new ResolveInfoRanker(this, (byte) 0);

	private Intent intent;

	private StateCheck policy;

	/**
	 * Upper bound on historicalRecords; trimHistory drops anything beyond it.
	 */
	private int historySize = 50;

	private boolean readPending = true;

	private boolean historyLoaded = false;

	boolean historyChanged = true;

	final Handler handler = new Handler();

	private IntentChooserModel(Context context, String historyFileName) {
		this.context = context.getApplicationContext();

		// Example: "history" becomes "history.xml". A null or empty name is kept as given, and
		// then no read or persist task is ever scheduled.
		if (!TextUtils.isEmpty(historyFileName)
				&& !historyFileName.endsWith(".xml")) {
			fileName = historyFileName + ".xml";
		} else {
			fileName = historyFileName;
		}
	}

	public static IntentChooserModel getInstance(Context context,
			String historyFileName) {
		synchronized (LOCK) {
			IntentChooserModel instance = INSTANCES.get(historyFileName);
			if (instance == null) {
				instance = new IntentChooserModel(context, historyFileName);
				INSTANCES.put(historyFileName, instance);
			}

			synchronized (instance.lock) {
				// A read is scheduled only while both flags are set. The first call clears
				// readPending, and it is set again only after a persist has been scheduled.
				if (instance.readPending && instance.historyChanged) {
					instance.readPending = false;
					instance.historyLoaded = true;

					if (!TextUtils.isEmpty(instance.fileName)) {
						EXECUTOR.execute(new ReadHistoryTask(instance, (byte) 0));
					}
				}

				return instance;
			}
		}
	}

	/**
	 * Must follow a getInstance call that set historyLoaded, otherwise IllegalStateException is
	 * thrown after the record has already been added and trimmed.
	 */
	private boolean addHistoricalRecord(ActivityWeight historicalRecord) {
		synchronized (lock) {
			final boolean added = this.historicalRecords.add(historicalRecord);
			if (added) {
				this.historyChanged = true;
				this.trimHistory();

				synchronized (this.lock) {
					if (!this.historyLoaded) {
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					}

					if (this.historyChanged) {
						this.historyChanged = false;
						this.readPending = true;

						if (!TextUtils.isEmpty(this.fileName)) {
							IntentChooserModel.EXECUTOR
									.execute(new PersistHistoryTask(this, (byte) 0));
						}
					}
				}

				this.sortActivities();
			}

			return added;
		}
	}

	/**
	 * Sorts only when a ranker is set and there are activities. The ranker receives a read-only
	 * view of the history, and observers are notified afterwards.
	 */
	final void sortActivities() {
		synchronized (lock) {
			if ((this.historyUpdater != null)
					&& (this.activities.isEmpty() == false)) {
				final ListsCallback historyUpdater = this.historyUpdater;
				final Intent intent = this.intent;

				historyUpdater.onListsUpdated(this.activities,
						Collections.unmodifiableList(this.historicalRecords));

				this.notifyChanged();
			}
		}
	}

	/**
	 * Removes from the front, so the oldest records go first. Example: 53 records with historySize
	 * 50 removes the first 3.
	 */
	final void trimHistory() {
		final List<ActivityWeight> historicalRecords = this.historicalRecords;
		final int oversize = historicalRecords.size() - this.historySize;
		if (oversize > 0) {
			this.historyChanged = true;

			for (int i = 0; i < oversize; i++) {
				historicalRecords.remove(0);
			}
		}
	}

	public final int getActivityCount() {
		synchronized (this.lock) {
			return this.activities.size();
		}
	}

	/**
	 * Matches by reference, so only ResolveInfo objects obtained from this model are found;
	 * anything else gives -1.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		final List<WeightedResolveInfo> activities = this.activities;
		final int weightedActivityCount = activities.size();

		for (int i = 0; i < weightedActivityCount; i++) {
			if (((WeightedResolveInfo) activities.get(i)).resolveInfo == activity) {
				return i;
			}
		}

		return -1;
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (this.lock) {
			return (activities.get(index)).resolveInfo;
		}
	}

	/**
	 * Passing the same intent reference does nothing. A new intent rebuilds the list from
	 * PackageManager and sorts it, while null empties the list and notifies observers.
	 */
	public final void setIntent(Intent intent) {
		synchronized (lock) {
			if (this.intent != intent) {
				this.intent = intent;

				this.activities.clear();
				if (this.intent != null) {
					PackageManager packageManager = context.getPackageManager();
					List<ResolveInfo> resolveInfos = packageManager
							.queryIntentActivities(intent, 0);
					for (int i = 0, count = resolveInfos.size(); i < count; i++) {
						ResolveInfo resolveInfo = resolveInfos.get(i);
						this.activities.add(new WeightedResolveInfo(this, resolveInfo));
					}

					this.sortActivities();
				} else {
					this.notifyChanged();
				}
			}

			return;
		}
	}

	public final void setChooserPolicy(StateCheck chooserPolicyCallback) {
		this.policy = chooserPolicyCallback;
	}

	/**
	 * If a policy is set and isReady() returns true, this returns null and records nothing.
	 * Otherwise it records a weight of 1 and returns a copy of the intent aimed at the chosen
	 * component.
	 */
	public final Intent chooseActivity(int index) {
		final WeightedResolveInfo chosenInfo = this.activities.get(index);
		final ComponentName chosenName = new ComponentName(
				chosenInfo.resolveInfo.activityInfo.packageName,
				chosenInfo.resolveInfo.activityInfo.name);
		final Intent intent = new Intent(this.intent);
		intent.setComponent(chosenName);

		if (this.policy != null) {
			final Intent chooserIntent = new Intent(intent);
			if (this.policy.isReady()) {
				return null;
			}
		}

		this.addHistoricalRecord(new ActivityWeight(
				chosenName, System.currentTimeMillis(), 1.0F));
		return intent;
	}

	/**
	 * Returns the first-ranked activity, or null when none resolve.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (this.lock) {
			if (!this.activities.isEmpty()) {
				return this.activities.get(0).resolveInfo;
			}
		}

		return null;
	}

	/**
	 * The record's weight is the first entry's weight minus the chosen entry's weight, plus 5.
	 * Example: with weights 8 and 3 the record gets 10.
	 */
	public final void setDefaultActivity(int index) {
		final WeightedResolveInfo defaultInfo = this.activities.get(index);
		final WeightedResolveInfo lastInfo = this.activities.get(0);

		final float weight = lastInfo != null ? lastInfo.weight
				- defaultInfo.weight + 5.0F : 1.0F;
		final ComponentName defaultName = new ComponentName(
				defaultInfo.resolveInfo.activityInfo.packageName,
				defaultInfo.resolveInfo.activityInfo.name);

		this.addHistoricalRecord(new ActivityWeight(
				defaultName, System.currentTimeMillis(), weight));
	}
}
