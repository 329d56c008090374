/*
 * Semantic-style version with major, minor and patch numbers plus an optional pre-release label.
 * Ordering compares lazily computed BigInteger keys produced by LazyInitializer. Equality and
 * hashing use only the three numbers, and toString appends the label with a dash when it is not
 * blank.
 */
package unnamed;

import java.math.BigInteger;

public final class Version implements Comparable {
    public static final Version VERSION_0_1_0;
    public final int major;
    public final int minor;
    public final int patch;
    public final String preRelease;
    public final LazyValue comparableValue;

    static {
        // The 0.0.0 and 1.0.0 instances are built but not kept; only 0.1.0 is stored.
        new Version(0, 0, 0, "");
        VERSION_0_1_0 = new Version(0, 1, 0, "");
        new Version(1, 0, 0, "");
    }

    public Version(int major, int minor, int patch, String preReleaseVersion) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preReleaseVersion;
        this.comparableValue = new LazyValue(new LazyInitializer(this, (byte) 1));
    }

    @Override
    public final int compareTo(Object version) {
        Version other = (Version) version;
        // The bare getClass calls throw NullPointerException when the argument or either key is
        // null.
        other.getClass();
        Object thisValue = this.comparableValue.getValue();
        thisValue.getClass();
        BigInteger bigInteger = (BigInteger) thisValue;
        Object otherValue = other.comparableValue.getValue();
        otherValue.getClass();
        return bigInteger.compareTo((BigInteger) otherValue);
    }

    @Override
    public final boolean equals(Object version) {
        if (!(version instanceof Version)) {
            return false;
        }
        Version other = (Version) version;
        // The pre-release label is ignored, so 1.0.0-beta equals 1.0.0.
        return this.major == other.major && this.minor == other.minor && this.patch == other.patch;
    }

    @Override
    public final int hashCode() {
        // 527 is 17 * 31, so 1.2.3 hashes to ((528 * 31) + 2) * 31 + 3 = 507473.
        return ((((this.major + 527) * 31) + this.minor) * 31) + this.patch;
    }

    @Override
    public final String toString() {
        String suffix;
        String preRelease = this.preRelease;
        boolean hasPreRelease = !StringUtil.isBlank(preRelease);
        if (hasPreRelease) {
            // Produces strings such as 1.2.3-beta.
            suffix = "-".concat(preRelease);
        } else {
            suffix = "";
        }
        return this.major + "." + this.minor + "." + this.patch + suffix;
    }
}
