package app.data;

import java.io.Serializable;

/**
 * Plain holder for one user_log record: the saved sign number, the user's note and the record's
 * times. Every field starts as "".
 */
public class UserLogEntry implements Serializable {
    private String logId = "";
    private String signNo = "";
    private String question = "";
    private String updateTime = "";

    public String getLogId() {
        return this.logId;
    }

    public String getSignNo() {
        return this.signNo;
    }

    public String getQuestion() {
        return this.question;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setLogId(String str) {
        this.logId = str;
    }

    public void setSignNo(String str) {
        this.signNo = str;
    }

    public void setQuestion(String str) {
        this.question = str;
    }

    public void setUpdateTime(String str) {
        this.updateTime = str;
    }
}
