package unnamed;

import java.util.List;

/**
 * The list of an enum's constants.
 */
public interface EnumEntryList extends List {
}
