/*
 * Handles the player-only report command. It checks permission, then picks the required argument
 * count from the number of configured reasons. It enforces the report manager's cooldown and
 * duplicate rules and validates the target. Finally it stores a Report, with a reason string when
 * reasons are in use. Each failed check sends its own configured message and returns before
 * anything is stored.
 */
package graf.qreport.command;

import graf.qreport.core.QuickReport;
import graf.qreport.data.Report;
import graf.qreport.util.MessageManager;
import graf.qreport.util.ReportManager;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Class used for the command: /report
 * Executes when a player uses the command.
 * Stores the player to a report for later use
 *
 */
public class ReportCommand extends BaseCommand
{
	
	public ReportCommand(QuickReport plugin, String name) {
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
		
		if(!p.hasPermission("report.report"))
		{
			p.sendMessage(TextComponent.fromLegacyText(noPermissionMessage));
			return;
		}
		
		ReportManager reportMgr = plugin.getReportManager();
		MessageManager messageMgr = plugin.getMessageManager();
		// A reason argument is required only when more than one reason is configured. With three
		// reasons a player must type "/report Name 2"; with one or none, "/report Name" is the
		// only accepted form.
		boolean needReason = reportMgr.getReasonCount() > 1;
		
		// These two checks fix the argument count at exactly 1 without reasons and exactly 2 with
		// them. Extra words are rejected, not ignored.
		if(args.length != 1 && !needReason)
		{
			p.sendMessage(messageMgr.getTextComponent("usage-noreason"));
			return;
		}
		
		if(args.length != 2 && needReason)
		{
			p.sendMessage(messageMgr.getTextComponent("usage-reason"));
			return;
		}
		
		// The cooldown is checked before the target is looked up. A player still waiting gets the
		// wait message even for an invalid name.
		if(!reportMgr.canReport(p))
		{
			sendMessage(p, "wait-before-report-again");
			return;
		}
		
		ProxiedPlayer target = plugin.getProxy().getPlayer(args[0]);
		
		// Rejects an unknown or offline name, self-reports, and targets holding report.bypass. All
		// of these share one message.
		if(target == null || !target.isConnected() || target == p || target.hasPermission("report.bypass"))
		{
			sendMessage(p, "invalid-player");
			return;
		}
		
		if(reportMgr.hasReport(target, p))
		{
			sendMessage(p, "cannot-report-twice");
			return;
		}
		
		Report report=null;
		
		if(needReason)
		{
			String reasonStr;
			// isInteger runs first so Integer.valueOf cannot throw. A null from getReasonString
			// (for example index 9 with three reasons) also lists the valid reasons. reasonStr is
			// assigned inside the condition and used below only when both checks pass.
			if(!isInteger(args[1]) || (reasonStr = reportMgr.getReasonString(Integer.valueOf(args[1]))) == null)
			{
				sendValidReasons(p);
				return;
			}
			report = new Report(target, p, reasonStr);
		}else
		{
			report = new Report(target, p);
		}
		
		reportMgr.addReport(report);
		sendMessage(p, "report-success");
	}
	
	private void sendValidReasons(ProxiedPlayer p)
	{
		sendMessage(p, "valid-reasons");
		for(String reasonString : plugin.getReportManager().getFormattedReasons())
		{
			p.sendMessage(TextComponent.fromLegacyText(reasonString));
		}
		
	}
	
	/**
	 * Accepts anything Integer.parseInt accepts, including a leading sign. "2" and "-1" pass;
	 * "two" and values beyond the int range fail.
	 */
	private boolean isInteger(String check)
	{
		try
		{
			Integer.parseInt(check);
			return true;
		}catch(NumberFormatException e)
		{
			return false;
		}
	}

}
