package app.net;

public class ServerConfig {
    /**
     * Fixed once at class init; every debug log and stack trace checks it.
     */
    public static final boolean debug;
    public static String recommendUrl;
    public static String feedbackUrl;
    public static String upgradeUrl;
    public static String statisticsUrl;
    public static String tokensUrl;
    public static String dataUrl;
    public static String tokenRefreshUrl;

    static {
        debug = ActionConstants.debugMode;

        // When useProductionServers, HTTPS production hosts are used; otherwise plain-HTTP sandbox hosts
        // on port 8080. BaseNotifier copies feedbackUrl at its own class init, so later changes
        // here are not seen there.
        if(ActionConstants.useProductionServers) {
            recommendUrl = "https://recommend.service.example/1.1/get"; //new_recommend
            feedbackUrl = "https://feedback.service.example/feedback/1.1"; //feedback_front
            upgradeUrl = "https://upgrade.service.example/api/apps/check_update";//appupgrade
            statisticsUrl = "https://stats.service.example/feedback"; // statistics_feedback
            tokensUrl = "https://stats.service.example/api/tokens";
            dataUrl = "https://stats.service.example/api/data";
            tokenRefreshUrl = "https://stats.service.example/api/tokens";
        } else {
            recommendUrl = "http://sandbox.service.example:8080/new_recommend/1.1/get"; //new_recommend
            feedbackUrl = "http://sandbox.service.example:8080/feedback_front/1.1"; //feedback_front
            upgradeUrl = "http://sandbox.service.example:8080/appupgrade/api/apps/check_update";//appupgrade
            statisticsUrl = "http://sandbox.service.example:8080/statistics_feedback"; // statistics_feedback
            tokensUrl = "http://sandbox.service.example:8080/api/tokens";
            dataUrl = "http://sandbox.service.example:8080/api/data";
            tokenRefreshUrl = "http://sandbox.service.example:8080/api/tokens";
        }
    }


}
