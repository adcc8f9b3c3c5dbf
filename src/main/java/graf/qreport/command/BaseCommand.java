/*
 * Wraps a BungeeCord proxy command with the setup every report command shares. The constructor
 * adds the instance to the plugin's reload list, loads its message values, and then registers it
 * with the proxy's plugin manager. Subclasses only implement execute and reuse sendMessage and
 * noPermissionMessage.
 */
package graf.qreport.command;

import graf.qreport.core.QuickReport;
import graf.qreport.interfaces.ConfigReloadable;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

/**
 * Base Class for all Report commands.
 * @see {@link ReportCommand}, {@link UtilCommands}
 *
 */
public abstract class BaseCommand extends Command implements ConfigReloadable
{
	protected QuickReport plugin;

	protected String noPermissionMessage;
	
	/**
	 * Reload registration comes before reloadConfigValues so a later plugin reload refreshes this
	 * instance. Values are loaded before register(), so noPermissionMessage is set before the
	 * proxy can dispatch the command.
	 */
	public BaseCommand(QuickReport plugin, String name) {
		super(name);
		this.plugin = plugin;
		this.plugin.registerReloadable(this);
		reloadConfigValues();
		register();
	}
	
	public void register()
	{
		plugin.getProxy().getPluginManager().registerCommand(plugin, this);
	}
	
	public void unregister()
	{
		plugin.getProxy().getPluginManager().unregisterCommand(this);
	}
	
	/**
	 * Resolves the message key through the message manager and turns legacy colour codes into chat
	 * components.
	 */
	protected void sendMessage(ProxiedPlayer p, String configMessage)
	{
		p.sendMessage(TextComponent.fromLegacyText(plugin.getMessageManager().getMessage(configMessage)));
	}
	
	/**
	 * Called when the command is executed.
	 * @param sender
	 * @param args
	 */
	public abstract void execute(CommandSender sender, String[] args);
	
	@Override
	public void reloadConfigValues()
	{
		// Read with getString rather than getMessage, which sendMessage uses. Callers send it
		// through fromLegacyText themselves.
		this.noPermissionMessage = plugin.getMessageManager().getString("no-permission");
	}

}
