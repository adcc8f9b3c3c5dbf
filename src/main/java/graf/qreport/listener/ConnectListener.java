package graf.qreport.listener;

import graf.qreport.core.QuickReport;
import graf.qreport.data.Report;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ClickEvent.Action;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

/**
 * Keeps the staff members who receive report messages: players holding report.notify listen
 * from the moment they connect until they leave or toggle it off.
 *
 */
public class ConnectListener implements Listener
{
	private QuickReport plugin;
	private Set<ProxiedPlayer> listeners = ConcurrentHashMap.newKeySet();
	
	public ConnectListener(QuickReport plugin)
	{
		this.plugin = plugin;
		plugin.getProxy().getPluginManager().registerListener(plugin, this);
	}
	
	@EventHandler
	public void onPostLogin(PostLoginEvent event)
	{
		if(event.getPlayer().hasPermission("report.notify"))
			listeners.add(event.getPlayer());
	}
	
	@EventHandler
	public void onDisconnect(PlayerDisconnectEvent event)
	{
		listeners.remove(event.getPlayer());
	}
	
	/**
	 * @return true if the player listens now, false if he stopped listening
	 */
	public boolean toggleListener(ProxiedPlayer p)
	{
		if(listeners.remove(p))
			return false;
		listeners.add(p);
		return true;
	}
	
	public Set<ProxiedPlayer> getListeners()
	{
		return listeners;
	}
	
	/**
	 * Announces a new report to every listener. Clicking the message suggests "/handle <suspect>".
	 */
	public void broadcastReportMessage(Report report)
	{
		String suspect = report.getSuspect().getName();
		String reason = report.getReason();
		String text = plugin.getMessageManager().getMessage(reason == null ? "report-broadcast" : "report-broadcast-reason")
				.replace("%SUSPECT%", suspect)
				.replace("%REPORTER%", report.getReporter().getName())
				.replace("%SERVER%", report.getSuspect().getServer().getInfo().getName());
		if(reason != null)
			text = text.replace("%REASON%", reason);
		
		TextComponent message = new TextComponent(TextComponent.fromLegacyText(text));
		message.setClickEvent(new ClickEvent(Action.SUGGEST_COMMAND, "/handle " + suspect));
		for(ProxiedPlayer p : listeners)
		{
			p.sendMessage(message);
		}
	}
}
