package ralnelio.theme.common;

/**
 * 常量
 */
public class Constant {

    /** 市场中桌面应用的详情页 */
    public static final String MARKET_URI = "market://details?id=com.moxiu.launcher";
}
