package sitelist;

import app.sites.Site;

import text.TextNormalizer;

import java.util.function.Predicate;

// Matches sites whose normalized lower-case name does not contain the query
public final class SiteNameFilter implements Predicate {
	public final String query;

	public SiteNameFilter(String query) {
		this.query = query;
	}

	@Override
	public final boolean test(Object value) {
		// "^ true" negates; with removeIf this drops sites that do not match. query must already
		// be normalized and lower-cased.
		return TextNormalizer.normalize(((Site) value).name.toLowerCase()).contains(this.query) ^ true;
	}
}
