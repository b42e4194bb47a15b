/**
 * Holds the game's fixed Chinese interface text as public constants: menu item lists for the main,
 * pause and game-over screens, mode names and descriptions, prompts, labels, and the help and
 * about texts.
 */
public final class UiText {
    public static final String[] mainMenuItems = {
        "开始游戏", "继续游戏", "排行榜", "音量设置", "帮助信息", "关于信息", "退出"
    };
    
    public static final String[] pauseMenuItems = {
        "继续游戏", "重选关卡", "主菜单", "音量设置", "帮助信息"
    };
    
    public static final String[] gameOverMenuItems = {
        "继续游戏", "主菜单", "音量设置", "帮助信息"
    };
    
    public static final String[] modeNames = {
        "关卡模式", "创意模式", "挑战模式", "随机模式"
    };
    
    /**
     * The 26 lowercase Latin letters, with index 0 for "a" through 25 for "z".
     */
    public static final String[] letters = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", 
        "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    
    public static final String soundLabel = "音效";
    public static final String soundPrompt = "需要声音吗？";
    public static final String pressLeftSoftKeyToContinue = "按左软件继续";
    public static final String pressAnyKeyToContinue = "按任意键继续";
    public static final String loadingText = "加载中";
    public static final String exitConfirm = "确定要退出吗？";
    public static final String yes = "是";
    public static final String no = "否";
    public static final String continueText = "继续";
    public static final String exitText = "退出";
    public static final String enterNamePrompt = "请输入姓名：";
    public static final String thanksMessage = "感谢您使用了示例工作室产品";
    public static final String levelLabel = "关卡";
    public static final String completionLabel = "完成度";
    public static final String timeLabel = "时间";
    public static final String highScoreLabel = "最高分";
    public static final String scoreLabel = "分数";
    public static final String challengeFailed = "挑战失败！";
    
    /**
     * The two halves of one sentence, kept as separate entries.
     */
    public static final String[] unlockMessages = {
        "在关卡模式", "通关后开通！"
    };
    
    public static final String okText = "确定";
    public static final String backText = "返回";
    public static final String menuText = "菜单";
    /**
     * These are the same words as scoreLabel and completionLabel, held as a two-entry array.
     */
    public static final String[] statLabels = {"分数", "完成度"};
    public static final String levelClearMessage = "恭喜过关";
    
    /**
     * Line breaks are written as the literal two characters "/n" rather than the newline escape,
     * so the string holds no real newline characters.
     */
    public static final String gameIntro = 
        "游戏介绍:/n/n七巧板，是中国古代的一种拼板玩具。/n 七巧板中有长方形、平行四边形和三角形。/n" +
        "它的数目不多，却能拼出很多种图形，如能拼出从0到9的十个数字，或汉语拼音字母，也能拼出几何图形、" +
        "动物、建筑物等。/n那简简单单的七块板，能拼出千变万化的图形。/n/n/n" +
        "操作说明：/n控制导航键左右或数字键4和6是左右移动选择七巧板，/n按5键是选择七巧板，" +
        "控制导航键上下左右或数字键2、4、6、8为移动所选择七巧板，/n按1键是向左旋转所选七巧板，" +
        "按3键是向右旋转所选七巧板，再按5键是放下所选七巧板，/n按*键是撤消一步，" +
        "按#键是撤消所有已拼好的七巧板/n左软键/确定，菜单/n右软键/返回";
    
    /**
     * Entries run random, time challenge, level, creative, which differs from the order of
     * modeNames. They use the same "/n" line markers.
     */
    public static final String[] modeDescriptions = {
        "随机模式:/n此模式下可从全部200个拼图中随机挑选一个进行游戏。",
        "时间挑战模式:/n此模式下游戏分为十个等级，每个等级随机出现一关，每关时间为5分钟，/n" +
        "开始游戏之后时间不断减少，时间结束则重新挑战此等级，中间退出可选择继续游戏来继续完成，" +
        " /n全部十个等级完成之后进入排行榜计分。/n",
        "关卡模式:/n此模式下游戏分为十个等级，每个等级有十个小关，/n" +
        "在每个等级下面可随意挑战任一小关，当每个等级下的所有小关全部挑战完成，即可开启下一等级继续挑战！",
        "创意模式：/n此模式下完全没有拼图的限制，可以将七块板随意在网格上摆放，随意创造属于自己的七巧板图形。"
    };
    
    /**
     * Uses the same "/n" line markers as the help text.
     */
    public static final String aboutInfo = 
        "七巧板/n版本号 1.0/n/n[内容提供]/n/n示例工作室/n/nwww.game.example/n" +
        "info@game.example/n(c)  2007 Example Studio";
}
