package unnamed;

/**
 * One promoted app of an exit-page section: the five fields read from its JSON object and the
 * four filler values AppSectionAdapter draws from ExitAppsData.
 */
public class AppEntry {

	String appName;
	String iconUrl;
	String bannerUrl;
	String packageName;
	String description;
	String primaryFiller;
	String secondaryFiller;
	String tertiaryFiller;
	String quaternaryFiller;

	public AppEntry(String appName, String iconUrl, String bannerUrl, String packageName,
			String description, String primaryFiller, String secondaryFiller,
			String tertiaryFiller, String quaternaryFiller) {
		this.appName = appName;
		this.iconUrl = iconUrl;
		this.bannerUrl = bannerUrl;
		this.packageName = packageName;
		this.description = description;
		this.primaryFiller = primaryFiller;
		this.secondaryFiller = secondaryFiller;
		this.tertiaryFiller = tertiaryFiller;
		this.quaternaryFiller = quaternaryFiller;
	}
}
