package graf.qreport.util;

import graf.qreport.core.QuickReport;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.TextComponent;

/**
 * Gives the configured messages with their '&' colour codes translated. Reads the current
 * configuration each time, so a reload gives the new texts.
 *
 */
public class MessageManager
{
	private QuickReport plugin;
	
	public MessageManager(QuickReport plugin)
	{
		this.plugin = plugin;
	}
	
	/**
	 * The message messages.key without the prefix.
	 */
	public String getString(String key)
	{
		return translate("messages." + key);
	}
	
	/**
	 * The prefix followed by the message messages.key.
	 */
	public String getMessage(String key)
	{
		return translate("prefix") + getString(key);
	}
	
	public TextComponent getTextComponent(String key)
	{
		return new TextComponent(TextComponent.fromLegacyText(getMessage(key)));
	}
	
	private String translate(String path)
	{
		return ChatColor.translateAlternateColorCodes('&', plugin.getConfigManager().getConfig().getString(path));
	}
}
