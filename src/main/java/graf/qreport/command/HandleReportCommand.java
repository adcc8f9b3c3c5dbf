package graf.qreport.command;

import graf.qreport.core.QuickReport;
import graf.qreport.util.ReportManager;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Class used for the command: /handle
 * A staff member takes over the reports of a player: he is sent to the player's server and the
 * handle-commands are executed.
 *
 */
public class HandleReportCommand extends BaseCommand
{

	public HandleReportCommand(QuickReport plugin, String name) {
		super(plugin, name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if(!(sender instanceof ProxiedPlayer))
		{
			sender.sendMessage(new TextComponent("Only a player can execute this command!"));
			return;
		}
		
		ProxiedPlayer p = (ProxiedPlayer)sender;
		
		if(!p.hasPermission("report.handle"))
		{
			p.sendMessage(TextComponent.fromLegacyText(noPermissionMessage));
			return;
		}
		
		if(args.length != 1)
		{
			sendMessage(p, "usage-handle");
			return;
		}
		
		ReportManager reportMgr = plugin.getReportManager();
		ProxiedPlayer suspect = plugin.getProxy().getPlayer(args[0]);
		
		if(suspect == null || !reportMgr.hasSuspect(suspect))
		{
			sendMessage(p, "handle-invalid");
			return;
		}
		
		reportMgr.setHandler(suspect, p);
		sendMessage(p, "handle-success");
	}

}
