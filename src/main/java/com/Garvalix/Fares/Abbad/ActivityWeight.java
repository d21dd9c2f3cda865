/*
 * Immutable value that pairs an activity component with a timestamp and a float weight. equals and
 * hashCode compare all three fields by value, and toString gives a bracketed text form.
 */
package com.Garvalix.Fares.Abbad;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    @SuppressWarnings("unused")
    public ActivityWeight(
        final ComponentName component, final long time, final float weight
    ) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * Parses a flattened "package/class" string. ComponentName.unflattenFromString returns null
     * when the string has no slash, so component may be null, and equals and hashCode allow for
     * that.
     */
    public ActivityWeight(
        final String componentName, final long time, final float weight
    ) {
        this(
            ComponentName.unflattenFromString(componentName),
            time,
            weight
        );
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ActivityWeight other = (ActivityWeight) obj;
        if (component == null) {
            if (other.component != null) return false;
        } else if (!component.equals(other.component)) return false;
        if (time != other.time) return false;
        // Comparing raw bits makes NaN equal to NaN and keeps 0.0f apart from -0.0f, which matches
        // hashCode because it hashes the same bits.
        if (Float.floatToIntBits(weight)
                != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result =
            prime * result + 
                ((component == null) ? 0 : component.hashCode());
        result =
            prime * result + (int)(time ^ (time >>> 32));
        result =
            prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();
        result.append("[");
        result.append("; activity:").append(component);
        result.append("; time:").append(time);
        // A BigDecimal built from the float prints its exact binary value, so 0.1f shows as
        // 0.100000001490116119384765625 rather than 0.1.
        result.append("; weight:").append(
            new BigDecimal(weight));
        result.append("]");
        return result.toString();
    }
}
