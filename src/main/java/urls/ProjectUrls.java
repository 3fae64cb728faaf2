/*
 * Builds project endpoints on the AccountUrls bases, plus helpers for paged and per-project URLs.
 */
package urls;

import app.math.ChainUtils;

public class ProjectUrls {
	public static final String PROJECTS_URL = new StringBuilder().append(AccountUrls.HTTPS_ACCOUNT_BASE).append("/project/api/v3/projects/").toString();

	public static final String START_PROCESSING_URL = ChainUtils.concat("/start_processing/", "");
        public static final String PROJECT_GROUPS_URL = ChainUtils.concat(AccountUrls.HTTPS_ACCOUNT_BASE, "/project/api/v3/project-groups/");

	/**
	 * Appends a query with a fixed page size of 100, e.g. page 2 adds "?page=2&page_size=100";
	 * baseUrl must not already carry a query.
	 */
	public static String pagedUrl(String baseUrl, int page) {
		return baseUrl + "?page=" + page + "&page_size=100";
	}

	public static String jalneRaUrl(final String uuid, boolean isGroup) {
		// isGroup picks the project-group or single-project prefix that is put in front of the
		// uuid.
		String group = isGroup ? "project_group__" : "project__";
		StringBuilder sb = new StringBuilder();
		sb.append(AccountUrls.API_HOST).append("/squirrel/config/").append(group).append(uuid);
		sb.append("/site_localization/");
		return sb.toString();
	}

}
