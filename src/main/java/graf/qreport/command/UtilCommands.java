/*
 * Handles the "/reports" subcommands for players with report.utility. With no arguments it shows
 * help. Otherwise the first argument is matched, ignoring case, against reload, toggle, top and
 * info. The "top" path copies the report manager's map and sorts its entries by report count,
 * highest first. It optionally drops players whose first report has a handler, keeps the first N,
 * and sends one clickable line per player. Reload goes through the plugin, which refreshes every
 * registered ConfigReloadable, including this command.
 */
package graf.qreport.command;

import graf.qreport.core.QuickReport;
import graf.qreport.data.Report;
import graf.qreport.util.ReportManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ClickEvent.Action;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginDescription;

/**
 * Class used to handle report tools and configurations
 * Examples: /reports reload, /reports info
 *
 */
public class UtilCommands extends BaseCommand
{

	public UtilCommands(QuickReport plugin, String name) {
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
		
		if(!p.hasPermission("report.utility"))
		{
			p.sendMessage(TextComponent.fromLegacyText(noPermissionMessage));
			return;
		}
		
		if(args.length == 0)
		{
			sendHelpInfo(p);
			return;
		}
		
		// reload and toggle each check a second permission on top of report.utility.
		if(args[0].equalsIgnoreCase("reload"))
		{
			if(!p.hasPermission("report.reload"))
			{
				sendMessage(p, "no-permission");
				return;
			}
			// Re-reads the values of every object registered through registerReloadable, in the
			// order they registered.
			plugin.reloadConfigValues();
			p.sendMessage(new TextComponent("§aConfiguration has been reloaded!"));
			return;
		}
		
		if(args[0].equalsIgnoreCase("toggle"))
		{
			if(!p.hasPermission("report.notify"))
			{
				sendMessage(p, "no-permission");
				return;
			}
			// The boolean from toggleListener picks the reply: true sends "toggle-recieve", false
			// sends "toggle-deny".
			String msg = plugin.getConnectListener().toggleListener(p) ? "toggle-recieve" : "toggle-deny";
			sendMessage(p, msg);
		}
		
		if(args[0].equalsIgnoreCase("top"))
		{
			handleTopReports(args, p);
			return;
		}
		
		if(args[0].equalsIgnoreCase("info"))
		{
			sendReportsInfo(p);
		}
	}

	/**
	 * Report and supervision counts come from the report manager. The listener figure is the size
	 * of the connect listener's list.
	 */
	private void sendReportsInfo(ProxiedPlayer p) {
		ReportManager rm = plugin.getReportManager();
		p.sendMessage(TextComponent.fromLegacyText("§b§lQuickReports - General Network Info:"));
		p.sendMessage(TextComponent.fromLegacyText("Currently reported players: §9" + rm.getReportCount()));
		p.sendMessage(TextComponent.fromLegacyText("Players under supervision: §9" + rm.getSupervisionCount()));
		p.sendMessage(TextComponent.fromLegacyText("Staff listening to report messages: §9" + plugin.getConnectListener().getListeners().size()));
	}

	/**
	 * Needs a second argument for the limit. "/reports top" alone only shows the usage line.
	 */
	public void handleTopReports(String[] args, ProxiedPlayer p)
	{
		if(args.length == 1)
		{
			p.sendMessage(TextComponent.fromLegacyText("§c/reports top <max>"));
			return;
		}
		
		int maxResults = 0;
		
		// The catch surrounds the lookup and the sending as well as the parse. A
		// NumberFormatException from any of them shows the "must be a number" message. A limit of
		// 0 or below sends only the header.
		try
		{
			maxResults = Integer.valueOf(args[1]);
			Map<ProxiedPlayer, List<Report>> topReported = getMostReportedPlayers(maxResults);
			sendMostReported(p, topReported);
		}catch(NumberFormatException e)
		{
			p.sendMessage(new TextComponent("§bMax results argument must be a number!"));
		}
		
	}
	
	private void sendMostReported(ProxiedPlayer p, Map<ProxiedPlayer, List<Report>> topReported)
	{
		p.sendMessage(plugin.getMessageManager().getTextComponent("top-reported"));
		for(Entry<ProxiedPlayer, List<Report>> entry : topReported.entrySet())
		{
			String playerName = entry.getKey().getName();
			int count = entry.getValue().size();
			// Shows the server the reported player is connected to at the time the list is sent.
			String server = entry.getKey().getServer().getInfo().getName();
			TextComponent message = new TextComponent("  §e" + playerName + " §7[§e" + count + "§7] on server §e" + server);
			// Clicking a line puts "/handle <name>" into the clicking player's chat box without
			// running it.
			message.setClickEvent(new ClickEvent(Action.SUGGEST_COMMAND, "/handle " + playerName));
			p.sendMessage(message);
		}
	}
	
	private Map<ProxiedPlayer, List<Report>> getMostReportedPlayers(int maxResults)
	{
		Map<ProxiedPlayer, List<Report>> reportMap = plugin.getReportManager().getReports();
		
		// Sorting a separate list leaves the order of the manager's map untouched.
		List<Entry<ProxiedPlayer, List<Report>>> list = new LinkedList<>(reportMap.entrySet());

        Comparator<Entry<ProxiedPlayer, List<Report>>> comp = new Comparator<Entry<ProxiedPlayer, List<Report>>>()
        {
        	@Override
            public int compare(Entry<ProxiedPlayer, List<Report>> o1, Entry<ProxiedPlayer, List<Report>> o2)
            {
                // Sorts by descending report count. For sizes 2 (o1) and 5 (o2) it returns 3, so
                // the player with 5 reports comes first. Equal counts keep their relative order,
                // because Collections.sort is stable.
                return o2.getValue().size() - o1.getValue().size();
            }
        };
        
        Collections.sort(list, comp);
        boolean showHandled = plugin.getConfigManager().getConfig().getBoolean("show-handled-top-reports");
        // LinkedHashMap keeps the sorted order when sendMostReported iterates it.
        Map<ProxiedPlayer, List<Report>> sorted = new LinkedHashMap<>();
        // i counts only entries that were added. Skipped handled players do not use up the limit,
        // so "top 3" can still return three unhandled players.
        int i = 0;
        for(Entry<ProxiedPlayer, List<Report>> entry : list)
        {
        	if(i >= maxResults)
        		break;
        	
        	//Skips to the next player if the report is handled
        	if(entry.getValue().get(0) != null)
        	{
            	if(entry.getValue().get(0).getHandler() != null)
            	{
            		if(!showHandled)
            		{
            			continue;
            		}
            	}
        	}
        	sorted.put(entry.getKey(), entry.getValue());
        	i++;
        }
        
        return sorted;
	}
	
	/**
	 * Name, version and author come from the plugin description. The command lines are fixed text.
	 */
	private void sendHelpInfo(ProxiedPlayer p)
	{
		PluginDescription d = plugin.getDescription();
		
		p.sendMessage(TextComponent.fromLegacyText("=== §b§l" + d.getName() + "§f [Version §b" + d.getVersion() + "§f] coded by §b" + d.getAuthor() + "§f === "));
		p.sendMessage(TextComponent.fromLegacyText("§c/report <name> [reason] §fReport a player to the team"));
		p.sendMessage(TextComponent.fromLegacyText("§c/reports toggle §fToggle Report Messages"));
		p.sendMessage(TextComponent.fromLegacyText("§c/handle <Name> §fObserve a player and take action"));
		p.sendMessage(TextComponent.fromLegacyText("§c/close <closing> §fClose off a report and execute commands"));
		p.sendMessage(TextComponent.fromLegacyText("§c/reports top <number> §fTake a look at the most reported players"));
		p.sendMessage(TextComponent.fromLegacyText("§c/reports reload §fReload the configuration"));
	}

}
