package graf.qreport.util;

import graf.qreport.core.QuickReport;
import graf.qreport.interfaces.ConfigReloadable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Loads config.yml from the plugin's data folder. Registers itself first, so a reload re-reads
 * the file before any other part reads its values.
 *
 */
public class ConfigManager implements ConfigReloadable
{
	private QuickReport plugin;
	private File file;
	private Configuration config;
	
	public ConfigManager(QuickReport plugin)
	{
		this.plugin = plugin;
		this.file = new File(plugin.getDataFolder(), "config.yml");
		plugin.registerReloadable(this);
		reloadConfigValues();
	}
	
	public Configuration getConfig()
	{
		return config;
	}
	
	/**
	 * Writes the jar's config.yml into the data folder, replacing any file there, and loads it.
	 */
	public void saveDefaultConfig()
	{
		plugin.getDataFolder().mkdirs();
		try(InputStream in = plugin.getResourceAsStream("config.yml"))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch(IOException e)
		{
			plugin.getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
		reloadConfigValues();
	}
	
	@Override
	public void reloadConfigValues()
	{
		try
		{
			config = file.exists() ? ConfigurationProvider.getProvider(YamlConfiguration.class).load(file) : new Configuration();
		}catch(IOException e)
		{
			plugin.getLogger().log(Level.SEVERE, "Could not load config.yml", e);
		}
	}
}
