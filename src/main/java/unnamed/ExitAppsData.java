package unnamed;

/**
 * Data shared by the exit page: the filler values AppSectionAdapter attaches to every app it
 * reads, and the section a header tap chose, which MoreAppActivity then lists.
 */
public class ExitAppsData {

	// Filler values; AppSectionAdapter picks one of each at random for every app entry.
	public static int[] primaryFillerValues = {4, 5};

	public static int[] secondaryFillerValues = {1, 2, 3, 4, 5, 6, 7, 8, 9};

	public static int[] tertiaryFillerValues = {10, 50, 100, 500};

	public static int[] quaternaryFillerValues = {1000, 5000, 10000, 50000, 100000};

	// Title of the section chosen last, and its apps as a JSON array string.
	public static String selectedTitle;

	public static String selectedAppsJson;
}
