/*
 * Caches which slave databases have a CloudWatch alarm firing, so callers can check by name
 * without calling AWS. init builds the client and must run before fetch. fetch queries alarms per
 * slave and refreshes two shared maps, which checkForAlarm reads.
 */
package com.quametix.persistence;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.DescribeAlarmsRequest;
import com.amazonaws.services.cloudwatch.model.DescribeAlarmsResult;
import com.amazonaws.services.cloudwatch.model.MetricAlarm;
import com.amazonaws.services.cloudwatch.model.StateValue;
import com.quametix.aws.AwsUtils;
import com.quametix.framework.env.Env;
import com.quametix.logging.KVL;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SlaveAlarmChecker {

    /**
     * Both maps go from slave name to the name of one firing alarm; a slave with no firing alarm
     * has no entry.
     */
    private static ConcurrentHashMap<String, String> ALL_ALARMS = new ConcurrentHashMap<String, String>();
    private static ConcurrentHashMap<String, String> SERIOUS_ALARMS = new ConcurrentHashMap<String, String>();
    private static AmazonCloudWatchClient acwc;

    /**
     * Returns null when either setting turns checking off; otherwise returns the cached alarm
     * name, or null if none is firing.
     */
    static String checkForAlarm(String dbName, boolean onlyCriticalAlarms) {
        if(!Env.v("slave_db.slave_alarm_fetcher.enabled", Boolean.valueOf(true), Boolean.valueOf(false)).booleanValue()
                || !Env.bool("slave_db.check_alarm_status", true)) {
            return null;
        }
        return (onlyCriticalAlarms ? SERIOUS_ALARMS : ALL_ALARMS).get(dbName);
    }

    public static boolean init() {
        boolean status = Env.v("slave_db.slave_alarm_fetcher.enabled", Boolean.valueOf(true), Boolean.valueOf(false)).booleanValue();
        // The client is built in production even when the fetcher is disabled, while the return
        // value still reports only the setting.
        if(status || Env.isProd()) {
            BasicAWSCredentials cred = AwsUtils.credFromConf("invoice-logos");
            acwc = new AmazonCloudWatchClient(cred);
            // The "aws.cloudwatch.endpoint" setting points the client at that server instead of AWS.
            if (Env.prop("aws.cloudwatch.endpoint") != null) acwc.setEndpoint(Env.prop("aws.cloudwatch.endpoint"));
        }
        return status;
    }

    public static void fetch() {
        fetch(PooledConnProvider.mainCluster);
    }

    public static void fetch(DBClusterInstance cluster) {
        for (DBInstance slave : cluster.slaves) {
            String dbName = slave.name;
            String dbNameWithPrefix = Env.prop("cloudwatch.rds.slave.alarm.prefix", "") + dbName;
            DescribeAlarmsRequest dar = new DescribeAlarmsRequest();
            dar.setAlarmNamePrefix(dbNameWithPrefix);
            // One request returns all alarms under the name prefix, and both maps are filled from
            // that same list.
            DescribeAlarmsResult res = acwc.describeAlarms(dar);
            putMetrics(dbName, res.getMetricAlarms(), ALL_ALARMS, null);
            putMetrics(dbName, res.getMetricAlarms(), SERIOUS_ALARMS, dbNameWithPrefix + "-critical");
        }
    }

    private static void putMetrics(String dbName, List<MetricAlarm> maList, ConcurrentHashMap<String, String> alarms, String prefix) {
        KVL.put("alarm-count-"+dbName, maList.size());
        boolean isFound = false;
        for (MetricAlarm ma : maList) {
            // With a prefix, only critical alarms count: slave db2 under configured prefix p
            // matches names starting with p + db2-critical.
            if(prefix != null && !ma.getAlarmName().startsWith(prefix))
                continue;
            // The first firing alarm wins and later ones are ignored.
            if(StateValue.fromValue(ma.getStateValue()).equals(StateValue.ALARM)) {
                alarms.put(dbName, ma.getAlarmName());
                KVL.put("alarm-on-"+dbName, ma.getAlarmName());
                isFound = true;
                break;
            }
        }

        // Removing stale entries makes a cleared alarm disappear on the next fetch.
        if(!isFound)
            alarms.remove(dbName);

    }

}
