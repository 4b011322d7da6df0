public class TextStrings
{
    public static String   confirmText      = "确定";
    public static String   backText         = "返回";
    public static String   quitText         = "退出";
    public static String   continueText     = "继续";
    public static String   menuText         = "菜单";
    public static String   loadingText      = "加载中";
    /**
     * This line and the next are two halves of one prompt, split for line width.
     */
    public static String   unfinishedText   = "有未完成的历";
    public static String   riskPromptText   = "险，是否继续？";
    /**
     * A leading "T" marks a line to be centred with its first character dropped.
     */
    public static String[] introLines = {
        "T《游戏介绍》",
        "本年度大型的冒险", "游戏，游戏以古埃", "及法老的传说为背", "景，相传在第十八",
        "王朝中期，埃及空", "前的富有强大，疆", "土南至幼发拉底河，", "北至尼罗河第四瀑",
        "布，当时法老叫图", "坦卡门，他的名字，", "他的传说，他的故", "事，成为了埃及历",
        "史上最引人注目的", "一笔。他的死亡，", "伴随着财富消失，", "埃及随之没落。几",
        "千年过去后，人们", "对于他的记忆逐渐", "淡漠，但是这丝毫", "不能减少人们对于",
        "神秘消失的那笔宝", "藏的探索。",
        "T《按键信息》", "T2/上键:跳起", "T8/下键:爬梯",
        "T4/左键:左跑动", "T4/右键:右跑动", "T5/中间键:攻击", "T1/3键:前跳",
        "T#键:设置音量", "T右软键:选单",
        "T《关于信息》", "T客服电话:", "T000-0000000"};
}
