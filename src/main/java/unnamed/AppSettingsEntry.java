/*
 * Declares a final subclass of ContextUtil that adds no members.
 */
package unnamed;

public final class AppSettingsEntry extends ContextUtil {
}
