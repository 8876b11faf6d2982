/*
 * Stores one search query as the data of a stored account. It can be deserialized from a JSON
 * "query" property, and it derives both an ID hash and a capitalised label from the query text.
 */
package com.zalvilor.android.photoscreensaver.sources.search.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalvilor.android.photoscreensaver.db.dao.account.Account;
import com.zalvilor.android.photoscreensaver.sources.PhotoProviderType;
import com.zalvilor.android.photoscreensaver.util.HashUtil;

import org.apache.commons.lang3.StringUtils;

public class SearchAccountData implements Account.Data {

    private final String query;

    @JsonCreator
    public SearchAccountData(@JsonProperty("query") final String query) {
        this.query = query;
    }

    /**
     * Wraps the data in an Account of the SEARCH provider type, passing the raw query text as well
     * as the data itself.
     */
    public static Account<SearchAccountData> create(final SearchAccountData data) {
        return Account.create(PhotoProviderType.SEARCH, data.getQuery(), data, false, false);
    }

    @JsonProperty
    public String getQuery() {
        return query;
    }

    /**
     * The account ID comes from hashing the query text rather than from any separate key.
     */
    @Override
    public String toId() {
        return HashUtil.hash(query);
    }

    /**
     * Upper-cases only the first character, so "sunset beach" gives "Sunset beach". A null query
     * stays null.
     */
    public String toContext() {
        return StringUtils.capitalize(query);
    }
}
