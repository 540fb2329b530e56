package co.brivalix.endcard;

/**
 * What the user chose on an endcard; Endcard.reportOutcome sends it to analytics.
 */
public class EndcardOutcome
{
	/**
	 * A constant's name is the outcome string sent, so renaming one changes the data analytics
	 * receives.
	 */
	public enum Type
	{
		InstallNow,
		InstallLater,
		Exit,
		ExitBackout
	}
}
