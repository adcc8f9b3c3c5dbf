/*
 * Runnable that removes every report older than the configured timeout whose suspect has no
 * handler, going through the report manager.
 */
package graf.qreport.runnable;

import graf.qreport.core.QuickReport;
import graf.qreport.data.Report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class ReportsRemover implements Runnable{

	private QuickReport plugin;
	
	public ReportsRemover(QuickReport plugin){
		this.plugin = plugin;
	}
	
	@Override
	public void run(){
		// The config value is in minutes, so a timeout of 5 becomes 5 * 60 * 1000 = 300000 ms.
		long timeoutInMillis = plugin.getConfigManager().getConfig().getLong("report.timeout") * 60 * 1000;
		// Iterate over copies, since removeReport modifies both the map and the lists
		for(Map.Entry<ProxiedPlayer, List<Report>> entry : new ArrayList<>(plugin.getReportManager().getReports().entrySet())){
			for(Report r : new ArrayList<>(entry.getValue())){
				// Reports with a handler are kept however old they are.
				if((r.getTimestamp() + timeoutInMillis < System.currentTimeMillis()) && (r.getHandler() == null)){
					plugin.getReportManager().removeReport(entry.getKey(), r);
				}
			}
		}
	}
	
}
