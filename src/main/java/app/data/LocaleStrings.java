/*
 * Holds the user-visible UI texts as static fields that other code reads directly. applyLanguage
 * fills them with one of two complete sets, simplified or traditional Chinese, by calling one
 * loader. Both loaders overwrite the same fields, so switching language replaces every value they
 * set. Until a loader runs, all fields are empty strings except login and logout.
 */
package app.data;

public class LocaleStrings {
    public static String signNumberLabel = "";
    public static String question = "", disclaimer = "", usageGuide = "", ratingAndReview = "", privacyPolicy = "";
    public static String numberDivination = "", numberInputLimit = "", clearAction = "", goBack = "";
    public static String divinationNote = "", textDivination = "";
    public static String chineseTextLimit = "";
    public static String navMain = "", divination = "", divinationRecords = "";
    public static String usageGuideLabel = "", privacyPolicyLabel = "", divinationLabel = "";
    public static String signText = "", explanation = "", instructionText = "", startDivination = "", startNumberDivination = "", startTextDivination = "";
    public static String saveDivination = "", mainScreen = "", restartDivination = "";
    public static String share = "", systemSettings = "", appName = "", language = "";
    /**
     * login and logout carry their own initial texts, and neither loader assigns them, so they
     * stay the same in both languages.
     */
    public static String login = "登入", divinationRecordsLabel = "", logout = "登出", clearAllRecords = "";
    public static String message = "", confirm = "", cancel = "", confirmDelete = "", confirmDeleteAll = "", recordAdded = "";
    public static String recordDeleted = "", currentVersion = "", latestVersion = "", updatePrompt = "", networkOffline = "";
    public static String exitAgainPrompt = "", digitLimitExceeded = "", emptyInputWarning = "", maxChineseCharsWarning = "";
    public static String emptyContent = "", noRecordsFound = "", showSignText = "", hideSignText = "";
    public static String time = "", signNumber = "";

    /**
     * A null code makes the string switch throw a NullPointerException, which the empty catch
     * swallows, leaving every field as it was; the match is case-sensitive, so lowercase "zhc"
     * loads the traditional set.
     */
    public static void applyLanguage(String code) {
        try {
            // "ZHC" selects simplified Chinese, anything else traditional
            switch (code) {
                case "ZHC":
                    loadSimplified();
                    return;
                default:
                    loadTraditional();
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Assignments are independent, so their order has no effect; a field added here needs a
     * matching line in loadTraditional, or it keeps the previous language's text after switching.
     */
    public static void loadSimplified() {
        try {
            // Every assignment sits in one try block, so an exception would stop the loader
            // partway and leave the later fields with the prior language's text.
            mainScreen = "主画面";
            share = "分享";
            appName = "诸葛神数";
            message = "讯息";
            confirm = "确定";
            cancel = "取消";
            confirmDelete = "确认删除?";
            confirmDeleteAll = "确认全部删除?";
            recordAdded = "资料已新增!";
            recordDeleted = "数据已删除!";
            currentVersion = "目前版本:";
            latestVersion = "最新版本:";
            updatePrompt = "APP有新版,是否立即更新?";
            networkOffline = "网络无法联机,请检查是否已开启!";
            exitAgainPrompt = "再按一次退出APP";
            digitLimitExceeded = "数字位数已超过";
            emptyInputWarning = "不可空白,请重新输入";
            maxChineseCharsWarning = "最多只能3个中文字,请重新输入";
            emptyContent = "内容空白";
            noRecordsFound = "查无任何记录!";
            showSignText = "显示签文";
            hideSignText = "隐藏签文";
            time = "时间";
            signNumber = "签号";
            signNumberLabel = "签号";
            question = "问题";
            // AppConfig.storeUrl is read when this line runs, so the link shown is the value it
            // held at the last applyLanguage call; later changes appear only after calling again.
            disclaimer = "对于人生有疑问吗? 只要卜卦一下就可以给自己指点迷津\n\n本APP使用诸葛神数卜卦,共有三百八十四爻,只要您诚心使用,结果必定灵验,并指引您人生一个方向.卜卦结果只是对未来祸福吉凶的一个参考,让自己更能掌握机运,最重要的还是自己的努力,加油喔!\n\n-提供卜卦记录存盘功能,可自行维护记录.\n-提供3种方法占卜(自动占卜,数字占卜,文字占卜)\n-数字/文字占卜加入占卜时间的考虑,输入同样的值,时间不同,签也会不同.\n\n最新版本请到[Google Play商店]下载,以确保功能正常.\n最新版 " + AppConfig.storeUrl + "\n";
            usageGuide = "使用说明";
            ratingAndReview = "评分与评论";
            privacyPolicy = "隐私权政策";
            numberDivination = "以数字求签";
            // The limits named in these texts are only wording; nothing in this class checks input
            // length.
            numberInputLimit = "请输入最多3位数字求签";
            clearAction = "清除";
            goBack = "退回";
            divinationNote = "求签备注";
            textDivination = "以文字求签";
            chineseTextLimit = "请输入最多3个中文字求签";
            // built but never stored
            new StringBuilder()
                    .append("观看这则影片广告即可获得金币 ")
                    .append(AppConfig.retentionDays)
                    .append(" 枚以在[开奖上期]显示更多期数，1枚可免费使用1天.\n\n想取得金币者,请按上方[看影片赚金币]按钮观看,或于周日使用APP,即可免费得到金币.");
            navMain = "主画面";
            divination = "卜卦";
            divinationRecords = "求签记录";
            usageGuideLabel = "使用说明";
            privacyPolicyLabel = "隐私权政策";
            divinationLabel = "卜卦";
            signText = "签文";
            explanation = "解说";
            instructionText = "请集中精神\n心中默想问题\n详述人事时地物\n再按[开始占卜]";
            startDivination = "开始占卜";
            startNumberDivination = "以数字占卜";
            startTextDivination = "以文字占卜";
            saveDivination = "储存占卜";
            restartDivination = "重新占卜";
            systemSettings = "系统设定";
            language = "语言";
            divinationRecordsLabel = "求签记录";
            clearAllRecords = "清除全部记录";
        } catch (Exception ignored) {
        }
    }

    /**
     * Serves both for an explicit traditional choice and as the fallback for every other code
     * passed to applyLanguage.
     */
    public static void loadTraditional() {
        try {
            mainScreen = "主畫面";
            share = "分享";
            appName = "諸葛神數";
            message = "訊息";
            confirm = "確定";
            cancel = "取消";
            confirmDelete = "確認刪除?";
            confirmDeleteAll = "確認全部刪除?";
            recordAdded = "資料已新增!";
            recordDeleted = "資料已刪除!";
            currentVersion = "目前版本:";
            latestVersion = "最新版本:";
            updatePrompt = "APP有新版,是否立即更新?";
            networkOffline = "網路無法連線,請檢查是否已開啟!";
            exitAgainPrompt = "再按一次退出APP";
            digitLimitExceeded = "數字位數已超過";
            emptyInputWarning = "不可空白,請重新輸入";
            maxChineseCharsWarning = "最多只能3個中文字,請重新輸入";
            emptyContent = "內容空白";
            noRecordsFound = "查無任何記錄!";
            showSignText = "顯示籤文";
            hideSignText = "隱藏籤文";
            time = "時間";
            signNumber = "籤號";
            signNumberLabel = "籤號";
            question = "問題";
            disclaimer = "對於人生有疑問嗎? 只要卜卦一下就可以給自己指點迷津\n\n本APP使用諸葛神數卜卦,共有三百八十四爻,只要您誠心使用,結果必定靈驗,並指引您人生一個方向.卜卦結果只是對未來禍福吉凶的一個參考,讓自己更能掌握機運,最重要的還是自己的努力,加油喔!\n\n-提供卜卦記錄存檔功能,可自行維護記錄.\n-提供3種方法占卜(自動占卜,數字占卜,文字占卜)\n-數字/文字占卜加入占卜時間的考量,輸入同樣的值,時間不同,籤也會不同.\n\n最新版本請到[Google Play商店]下載,以確保功能正常.\n最新版 " + AppConfig.storeUrl + "\n";
            usageGuide = "使用說明";
            ratingAndReview = "評分與評論";
            privacyPolicy = "隱私權政策";
            // divinationRecordsLabel and clearAllRecords are set earlier here than in
            // loadSimplified; both loaders assign the same fields, only in a different order.
            divinationRecordsLabel = "求籤記錄";
            clearAllRecords = "清除全部記錄";
            numberDivination = "以數字求籤";
            numberInputLimit = "請輸入最多3位數字求籤";
            clearAction = "清除";
            goBack = "退回";
            divinationNote = "占卜備註";
            textDivination = "以文字求籤";
            chineseTextLimit = "請輸入最多3個中文字求籤";
            // built but never stored
            new StringBuilder()
                    .append("觀看這則影片廣告即可獲得金幣 ")
                    .append(AppConfig.retentionDays)
                    .append(" 枚以在[開獎上期]顯示更多期數,1枚可免費使用1天.\n\n想取得金幣者,請按上方[看影片賺金幣]按鈕觀看,或於週日使用APP,即可免費得到金幣.");
            // navMain and mainScreen get the same text in both sets, as do signNumber and
            // signNumberLabel, but each is a separate field and must be changed on its own.
            navMain = "主畫面";
            divination = "卜卦";
            divinationRecords = "求籤記錄";
            usageGuideLabel = "使用說明";
            privacyPolicyLabel = "隱私權政策";
            divinationLabel = "卜卦";
            signText = "籤文";
            explanation = "解說";
            instructionText = "請集中精神\n心中默想問題\n詳述人事時地物\n再按[開始占卜]";
            startDivination = "開始占卜";
            startNumberDivination = "以數字占卜";
            startTextDivination = "以文字占卜";
            saveDivination = "儲存占卜";
            restartDivination = "重新占卜";
            systemSettings = "系統設定";
            language = "語言";
        } catch (Exception ignored) {
        }
    }
}
