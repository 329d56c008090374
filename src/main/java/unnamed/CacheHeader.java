package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

/**
 * The cache header.
 *
 * <p>Layout: version (int), flags (int), timestamp (long), length (long).
 */
public final class CacheHeader {
  /**
   * Reads from the {@code file}, and returns a new instance containing the header
   * data obtained from the file.
   *
   * <p>Note: Closes the stream at the end.
   *
   * @param file the file to read from
   *
   * @return the header
   */
  public static CacheHeader read(final File file) throws IOException {
    final FileInputStream source = new FileInputStream(file);
    final DataInputStream input = new DataInputStream(source);
    try (input) {
      // Reads in the write order (version, flags, timestamp, length), 24 bytes in total (4+4+8+8).
      // A shorter file throws EOFException.
      return new CacheHeader(input.readInt(), input.readInt(), input.readLong(), input.readLong());
    }
  }

  /**
   * Writes this header to the {@code file}, deleting any existing file first.
   *
   * <p>Note: Closes the stream at the end.
   *
   * @param file the file to write to
   */
  public void write(final File file) throws IOException {
    // The delete result is ignored. Opening the stream below still truncates or creates the file,
    // and throws if the path cannot be opened.
    file.delete();
    final FileOutputStream source = new FileOutputStream(file);
    final DataOutputStream output = new DataOutputStream(source);
    try (output) {
      // DataOutputStream writes big-endian. read must take the fields in exactly this order.
      output.writeInt(version);
      output.writeInt(flags);
      output.writeLong(timestamp);
      output.writeLong(length);
    }
  }

  public CacheHeader(final int version, final int flags, final long timestamp, final long length) {
    this.version = version;
    this.flags = flags;
    this.timestamp = timestamp;
    this.length = length;
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if (this.getClass() != other.getClass()) {
      return false;
    }
    final CacheHeader another = (CacheHeader) other;
    if (this.flags != another.flags) {
      return false;
    }
    if (this.timestamp != another.timestamp) {
      return false;
    }
    if (this.version != another.version) {
      return false;
    }
    if (this.length != another.length) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal headers hash equally.
    return Objects.hash(flags, timestamp, version, length);
  }

  public final int flags;

  public final long timestamp;

  public final int version;

  public final long length;
}
