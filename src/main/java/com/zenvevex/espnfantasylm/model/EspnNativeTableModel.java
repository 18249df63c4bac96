/*
 * Turns one JSON table response into nested view models: up to four tables taken by position from
 * the "tableData" array, plus paging links, an optional filter, a message, pending transactions
 * and two optional text lines. The constructor fills fields only when the base model reports no
 * error, so on error every field stays null. Each table builds its column headers and rows from
 * its own "columnHeaders" and "rowData". Scrollable rows read their cells by the header keys, so
 * the header list decides both which fields are read and the order of the cells. The nested models
 * are non-static inner classes, so each instance belongs to an enclosing table model.
 */
package com.zenvevex.espnfantasylm.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspnNativeTableModel extends EspnModel {

    private static final String TAG = "ESPNNativeTableModel";

    private StaticTableDataModel mStaticTable;
    private ScrollableTableDataModel mScrollableTable;
    /**
     * The secondary tables stay null when absent, unlike the primary ones, which are built from an
     * empty object and so always exist after a successful parse.
     */
    private StaticTableDataModel mSecondaryStaticTable;
    private ScrollableTableDataModel mSecondaryScrollableTable;
    private FeedLoadingModel mFeedLoading;
    /**
     * Kept as raw JSON; a date filter carries an added "isDate" flag.
     */
    private JSONObject mFilter;
    private MessageModel mMessage;
    private PendingTransactionsModel mPendingTransactions;
    private String mPaceMessage;
    private String mLimitMessage;

    public EspnNativeTableModel(JSONObject table) {
        super(table);
        if (!hasError()) {
            // FEED_LOADING defaults to an empty object, so mFeedLoading exists even without the
            // key, with all four links null.
            mFeedLoading = new FeedLoadingModel(getJSONObject("FEED_LOADING", new JSONObject(), table));
            JSONArray tableData = getJSONArray("tableData", new JSONArray(), table);
            // Position fixes the meaning: index 0 is the static table and index 1 the scrollable
            // one, and a missing entry becomes a table with no rows and no headers.
            JSONObject staticTableData = getJSONObject(0, new JSONObject(), tableData);
            mStaticTable = new StaticTableDataModel(staticTableData);
            JSONObject scrollableTableData = getJSONObject(1, new JSONObject(), tableData);
            mScrollableTable = new ScrollableTableDataModel(scrollableTableData);
            //Check for secondary tables
            JSONObject secondaryStaticTableData = getJSONObject(2, null, tableData);
            // Indexes 2 and 3 use a null default, so a response with only two tables leaves both
            // secondary tables null instead of empty.
            if (secondaryStaticTableData != null) {
                mSecondaryStaticTable = new StaticTableDataModel(secondaryStaticTableData);
            }
            JSONObject secondaryScrollableTableData = getJSONObject(3, null, tableData);
            if (secondaryScrollableTableData != null) {
                mSecondaryScrollableTable = new ScrollableTableDataModel(secondaryScrollableTableData);
            }
            // FILTER wins when both keys are present; DATE_FILTER is only a fallback, and with
            // neither key the filter stays null.
            if (getJSONObject("FILTER", null, table) != null) {
                mFilter = getJSONObject("FILTER", null, table);
            } else if (getJSONObject("DATE_FILTER", null, table) != null) {
                mFilter = getJSONObject("DATE_FILTER", null, table);
                try {
                    // Marks the object so a reader of getFilter can tell a date filter from a
                    // plain one; if the put throws, the filter is kept without the flag.
                    mFilter.put("isDate", true);
                } catch (JSONException e) { }
            } else {
                mFilter = null;
            }
            JSONObject msg = getJSONObject("MESSAGE", null, table);
            if (msg != null) {
                mMessage = new MessageModel(msg);
            } else {
                mMessage = null;
            }
            // Built only when the key exists, so getPendingTransactions returns null for tables
            // without it.
            if (table.has("pendingTransactions")) {
                mPendingTransactions = new PendingTransactionsModel(getJSONObject("pendingTransactions", new JSONObject(), table));
            }
            // Both texts stay null when their keys are absent.
            mPaceMessage = getString("PACE_MESSAGE", null, table);
            mLimitMessage = getString("LIMIT_MESSAGE", null, table);
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * One row of the static table: name and position come from the "player" array by position, the
     * slot from the "slot" array, and an optional team-management action from the same row object.
     */
    public class StaticRowDataModel implements Serializable {
        private String mPlayerName,
                mPos,
                mStatus,
                mSlot,
                mPlayerLink,
                mNewsItem;
        private TeamManagementActionModel mAction;
        private boolean mOverSlotLimit;

        public StaticRowDataModel(JSONObject row) {
            JSONArray player = EspnModel.getJSONArray("player", row, true);
            // Index 0 is the name, shown as "-" when missing; index 1 is the position, null when
            // missing.
            mPlayerName = getString(0, "-", player);
            mPos = getString(1, null, player);
            mStatus = getString("status", null, row);
            JSONArray slotArray = EspnModel.getJSONArray("slot", row, true);
            // Joins every slot entry with newlines, so ["BE", "IR"] gives "BE\nIR"; an entry that
            // can't be read becomes "-".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < slotArray.length(); i++) {
                if (i > 0) {
                    sb.append("\n");
                }
                sb.append(getString(i, "-", slotArray));
            }
            mSlot = sb.toString();
            // An empty slot array yields "", and the slot is then read as a plain string field,
            // again with "-" as the fallback.
            if (mSlot == null || mSlot.length() == 0) {
                mSlot = getString("slot", "-", row);
            }
            mPlayerLink = getString("playerLink", null, row);
            mNewsItem = getString("newItem", null, row);
            // The action model is given the whole row, not a nested object, because it reads
            // "actionURL" and "action" straight from the row; it is created only when an "action"
            // value is found.
            if (getString("action", null, row) != null) {
                mAction = new TeamManagementActionModel(row);
            } else {
                mAction = null;
            }
            mOverSlotLimit = getBoolean("overSlotLimit", false, row);
        }

        public String getPlayerName() {
            return mPlayerName;
        }

        public String getStatus() {
            return mStatus;
        }

        public String getSlot() {
            return mSlot;
        }

        public String getPlayerLink() {
            return mPlayerLink;
        }

        public String getPos() {
            return mPos;
        }

        public String getNewsItem() {
            return mNewsItem;
        }

        public TeamManagementActionModel getAction() {
            return mAction;
        }

        public boolean hasAction() {
            return getAction() != null && getAction().getActionType() != null;
        }

        public boolean isOverSlotLimit() {
            return mOverSlotLimit;
        }
    }

    /**
     * Link and type of one row's action, each null when its field is absent from the row passed
     * in.
     */
    public class TeamManagementActionModel implements Serializable {
        private String mActionUrl,
                mActionType;

        public TeamManagementActionModel(JSONObject action) {
            mActionUrl = getString("actionURL", null, action);
            mActionType = getString("action", null, action);
        }

        public String getActionUrl() {
            return mActionUrl;
        }

        public String getActionType() {
            return mActionType;
        }
    }

    /**
     * One row of the scrollable table, with each cell stored as a string under its column header
     * key.
     */
    public class ScrollableRowDataModel implements Serializable {
        /**
         * LinkedHashMap keeps insertion order, so iterating the map visits the cells in
         * column-header order.
         */
        private LinkedHashMap<String, String> mMap;
        private boolean mOverSlotLimit;
        private String mNewsItem;

        public ScrollableRowDataModel(JSONObject row, JSONArray columnHeaders) {
            mMap = new LinkedHashMap<String, String>();
            // Each header's "key" names the row field to read; a header with an empty or missing
            // key adds no cell.
            for (int i = 0; i < columnHeaders.length(); i++) {
                String key = getString("key", "", getJSONObject(i, new JSONObject(), columnHeaders));
                // A "news" column is renamed before lookup, so its value is read from, and stored
                // under, "newsItem", while that header's sort key still reads "news".
                if ("news".equals(key)) {
                    key = "newsItem";
                }
                if (key != null && !key.isEmpty()) {
                    // The info cell, matched in any case, is read twice: as a string for the map,
                    // and as an array whose element 2 becomes the row's news item, "" when absent.
                    if(key.equalsIgnoreCase("info")){
                        JSONArray infoArray = EspnModel.getJSONArray("info", row, true);
                        String info = getString("info", "", row);
                        mNewsItem = getString(2, "", infoArray);
                        mMap.put(key,info);
                    }
                    else{
                        // A missing cell is stored as "-".
                        mMap.put(key, getString(key, "-", row));
                    }

                }
            }
            mOverSlotLimit = getBoolean("overSlotLimit", false, row);
        }

        public String getNewsItem(){
            return mNewsItem;
        }

        public LinkedHashMap<String, String> getMap() {
            return mMap;
        }

        public boolean isOverSlotLimit() {
            return mOverSlotLimit;
        }
    }

    /**
     * The static table parses rows and headers independently of each other; missing arrays give
     * empty lists.
     */
    public class StaticTableDataModel implements Serializable {
        List<StaticRowDataModel> mRows;
        List<ColumnHeadersModel> mColumnHeaders;

        public StaticTableDataModel(JSONObject table) {
            mRows = new ArrayList<StaticRowDataModel>();
            JSONArray rowData = getJSONArray("rowData", new JSONArray(), table);
            for (int i = 0; i < rowData.length(); i++) {
                mRows.add(new StaticRowDataModel(getJSONObject(i, new JSONObject(), rowData)));
            }
            mColumnHeaders = new ArrayList<ColumnHeadersModel>();
            JSONArray columnHeaders = getJSONArray("columnHeaders", new JSONArray(), table);
            for (int i = 0; i < columnHeaders.length(); i++) {
                mColumnHeaders.add(new ColumnHeadersModel(getJSONObject(i, new JSONObject(), columnHeaders)));
            }
        }

        public List<StaticRowDataModel> getRows() {
            return mRows;
        }

        public List<ColumnHeadersModel> getColumnHeaders() {
            return mColumnHeaders;
        }
    }

    /**
     * Every row is given the same raw columnHeaders array, so the header keys decide which cells
     * each row holds, and row fields without a header are dropped.
     */
    public class ScrollableTableDataModel implements Serializable {
        List<ScrollableRowDataModel> mRows;
        List<ColumnHeadersModel> mColumnHeaders;

        public ScrollableTableDataModel(JSONObject table) {
            mColumnHeaders = new ArrayList<ColumnHeadersModel>();
            JSONArray columnHeaders = getJSONArray("columnHeaders", new JSONArray(), table);
            for (int i = 0; i < columnHeaders.length(); i++) {
                mColumnHeaders.add(new ColumnHeadersModel(getJSONObject(i, new JSONObject(), columnHeaders)));
            }
            mRows = new ArrayList<ScrollableRowDataModel>();
            JSONArray rowData = getJSONArray("rowData", new JSONArray(), table);
            for (int i = 0; i < rowData.length(); i++) {
                mRows.add(new ScrollableRowDataModel(getJSONObject(i, new JSONObject(), rowData), columnHeaders));
            }
        }

        public List<ScrollableRowDataModel> getRows() {
            return mRows;
        }

        public List<ColumnHeadersModel> getColumnHeaders() {
            return mColumnHeaders;
        }
    }

    /**
     * One column's label, width and key, each "-" when missing; sorting is off unless the header
     * enables it.
     */
    public class ColumnHeadersModel implements Serializable {
        private String mLabel,
                mWidth,
                mSortKey;
        private Boolean mSortingEnabled;

        public ColumnHeadersModel(JSONObject columnHeaders) {
            mLabel = getString("label", "-", columnHeaders);
            mWidth = getString("width", "-", columnHeaders);
            // The same "key" that scrollable rows use as map keys, except for "news", which rows
            // store as "newsItem".
            mSortKey = getString("key", "-", columnHeaders);
            mSortingEnabled = getBoolean("sortingEnabled", false, columnHeaders);
        }

        public String getLabel() {
            return mLabel;
        }

        public String getWidth() {
            return mWidth;
        }

        public String getSortKey() {
            return mSortKey;
        }

        public Boolean getSortingEnabled() {
            return mSortingEnabled;
        }
    }

    /**
     * Links for loading the next or previous part of the feed, each paired with the text to show
     * for it.
     */
    public class FeedLoadingModel implements Serializable {
        private String mLoadMoreMessage,
                mLoadMoreFeed,
                mLoadPreviousMessage,
                mLoadPreviousFeed;

        public FeedLoadingModel(JSONObject feedLoading) {
            mLoadMoreMessage = getString("LOAD_MORE_MESSAGE", null, feedLoading);
            mLoadMoreFeed = getString("LOAD_MORE_FEED", null, feedLoading);
            mLoadPreviousMessage = getString("LOAD_PREVIOUS_MESSAGE", null, feedLoading);
            mLoadPreviousFeed = getString("LOAD_PREVIOUS_FEED", null, feedLoading);
        }

        public String getLoadMoreMessage(){
            return mLoadMoreMessage;
        }

        public String getLoadMoreFeed(){
            return mLoadMoreFeed;
        }

        public String getLoadPreviousMessage(){
            return mLoadPreviousMessage;
        }

        public String getLoadPreviousFeed(){
            return mLoadPreviousFeed;
        }

        public boolean hasPreviousFeed() {
            // Paging in a direction is offered only when both its feed link and its message are
            // non-null.
            return getLoadPreviousFeed() != null & getLoadPreviousMessage() != null;
        }

        public boolean hasMoreFeed() {
            return getLoadMoreFeed() != null & getLoadMoreMessage() != null;
        }
    }

    public StaticTableDataModel getStaticTable() {
        return mStaticTable;
    }

    public ScrollableTableDataModel getScrollableTable() {
        return mScrollableTable;
    }

    public StaticTableDataModel getSecondaryStaticTable() {
        return mSecondaryStaticTable;
    }

    public ScrollableTableDataModel getSecondaryScrollableTable() {
        return mSecondaryScrollableTable;
    }

    public FeedLoadingModel getFeedLoading() {
        return mFeedLoading;
    }

    public JSONObject getFilter() {
        return mFilter;
    }

    public MessageModel getMessage() {
        return mMessage;
    }

    public PendingTransactionsModel getPendingTransactions() {
        return mPendingTransactions;
    }

    /**
     * Title and feed link for pending transactions, each null when absent.
     */
    public class PendingTransactionsModel implements Serializable {

        private String mTitle,
                        mFeedUrl;

        public PendingTransactionsModel(JSONObject pendingTransactions) {
            mTitle = getString("title", null, pendingTransactions);
            mFeedUrl = getString("feedURL", null, pendingTransactions);
        }

        public String getTitle() {
            return mTitle;
        }

        public String getFeedUrl() {
            return mFeedUrl;
        }

    }

    /**
     * A message text plus a list of action/name details; the text defaults to "", and a missing
     * DETAILS array gives an empty list.
     */
    public class MessageModel implements Serializable {
        private String mText;
        private List<MessageDetailModel> mDetails;

        public MessageModel(JSONObject message) {
            mText = getString("TEXT", "", message);
            mDetails = new ArrayList<MessageDetailModel>();
            JSONArray detailsArray = getJSONArray("DETAILS", new JSONArray(), message);
            for (int i = 0; i < detailsArray.length(); i++) {
                mDetails.add(new MessageDetailModel(getJSONObject(i, new JSONObject(), detailsArray)));
            }
        }

        public String getText() {
            return mText;
        }

        public List<MessageDetailModel> getDetails() {
            return mDetails;
        }

    }

    public class MessageDetailModel implements Serializable {
        private String mAction,
                mName;

        /**
         * ACTION and NAME both default to "".
         */
        public MessageDetailModel(JSONObject detail) {
            mAction = getString("ACTION", "", detail);
            mName = getString("NAME", "", detail);
        }

        public String getAction() {
            return mAction;
        }

        public String getName() {
            return mName;
        }

    }

    public String getPaceMessage() {
        return mPaceMessage;
    }

    public String getLimitMessage() {
        return mLimitMessage;
    }


}
