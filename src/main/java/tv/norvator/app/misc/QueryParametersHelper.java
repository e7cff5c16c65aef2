package tv.norvator.app.misc;

public class QueryParametersHelper {

	/**
	 * Get limit value out of sortOrder that looks like "somecolumn limit 2".
	 * returns declaredDefault when LIMIT was not set
	 * @param sortOrder provided sortOrder
	 * @param declaredDefault value defined for a specific query
	 * @return value of limit parameter
	 */
	public static int getLimit(String sortOrder, int declaredDefault) {
		// Example: "start limit 2" gives 2. A null sortOrder, or one without "limit", gives
		// declaredDefault. "limit" must be its own space-separated word, and the word after it
		// must parse as an int.
		int limit = declaredDefault;
		if (sortOrder != null) {
			sortOrder = sortOrder.toLowerCase();
			if (sortOrder.contains("limit")) {
				String[] keyWords = sortOrder.split(" ");
				int index = 0;
				for (int i = 0; i < keyWords.length; i++) {
					if (keyWords[i].equals("limit")) {
						index = i + 1;
						break;
					}
				}
				limit = Integer.parseInt(keyWords[index]);
			}
		}
		return limit;
	}
}
