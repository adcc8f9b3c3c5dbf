/*
 * The plugin entry point. On enable it builds the config, message and report managers, creates the
 * commands and the connect listener, and schedules ReportsRemover every minute. It also keeps the
 * list of ConfigReloadable objects and forwards reloadConfigValues to each of them. The enable
 * order matters: commands register into the reload list and read messages inside their
 * constructors.
 */
package graf.qreport.core;

import graf.qreport.command.CloseReportCommand;
import graf.qreport.command.HandleReportCommand;
import graf.qreport.command.ReportCommand;
import graf.qreport.command.UtilCommands;
import graf.qreport.interfaces.ConfigReloadable;
import graf.qreport.listener.ConnectListener;
import graf.qreport.runnable.ReportsRemover;
import graf.qreport.util.ConfigManager;
import graf.qreport.util.MessageManager;
import graf.qreport.util.ReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;

/**
 * Plugin's Main Class
 *
 */
public class QuickReport extends Plugin implements ConfigReloadable
{
	private ConfigManager configManager;
	private MessageManager messageManager;
	private ReportManager reportManager;
	private ConnectListener connectListener;
	private List<ConfigReloadable> reloadables;
	
	@Override
	public void onEnable()
	{
		super.onEnable();
		// Must run before createCommands. Command constructors call registerReloadable and
		// getMessageManager, which would hit null fields otherwise.
		initialize();
		createCommands();
		// The listener is created after the commands. UtilCommands reads getConnectListener only
		// when it executes, so nothing earlier needs it.
		createListeners();
		//run the report remover every minute
		getProxy().getScheduler().schedule(this, new ReportsRemover(this), 1, 1, TimeUnit.MINUTES);
	}
	
	private void createListeners()
	{
		connectListener = new ConnectListener(this);
	}
	
	private void initialize()
	{
		// The list is created first so every later registerReloadable call has a list to add to.
		reloadables = new ArrayList<>();
		configManager = new ConfigManager(this);
		// If any required key is missing, saveDefaultConfig is called before the message and
		// report managers are built from the configuration.
		if(!configOk(configManager.getConfig()))
			configManager.saveDefaultConfig();
		
		messageManager = new MessageManager(this);
		reportManager = new ReportManager(this);
	}
	
	/**
	 * All five keys must be present. Missing the nested "report.buffer" alone is enough to return
	 * false.
	 */
	private boolean configOk(Configuration conf)
	{
		if(!conf.contains("prefix") || !conf.contains("messages") || !conf.contains("report") || !conf.contains("report.buffer") || !conf.contains("report.handle-commands"))
			return false;
		return true;
	}
	
	private void createCommands()
	{
		// The instances are not stored. Each one registers itself with the proxy and the reload
		// list from its constructor.
		new ReportCommand(this, "report");
		new HandleReportCommand(this, "handle");
		new CloseReportCommand(this, "close");
		new UtilCommands(this, "reports");
	}
	
	public ConfigManager getConfigManager()
	{
		return configManager;
	}
	
	public MessageManager getMessageManager()
	{
		return messageManager;
	}

	public ReportManager getReportManager() {
		return reportManager;
	}

	public ConnectListener getConnectListener() {
		return connectListener;
	}

	public void registerReloadable(ConfigReloadable reloadableClass)
	{
		this.reloadables.add(reloadableClass);
	}
	
	@Override
	public void reloadConfigValues()
	{
		// Reloadables are refreshed in registration order; the list has no duplicate check.
		for(ConfigReloadable reloadable : reloadables)
		{
			reloadable.reloadConfigValues();
		}
	}
	
}
