package graf.qreport.command;

import graf.qreport.core.QuickReport;
import graf.qreport.util.ReportManager;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Class used for the command: /close
 * Closes the reports of the player that the staff member handles and executes the commands of
 * the chosen closing.
 *
 */
public class CloseReportCommand extends BaseCommand
{

	public CloseReportCommand(QuickReport plugin, String name) {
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
		
		if(!p.hasPermission("report.close"))
		{
			p.sendMessage(TextComponent.fromLegacyText(noPermissionMessage));
			return;
		}
		
		if(args.length != 1)
		{
			sendWithClosings(p, "usage-close");
			return;
		}
		
		ReportManager reportMgr = plugin.getReportManager();
		ProxiedPlayer suspect = reportMgr.getSuspect(p);
		
		if(suspect == null || reportMgr.getHandler(suspect) == null)
		{
			sendMessage(p, "close-no-suspect");
			return;
		}
		
		if(!reportMgr.isValidClosing(args[0]))
		{
			sendWithClosings(p, "invalid-closing");
			return;
		}
		
		reportMgr.closeReports(suspect, args[0]);
		sendMessage(p, "close-success");
	}
	
	/**
	 * Sends the message with %CLOSINGS% replaced by the valid closings.
	 */
	private void sendWithClosings(ProxiedPlayer p, String configMessage)
	{
		String message = plugin.getMessageManager().getMessage(configMessage);
		p.sendMessage(TextComponent.fromLegacyText(message.replace("%CLOSINGS%", plugin.getReportManager().getFormattedClosings())));
	}

}
