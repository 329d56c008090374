/*
 * Immutable value of three doubles, a timestamp and a flag, with equality, hashing and a labelled
 * string built from all five fields.
 */
package unnamed;

public final class StatsSnapshot extends BaseParams {
    public final double weight;public final double scale;public final double offset;public final long timestamp;public final boolean enabled;
    public StatsSnapshot(double weight,double scale,double offset,long timestamp,boolean enabled) {
        this.weight=weight;this.scale=scale;this.offset=offset;this.timestamp=timestamp;this.enabled=enabled;
    }
    @Override public final boolean equals(Object obj) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode, so equal objects always hash alike.
        if (obj instanceof StatsSnapshot && enabled == ((StatsSnapshot) obj).enabled && timestamp == ((StatsSnapshot) obj).timestamp && Double.compare(weight, ((StatsSnapshot) obj).weight) == 0 && Double.compare(scale, ((StatsSnapshot) obj).scale) == 0 && Double.compare(offset, ((StatsSnapshot) obj).offset) == 0) {
            return true;
        }
        else {
            return false;
        }

    }
    @Override public final int hashCode() {
        // Fields are combined with multiplier 31 in the order enabled, timestamp, weight, scale,
        // offset.
        return (((((Boolean.hashCode(enabled) * 31 + Long.hashCode(timestamp)) * 31 + Double.hashCode(weight)) * 31 + Double.hashCode(scale)) * 31 + Double.hashCode(offset)));
    }
    @Override public final String toString() {
        Object[] values = new Object[]{weight,scale,offset,timestamp,enabled};
        // Labels pair by position with values, so weight prints as a and enabled as e, for example
        // StatsSnapshot[a=1.0, b=2.0, c=0.0, d=5, e=true].
        String[] names = "a;b;c;d;e".length()==0?new String[0]:"a;b;c;d;e".split(";");
        StringBuilder builder = new StringBuilder(StatsSnapshot.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
