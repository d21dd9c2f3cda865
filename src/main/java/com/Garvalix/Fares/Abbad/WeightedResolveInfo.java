/*
 * Pairs a ResolveInfo with a mutable float weight for sorting inside an IntentChooserModel.
 * Ordering, equality and hashing all use only the weight.
 */
package com.Garvalix.Fares.Abbad;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    final IntentChooserModel owner;
    public float weight;
    public final ResolveInfo resolveInfo;

    public WeightedResolveInfo(IntentChooserModel owner2, ResolveInfo rInfo) {
        this.owner = owner2;
        this.resolveInfo = rInfo;
    }

    public final int compareTo(Object another) {
        WeightedResolveInfo tmp = (WeightedResolveInfo) another;
        // This subtracts raw float bit patterns to put higher weights first. For non-negative
        // floats, bit order matches value order, so weights 2.0 and 1.0 give a negative result for
        // the 2.0 entry and it sorts before the 1.0 entry.
        return Float.floatToIntBits(tmp.weight) - Float.floatToIntBits(this.weight);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // Only the weight is compared, so entries for different ResolveInfo objects with equal
        // weights are equal.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // This uses the same bits as equals, so equal entries get equal hashes; the 31 comes from
        // the usual 31*1 + field form.
        return Float.floatToIntBits(this.weight) + 31;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal of the widened value prints the float's exact binary value, for example 0.1f
        // as 0.100000001490116119384765625.
        builder.append("; weight:").append(new BigDecimal((double) this.weight));
        builder.append("]");
        return builder.toString();
    }
}
