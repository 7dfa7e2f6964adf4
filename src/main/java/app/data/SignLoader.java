/*
 * Builds a map from sign number to SignEntry by reading the bundled sign.json asset, whose
 * top-level "sign" array holds one object per record.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignLoader {
    /**
     * Any failure, from a missing asset to malformed JSON, is logged and yields null instead of a
     * partial map.
     */
    public static Hashtable loadSigns(Context context, String fileName) {
        try {
            Hashtable signMap = new Hashtable();
            InputStream inputStream = context.getAssets().open("sign.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String json = new String(buffer, "UTF-8");
            JSONObject jsonObj = new JSONObject(json);
            JSONArray signArray = jsonObj.getJSONArray("sign");
            for (int i = 0; i < signArray.length(); i++) {
                JSONObject item = signArray.getJSONObject(i);
                if (item != null) {
                    // getString throws when a key is missing, so one incomplete record aborts the
                    // whole load and the method returns null; non-string values are converted to
                    // text, such as 12 to "12".
                    String signNo = item.getString("sign_no");
                    String signId = item.getString("sign_id");
                    String signCid = item.getString("sign_cid");
                    String topic = item.getString("topic");
                    String memo1 = item.getString("memo1");
                    String memo2 = item.getString("memo2");
                    String updateTime = item.getString("update_time");
                    SignEntry entry = new SignEntry();
                    entry.setSignNo(signNo);
                    entry.setSignId(signId);
                    entry.setSignCid(signCid);
                    entry.setTopic(topic);
                    entry.setMemo1(memo1);
                    entry.setMemo2(memo2);
                    entry.setUpdateTime(updateTime);
                    // A later record with the same sign_no replaces the earlier one in the map.
                    signMap.put(signNo, entry);
                }
            }
            return signMap;
        } catch (Exception e) {
            Log.d("Sync_Data", e.getMessage());
            return null;
        }
    }
}
