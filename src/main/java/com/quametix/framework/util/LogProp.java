package com.quametix.framework.util;

/**
 * Keys for structured log fields.
 */
public enum LogProp
{
	reason, //Error reason
	http_code(true), //http code
	http_method(true), //get/post
	error_code,
	time(true), //time - also available in header
	url(true),
	action_type(true), //get or post
	server_name,
	unknown, 
	client_ip(true),
	email,
	session_id,
	xff(true), //x-forward-for
	referer(true),
	user_agent(true),
	from,
	param_name,
	job_type,
	job_id,
	domain,//eg test1 in case of normal site and api integration
	site_type(true),//test OR live only - used for splunk
	thread_id,
	event_name, // Entry name of Enum EventName
	event_id,
	query_count, //total no of master/slave query hits
	queries_to_slavedb, //total no of slave query hits
	queries_time, //total time spent in query hits
	site_created_at, //site created time without timezone
	
	cb_domain,
	cb_partner,
	cb_business_type,
	cb_user_type,

	critical_path,
	
	place_of_error, //string provided to generalize error code, eg. when PARAM_INVALID_MSG is used in multiple places
	skip_logging,

	log_data
	;	

	/**
	 * Set to true for fields that are left out of Splunk error logs.
	 */
	public final boolean skipInSplunkLogForError;

	private LogProp()
	{
		this.skipInSplunkLogForError = false;
	}

	private LogProp(boolean skipInLog)
	{
		this.skipInSplunkLogForError = skipInLog;
	}	
}
