/**
 * SMS-related text configuration for the game's payment screen.
 */
public class SmsTexts {

    /**
     * Set only by initDefaults; configure leaves it as it is.
     */
    public static String smsNumber;
    public static String serviceCode;
    public static String[] activatedMessages;
    public static String[] notEnabledMessages;
    public static String[] restartMessages;
    /**
     * smsCount and pricePerSms are spliced into notEnabledMessages and restartMessages, and
     * followUpCount into activatedMessages.
     */
    public static int smsCount;
    public static int followUpCount;
    public static int pricePerSms;
    public static String websiteUrl = "http://wap.game.example/game/home.do?fr=yxzx";
    /**
     * Appended as the last line of each rebuilt array; it is read at build time, so a later change
     * shows only after another rebuild.
     */
    public static String supportPhone = "020-00000000";
    public static String[] alreadyActivatedMessages;
    /**
     * Fixed text, unlike the three arrays rebuilt from the counts.
     */
    public static final String[] successMessages = {
            "\u64cd\u4f5c\u6210\u529f\uff0c\u8c22\u8c22\u60a8",
            "\u7684\u652f\u6301\uff01\u8bf7\u6ce8\u610f\u9002",
            "\u65f6\u4fdd\u5b58\u6e38\u620f\u3002"
    };

    static {
        // Built once when the class loads and never rebuilt.
        alreadyActivatedMessages = new String[]{
                "\u6e38\u620f\u5df2\u7ecf\u6fc0\u6d3b\uff0c\u7cfb",
                "\u7edf\u5df2\u7ecf\u4fdd\u5b58\u60a8\u7684\u6fc0",
                "\u6d3b\u4fe1\u606f\uff0c\u8bf7\u6ce8\u610f\u9002",
                "\u65f6\u4fdd\u5b58\u6e38\u620f\u3002"
        };
    }

    /**
     * Initialize with default values.
     */
    public static void initDefaults() {
        // These defaults give 1 message at price 2 and 3 follow-ups, so activatedMessages shows a
        // total of 3 * 2 = 6.
        smsNumber = "106600000";
        smsCount = 1;
        followUpCount = 3;
        pricePerSms = 2;
        buildMessages();
    }

    /**
     * Configure SMS parameters and rebuild message arrays.
     *
     * @param followUps number of follow-up SMS messages
     * @param smsCnt    number of SMS to send
     * @param price     price per SMS in yuan
     */
    public static void configure(int followUps, int smsCnt, int price) {
        followUpCount = followUps;
        smsCount = smsCnt;
        pricePerSms = price;
        // The arrays hold strings built from the values at call time, so the new values appear
        // only because this rebuild follows the assignments.
        buildMessages();
    }

    /**
     * Replaces all three arrays with new instances, so code still holding an old array keeps its
     * old text; for example, configure(5, 2, 1) puts a total of 5 * 1 = 5 in activatedMessages.
     */
    private static void buildMessages() {
        notEnabledMessages = new String[]{
                "\u5c1a\u672a\u5f00\u542f\u523b\u5f55\u786c\u76d8\uff0c",
                "\u65e0\u6cd5\u4fdd\u5b58\u6e38\u620f\u3002\u53d1",
                "\u9001" + smsCount + "\u6761\u77ed\u4fe1\u79d8\u7c4d(" + pricePerSms,
                "\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39)\u5f00",
                "\u542f\u523b\u5f55\u786c\u76d8\uff0c\u672c\u53f7",
                "\u7801\u6c38\u4e45\u6709\u6548\u3002\u5ba2\u670d",
                supportPhone
        };
        activatedMessages = new String[]{
                "\u672c\u53f7\u7801\u7ec8\u8eab\u6c38\u4e45\u4eab",
                "\u53d7\u6e38\u620f\u4e50\u8da3\u9700\u5f00\u542f",
                "\u672c\u6e38\u620f\u6b63\u7248\uff0c\u9700\u8fde",
                "\u7eed\u53d1\u9001" + followUpCount + "\u6761\u77ed\u4fe1\u79d8\u7c4d",
                pricePerSms + "\u5143/\u6761(\u4e0d\u542b\u901a\u4fe1\u8d39)",
                "\u5171" + (followUpCount * pricePerSms) + "\u5143\uff0c\u6fc0\u6d3b\u540e\u4e0d\u518d",
                "\u6536\u4efb\u4f55\u8d39\u7528\uff0c\u5ba2\u670d",
                supportPhone
        };
        restartMessages = new String[]{
                "\u662f\u5426\u538c\u5026\u91cd\u65b0\u5f00\u59cb",
                "\u6e38\u620f\uff1f\u53d1\u9001" + smsCount + "\u6761\u77ed",
                "\u4fe1\u79d8\u7c4d(" + pricePerSms + "\u5143/\u6761\uff0c\u4e0d\u542b",
                "\u901a\u4fe1\u8d39)\u5c31\u80fd\u539f\u5730\u590d",
                "\u6d3b\uff0c\u4fdd\u7559\u5f53\u524d\u79ef\u5206",
                "\u548c\u6e38\u620f\u8fdb\u5ea6\u3002\u5ba2\u670d",
                supportPhone
        };
    }
}
