/*
 * Supplies the input parameters for a given API URL configuration.
 */
package com.quametix.framework.api;

import java.util.List;

public interface SegmentParamConfig {
	List<InputParam> getParams(ApiURLConfig urlCfg) throws Exception;
}
