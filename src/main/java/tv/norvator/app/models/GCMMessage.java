/*
 * Turns a push message into an EpgGcm for a program or a VodGcm for a VOD item, reading either a
 * push Bundle or an inbox JSONObject. Each static factory chooses the subclass by a single key.
 * The base parse then fills sender and text, plus the message id on the Bundle path, and finally
 * calls the subclass's parseType for its own fields. The Bundle and JSON forms use different key
 * names for the same data.
 */
package tv.norvator.app.models;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public abstract class GCMMessage {

    private static final String TAG = "GCMMessage";
    private String mSender;
    private String mText;
    private long mMessageId;

    public final String getText() {
        return mText;
    }

    public final void setText(String text) {
        this.mText = text;
    }

    public static GCMMessage parseBundle(Bundle extras) {
        GCMMessage result;
        // A "ch" key marks an EPG message. Anything else, including an empty Bundle, is parsed as
        // VOD.
        if (extras.containsKey("ch")) {
            result = new EpgGcm();
        } else {
            result = new VodGcm();
        }
        result.parse(extras);
        return result;
    }

    public static GCMMessage parseJsonObject(JSONObject json) {

        GCMMessage result;

        if (json.has("channelName")) {
            result = new EpgGcm();
        } else {
            result = new VodGcm();
        }
        result.parse(json);
        return result;
    }

    protected void parse(Bundle extras) {
        setSender(extras.getString("s"));
        // Long.valueOf throws NumberFormatException if "m" is missing or not numeric, so parsing
        // stops after the sender and before the text and type fields are set.
        setMessageId(Long.valueOf(extras.getString("m")));
        setText(extras.getString("msg"));
        parseType(extras);
    }

    /**
     * The JSON form carries no message id, so getMessageId stays 0. optString gives "" rather than
     * null for a missing key.
     */
    protected void parse(JSONObject json) {
        setSender(json.optString("sender"));
        setText(json.optString("message"));
        parseType(json);
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        this.mSender = sender;
    }

    public long getMessageId() {
        return mMessageId;
    }

    public void setMessageId(long messageId) {
        this.mMessageId = messageId;
    }

    protected abstract void parseType(Bundle extras);

    protected abstract void parseType(JSONObject json);

    public static class EpgGcm extends GCMMessage {

        private String mChannelName;
        private String mLocId;
        private String mProgramTitle;
        private long mStartTime;

        @Override
        protected void parseType(Bundle extras) {
            Log.d(TAG, "Parsing GCM EPG message");
            setChannelName(extras.getString("ch"));
            setLocId(extras.getString("l"));
            setProgramTitle(extras.getString("t"));
            // The Bundle gives the start time in seconds, scaled here to milliseconds: "60"
            // becomes 60000. A missing or non-numeric "dt" throws NumberFormatException.
            long dt = Long.parseLong(extras.getString("dt"));
            setStartTime(dt * 1000);
        }

        @Override
        protected void parseType(JSONObject json) {
            Log.d(TAG, "Parsing GCM EPG message");
            setChannelName(json.optString("channelName"));
            // Stored without scaling, unlike the Bundle path; optLong gives 0 if "date" is absent.
            setStartTime(json.optLong("date"));
            setLocId(json.optString("locId"));
            setProgramTitle(json.optString("programName"));
        }

        @Override
        public String toString() {
            return getChannelName();
        }

        public String getChannelName() {
            return mChannelName;
        }

        public void setChannelName(String channelName) {
            this.mChannelName = channelName;
        }

        public String getLocId() {
            return mLocId;
        }

        public void setLocId(String locId) {
            this.mLocId = locId;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            this.mStartTime = startTime;
        }

        public String getProgramTitle() {
            return mProgramTitle;
        }

        public void setProgramTitle(String programTitle) {
            this.mProgramTitle = programTitle;
        }
    }

    public static class VodGcm extends GCMMessage {

        private String mTitle;
        private String mId;

        @Override
        protected void parseType(Bundle extras) {
            setId(extras.getString("id"));
            setTitle(extras.getString("t"));
        }

        @Override
        protected void parseType(JSONObject json) {
            setTitle(json.optString("title"));
            // The JSON item id comes from "locId", while the Bundle path reads "id".
            setId(json.optString("locId"));
        }

        @Override
        public String toString() {
            return getTitle();
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }
    }
}
