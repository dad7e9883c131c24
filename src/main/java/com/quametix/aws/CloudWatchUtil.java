/*
 * Keeps integer counters in memory, keyed by metric name plus dimension value, and periodically
 * sends them to CloudWatch as Count metrics. incr adds to a shared map of atomic counters.
 * initCloudPush builds the client and starts a background thread that sleeps, then drains every
 * counter and posts the values in batches. shutdown sets a volatile status and interrupts that
 * thread, which then ends its loop. logForQA runs one push on the calling thread inside a
 * "cloud_watch" logging context.
 */
package com.quametix.aws;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.model.Dimension;
import com.amazonaws.services.cloudwatch.model.MetricDatum;
import com.amazonaws.services.cloudwatch.model.PutMetricDataRequest;
import com.amazonaws.services.cloudwatch.model.StandardUnit;
import com.quametix.framework.env.Env;
import com.quametix.framework.util.ErrorUtil;
import com.quametix.framework.util.GlobalUtil;
import com.quametix.logging.KVL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudWatchUtil {

	public enum AsyncPushOptions {run, stop_pushing, shutdown};

	private static ConcurrentHashMap<String, InMemoryMetric> metrics = new ConcurrentHashMap<String, InMemoryMetric>();
	private static AmazonCloudWatchClient cwClient;
	private static Thread asyncPusher;
	private static volatile AsyncPushOptions asyncStatus = AsyncPushOptions.shutdown;

	/**
	 * Counts under the dimension value "NA" and returns the counter's total since the last push.
	 */
	public static int incr(String metricName, int incrVal) {
		return incr(metricName, "NA", incrVal);
	}

	/**
	 * The key joins name and dimension with "_", so ("orders", "success") becomes
	 * "orders_success"; the return value is the running total after adding incrVal.
	 */
	public static int incr(String metricName, String dimValue, int incrVal) {
		String key = metricName + "_" + dimValue;
		InMemoryMetric mm = metrics.get(key);
		if (mm == null) {
			metrics.put(key, mm = new InMemoryMetric(key, metricName, dimValue));
		}
		return mm.ai.addAndGet(incrVal);
	}

	public static void initCloudPush() {
		BasicAWSCredentials cred = AwsUtils.credFromConf("invoice-logos");
		cwClient = new AmazonCloudWatchClient(cred);
		// The "aws.cloudwatch.endpoint" setting points the client at that server instead of AWS.
		if (Env.prop("aws.cloudwatch.endpoint") != null) cwClient.setEndpoint(Env.prop("aws.cloudwatch.endpoint"));
		asyncPusher = new Thread(new AsyncPusher(), "cloud_watch_pusher");
		asyncStatus = AsyncPushOptions.run;
		asyncPusher.start();
	}

	public static void logForQA() throws Exception {
		KVL.callInNew("cloud_watch", true, new Callable() {
			public Object call()
					throws Exception {
				pushToCloudWatch();
				return null;
			}
		});
	}

	private static void pushToCloudWatch() {
		try {
			List<MetricDatum> l = new ArrayList<MetricDatum>();
			Date d = new Date();
			for (InMemoryMetric metric : metrics.values()) {
				int val = metric.ai.get();
				MetricDatum datum = new MetricDatum();
				datum
				.withMetricName(metric.metricName)
				.withTimestamp(d)
				.withUnit(StandardUnit.Count)
				.withDimensions(new Dimension().withName("dimension").withValue(metric.dimVal))
				.withValue((double)val);
				l.add(datum);
				// Subtracting the value read, rather than resetting to zero, keeps increments made
				// meanwhile: read 5, another thread adds 2, the counter becomes 2 and is sent on
				// the next push.
				metric.ai.addAndGet(-val);
				KVL.put(metric.key, val);
			}
			KVL.put("metric_count", l.size());
			// Without a client, because initCloudPush was not called, counters are still drained
			// and logged but nothing is sent.
			if (l.size() > 0 && cwClient != null) {
				List orig = l;
				int start = 0;
				int maxMetricReqSize = Env.v(15,3);
				// Push the metrics in batches of at most maxMetricReqSize
				while(start < orig.size()) {
					// With 7 data and a batch size of 3, the batches are [0,3), [3,6) and [6,7).
					int end = 
					start + maxMetricReqSize < orig.size() ? start + maxMetricReqSize : orig.size(); 
					l = orig.subList(start, end);
					start = end;
					long startTime = System.currentTimeMillis();
					cwClient.putMetricData(
							new PutMetricDataRequest().withNamespace(Env.prop("cloudwatch.namespace", "cb-app/app")).withMetricData(l));
					KVL.callTime("cloud_watch", startTime);
				}
				// Counts finished push cycles per server; this counter itself goes out on the next
				// cycle.
				incr("cloudwatch", Env.inst.appServerName, 1);
			}

		} catch (Exception ex) {
			handleError(ex);
		}
	}

	public static void shutdown() {
		// Also returns when the pusher was never started, because the status begins as shutdown.
		if (asyncStatus == AsyncPushOptions.shutdown) return;
		asyncStatus = AsyncPushOptions.shutdown;
		asyncPusher.interrupt();
	}

	private static class InMemoryMetric {
		private final String key;
		private final String metricName;
		private final String dimVal;

		private final AtomicInteger ai = new AtomicInteger(0);

		private InMemoryMetric(String key, String metricName, String dimVal) {
			this.key = key;
			this.metricName = metricName;
			this.dimVal = dimVal;
		}
	}

	private static class AsyncPusher implements Runnable {
		public void run() {
			while (true) {
				KVL.start("cloud_watch", true);
				try {
					long sleepTime = Env.longProp("cloudwatch.push.sleeptime.millis", 15 * 1000L);
					KVL.put("sleeptime", sleepTime);
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {
					handleError(ex);
					// Clears the interrupt flag so the next sleep is not cut short at once.
					Thread.interrupted();
				}
				KVL.put("async_status", asyncStatus);
				// Once status is shutdown, this cycle skips the push and the loop returns below.
				if (asyncStatus == AsyncPushOptions.run) pushToCloudWatch();
				KVL.end();
				if (asyncStatus == AsyncPushOptions.shutdown) {
					GlobalUtil.log("Async status is " + asyncStatus + ". Hence returning");
					return;
				}
			}
		}
	}

	private static void handleError(Throwable th) {
		GlobalUtil.throwIfSeriousErrors(th);
		// Outside the run status, an error is logged only as a message, since the interrupt from
		// shutdown is expected.
		if (asyncStatus != AsyncPushOptions.run) {
			GlobalUtil.log("Exception " + th.getMessage() + ". Could possibly be due to changing status to " + asyncStatus);
		} else {
			ErrorUtil.logError(th);
		}
	}

	/**
	 * Demo: counts four metrics once a second for 20 seconds, then stops the pusher.
	 */
	public static void main(String[] args) throws Exception {
		initCloudPush();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(1000);
			incr("test", 1);
			incr("test2", "success", 1);
			incr("test3", "success", 1);
			incr("test4", "success", 1);
		}
		shutdown();
	}
}
