/*
 * Serializable value holder for one sign record; every field starts as an empty string, so getters
 * return "" rather than null until a setter runs, and SignLoader fills all seven from the matching
 * JSON keys.
 */
package app.data;

import java.io.Serializable;

public class SignEntry implements Serializable {
    /**
     * SignLoader keys its map by this value, so two records with the same number keep only the
     * later one.
     */
    private String signNo = "";
    private String signId = "";
    private String signCid = "";
    private String topic = "";
    private String memo1 = "";
    private String memo2 = "";
    private String updateTime = "";

    public String getMemo1() {
        return this.memo1;
    }

    public String getMemo2() {
        return this.memo2;
    }

    public String getSignCid() {
        return this.signCid;
    }

    public String getSignId() {
        return this.signId;
    }

    public String getSignNo() {
        return this.signNo;
    }

    public String getTopic() {
        return this.topic;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setMemo1(String str) {
        this.memo1 = str;
    }

    public void setMemo2(String str) {
        this.memo2 = str;
    }

    public void setSignCid(String str) {
        this.signCid = str;
    }

    public void setSignId(String str) {
        this.signId = str;
    }

    /**
     * Setters store whatever they receive, null included, replacing the empty default.
     */
    public void setSignNo(String str) {
        this.signNo = str;
    }

    public void setTopic(String str) {
        this.topic = str;
    }

    public void setUpdateTime(String str) {
        this.updateTime = str;
    }
}
