package graf.qreport.interfaces;

/**
 * Implemented by every part that reads configuration values; called on /reports reload.
 *
 */
public interface ConfigReloadable
{
	public void reloadConfigValues();
}
