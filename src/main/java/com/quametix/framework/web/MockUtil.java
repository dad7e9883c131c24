/*
 * Provides a mock action that exists only in dev mode. Its ActionMeta is built once when the class
 * loads and is null outside dev mode. MockActModel forwards to a view URL set on it and returns
 * fixed values for the other hooks.
 */
package com.quametix.framework.web;

import com.quametix.framework.data.CurrencyType;
import com.quametix.framework.util.GlobalUtil;

public class MockUtil {
	public static final String MOCK_ACTION_NAME = "mock.mock";

	private static final ActionMeta mockMeta = createMockMeta();

	static public ActionMeta getMockMeta() {
		return mockMeta;
	}

	private static ActionMeta createMockMeta() {
		if (!GlobalUtil.isServerInDevMode()) {
			// No mock action if we are not in dev mode
			return null;
		}
		ActionMeta m = new ActionMeta("mock", "mock", false);
		m.urlPattern(getPathForMock());
		return m;
	}

	public static String getPathForMock() {
		return "/mock/mock.jsp";
	}

	public static class MockActModel extends ActionModel {

		public MockActModel() {
			// Construction fails the dev-mode assertion outside dev mode.
			GlobalUtil.assert_is_devmode();
			dummyAct = true;
		}
		private String viewURL;

		MockActModel viewURL(String viewURL) {
			this.viewURL = viewURL;
			return this;
		}

		@Override
		public Forward exec() {
			// Uses the default JSP_LAYOUT option; viewURL is null unless it was set through
			// viewURL(String).
			return new Forward(viewURL);
		}

		@Override
		public ActionMeta getMeta() {
			return mockMeta;
		}

		@Override
		public String getRelatedLink(String relName) {
			return "/";
		}

		@Override
		public ActionMeta getRelatedAction(String relName) {
			return MockUtil.mockMeta;
		}

		/**
		 * Does nothing, so the mock never takes a lock.
		 */
		@Override
		public void checkAndLock() throws Exception {
		}

		@Override
		public CurrencyType getCurrency() {
			return CurrencyType.US_DOLLARS;
		}

		@Override
		protected FeatureSet featureSet() throws Exception {
			throw new UnsupportedOperationException("Not supported yet.");
		}
	}
}
