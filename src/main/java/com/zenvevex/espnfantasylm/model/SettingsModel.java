/*
 * Parses a settings-page JSON response into a page type and sections, each holding rows of links.
 * Sections also carry PREMIUM and INSIDER flags. Rows carry a link type, url, name, subtitle and
 * destination. All parsing happens once in the constructors, and the inner SectionModel and
 * RowModel classes use the enclosing model's JSON helpers, so they can only be built through an
 * outer instance.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsModel extends EspnModel {
    private String mSettingsPageType;
    private List<SectionModel> mSections;

    public SettingsModel(JSONObject response) {
        // No error check follows, so the section list is built from whatever "sections" holds and
        // is non-null even for an error response.
        super(response);

        mSettingsPageType = getString("settingsPageType", null, response);

        JSONArray responseJSONArray = getJSONArray("sections", new JSONArray(), response);
        mSections = new ArrayList<>();
        for (int i = 0; i < responseJSONArray.length(); i++) {
            mSections.add(new SectionModel(getJSONObject(i, new JSONObject(), responseJSONArray)));
        }
    }

    public String getSettingsPageType() {
        return mSettingsPageType;
    }

    public List<SectionModel> getSections() {
        return mSections;
    }

    /**
     * Returns the same list object as getSections.
     */
    public List<SectionModel> getMmSectionsRows() {
        return mSections;
    }

    /**
     * Inner class tied to an enclosing SettingsModel instance; rows are parsed in order from the
     * section's "rows" array.
     */
    public class SectionModel implements Serializable {
        private String mBaseURL;
        private String mSubHeader;
        private String mHeader;
        /**
         * Both flags stay false unless the section object sets PREMIUM or INSIDER.
         */
        private boolean mPremium;
        private boolean mInsider;
        private List<RowModel> mRows;

        public SectionModel(JSONObject response) {
            mBaseURL = getString("baseURL", null, response);
            mSubHeader = getString("subHeader", null, response);
            mHeader = getString("header", null, response);
            mPremium = getBoolean("PREMIUM", false, response);
            mInsider = getBoolean("INSIDER", false, response);
            mRows = new ArrayList<>();
            JSONArray jsonArray = getJSONArray("rows", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                mRows.add(new RowModel(getJSONObject(i, new JSONObject(), jsonArray)));
            }
        }

        public String getBaseURL() {
            return mBaseURL;
        }

        public String getSubHeader() {
            return mSubHeader;
        }

        public String getHeader() {
            return mHeader;
        }

        public boolean getPremium() {
            return mPremium;
        }

        public boolean getInsider() {
            return mInsider;
        }

        public List<RowModel> getRows() {
            return mRows;
        }
    }

    /**
     * Inner class built from one element of a section's "rows" array. Each of its five strings is
     * null when its key is missing, passed as the fallback to getString.
     */
    public class RowModel implements Serializable {
        private String mLinkType;
        private String mUrl;
        private String mName;
        private String mSubTitle;
        private String mDestination;

        public RowModel(JSONObject response) {
            mLinkType = getString("linkType", null, response);
            mUrl = getString("url", null, response);
            mName = getString("name", null, response);
            mSubTitle = getString("subtitle", null, response);
            mDestination = getString("destination", null, response);
        }

        public String getLinkType() {
            return mLinkType;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getName() {
            return mName;
        }

        public String getSubTitle() {
            return mSubTitle;
        }

        public String getDestination() {
            return mDestination;
        }
    }
}
