/*
 * Parses a push-notification settings JSON response into a page type, an insider flag and a list
 * of sections. Each section holds header texts, a base URL and rows carrying url, name, subtitle
 * and switch type. Parsing runs in the constructors with no error check, so the section and row
 * lists are always created. SectionModel and RowModel are inner classes that read their fields
 * through the enclosing model's helpers.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotificationsModel extends EspnModel {
    private String mSettingsPageType;
    private List<SectionModel> mSections;
    /**
     * False unless the response sets INSIDER.
     */
    private boolean mInsider;

    public PushNotificationsModel(JSONObject response) {
        super(response);

        mSettingsPageType = getString("settingsPageType", null, response);
        mInsider = getBoolean("INSIDER", false, response);

        // Read even for an error response; the empty-array fallback for a missing "sections" key
        // gives an empty list.
        JSONArray responseJSONArray = getJSONArray("sections", new JSONArray(), response);
        mSections = new ArrayList<>();
        for (int i = 0; i < responseJSONArray.length(); i++) {
            mSections.add(new SectionModel(getJSONObject(i, new JSONObject(), responseJSONArray)));
        }
    }

    public boolean isInsider() {
        return mInsider;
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
     * Inner class: it needs an enclosing PushNotificationsModel instance, whose getString,
     * getJSONArray and getJSONObject it calls.
     */
    public class SectionModel implements Serializable {
        private String mBaseURL;
        private String mSubHeader;
        private String mHeader;
        private List<RowModel> mRows;

        public SectionModel(JSONObject response) {
            mBaseURL = getString("baseURL", null, response);
            mSubHeader = getString("subHeader", null, response);
            mHeader = getString("header", null, response);
            mRows = new ArrayList<>();
            JSONArray jsonArray = getJSONArray("rows", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element of "rows" becomes one RowModel, passing an empty object as the
                // fallback for that index.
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

        public List<RowModel> getRows() {
            return mRows;
        }
    }

    public class RowModel implements Serializable {
        private String mUrl;
        private String mName;
        private String mSubTitle;
        private String mSwitchType;

        public RowModel(JSONObject response) {
            mUrl = getString("url", null, response);
            mName = getString("name", null, response);
            mSubTitle = getString("subtitle", null, response);
            mSwitchType = getString("switchType", null, response);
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

        public String getSwitchType() {
            return mSwitchType;
        }
    }
}
