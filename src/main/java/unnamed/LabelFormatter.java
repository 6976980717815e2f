package unnamed;

/**
 * Formats the values of a list's label column, laid out by its Settings.
 */
public final class LabelFormatter {
	public Settings settings;

	public LabelFormatter(Settings settings) {
		this.settings = settings;
	}

	/** A label byte is an unsigned value, 0 to 255. */
	public static int format(byte value) {
		return value & 0xff;
	}
}
