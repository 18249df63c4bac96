/*
 * Parses a pending-transactions JSON response into a league name, an optional success flag and a
 * list of transaction groups. Each group holds trade or waiver entries built from its DATA array.
 * All parsing runs in the constructors, top down: the outer constructor builds each
 * TransactionGroupModel, the group picks the entry class from its TYPE and builds each entry, and
 * a trade entry in turn builds PlayerModel objects for both sides. The Transaction interface lets
 * a group keep both entry kinds in one list, and the getters hand back the stored fields and lists
 * directly.
 */
package com.zenvevex.espnfantasylm.model;

import com.zenvevex.android.commons.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingTransactionsModel extends EspnModel {
    private String mLeagueName;
    private List<TransactionGroupModel> mTableContents;
    /**
     * Tri-state: null when the response has an error or no RESULT key, otherwise true only when
     * RESULT reads "success".
     */
    private Boolean mResultSuccess;

    public PendingTransactionsModel(JSONObject response) {
        super(response);
        // When the base class reports an error, the league name, the table contents and the
        // success flag all stay null, so callers must check before iterating getTableContents.
        if (!hasError()) {
            if (response.has("RESULT")) {
                // The match ignores case, so "SUCCESS" gives true; any other text, including the
                // "no" fallback, gives false.
                mResultSuccess = "success".equalsIgnoreCase(
                        getString("RESULT", "no", response));
            }
            mLeagueName = getString("LEAGUE_NAME", null, response);
            mTableContents = new ArrayList<>();
            // The empty-array fallback for a missing TABLE_CONTENTS leaves the group list empty
            // rather than null.
            JSONArray jsonArray = getJSONArray("TABLE_CONTENTS", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                mTableContents.add(new TransactionGroupModel(
                        getJSONObject(i, new JSONObject(), jsonArray)));
            }
        }
    }

    public String getLeagueName() {
        return mLeagueName;
    }

    public List<TransactionGroupModel> getTableContents() {
        return mTableContents;
    }

    public Boolean getResultSuccess() {
        return mResultSuccess;
    }

    /**
     * Inner, non-static class, so it can call the enclosing model's getString and getJSONArray
     * helpers; constructing one needs an outer PendingTransactionsModel instance.
     */
    public class TransactionGroupModel implements Serializable {
        private String mTitle;
        private String mType;
        private List<Transaction> mTransactions;
        private String mMoveUrl;

        private static final String TRANSACTION_TYPE_TRADES = "trades";
        private static final String TRANSACTION_TYPE_WAIVERS = "waivers";

        public TransactionGroupModel(JSONObject response) {
            mTitle = getString("TITLE", null, response);
            // Falls back to the empty string, so the type comparisons below never compare against
            // null.
            mType = getString("TYPE", "", response);
            mTransactions = new ArrayList<>();
            JSONArray jsonArray = getJSONArray("DATA", new JSONArray(), response);
            for (int i = 0; i < jsonArray.length(); i++) {
                // "trades" builds trade entries and "waivers" builds waiver entries. Any other
                // TYPE adds nothing, leaving the list empty even when DATA has elements.
                if (TRANSACTION_TYPE_TRADES.equals(mType)) {
                    mTransactions.add(new TradeTransactionModel(
                            getJSONObject(i, new JSONObject(), jsonArray)));
                } else if (TRANSACTION_TYPE_WAIVERS.equals(mType)) {
                    mTransactions.add(new WaiverTransactionModel(
                            getJSONObject(i, new JSONObject(), jsonArray)));
                }
            }
            mMoveUrl = getString("MOVE_URL", null, response);
        }

        public List<Transaction> getTransactions() {
            return mTransactions;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getType() {
            return mType;
        }

        public String getMoveUrl() {
            return mMoveUrl;
        }
    }

    /**
     * Shared view over trade and waiver entries, so a group can keep both kinds in one list and
     * expose their id and type without knowing the concrete class.
     */
    public interface Transaction extends Serializable {
        String getTransactionId();

        String getType();
    }

    /**
     * Static nested class, so it has no enclosing instance and reads JSON through JSONUtil instead
     * of the outer model's helpers.
     */
    public static class TradeTransactionModel implements Transaction {
        private String mTransactionId;
        private String mType;
        private String mAcceptUrl;
        private String mDeclineUrl;
        private String mCancelUrl;
        private List<String> mDescriptionLines;
        private List<PlayerModel> mSendPlayers;
        private List<PlayerModel> mReceivePlayers;

        public static final String TRANSACTION_TYPE_TRADE_PROPOSED = "tradeProposed";
        public static final String TRANSACTION_TYPE_TRADE_ACCEPTED = "tradeAccepted";
        public static final String TRANSACTION_TYPE_TRADE_OFFERED = "tradeOffered";

        public TradeTransactionModel(JSONObject response) {
            mTransactionId = JSONUtil.getString("TRANSACTION_ID", null, response);
            mType = JSONUtil.getString("TYPE", null, response);
            mAcceptUrl = JSONUtil.getString("ACCEPT_URL", null, response);
            mDeclineUrl = JSONUtil.getString("DECLINE_URL", null, response);
            mCancelUrl = JSONUtil.getString("CANCEL_URL", null, response);
            mDescriptionLines = new ArrayList<>();
            JSONArray descriptionJSONArray = JSONUtil.getJSONArray(
                    "DESCRIPTION", new JSONArray(), response);
            // Always yields exactly four lines. Missing positions become "" and elements past
            // index 3 are dropped, so a two-element DESCRIPTION [a, b] gives [a, b, "", ""].
            for (int i = 0; i < 4; i++) {
                String descriptionLine = JSONUtil.getString(i, "", descriptionJSONArray);
                mDescriptionLines.add(descriptionLine);
            }

            mSendPlayers = new ArrayList<>();
            mReceivePlayers = new ArrayList<>();
            // PLAYERS is optional; without it both player lists stay empty rather than null.
            JSONObject playersJSONObject = JSONUtil.getJSONObject("PLAYERS", null, response);
            if (playersJSONObject != null) {
                // Send and Receive are read from the same PLAYERS object into separate lists,
                // reusing one array variable for both passes.
                JSONArray playersJSONArray = JSONUtil.getJSONArray(
                        "Send", new JSONArray(), playersJSONObject);
                for (int i = 0; i < playersJSONArray.length(); i++) {
                    mSendPlayers.add(new PlayerModel(JSONUtil.getJSONObject(
                            i, new JSONObject(), playersJSONArray)));
                }
                playersJSONArray = JSONUtil.getJSONArray(
                        "Receive", new JSONArray(), playersJSONObject);
                for (int i = 0; i < playersJSONArray.length(); i++) {
                    mReceivePlayers.add(new PlayerModel(JSONUtil.getJSONObject(
                            i, new JSONObject(), playersJSONArray)));
                }
            }
        }

        @Override
        public String getTransactionId() {
            return mTransactionId;
        }

        @Override
        public String getType() {
            return mType;
        }

        public String getAcceptUrl() {
            return mAcceptUrl;
        }

        public String getDeclineUrl() {
            return mDeclineUrl;
        }

        public String getCancelUrl() {
            return mCancelUrl;
        }

        public List<String> getDescriptionLines() {
            return mDescriptionLines;
        }

        public List<PlayerModel> getSendPlayers() {
            return mSendPlayers;
        }

        public List<PlayerModel> getReceivePlayers() {
            return mReceivePlayers;
        }
    }

    /**
     * Name and link of one player on one side of a trade; null is passed as the fallback for both
     * keys.
     */
    public static class PlayerModel implements Serializable {
        private String mName;
        private String mLink;

        public PlayerModel(JSONObject response) {
            mName = JSONUtil.getString("name", null, response);
            mLink = JSONUtil.getString("link", null, response);
        }

        public String getName() {
            return mName;
        }

        public String getLink() {
            return mLink;
        }
    }

    public static class WaiverTransactionModel implements Transaction {
        private String mTransactionId;
        private String mType;
        private String mCancelUrl;
        private String mAdd;
        private String mDrop;
        private String mTime;

        private static final String TRANSACTION_TYPE_WAIVER_CLAIM = "waivers";

        public WaiverTransactionModel(JSONObject response) {
            mTransactionId = JSONUtil.getString("TRANSACTION_ID", null, response);
            mType = JSONUtil.getString("TYPE", null, response);
            mCancelUrl = JSONUtil.getString("CANCEL_URL", null, response);
            mAdd = JSONUtil.getString("ADD", null, response);
            mDrop = JSONUtil.getString("DROP", null, response);
            mTime = JSONUtil.getString("TIME", null, response);
            mCancelUrl = JSONUtil.getString("CANCEL_URL", null, response);
            // A DROP equal to TIME is discarded. With both set to "x", mDrop becomes null, getDrop
            // returns null and getTime still returns "x". When either is null the check is
            // skipped.
            if ((mDrop != null) && (mTime != null) && mDrop.equals(mTime)) {
                mDrop = null;
            }
        }

        @Override
        public String getTransactionId() {
            return mTransactionId;
        }

        @Override
        public String getType() {
            return mType;
        }

        public String getAdd() {
            return mAdd;
        }

        public String getDrop() {
            return mDrop;
        }

        public String getTime() {
            return mTime;
        }

        public String getCancelUrl() {
            return mCancelUrl;
        }
    }
}
